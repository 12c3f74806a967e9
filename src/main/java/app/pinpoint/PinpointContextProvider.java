/*
 * Lets the Pinpoint targeting SDK decide whether the app counts as opted out, using the Context
 * given at construction to read the system notification setting on every call.
 */
package app.pinpoint;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.AppLevelOptOutProvider;

public class PinpointContextProvider implements AppLevelOptOutProvider {

    public Context context;

    public PinpointContextProvider(final Context context) {
        this.context = context;
    }

    /** Opted out while the user has turned the app's notifications off. */
    @Override
    public boolean isOptedOut() {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

}
