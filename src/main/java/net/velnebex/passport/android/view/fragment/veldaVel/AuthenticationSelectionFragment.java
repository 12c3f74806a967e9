/*
 * Lets the user choose PIN, biometric or SMS as the authentication method and saves that choice.
 * On view creation it chains two lookups: pay settings first, then the SMS-auth settings. The
 * stored method is used to pre-check a radio button only if the user has not picked one yet. The
 * radio listeners keep the three buttons exclusive and record selectedAuthMethod. The complete
 * button first sends the user to a setup screen when the chosen method is not ready. Otherwise it
 * sends an update with back press locked, and on success drops the saved PIN unless PIN was chosen
 * and moves to AuthenticationCompleteFragment.
 */
package net.velnebex.passport.android.view.fragment.veldaVel;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;


import app.api.request.ResponseCallback;
import app.payment.PaySettingRequest;
import app.payment.SmsAuthRequest;
import app.payment.UpdatePayMethodRequest;
import app.payment.result.AuthMethod;
import app.payment.result.PaymentRestriction;
import app.payment.result.SmsAuthStatus;
import app.core.base.shared.ui.fragment.FragmentHost;
import app.util.ResourceHelper;
import i.a.a.a.tracking.crypto.RsaCipher;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.biometrics.RegisterBiometricsFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.pinInput.NewPinInputFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.sms.SmsAuthenticationRegistrationFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.sms.SmsAuthenticationSettingsFragment;

import org.json.JSONObject;

/*
  認証方法選択画面
 */
public class AuthenticationSelectionFragment extends MujiBaseFragment implements FragmentHost {

    public View rootView;

    public RadioGroup authRadioGroup;
    public AppCompatRadioButton pinRadioButton;
    public AppCompatRadioButton biometricRadioButton;
    public AppCompatRadioButton smsRadioButton;
    public AppCompatButton pinButton;
    public AppCompatButton smsButton;
    public AppCompatButton completeButton;

    /**
     * Stays null until a radio tap or a pre-check in smsAuthCallback sets it; the complete button
     * is enabled only on those same paths, so the click handler can rely on it.
     */
    public AuthMethod selectedAuthMethod;

    public PaySettingRequest paySettingRequest;
    public SmsAuthRequest smsAuthRequest;

    /**
     * Decrypted once in onCreateView and shared by both lookups and by the update request.
     */
    public String payUuid;

    /**
     * Assigned in paySettingCallback before the SMS lookup starts, so smsAuthCallback can read it
     * safely because the two calls run in that order.
     */
    public PaymentRestriction paymentRestriction;
    /**
     * Read by the SMS branch of the complete button to see whether a phone number is already
     * registered.
     */
    public SmsAuthStatus smsAuthStatus;

    public ResponseCallback paySettingCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            // Loading is turned off and at once back on, so the spinner stays up across both
            // chained requests.
            setFragmentLoading(false);

            paymentRestriction = new PaymentRestriction(response);
            paymentRestriction.parse(response);
            // SMS設定情報通信
            showLoading(true);
            // The SMS lookup starts only after pay settings succeed; if pay settings fail it never
            // runs.
            smsAuthRequest.getSmsAuthSetting(smsAuthCallback);
        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();

            // A failed lookup disables every input, leaving back as the only way off the screen.
            disableInputs();
            showLoading(false);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();

            disableInputs();
            showLoading(false);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }
    };

    public ResponseCallback smsAuthCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            smsAuthStatus = new SmsAuthStatus(response);
            showLoading(false);

            // 他に選択箇所が無い場合のみ、現在の設定で選択箇所を設定する
            AuthMethod authMethod = paymentRestriction.authMethod;
            // Pre-checks a button only when nothing is checked. For example, if the user already
            // tapped SMS while the requests were running, the stored method is ignored and only
            // the complete button is enabled.
            if( !pinRadioButton.isChecked() && !biometricRadioButton.isChecked() && !smsRadioButton.isChecked() ) {
                int checkedButtonId;
                if( AuthMethod.PIN.equals(authMethod) ) {
                    checkedButtonId = R.id.authentication_pin_radio_button;
                    selectedAuthMethod = AuthMethod.PIN;

                    pinButton.setVisibility(View.VISIBLE);
                } else if( AuthMethod.BIOMETRIC.equals(authMethod) ) {
                    // If the stored method is biometric but biometrics are unavailable, it returns
                    // before checking any button or enabling the complete button.
                    if( !AppUtils.isBiometricAvailable() ) {
                        return ;
                    }
                    checkedButtonId = R.id.authentication_biometric_radio_button;
                    selectedAuthMethod = AuthMethod.BIOMETRIC;
                } else if( AuthMethod.SMS.equals(authMethod) ) {
                    checkedButtonId = R.id.authentication_sms_radio_button;
                    selectedAuthMethod = AuthMethod.SMS;

                    // SMSボタンはSMSが登録されている場合のみ表示する
                    if( !TextUtils.isEmpty(smsAuthStatus.smsTelNo) ) {
                        smsButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null or unrecognised stored method leaves the selection empty.
                    return ;
                }
                authRadioGroup.check(checkedButtonId);
                completeButton.setEnabled(true);

            } else {
                completeButton.setEnabled(true);
            }
        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();

            disableInputs();
            showLoading(false);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();

            disableInputs();
            showLoading(false);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }
    };

    /**
     * Every outcome calls setModalLock(true), undoing the lock the complete button set before
     * sending the update.
     */
    public ResponseCallback updateCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            setFragmentLoading(false);
            setModalLock(true);

            // Any method other than PIN removes the saved pinCode, so a later switch back to PIN
            // goes through PIN registration again.
            if( !selectedAuthMethod.equals(AuthMethod.PIN) ) {
                // PIN以外が選択されたらPIN情報を削除しておく
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = preference.edit();
                editor.remove("pinCode");
                // commit writes synchronously, so the removal is on disk before the next screen
                // replaces this one.
                editor.commit();
                AppUtils.log();

            }
            AuthenticationCompleteFragment fragment = new AuthenticationCompleteFragment();
            replaceContentFragment(fragment);
        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();

            setFragmentLoading(false);
            setModalLock(true);
            showAlertDialogWithTitle(
                    ResourceHelper.getString(R.string.regist_error),
                    ResourceHelper.getString(R.string.regist_error_description));
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();

            setFragmentLoading(false);
            setModalLock(true);
            showAlertDialogWithTitle(
                    ResourceHelper.getString(R.string.regist_error),
                    ResourceHelper.getString(R.string.regist_error_description));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = layoutInflater.inflate(R.layout.fragmant_authentication_selection, viewGroup, false);

        authRadioGroup = rootView.findViewById(R.id.authentication_selection_radio_group);
        pinRadioButton = rootView.findViewById(R.id.authentication_pin_radio_button);
        biometricRadioButton = rootView.findViewById(R.id.authentication_biometric_radio_button);
        smsRadioButton = rootView.findViewById(R.id.authentication_sms_radio_button);
        pinButton = rootView.findViewById(R.id.authentication_pin_button);
        smsButton = rootView.findViewById(R.id.authentication_sms_button);
        completeButton = rootView.findViewById(R.id.authentication_selection_complete_button);

        // リクエストの初期化
        RsaCipher rsaCipher = AppUtils.getCipher();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
        String encodedPasspayUuid = preference.getString("payUUID", "");
        if( encodedPasspayUuid == null || encodedPasspayUuid.equals("") ) {
            encodedPasspayUuid = "";
        }
        // The UUID is decrypted here rather than in onCreate, so the requests below are built
        // together with the views.
        payUuid = rsaCipher.decrypt(encodedPasspayUuid);

        paySettingRequest = new PaySettingRequest(getContext(), payUuid);
        // Both lookups are created here and cancelled together in onBackPressed.
        smsAuthRequest = new SmsAuthRequest(getContext(), payUuid);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RsaCipher rsaCipher = AppUtils.getCipher();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
        String encodedPasspayUuid = preference.getString("payUUID", "");
        if( encodedPasspayUuid == null || encodedPasspayUuid.equals("") ) {
            encodedPasspayUuid = "";
        }
        rsaCipher.decrypt(encodedPasspayUuid);

        // リクエスト(決済方法設定情報通信)
        showLoading(true);
        // The radio listeners below are attached while this request is still in flight.
        paySettingRequest.getPaySetting(paySettingCallback);

        // 指紋設定可否
        int visibility;
        if( AppUtils.isBiometricAvailable() ) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        // Hides both the radio button and its label when biometrics are unavailable, so that
        // method cannot be picked by hand.
        rootView.findViewById(R.id.authentication_biometric_radio_button).setVisibility(visibility);
        rootView.findViewById(R.id.authentication_biometric_label).setVisibility(visibility);

        // PINボタン
        pinRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each radio listener unchecks the other two itself and stores its own method, so
                // selectedAuthMethod follows the last button tapped.
                biometricRadioButton.setChecked(false);
                smsRadioButton.setChecked(false);

                selectedAuthMethod = AuthMethod.PIN;
                completeButton.setEnabled(true);
            }
        });
        // 指紋ボタン
        biometricRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinRadioButton.setChecked(false);
                smsRadioButton.setChecked(false);

                selectedAuthMethod = AuthMethod.BIOMETRIC;
                completeButton.setEnabled(true);
            }
        });
        // SMSボタン
        smsRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinRadioButton.setChecked(false);
                biometricRadioButton.setChecked(false);

                selectedAuthMethod = AuthMethod.SMS;
                completeButton.setEnabled(true);
            }
        });
        // PIN設定
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NewPinInputFragment fragment = new NewPinInputFragment();
                replaceContentFragment(fragment);
            }
        });
        // SMS設定
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SmsAuthenticationSettingsFragment fragment = new SmsAuthenticationSettingsFragment();
                replaceContentFragment(fragment);
            }
        });
        // 完了ボタン
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MujiBaseFragment fragment;

                // PIN is ready only if a non-empty pinCode is stored. For example, choosing PIN
                // with nothing saved opens NewPinInputFragment, and no update request is sent.
                if( selectedAuthMethod.equals(AuthMethod.PIN) ) {
                    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(ResourceHelper.instance.context);
                    String pinCode = preference.getString("pinCode", "");
                    if( pinCode == null || pinCode.equals("") ) {
                        pinCode = "";
                    }
                    if( pinCode.isEmpty() ) {
                        // PIN未登録の場合はPIN登録画面へ
                        fragment = new NewPinInputFragment();
                        replaceContentFragment(fragment);
                        return ;
                    }
                }
                // This readiness check runs only while isBiometricAvailable is true; otherwise it
                // is skipped and the code goes on to the update with BIOMETRIC.
                if( selectedAuthMethod.equals(AuthMethod.BIOMETRIC) && AppUtils.isBiometricAvailable() ) {
                    Context context = ResourceHelper.instance.context;
                    BiometricManager biometricManager = null;
                    FingerprintManagerCompat fingerprintManager = null;
                    // From API 29 the platform BiometricManager answers. Below 29, results from
                    // FingerprintManagerCompat are mapped onto the same BiometricManager constants, so one comparison
                    // covers both.
                    if( Build.VERSION.SDK_INT >= 29 ) {
                        biometricManager = context.getSystemService(BiometricManager.class);
                    } else {
                        fingerprintManager = FingerprintManagerCompat.from(context);
                    }
                    // API 29未満では指紋ハードウェアと指紋の登録状況を直接確認する
                    int authenticateResult;
                    if( Build.VERSION.SDK_INT >= 29 ) {
                        authenticateResult = biometricManager.canAuthenticate();
                    } else if( !fingerprintManager.isHardwareDetected() ) {
                        authenticateResult = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
                    } else if( !fingerprintManager.hasEnrolledFingerprints() ) {
                        authenticateResult = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
                    } else {
                        authenticateResult = BiometricManager.BIOMETRIC_SUCCESS;
                    }
                    // Any result other than BIOMETRIC_SUCCESS, such as no hardware or no enrolled
                    // fingerprint, sends the user to biometric registration instead of saving.
                    if( authenticateResult != BiometricManager.BIOMETRIC_SUCCESS ) {
                        // 指紋登録画面へ
                        fragment = new RegisterBiometricsFragment();
                        // The tag lets this RegisterBiometricsFragment be found again by tag
                        // later.
                        replaceContentFragmentWithTag(
                                fragment,
                                "RegisterBiometricsFragment");
                        return ;
                    }
                }
                if( selectedAuthMethod.equals(AuthMethod.SMS) ) {
                    // SMS未登録の場合はSMS登録画面へ
                    if( TextUtils.isEmpty(smsAuthStatus.smsTelNo) ) {
                        fragment = new SmsAuthenticationRegistrationFragment();
                        replaceContentFragment(fragment);
                        return ;
                    }
                }

                // リクエスト(決済方法設定更新)
                UpdatePayMethodRequest updatePayMethodRequest = new UpdatePayMethodRequest(getContext(), payUuid, selectedAuthMethod);
                showLoading(true);
                // Modalからの戻り遷移をブロック
                ModalActivity activity = (ModalActivity) getActivity();
                // Back press is turned off before the request is sent, so the modal cannot be left
                // while the update runs; this assumes the host activity is a ModalActivity.
                activity.backPressEnabled = false;
                updatePayMethodRequest.updatePayMethod(updateCallback);
            }
        });
    }

    @Override
    public void initViews() {

        hideActionBarViews();
        setActionBarTitle(getString(R.string.intro_authentication_setting_title));
        showBackButton();
    }

    @Override
    public boolean onBackPressed() {

        // Both lookups are cancelled first so their callbacks no longer fire into this screen.
        paySettingRequest.cancel();
        smsAuthRequest.cancel();
        // Turning loading off clears FLAG_NOT_TOUCHABLE, which would otherwise stay set after
        // leaving while a request was running.
        showLoading(false);

        // 決済設定画面へ戻る
        String tag = "SettlementSettingsFragment";
        // When nothing is tagged "SettlementSettingsFragment", a new one is added under that tag.
        // When the tagged fragment is a SettlementSettingsFragment, the back stack is popped to
        // it instead.
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if( fragment == null ) {
            replaceContentFragmentWithTag(new SettlementSettingsFragment(), tag);
        } else if( SettlementSettingsFragment.class.equals(fragment.getClass()) ) {
            getFragmentManager().popBackStack("SettlementSettingsFragment", 0);
        }
        // Returns true whatever branch ran, so a tagged fragment of another class leaves this
        // screen in place.
        return true;
    }

    private void setFragmentLoading(boolean isShow) {

        showLoading(isShow);
    }

    public final void showLoading(boolean isShow) {

        // The spinner is updated first; the window touch flag changes only while the fragment
        // still has a view.
        rootView.findViewById(R.id.loading).setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (getView() == null) {
            return;
        }
        if (isShow) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void disableInputs() {

        // Disables the group and each child, because disabling a RadioGroup alone does not disable
        // its buttons.
        authRadioGroup.setEnabled(false);
        pinRadioButton.setEnabled(false);
        biometricRadioButton.setEnabled(false);
        smsRadioButton.setEnabled(false);
        pinButton.setEnabled(false);
        smsButton.setEnabled(false);
        completeButton.setEnabled(false);
    }

    private void setModalLock(boolean enabled) {
        // The cast assumes this fragment is hosted in a ModalActivity.
        ModalActivity activity = (ModalActivity) getActivity();
        activity.backPressEnabled = enabled;
    }
}
