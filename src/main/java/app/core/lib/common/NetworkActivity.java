package app.core.lib.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the activities that call the app's server: names the screen and tells whether a network is up.
 */
public abstract class NetworkActivity extends AppCompatActivity {

    /** The screen's name for tracking, or "" when it is not tracked. */
    public abstract String getScreenName();

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
