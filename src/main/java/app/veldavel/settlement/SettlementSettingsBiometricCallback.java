/*
 * Biometric prompt callback for settlement settings that reports each result to the fragment as a
 * BiometricError value. Success reports SUCCESS and then switches to the authentication selection
 * screen. A rejected attempt reports AUTHENTICATION_FAILED, and other errors report the mapped
 * code. The fragment's authenticationFailed flag links the calls: once an attempt has failed, a
 * later lockout is only logged, with no report and no lockout alert.
 */
package app.veldavel.settlement;

import app.util.AppUtils;
import androidx.biometric.BiometricPrompt;


import app.util.BiometricError;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.AuthenticationSelectionFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.SettlementSettingsFragment;

public class SettlementSettingsBiometricCallback extends BiometricPrompt.AuthenticationCallback {

    public final SettlementSettingsFragment fragment;

    public SettlementSettingsBiometricCallback(SettlementSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        AppUtils.log();
        BiometricError androidError = BiometricError.getByCode(errorCode);
        // Temporary and permanent lockout both count. getCode is called on the mapped value, so
        // getByCode must return an entry for errorCode.
        boolean isBiometricsLockout = BiometricError.ERROR_LOCKOUT.getCode() == androidError.getCode() || BiometricError.ERROR_LOCKOUT_PERMANENT.getCode() == androidError.getCode();
        if (fragment.authenticationFailed && isBiometricsLockout) {
            // A lockout after a failed attempt is ignored
            AppUtils.log();
        } else {
            SettlementSettingsFragment.onBiometricResult(fragment, androidError);
            // Example: a lockout with no earlier failed attempt is reported and then shows the
            // lockout title and message. With authenticationFailed already true, only a log line
            // is written.
            if (isBiometricsLockout) {
                fragment.showAlertDialogWithTitle(fragment.getString(R.string.settlement_settings_biometrics_lockout_title), fragment.getString(R.string.settlement_settings_biometrics_lockout_message));
            }
        }
    }

    @Override
    public void onAuthenticationFailed() {
        AppUtils.log();
        // Set before reporting and never cleared in this class, so it stays true for later errors
        // on the same fragment.
        fragment.authenticationFailed = true;
        SettlementSettingsFragment.onBiometricResult(fragment, BiometricError.AUTHENTICATION_FAILED);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        AppUtils.log();
        SettlementSettingsFragment.onBiometricResult(fragment, BiometricError.SUCCESS);
        fragment.replaceContentFragment(new AuthenticationSelectionFragment());
    }
}
