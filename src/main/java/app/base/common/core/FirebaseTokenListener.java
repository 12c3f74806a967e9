package app.base.common.core;

import app.util.AppUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import net.velnebex.passport.android.MainActivity;

/**
 * Registers the Firebase push token with Pinpoint once Firebase hands it over.
 */
public class FirebaseTokenListener implements OnCompleteListener<String> {
    public final MainActivity activity;

    public FirebaseTokenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        // Without a token (no network, no Firebase project) nothing is registered.
        if (!task.isSuccessful() || task.getResult() == null) {
            AppUtils.log("[MainActivity]No FCM token.");
            return;
        }
        activity.pinpointManager.getNotificationClient().registerDeviceToken(task.getResult());
    }
}
