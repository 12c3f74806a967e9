package widget.ui;

import android.os.Handler;
import android.view.View;

/**
 * Prevent rapid-fire clicks
 */
public class DebounceClickListener implements View.OnClickListener {
    public View clickedView;

    @Override
    public void onClick(final View view) {
        // Holds only the latest view; the delayed run re-enables the view passed to this call.
        clickedView = view;
        view.setEnabled(false);
        // Needs a Looper on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

}
