/*
 * Handles the reply to an account-info request made from the splash fragment. On success it builds
 * an Account from the JSON and sets the application's active flag when gender, location or
 * birthday status is empty. It then calls SplashFragment.handleDeleteMember. On an error code or a
 * failure it first calls SplashFragment.checkSavedAccount. Error code 201 with the stored
 * "isAgree" preference true shows a dialog and stops there; any other error, and any failure, goes
 * straight to handleDeleteMember.
 */
package app.splash.callbacks;

import app.util.AppUtils;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.api.request.ResponseCallback;
import app.model.Account;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.splash.SplashFragment;

import org.json.JSONObject;


public class AccountInfoCallback implements ResponseCallback
{
    public final SplashFragment splashFragment;

    public AccountInfoCallback(SplashFragment splashFragment)
    {
        this.splashFragment = splashFragment;
    }

    @Override
    public void onErrorCode(int errorCode)
    {
        SplashFragment.checkSavedAccount(splashFragment);

        AppUtils.log();
        // "isAgree" reads as false when it was never stored, so a 201 before agreement takes the
        // else branch and does not show the dialog.
        boolean isAgree = PreferenceManager.getDefaultSharedPreferences(splashFragment.getContext()).getBoolean("isAgree", false);
        if(errorCode == 201 && isAgree) {
            // The fragment is passed as the dialog's target together with 201, and the message
            // comes from the get_account_info_201 string resource.
            AlertDialogFragment dialogFragment = AlertDialogFragment.createWithTargetMessage(splashFragment,
                                                                                            201,
                                                                                            splashFragment.getString(R.string.get_account_info_201));
            // The dialog cannot be dismissed by back or by an outside touch, so this path
            // continues only through the dialog's own handling.
            dialogFragment.setCancelable(false);
            dialogFragment.display(splashFragment.getFragmentManager());
        } else {
            SplashFragment.handleDeleteMember(splashFragment);
        }
    }

    @Override
    public void onFailure(String message)
    {
        SplashFragment.checkSavedAccount(splashFragment);

        AppUtils.log();
        SplashFragment.handleDeleteMember(splashFragment);
    }

    @Override
    public void onSuccess(JSONObject response)
    {
        AppUtils.log();
        Account account = new Account(response);

        // Flag the profile as incomplete when any of these fields is missing
        if(TextUtils.isEmpty(account.gender) || TextUtils.isEmpty(account.location) || TextUtils.isEmpty(account.birthdayStatus)) {
            MujiApplication.instance.active = true;
        }
        // Runs whether or not the flag above was set.
        SplashFragment.handleDeleteMember(splashFragment);
    }
}
