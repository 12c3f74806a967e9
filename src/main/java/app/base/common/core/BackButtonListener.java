package app.base.common.core;

import android.view.View;

import net.velnebex.passport.android.MainActivity;

/**
 * The action bar's back button: goes up in the main navigation graph.
 */
public class BackButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public BackButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onNavigateUp();
    }
}
