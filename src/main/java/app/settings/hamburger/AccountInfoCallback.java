/*
 * Receives the user-state result from the AWS mobile client. onResult reads the state as text and
 * onError reads the exception's message, and each path logs.
 */
package app.settings.hamburger;

import app.util.AppUtils;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;


import net.velnebex.passport.android.view.fragment.hamburger.AppSettingsFragment;

/**
 * ユーザ状態取得用コールバック
 */
public class AccountInfoCallback implements Callback {

    public AccountInfoCallback(final AppSettingsFragment fragment) {

    }

    @Override
    public void onResult(Object result) {
        // If the result is not a UserStateDetails, this cast throws ClassCastException.
        UserStateDetails details = (UserStateDetails) result;
        String info = details.getUserState().toString();
        AppUtils.log();
    }

    @Override
    public void onError(Exception e) {
        AppUtils.log();
        String msg = e.getLocalizedMessage();
    }
}
