/*
 * Handles completion of the FCM registration-token task. On failure it builds a message that
 * includes the task's exception, logs, and returns without registering anything. On success it
 * hands the token to the notification client of the fragment's pinpointManager.
 */
package app.settings.hamburger;

import app.util.AppUtils;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


import net.velnebex.passport.android.view.fragment.hamburger.AppSettingsFragment;

/**
 * FCMの通知用トークン取得完了時のリスナー
 */
public class FcmTokenListener implements OnCompleteListener<String> {

    public final AppSettingsFragment fragment;

    public FcmTokenListener(AppSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        if (!task.isSuccessful()) {
            new StringBuilder("Fetching FCM registration token failed.")
                    .append(task.getException()).toString();
            AppUtils.log();
            return;
        }
        // Get new FCM registration token
        String token = task.getResult();
        AppUtils.log();
        fragment.pinpointManager.getNotificationClient().registerDeviceToken(token);
    }
}
