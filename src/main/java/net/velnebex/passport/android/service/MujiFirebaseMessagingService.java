/*
 * Turns each incoming data message into a system notification, and restarts token registration
 * when the token changes. onMessageReceived reads ticker, title, text and target from the data
 * map. It builds an intent to NotificationActivity that carries target, wraps it in a
 * PendingIntent, and posts the notification on a fixed channel. onNewToken starts
 * MujiFcmRegistrationIntentService, which fetches the current token itself.
 */
package net.velnebex.passport.android.service;

import app.util.AppUtils;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;


import java.util.Date;
import java.util.Map;

import net.velnebex.passport.android.NotificationActivity;
import net.velnebex.passport.android.my.R;

public class MujiFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The current epoch milliseconds are truncated to int. Messages arriving in different
        // milliseconds normally get distinct ids, so each posts its own notification and uses its
        // own PendingIntent request code.
        int notificationId = (int) new Date().getTime();

        // データをremoteMessageから取り出す
        Map<String, String> notificationData = remoteMessage.getData();
        String type = notificationData.get("type");
        String ticker = notificationData.get("ticker");
        String title = notificationData.get("title");
        String text = notificationData.get("text");
        String target = notificationData.get("target");

        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();

        // インテントの作成
        Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
        // Without a target, the activity intent carries no extra and no FLAG_ACTIVITY_NEW_TASK.
        if (target != null) {
            intent.putExtra("target", target);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // PendingIntentの作成
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // NotificationBuilder
        String CHANNEL_ID = "muji_channel_01";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                getApplicationContext(), CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_push);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setTicker(ticker);
        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // If the manager is unavailable, the notification is dropped without any error.
        if (manager != null) {

            CharSequence channelName = getString(R.string.notification_channel_01_name);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            // ChannelID 値が一緒の場合は新たなチャンネルIDは作成されない
            manager.notify(notificationId, builder.build());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The new token is not passed on; the started service asks for the token again.
        startService(new Intent(this, MujiFcmRegistrationIntentService.class));
    }
}
