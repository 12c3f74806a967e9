package app.base.common.core;

import android.view.View;

import net.velnebex.passport.android.MainActivity;

/**
 * The menu button while a version update is required: shows the update prompt instead of the
 * drawer.
 */
public class MenuButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public MenuButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showVersionUpDialog();
    }
}
