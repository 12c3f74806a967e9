package app.base.common.core;

import app.api.request.VersionCheckRequest;

import net.velnebex.passport.android.MainActivity;

/**
 * The version check made when the app comes to the front: a required update shows the prompt.
 */
public class VersionCheckListener implements VersionCheckRequest.VersionCheckListener {
    public final MainActivity activity;

    public VersionCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateNotRequired() {
    }

    @Override
    public void onUpdateRequired() {
        activity.showVersionUpDialog();
    }
}
