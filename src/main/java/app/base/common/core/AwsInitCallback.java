package app.base.common.core;

import app.util.AppUtils;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;

import net.velnebex.passport.android.MainActivity;

/**
 * Logs the start of the AWS mobile client for MainActivity's Pinpoint setup.
 */
public class AwsInitCallback implements Callback<UserStateDetails> {

    public AwsInitCallback(MainActivity activity) {
    }

    @Override
    public void onResult(UserStateDetails result) {
        AppUtils.log("[MainActivity]AWS user state: " + result.getUserState());
    }

    @Override
    public void onError(Exception e) {
        // Errors are only logged; Pinpoint then works without a signed-in user.
        AppUtils.log("[MainActivity]AWS init failed: " + e.getLocalizedMessage());
    }
}
