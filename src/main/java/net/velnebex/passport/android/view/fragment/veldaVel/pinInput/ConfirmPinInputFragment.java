/*
 * Second step of PIN setup: the user re-enters the PIN passed in from the first step, and the PIN
 * is registered only when both entries pass InputValidator and match. Registration decrypts the
 * stored payUUID and sends an UpdatePayMethodRequest with the PIN method. It blocks touches and
 * the back key until registrationCallback answers. On success the new PIN is encrypted and saved
 * under pinCode before the completion screen replaces this one; on failure or an error status an
 * alert is shown instead.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.pinInput;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;


import app.api.request.ResponseCallback;
import app.payment.UpdatePayMethodRequest;
import app.payment.result.AuthMethod;
import app.util.ResourceHelper;
import i.a.a.a.tracking.crypto.RsaCipher;
import app.validation.InputValidator;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.AuthenticationCompleteFragment;

import org.json.JSONObject;

public class ConfirmPinInputFragment
        extends BasePinInputFragment
        implements AlertDialogFragment.ResultListener{

    /**
     * Filled from the new_pin_code argument in onCreate. The confirmation entry must equal this
     * PIN.
     */
    public String newPin = null;
    public View contentView;

    /**
     * Shows or hides the loading view inside contentView. The touch-blocking window flag is
     * changed only while the fragment still has a view.
     */
    public final void showLoading(final boolean visible) {
        View loading = contentView.findViewById(R.id.loading);
        loading.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(getView() == null) return;
        // 表示中は画面を操作できないようにする
        if (visible) {
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
        } else {
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
        }
    }

    /**
     * 暗証番号の登録リクエストの結果を受け取る
     */
    public ResponseCallback registrationCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();
            showLoading(false);
            ((ModalActivity)getActivity()).backPressEnabled = true;
            /*登録完了したのでローカルに暗証番号を登録*/
            Context context = getContext();
            // This is the PIN chosen on the previous screen and just confirmed here, read at the
            // moment the server accepts the registration.
            String newPinCode = newPin;
            String encryptedNewPinCode = AppUtils.getCipher().encrypt(newPinCode);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            /*先ほど暗号化されたPINコードを保存*/
            editor.putString("pinCode", encryptedNewPinCode);
            // commit writes synchronously, so pinCode is stored before the completion screen is
            // shown. PinAuthenticationFragment later decrypts this value and checks each entry
            // against it.
            editor.commit();
            AppUtils.log();
            replaceContentFragment(new AuthenticationCompleteFragment());
        }
        @Override
        public void onFailure(final String msg) {
            AppUtils.log();
            // Each error path first clears the loading state and re-enables the back key that
            // onPinEntered disabled, so the alert can be handled.
            showLoading(false);
            ((ModalActivity)getActivity()).backPressEnabled = true;
            /*AlertDialogを表示*/
            showAlertDialogWithTitle(
                    ResourceHelper.getString(R.string.regist_error),
                    ResourceHelper.getString(R.string.regist_error_description)
            );
        }

        @Override
        public void onErrorCode(int httpStatus) {
            AppUtils.log();
            showLoading(false);
            ((ModalActivity)getActivity()).backPressEnabled = true;
            /*AlertDialogを表示*/
            showAlertDialogWithTitle(
                    ResourceHelper.getString(R.string.regist_error),
                    ResourceHelper.getString(R.string.regist_error_description));
        }
    };
    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.confirm_pin_input_title));
        showBackButton();
    }

    @Override
    public void onButtonClicked(int messageId, int from) {
        // 100 is the id that onPinEntered gives to the mismatch alert; its button hands control to
        // the activity's back handling.
        if (messageId == 100) {
            ((ModalActivity)getActivity()).onBackPressed();
        }
    }

    /**
     * Returns null, without building a fragment, when requirePinCode throws
     * IllegalArgumentException. Otherwise the PIN is stored under new_pin_code for onCreate to
     * read.
     */
    public static ConfirmPinInputFragment newInstance(String pinCode) {
        try {
            InputValidator.requirePinCode(pinCode);
        } catch (IllegalArgumentException e) {
            e.getMessage();
            AppUtils.log();
            return null;
        }
        ConfirmPinInputFragment fragment = new ConfirmPinInputFragment();
        Bundle bundle = new Bundle();
        bundle.putString("new_pin_code", pinCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPinEntered(String pin) {
        boolean pinIsValid = false;
        String newPinCode = newPin;
        // An IllegalArgumentException from either check counts as a mismatch instead of
        // propagating, so a malformed PIN leads to the same alert as a wrong one.
        try {
            InputValidator.requirePinCode(newPinCode);
            InputValidator.requirePinCode(pin);
            pinIsValid = newPinCode.equals(pin);
        } catch (IllegalArgumentException e) {
            pinIsValid = false;
        }
        if (pinIsValid) {
            // PINコード登録声明リクエスト
            RsaCipher cipher = AppUtils.getCipher();
            String payUUID = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("payUUID", "");
            // Decrypted here because the request takes the plain payUUID, while preferences hold
            // it encrypted.
            String plain_payUUID = cipher.decrypt(
                    payUUID != null && !payUUID.equals("") ? payUUID : ""
            );
            UpdatePayMethodRequest registrationRequest = new UpdatePayMethodRequest(getContext(), plain_payUUID, AuthMethod.PIN);
            showLoading(true);
            ((ModalActivity)getActivity()).backPressEnabled = false;
            registrationRequest.updatePayMethod(registrationCallback);
        } else {
            // PINコードが無効の場合はアラートを表示する。
            AlertDialogFragment
                    .createWithTargetMessage(this, 100, getString(R.string.error_message_pin_code_invalid))
                    .display(getFragmentManager());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newPin = getArguments().getString("new_pin_code");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as contentView so showLoading can find the loading view in the same inflated
        // layout.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }
    @Override
    public String getDescriptionText() {
        return getString(R.string.confirm_pin_input_description);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base onResume has emptied the fields, so the keyboard opens on a blank
        // entry.
        showKeyboard();
    }
}
