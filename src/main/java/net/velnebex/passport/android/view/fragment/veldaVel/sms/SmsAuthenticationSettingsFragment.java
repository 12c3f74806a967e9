/*
 * Shows the phone number registered for SMS authentication and lets the user reset it. onCreate
 * decrypts the stored id and builds smsApi; every onResume shows the loading overlay and fetches
 * the setting, and telInfoCallback writes smsTelNo into the label and enables the reset button.
 * Reset opens SmsTelResetConfirmDialogFragment with this fragment as target. onResetConfirm, the
 * dialog's listener method, disables back presses on ModalActivity and sends the reset.
 * resetCallback hides loading, turns back presses on again, and on success clears the pay-setting
 * flag and moves to SmsAuthenticationResetCompleteFragment.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.sms;

import app.util.AppUtils;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;


import app.api.request.ResponseCallback;
import app.payment.SmsAuthRequest;
import app.core.base.shared.ui.fragment.FragmentHost;
import app.payment.result.SmsAuthStatus;
import app.prefs.PrefsHelper;
import app.util.ResourceHelper;
import i.a.a.a.tracking.crypto.RsaCipher;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.SmsTelResetConfirmDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class SmsAuthenticationSettingsFragment extends MujiBaseFragment implements SmsTelResetConfirmDialogFragment.ResetConfirmListener, FragmentHost {
    public String uuid;
    public View rootView;
    public AppCompatButton resetButton;
    public TextView telNumLabel;

    public SmsAuthRequest smsApi;
    /**
     * Reply to the fetch sent from onResume. Both failure paths hide the overlay, disable the
     * reset button and show a generic error alert; success enables the button.
     */
    public ResponseCallback telInfoCallback = new ResponseCallback() {
        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();

            setFragmentLoading(SmsAuthenticationSettingsFragment.this, false);

            resetButton.setEnabled(false);

            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();

            setFragmentLoading(SmsAuthenticationSettingsFragment.this, false);

            resetButton.setEnabled(false);

            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();

            SmsAuthStatus smsAuthStatus = new SmsAuthStatus(json);

            // The label text is built from a string resource with smsTelNo as its argument.
            telNumLabel.setText(telNumLabel.getContext().getResources().getString(R.string.sms_authentication_settings_tel_hint, smsAuthStatus.smsTelNo));

            resetButton.setEnabled(true);

            showLoading(false);
        }
    };

    public static void showResetConfirm(SmsAuthenticationSettingsFragment fragment) {
        SmsTelResetConfirmDialogFragment dialog = new SmsTelResetConfirmDialogFragment();
        // Setting the target lets the dialog reach this fragment, which implements
        // ResetConfirmListener.
        dialog.setTargetFragment(fragment, 0);

        dialog.display(fragment.getFragmentManager());
    }

    @Override
    public void onResetConfirm() {
        showLoading(true);
        ((ModalActivity) getActivity()).backPressEnabled = false;

        smsApi.resetSmsAuthSetting(resetCallback);
    }

    public ResponseCallback resetCallback = new ResponseCallback() {
        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();

            setFragmentLoading(SmsAuthenticationSettingsFragment.this, false);
            setModalLock(SmsAuthenticationSettingsFragment.this, true);

            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();

            setFragmentLoading(SmsAuthenticationSettingsFragment.this, false);
            setModalLock(SmsAuthenticationSettingsFragment.this, true);

            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();

            setFragmentLoading(SmsAuthenticationSettingsFragment.this, false);
            setModalLock(SmsAuthenticationSettingsFragment.this, true);
            // Records through PrefsHelper that the pay setting is no longer configured, before
            // leaving for the completion screen.
            PrefsHelper.setPaySettingConfigured(getContext(), false);

            Fragment destFragment = new SmsAuthenticationResetCompleteFragment();
            replaceContentFragment(destFragment);
        }
    };


    /**
     * Builds smsApi here, before onResume, because onResume sends the first request with it. A
     * missing stored id becomes an empty string before decryption.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RsaCipher rsaCipher = AppUtils.getCipher();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        uuid = pref.getString("payUUID", "");

        if(uuid == null || uuid.equals("")){
            uuid = "";
        }

        uuid = rsaCipher.decrypt(uuid);

        smsApi = new SmsAuthRequest(getContext(), uuid);
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so the number is fetched again each time.
        showLoading(true);
        smsApi.getSmsAuthSetting(telInfoCallback);

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sms_authentication_settings, container, false);
        telNumLabel = (TextView)rootView.findViewById(R.id.sms_authentication_setting_tel_num);
        resetButton = (AppCompatButton)rootView.findViewById(R.id.sms_authentication_setting_reset_button);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetConfirm(SmsAuthenticationSettingsFragment.this);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.intro_sms_authentication_settings_title));
        showBackButton();
    }

    /**
     * Cancels any request in flight and hides the overlay, clearing the touch block.
     */
    @Override
    public boolean onBackPressed() {
        smsApi.cancel();
        showLoading(false);
        return false;
    }

    /**
     * Same loading and touch-block logic as the registration screen: the overlay's visibility
     * always changes, the window flag only while getView() is non-null.
     */
    public final void showLoading(boolean isVisible) {
        rootView.findViewById(R.id.loading).setVisibility(isVisible ? View.VISIBLE: View.GONE);

        if(getView() == null){
            return;
        }else if(isVisible){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }else{
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
    public static void setFragmentLoading(SmsAuthenticationSettingsFragment fragment, boolean isVisible) {
        fragment.showLoading(isVisible);
    }

    /**
     * Writes lock straight into backPressEnabled, so passing true turns back presses on again.
     */
    public static void setModalLock(SmsAuthenticationSettingsFragment fragment, boolean lock) {
        ((ModalActivity) fragment.getActivity()).backPressEnabled = lock;
    }
}
