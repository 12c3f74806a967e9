/*
 * Reacts to the outcome of a biometric prompt on the confirmation screen, keeping its state in the
 * fragment it holds. Each failed attempt sets fragment.authenticationFailed. Success is passed to
 * ConfirmBiometricsFragment.handleAuthenticationSucceeded. An error either shows a lockout dialog
 * or pops the back stack, and the error branch reads that flag, so a failure reported earlier in
 * the same prompt changes which way an error goes.
 */
package app.biometrics.confirm;

import app.util.AppUtils;
import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentManager;

import app.util.BiometricError;


import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.biometrics.ConfirmBiometricsFragment;

public class ConfirmBiometricsCallback extends BiometricPrompt.AuthenticationCallback {

    @NonNull
    public final ConfirmBiometricsFragment fragment;

    public ConfirmBiometricsCallback(@NonNull ConfirmBiometricsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAuthenticationError(final int errorCode, final CharSequence errString) {
        AppUtils.log();

        BiometricError error = BiometricError.getByCode(errorCode);

        // Both the temporary and the permanent lockout count here; any other code makes lockOut
        // false and leads to the back-stack pop.
        boolean lockOut = BiometricError.ERROR_LOCKOUT.getCode() == error.getCode() || BiometricError.ERROR_LOCKOUT_PERMANENT.getCode() == error.getCode();

        // Show the lockout dialog only when no failed attempt was made in this prompt
        if (!fragment.authenticationFailed && lockOut) {
            AlertDialogFragment dialog = AlertDialogFragment.createWithTarget(
                    fragment, 2,
                    fragment.getString(R.string.confirm_biometrics_lockout_dialog_title), fragment.getString(R.string.confirm_biometrics_lockout_dialog_message));
            // Not cancelable, so back or a tap outside cannot dismiss it without using the dialog.
            dialog.setCancelable(false);
            dialog.display(fragment.getFragmentManager());
        } else {
            FragmentManager fragmentManager = fragment.getFragmentManager();
            // With flags 0, the entries above the one named RegisterBiometricsFragment are popped
            // and that entry itself stays.
            fragmentManager.popBackStack("RegisterBiometricsFragment", 0);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        AppUtils.log();

        fragment.authenticationFailed = true;
    }

    @Override
    public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
        AppUtils.log();

        ConfirmBiometricsFragment.handleAuthenticationSucceeded(fragment);
    }
}
