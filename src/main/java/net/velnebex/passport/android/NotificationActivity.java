/*
 * Entry point opened from a notification that decides where to send the user. If this activity is
 * alone in its task and has no intent or was launched from history, it starts SplashActivity.
 * Otherwise it runs a VersionCheckRequest whose RedirectCallback is given this activity and the
 * task, the same pair redirectToTask takes. redirectToTask opens MainActivity in a single-activity
 * task or brings the task's base activity forward, passing any "target" extra, and always finishes
 * this activity.
 */
package net.velnebex.passport.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.api.request.VersionCheckRequest;
import app.client.core.base.RedirectCallback;

public class NotificationActivity extends Activity {

    public static void redirectToTask(NotificationActivity activity, ActivityManager.RunningTaskInfo task) {
        // A count of 1 means this activity is alone; MainActivity is started only when the launch
        // did not come from the recent-apps history.
        if (task.numActivities == 1) {
            if (activity.getIntent() != null
                    && (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                Intent intent;
                intent = new Intent(activity, MainActivity.class);
                if ((activity.getIntent().hasExtra("target"))) {
                    intent.putExtra("target", activity.getIntent().getStringExtra("target"));
                }
                activity.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(task.baseActivity);
            // CLEAR_TOP brings the task's existing base activity forward and removes the
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if ((activity.getIntent().hasExtra("target"))) {
                intent.putExtra("target", activity.getIntent().getStringExtra("target"));
            }
            activity.startActivity(intent);
        }
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first entry of the running-task list is read.
        final ActivityManager.RunningTaskInfo task = activityManager.getRunningTasks(1).get(0);
        if ((task.numActivities == 1) && ((getIntent() == null) || ((getIntent().getFlags()
                & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0))) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            VersionCheckRequest apiLookupRequest = new VersionCheckRequest(getApplicationContext(), new RedirectCallback(this, task));
            apiLookupRequest.fetchNextPage();
        }
    }
}
