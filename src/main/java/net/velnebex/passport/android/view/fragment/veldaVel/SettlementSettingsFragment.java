/*
 * Shows the member's payment method and authentication method, and lets the member change either
 * one. onCreate decrypts the stored payUUID. updateView shows the loader, disables the controls
 * and requests the pay setting; the answer goes through SettlementPresenter to
 * SettlementSettingsCallback, which wraps this fragment. The static helpers take the fragment as
 * an argument and act on its rootView, so they need onCreateView to have run. The payment button
 * opens the payment settings page under request code 100, and any return from it reloads the
 * screen. authenticateForChange reads restriction, which only applyRestriction sets.
 */
package net.velnebex.passport.android.view.fragment.veldaVel;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.BiometricError;
import app.payment.DeviceAuthLogRequest;
import app.payment.PaySettingRequest;
import app.payment.result.AuthMethod;
import app.payment.result.PaymentMethod;
import app.payment.result.PaymentRestriction;
import app.util.AppUtils;
import app.util.ResourceHelper;
import app.veldavel.settlement.SettlementSettingsBiometricCallback;
import app.veldavel.settlement.SettlementSettingsCallback;
import app.veldavel.settlement.SettlementSettingsEmptyCallback;
import i.a.a.a.tracking.pay.SettlementPresenter;

import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.pinInput.PinAuthenticationFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.sms.SmsAuthenticationInputFragment;
import net.velnebex.passport.android.view.fragment.webview.PaymentSettingsWebViewFragment;

/**
 * Settlement settings: shows the member's payment and authentication methods from the pay setting
 * (SettlementPresenter). Changing the authentication method first asks for the current one (PIN,
 * SMS code or biometrics); those screens, opened with this one as their target, then lead to the
 * method selection. Tag and back-stack name: "SettlementSettingsFragment".
 */
public class SettlementSettingsFragment extends MujiBaseFragment {

    /** Source of a settlement list, for a list loader (SettlementSettingsApiCallback). */
    public interface SettlementModel {
        /**
         * Returns the entries of the settlement list.
         */
        List<Object> getSettlementList();
    }

    public View rootView;
    /**
     * Starts empty, so it is never null.
     */
    public List<Object> settlementList = new ArrayList<>();
    public SettlementModel settlementModel;
    /** Set by the biometric callback after a failed attempt. */
    public boolean authenticationFailed = false;
    /**
     * The last pay setting passed to applyRestriction, null until then. authenticateForChange
     * reads it, so it must be set before the auth button is enabled.
     */
    public PaymentRestriction restriction;
    /**
     * The decrypted pay UUID, used for both the pay setting request and the authentication log.
     */
    public String payUuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored value is encrypted and is decrypted with the app cipher.
        String uuid = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("payUUID", "");
        payUuid = AppUtils.getCipher().decrypt(uuid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settlement_settings, container, false);
        rootView.findViewById(R.id.settlement_settings_auth_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticateForChange();
            }
        });
        rootView.findViewById(R.id.settlement_settings_payment_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment settings page runs in a ModalActivity, with its fragment class
                // passed in the "fragmentClass" extra; request code 100 ties the return to
                // onActivityResult.
                Intent intent = new Intent(getActivity(), ModalActivity.class);
                intent.putExtra("fragmentClass", PaymentSettingsWebViewFragment.class);
                startActivityForResult(intent, 100);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100: back from the payment settings page; the methods may have changed.
        if (requestCode == 100) {
            // The result code and data are ignored, so a cancel also reloads.
            updateView();
        }
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.settlement_settings_title));
        showBackButton();
    }

    /** Reads the pay setting again; SettlementPresenter shows it. */
    public void updateView() {
        // The loader is shown and both buttons are disabled while the request runs; nothing in
        // this method turns them back on.
        setProgressVisible(this, true);
        setInputEnabled(this, false);
        setSettingsAvailable(false);
        // The presenter wraps the fragment's callback and exposes it as presenter.callback, which
        // the request uses.
        SettlementPresenter presenter = new SettlementPresenter(new SettlementSettingsCallback(this));
        new PaySettingRequest(getContext(), payUuid).getPaySetting(presenter.callback);
    }

    /** The authentication change is offered only once both methods are known. */
    public void setSettingsAvailable(boolean available) {
        // Only the authentication button is affected; the payment button is handled by
        // setInputEnabled.
        rootView.findViewById(R.id.settlement_settings_auth_button).setEnabled(available);
    }

    public void showFragment(Fragment fragment) {
        replaceContentFragment(fragment);
    }

    /**
     * Asks for the current method before the selection screen: the PIN and SMS screens get this
     * fragment as their target, so that on success they go on to the selection.
     */
    public final void authenticateForChange() {
        // With biometrics, the prompt runs in place and reports to
        // SettlementSettingsBiometricCallback. The failure flag is reset first so that an earlier
        // attempt does not count against this one.
        if (AuthMethod.BIOMETRIC.equals(restriction.authMethod)) {
            authenticationFailed = false;
            new BiometricPrompt(this, ContextCompat.getMainExecutor(getContext()), new SettlementSettingsBiometricCallback(this))
                    .authenticate(new BiometricPrompt.PromptInfo.Builder()
                            .setTitle(getString(R.string.confirm_biometrics_prompt_title))
                            .setNegativeButtonText(getString(R.string.cancel))
                            .build());
            return;
        }
        // SMS gets the SMS input screen. Every other method, including PIN and a null authMethod,
        // gets the PIN screen.
        Fragment next = AuthMethod.SMS.equals(restriction.authMethod)
                ? new SmsAuthenticationInputFragment() : new PinAuthenticationFragment();
        // Request code 0; the target is how the next screen finds this fragment again.
        next.setTargetFragment(this, 0);
        replaceContentFragment(next);
    }

    public static void setProgressVisible(SettlementSettingsFragment fragment, boolean visible) {
        fragment.rootView.findViewById(R.id.loading).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setInputEnabled(SettlementSettingsFragment fragment, boolean enabled) {
        fragment.rootView.findViewById(R.id.settlement_settings_payment_button).setEnabled(enabled);
    }

    /** Shows both methods of the pay setting. */
    public static void applyRestriction(SettlementSettingsFragment fragment, PaymentRestriction restriction) {
        // Stored before the labels are set, so authenticateForChange uses the method shown on
        // screen.
        fragment.restriction = restriction;
        ((TextView) fragment.rootView.findViewById(R.id.settlement_settings_payment_method)).setText(
                PaymentMethod.PREPAID.equals(restriction.paymentMethod) ? R.string.settlement_settings_payment_prepaid
                        : R.string.settlement_settings_payment_card);
        // The method is chosen in three steps: PIN, then SMS, and any other value (null or an
        // unknown one included) is shown as biometrics.
        int auth = AuthMethod.PIN.equals(restriction.authMethod) ? R.string.settlement_settings_auth_pin
                : AuthMethod.SMS.equals(restriction.authMethod) ? R.string.settlement_settings_auth_sms
                : R.string.settlement_settings_auth_biometrics;
        ((TextView) fragment.rootView.findViewById(R.id.settlement_settings_auth_method)).setText(auth);
    }

    /**
     * The payment label is set to "none" and an alert asks the member to register a payment
     * setting.
     */
    public static void showPaymentMethodRequired(SettlementSettingsFragment fragment) {
        ((TextView) fragment.rootView.findViewById(R.id.settlement_settings_payment_method))
                .setText(R.string.settlement_settings_payment_none);
        fragment.showAlertDialogWithTitle(fragment.getString(R.string.payment_unregistered_payment_setting_title),
                fragment.getString(R.string.payment_unregistered_payment_setting_message));
    }

    /**
     * The code is not shown; error codes, failures and load errors all show the same message.
     */
    public static void handleErrorCode(SettlementSettingsFragment fragment, int code) {
        fragment.showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

    public static void handleFailure(SettlementSettingsFragment fragment) {
        fragment.showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

    public static void onLoadFailed(SettlementSettingsFragment fragment) {
        fragment.showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

    /** Logs the biometric outcome on the server, as the PIN screen logs its own. */
    public static void onBiometricResult(SettlementSettingsFragment fragment, BiometricError error) {
        // The log carries AuthMethod.BIOMETRIC, the status taken from error and the fragment's
        // payUuid; the answer goes to SettlementSettingsEmptyCallback.
        new DeviceAuthLogRequest(fragment.getContext(), fragment.payUuid)
                .sendAuthLog(AuthMethod.BIOMETRIC, error.getStatus(), new SettlementSettingsEmptyCallback(fragment));
    }
}
