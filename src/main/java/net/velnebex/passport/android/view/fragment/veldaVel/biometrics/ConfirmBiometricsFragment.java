/*
 * Confirms the device biometrics with a BiometricPrompt, which opens as soon as the view is
 * created and again when the button is pressed. The prompt's outcome goes to
 * ConfirmBiometricsCallback, which receives this fragment. handleAuthenticationSucceeded asks the
 * server to make biometrics the pay authentication method. updateCallback then clears the stored
 * PIN and moves to AuthenticationCompleteFragment, or shows a registration error. The alert with
 * request code 2 pops back to the RegisterBiometricsFragment entry.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.biometrics;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.api.request.ResponseCallback;
import app.biometrics.confirm.ConfirmBiometricsCallback;
import app.payment.UpdatePayMethodRequest;
import app.payment.result.AuthMethod;
import app.util.AppUtils;
import app.util.ResourceHelper;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.AuthenticationCompleteFragment;

import org.json.JSONObject;

/**
 * Confirms the enrolled biometrics with a BiometricPrompt (ConfirmBiometricsCallback). On success
 * biometrics become the pay authentication method on the server, then the complete screen follows.
 */
public class ConfirmBiometricsFragment extends MujiBaseFragment implements AlertDialogFragment.ResultListener {

    public View rootView;
    /** Set by the callback after a failed attempt; a later lockout then returns without a dialog. */
    public boolean authenticationFailed = false;
    public ConfirmBiometricsCallback callback;
    public BiometricPrompt prompt;

    /**
     * Answers the method update; each branch first hides the loader that
     * handleAuthenticationSucceeded showed.
     */
    public ResponseCallback updateCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
            // Biometrics replace the PIN, as when another method is chosen on the selection screen.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove("pinCode").commit();
            replaceContentFragment(new AuthenticationCompleteFragment());
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
            showAlertDialogWithTitle(ResourceHelper.getString(R.string.regist_error),
                    ResourceHelper.getString(R.string.regist_error_description));
        }

        @Override
        public void onErrorCode(int code) {
            // Every error code is handled like a failure and shows the same registration error.
            onFailure(null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_confirm_biometrics, container, false);
        rootView.findViewById(R.id.confirm_biometrics_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrompt();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback and prompt are built once the view exists; showPrompt uses prompt, so the
        // button depends on this step having run.
        callback = new ConfirmBiometricsCallback(this);
        prompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(getContext()), callback);
        // Opens at once, so the user does not have to press the button first.
        showPrompt();
    }

    /** Opens the system prompt; its outcome reaches the callback. */
    public final void showPrompt() {
        // Reset for each new prompt, so only failures within this attempt count.
        authenticationFailed = false;
        prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.confirm_biometrics_prompt_title))
                .setNegativeButtonText(getString(R.string.cancel))
                .build());
    }

    /**
     * Sends biometrics as the new authentication method.
     */
    public static void handleAuthenticationSucceeded(ConfirmBiometricsFragment fragment) {
        // The UUID is read from preferences on each call and decrypted before the request is sent.
        String uuid = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("payUUID", "");
        // The loader stays visible until updateCallback answers.
        fragment.rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        new UpdatePayMethodRequest(fragment.getContext(), AppUtils.getCipher().decrypt(uuid), AuthMethod.BIOMETRIC)
                .updatePayMethod(fragment.updateCallback);
    }

    @Override
    public void onButtonClicked(int reqCode, int which) {
        // 2: the lockout dialog; the user goes back to the registration screen.
        if (reqCode == 2) {
            // Flag 0 pops every entry above the named one, leaving RegisterBiometricsFragment on
            // top.
            getFragmentManager().popBackStack("RegisterBiometricsFragment", 0);
        }
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.confirm_biometrics_title));
        showBackButton();
    }
}
