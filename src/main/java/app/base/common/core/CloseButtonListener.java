package app.base.common.core;

import android.view.View;

import net.velnebex.passport.android.MainActivity;

/**
 * The action bar's close button: leaves the screen shown above a tab, like back.
 */
public class CloseButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public CloseButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onNavigateUp();
    }
}
