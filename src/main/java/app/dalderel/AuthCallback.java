package app.dalderel;

import app.util.AppUtils;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;


import net.velnebex.passport.android.service.MujiFcmRegistrationIntentService;

/**
 * Callback whose result is cast to UserStateDetails.
 */
public class AuthCallback implements Callback {

    public AuthCallback(final MujiFcmRegistrationIntentService service) {
    }

    @Override
    public void a(final Object result) {
        // A result of any other type throws ClassCastException.
        final UserStateDetails details = (UserStateDetails) result;
        details.a.toString();
        AppUtils.log();
    }

    @Override
    public void onError(final Exception e) {
        // Errors are only logged and nothing is rethrown.
        AppUtils.log();
        e.getLocalizedMessage();
    }
}
