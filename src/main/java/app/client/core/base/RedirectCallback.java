package app.client.core.base;

import android.app.ActivityManager;

import app.api.request.VersionCheckRequest;

import net.velnebex.passport.android.NotificationActivity;

/**
 * Sends a tapped push on to its target once the version check is done, whatever its outcome.
 */
public class RedirectCallback implements VersionCheckRequest.VersionCheckListener {
    public final NotificationActivity activity;
    public final ActivityManager.RunningTaskInfo task;

    public RedirectCallback(NotificationActivity activity, ActivityManager.RunningTaskInfo task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onUpdateNotRequired() {
        NotificationActivity.redirectToTask(activity, task);
    }

    @Override
    public void onUpdateRequired() {
        NotificationActivity.redirectToTask(activity, task);
    }
}
