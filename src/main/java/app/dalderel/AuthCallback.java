/*
 * Receives the outcome of an AWS mobile client start-up and only logs it. The user-state string
 * and the error message are read but not stored or passed on, and no state is kept between calls.
 */
package app.dalderel;

import app.util.AppUtils;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;


import net.velnebex.passport.android.service.MujiFcmRegistrationIntentService;

/**
 * Logs the AWS mobile client's start; its user state is only read.
 */
public class AuthCallback implements Callback<UserStateDetails> {

    public AuthCallback(final MujiFcmRegistrationIntentService service) {
    }

    @Override
    public void onResult(final UserStateDetails result) {
        final UserStateDetails details = result;
        details.getUserState().toString();
        AppUtils.log();
    }

    @Override
    public void onError(final Exception e) {
        AppUtils.log();
        e.getLocalizedMessage();
    }
}
