package widget.ui;

import android.os.Handler;
import android.view.View;

/**
 * Prevent rapid-fire clicks
 */
public class DebounceClickListener implements View.OnClickListener {
    public View clickedView;

    @Override
    public void onClick(View view) {
        // Holds only the latest view; with a shared listener, the delayed run re-enables that
        // view.
        clickedView = view;
        view.setEnabled(false);
        // Needs a Looper on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickedView.setEnabled(true);
            }
        }, 1000);
    }

}
