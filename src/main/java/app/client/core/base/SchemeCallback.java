package app.client.core.base;

import app.api.request.VersionCheckRequest;

import net.velnebex.passport.android.SchemeActivity;

/**
 * Routes the deep link once the version check is done, whatever its outcome: a required update is
 * shown by the screen the link leads to.
 */
public class SchemeCallback implements VersionCheckRequest.VersionCheckListener {
    public final SchemeActivity activity;

    public SchemeCallback(SchemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateNotRequired() {
        SchemeActivity.handleDeepLink(activity);
    }

    @Override
    public void onUpdateRequired() {
        SchemeActivity.handleDeepLink(activity);
    }
}
