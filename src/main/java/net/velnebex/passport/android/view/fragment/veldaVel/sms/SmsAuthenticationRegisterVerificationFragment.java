/*
 * Drives the SMS code step of registering SMS authentication: it reads the account's SMS auth
 * setting, sends a code to the chosen number, takes a six-digit code, verifies it and then
 * switches the payment auth method to SMS. onViewCreated starts the chain through fetchCode. If
 * the account is not locked, requestCallback calls requestSmsCode, and its sendCallback stores the
 * registrationCode that nextClickListener later sends for verification. registerCallback then
 * starts the method update, and completeCallback moves to the completion screen. The firstRequest
 * flag selects the setting callback and gates setModalBusy; daily send counts live in default
 * shared preferences.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.sms;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;


import app.api.request.ResponseCallback;
import app.api.auth.AuthParams;
import app.payment.SmsAuthRequest;
import app.payment.UpdatePayMethodRequest;
import app.cache.RequestParams;
import app.payment.result.AuthMethod;
import app.payment.result.SmsAuthStatus;
import app.prefs.PrefsHelper;
import app.util.LocaleConstants;
import app.util.ResourceHelper;
import i.a.a.a.tracking.crypto.RsaCipher;
import app.validation.InputValidator;
import app.core.base.shared.ui.fragment.FragmentHost;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.SmsCodeReSendDialogFragment;
import net.velnebex.passport.android.dialog.SmsCodeSendLimitDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.fragment.web.GeneralWebFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.AuthenticationCompleteFragment;
import net.velnebex.passport.android.view.viewutil.CustomEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS認証設定コード入力画面
 */
public class SmsAuthenticationRegisterVerificationFragment extends MujiBaseFragment
        implements TextWatcher,
        TextView.OnEditorActionListener,
        SmsCodeSendLimitDialogFragment.SmsLimitListener,
        SmsCodeReSendDialogFragment.ResendListener,
        FragmentHost {

    /**
     * Stays true until the user taps Next or the resend link. While true, fetchCode uses
     * requestCallback, setModalBusy does nothing, and a successful send shows no resend-done
     * alert.
     */
    public boolean firstRequest = true;

    public boolean useDeliveryTelNo;
    public String telNo;
    /**
     * Filled from the send response's registrationCode and sent with the typed code when
     * verifying; it stays empty if no send has succeeded.
     */
    public String registrationCode = "";

    public View rootView;
    /**
     * Builds a fresh SmsAuthRequest from the decrypted uuid, the current inputCode and the stored
     * registrationCode. The button is only enabled by onTextChanged once the code is six digits.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared first so that setModalBusy below, and in the callbacks that follow, actually
            // writes the host's back-press flag.
            firstRequest = false;

            smsRequest = new SmsAuthRequest(
                    getContext(),
                    uuid,
                    inputCode,
                    registrationCode);

            // 処理が終わるまで固まるのでローディングアニメーション表示
            showLoading(true);
            // With firstRequest now false, this sets ModalActivity.backPressEnabled to false while
            // the request runs; the callbacks pass true to restore it.
            setModalBusy(false);
            smsRequest.verifySmsAuthCode(registerCallback);
        }
    };

    public TextInputLayout codeInputLayout;
    public CustomEditText codeEditText;
    public ConstraintLayout successArea;
    public TextView telLabel;
    public TextView reSendLink;
    public MaterialButton nextButton;
    public String inputCode;
    public String uuid;
    public SmsAuthRequest smsRequest;
    public SmsAuthStatus authResponse;
    /**
     * lastRequestDate and today are yyyyMMdd strings set by requestSmsCode. sentToday and
     * sendCount are derived there and read again by sendCallback, so every send must go through
     * requestSmsCode.
     */
    public String lastRequestDate;
    public String today;
    public int sendCount;
    public boolean sentToday;

    // SMS認証設定の取得結果(初回)
    public ResponseCallback requestCallback = new ResponseCallback() {
        // Handles the first setting lookup. On any error the input is cleared and disabled. On
        // success, a locked account disables input and shows the lock alert; otherwise the phone
        // label is filled (mask format for the delivery number), the success area is shown and the
        // first SMS is requested.
        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            clearInput();
            disableInputs();
            showLoading(false);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            clearInput();
            disableInputs();
            showLoading(false);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();

            authResponse = new SmsAuthStatus(response);
            showLoading(false);
            if (authResponse.smsAuthLocked) {
                disableInputs();
                showLockDialog();
            } else {
                if (useDeliveryTelNo) {
                    telLabel.setText(getResources().getString(R.string.sms_authentication_tel_mask_label, telNo));
                } else {
                    telLabel.setText(getResources().getString(R.string.sms_authentication_tel_label, telNo));
                }
                successArea.setVisibility(View.VISIBLE);

                requestSmsCode();
            }
        }
    };

    // SMS認証設定の取得結果(再取得時)
    public ResponseCallback verifyCallback = new ResponseCallback() {
        // Used by fetchCode once firstRequest is false, for example after registerCallback gets an
        // error code. A locked result disables the inputs; any other result is reported as a wrong
        // code with the verification error alert.
        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);

            SmsAuthStatus responseStatus = new SmsAuthStatus(response);
            if (responseStatus.smsAuthLocked) {
                AppUtils.log();
                showLockDialog();
                disableInputs();
            } else {
                AppUtils.log();
                showAlertDialogWithTitle(ResourceHelper.getString(R.string.sms_authentication_verification_error_title),
                        ResourceHelper.getString(R.string.sms_authentication_verification_error_message));
            }
        }
    };

    // 認証コード送信結果
    public ResponseCallback sendCallback = new ResponseCallback() {
        // Handles the SMS send result. The registrationCode is required: if it is missing, the
        // error alert is shown and the stored day and count stay unchanged.
        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);

            try {
                registrationCode = response.getString("registrationCode");
            } catch (JSONException e) {
                AppUtils.log();
                showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
                return;
            }

            // 現在のリクエスト日付を送信回数をカウントするために保存
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("smsLastRequestDate",today).commit();

            // 同日の送信かどうかで送信回数を更新
            if(sentToday){
                ++sendCount;
            }else{
                sendCount = 1;
            }

            // 現在の送信回数を保存
            PrefsHelper.instance.putIntPref(getContext(), "smsRequestExecCount", sendCount);

            int testPref = sendCount;

            AppUtils.log();

            // 最初のリクエストの場合は再送完了メッセージを表示しない
            if (!firstRequest) {
                // Posted 100 ms later on the current thread's looper, after the loading overlay
                // was hidden above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog(getResources().getString(R.string.sms_authentication_sms_re_send_done_message));
                    }
                }, 100);
            }

        }
    };

    // state : コード検証
    public ResponseCallback registerCallback = new ResponseCallback() {
        // Result of code verification. An error code is treated as a rejected code, and success
        // switches the auth method to SMS.
        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);
            // firstRequest is already false here, so the setting is re-read through
            // verifyCallback. That callback chooses between the lock alert and the wrong-code
            // alert.
            fetchCode();
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);

            // The code was accepted, so SMS is registered as the auth method for this uuid.
            // completeCallback handles the outcome.
            UpdatePayMethodRequest updatePayMethodRequest = new UpdatePayMethodRequest(
                    getContext(),
                    uuid,
                    AuthMethod.SMS);

            // 処理が終わるまで固まるのでローディングアニメーション表示
            showLoading(true);
            setModalBusy(false);
            updatePayMethodRequest.updatePayMethod(completeCallback);
        }
    };

    // 認証方式更新結果
    public ResponseCallback completeCallback = new ResponseCallback() {
        // If the method update fails, the registration error alert is shown and the user stays on
        // this screen. On success, the stored pinCode preference is removed and the content is
        // replaced with the completion screen.
        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);
            showAlertDialogWithTitle(
                    ResourceHelper.getString(R.string.regist_error),
                    ResourceHelper.getString(R.string.regist_error_description));
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);
            showAlertDialogWithTitle(
                    ResourceHelper.getString(R.string.regist_error),
                    ResourceHelper.getString(R.string.regist_error_description));
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            showLoading(false);
            setModalBusy(true);

            removePinCode();
            AppUtils.log();
            // 登録完了画面へ遷移
            replaceContentFragment(new AuthenticationCompleteFragment());
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments bundle built by SmsAuthenticationRegistrationConfirmFragment, with
        // the same two keys.
        useDeliveryTelNo = getArguments().getBoolean("isUseDeliveryTelNo");
        telNo = getArguments().getString("telNo");
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.intro_sms_authentication_register_verification_title));
        showBackButton();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sms_authentication_register_verification, container, false);

        codeInputLayout = (TextInputLayout)rootView.findViewById(R.id.authentication_code_input_layout);
        codeEditText = (CustomEditText)rootView.findViewById(R.id.authentication_code_edit);
        successArea = (ConstraintLayout) rootView.findViewById(R.id.sms_authentication_verification_success_area);
        telLabel = (TextView) rootView.findViewById(R.id.sms_authentication_verification_tel_label);
        reSendLink = (TextView) rootView.findViewById(R.id.sms_authentication_verification_re_send_link);
        nextButton = (MaterialButton) rootView.findViewById(R.id.sms_authentication_register_verification_next_button);

        // UUID を復号する
        RsaCipher rsaCipher = AppUtils.getCipher();
        // payUUID is stored encrypted; an absent value is passed to decrypt as an empty string.
        // The resulting uuid is passed to each request this screen builds.
        String payUuid = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("payUUID", "");
        uuid = rsaCipher.decrypt(payUuid != null && !payUuid.equals("") ? payUuid : "");
        // Gives fetchCode and onBackPressed a request object to call before a send or verify
        // replaces it.
        smsRequest = new SmsAuthRequest(getContext(), uuid);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codeEditText.addTextChangedListener(this);
        codeEditText.setOnEditorActionListener(this);
        reSendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstRequest = false;

                SmsCodeReSendDialogFragment mSmsCodeReSendDialogFragment = new SmsCodeReSendDialogFragment();
                mSmsCodeReSendDialogFragment.setTargetFragment(SmsAuthenticationRegisterVerificationFragment.this, 0);
                mSmsCodeReSendDialogFragment.display(getFragmentManager());
            }
        });
        nextButton.setOnClickListener(nextClickListener);

        // Starts the chain. On first creation firstRequest is still true, so requestCallback
        // handles the result.
        fetchCode();
        clearInput();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: 12345 or 12a456 keeps Next disabled and 123456 enables it; a validator that
        // throws IllegalArgumentException also disables Next.
        inputCode = codeEditText.getText().toString();

        // コードの文字数、半角数値チェック
        try {
            InputValidator.requireNonEmpty(inputCode);
            InputValidator.requireNumeric(inputCode);
        } catch (IllegalArgumentException e) {
            nextButton.setEnabled(false);
            return;
        }
        if(inputCode.length() == 6){
            nextButton.setEnabled(true);
        }else{
            nextButton.setEnabled(false);
        }
    }

    /**
     * Called when the account is locked or the first setting lookup fails; nothing here re-enables
     * the field or the resend link.
     */
    public void disableInputs() {
        codeInputLayout.setEnabled(false);
        codeEditText.setEnabled(false);
        nextButton.setEnabled(false);
        reSendLink.setEnabled(false);
    }

    public final void fetchCode() {
        // Both branches call the same endpoint; they differ only in the callback and in whether
        // back press gets blocked.
        if (firstRequest) {
            showLoading(true);
            smsRequest.getSmsAuthSetting(requestCallback);
        } else {
            showLoading(true);
            setModalBusy(false);
            smsRequest.getSmsAuthSetting(verifyCallback);
        }
    }

    public final void setModalBusy(boolean busy) {
        // Before the user's first action, the host's flag is left alone. After that, the value is
        // written straight to ModalActivity.backPressEnabled, so the host activity must be a
        // ModalActivity.
        if (firstRequest) return;

        ((ModalActivity) getActivity()).backPressEnabled = busy;
    }

    public void clearInput() {
        // Clearing the text fires onTextChanged, which disables Next because the empty value fails
        // the checks.
        codeEditText.setText(null);
    }

    public void showLockDialog() {
        // SMS認証ロック時のアラートを表示
        showAlertDialogWithTitle(
                getResources().getString(R.string.sms_authentication_sms_lock_dialog_title),
                getResources().getString(R.string.sms_authentication_sms_lock_dialog_message));
    }

    public final void showLoading(boolean show) {
        // The overlay is toggled through rootView. The touch-blocking window flag only changes
        // once the fragment's view is attached, and show false clears it so taps reach the window
        // again.
        rootView.findViewById(R.id.loading).setVisibility(show ? View.VISIBLE : View.GONE);

            // 処理中に画面操作を受け付けないよう、ウィンドウにタッチ不可フラグを付与
            if (getView() == null) return;
            if (show) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
    }

    /**
     * テキストを編集したあと
     */
    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * テキストを変更する前
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Acts on the IME Done action or a hardware Enter key-down; Shift+Enter is left to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || !event.isShiftPressed()) {
                // ソフトキーボードを非表示にする
                ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                // 電話番号ラベルにフォーカスを移す
                View explanation = rootView.findViewById(R.id.sms_authentication_verification_tel_label);
                explanation.setFocusable(true);
                explanation.setFocusableInTouchMode(true);
                explanation.requestFocus();
                // Returning true consumes the action; every other case returns false.
                return true;
            }
        }
        return false;
    }

    /**
     * フラグメント再開時
     */
    @Override
    public void onResume() {
        super.onResume();

        // 入力欄のフォーカスを外して電話番号ラベルにフォーカスを合わせる
        codeEditText.clearFocus();
        // Moving focus to the label keeps the code field from taking focus when the screen comes
        // back.
        View explanation = rootView.findViewById(R.id.sms_authentication_verification_tel_label);
        explanation.setFocusable(true);
        explanation.setFocusableInTouchMode(true);
        explanation.requestFocus();
    }

    /**
     * Enforces a limit of 10 sends per day from the stored last send day and count, then builds
     * the send request itself. SMSTelNo is added only when the typed number is used rather than
     * the delivery number.
     */
    public final void requestSmsCode() {

        // SMSコード送信回数をチェック
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing preference gives an empty string, which counts as no earlier send.
        lastRequestDate = pref.getString("smsLastRequestDate","");
        if(lastRequestDate == null || lastRequestDate.equals("")){
            lastRequestDate = "";
        }

        // 本日の日付を取得
        today = new SimpleDateFormat("yyyyMMdd", LocaleConstants.JAPAN).format(new Date());
        AppUtils.log();

        // 最後にSMSコードを送信した日付が存在するか
        if(TextUtils.isEmpty(lastRequestDate)) {
            AppUtils.log();
            sentToday = false;
        }else{
            AppUtils.log();
            // 最後にSMSコードを送信した日付が本日の日付と同じか(連続送信か)
            if(lastRequestDate.equals(today)){
                // Days are compared as whole yyyyMMdd strings, so any other day counts as not sent
                // today.
                sentToday = true;
            }else{
                sentToday = false;
            }
        }

        if(sentToday) {

            // The count is only read for a same-day send; on a new day sendCount is set to 1 after
            // the send succeeds.
            String countString = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("smsRequestExecCount","");
            if (countString.isEmpty()){
                sendCount = 0;
            }else{
                if(countString.equals("")){
                    countString = "";
                }
                sendCount = Integer.parseInt(countString);
            }

            // At 10 or more, no request is sent. The limit dialog targets this fragment so that
            // its listener calls come back here.
            if(10 <= sendCount){
                // 本日の送信回数が上限に達している場合は送信上限ダイアログを表示
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SmsCodeSendLimitDialogFragment mSmsCodeSendLimitDialogFragment = new SmsCodeSendLimitDialogFragment();
                        mSmsCodeSendLimitDialogFragment.setTargetFragment(SmsAuthenticationRegisterVerificationFragment.this, 0);
                        mSmsCodeSendLimitDialogFragment.display(getFragmentManager());
                    }
                }, 100);
                return;
            }else{

                // SMSコード送信のリクエストを実行
                showLoading(true);
                setModalBusy(false);

                // option carries the typed number; with the delivery number it stays empty and
                // SMSTelNo is left out.
                String option = "";
                if (!useDeliveryTelNo) {
                    option = telNo;
                }

                smsRequest = new SmsAuthRequest(
                        getContext(),
                        uuid,
                        useDeliveryTelNo,
                        option
                );
                // Common parameters plus UUID and the delivery flag; the URL joins the corporate
                // domain with the set-SMS-auth-setting path, and sendCallback gets the result.
                RequestParams params = AuthParams.buildCommonParams(smsRequest.context);
                params.map.put("UUID", smsRequest.deviceUuid);
                params.map.put("useDeliveryTelNo", smsRequest.flagValue);
                if (!TextUtils.isEmpty(smsRequest.option)) {
                    params.map.put("SMSTelNo", smsRequest.option);
                }
                smsRequest.execute(AppUtils.buildUrl(smsRequest.context.getString(R.string.url_corporate_domain),
                        smsRequest.context.getString(R.string.api_set_sms_auth_setting)), sendCallback, params, false);
            }
        }else{
            // SMSコード送信のリクエストを実行
            showLoading(true);
            // This is the same request as the same-day branch, sent without a count check because
            // no send is recorded for today.
            setModalBusy(false);

            String option = "";
            if (!useDeliveryTelNo) {
                option = telNo;
            }

            smsRequest = new SmsAuthRequest(
                    getContext(),
                    uuid,
                    useDeliveryTelNo,
                    option
            );
            RequestParams params = AuthParams.buildCommonParams(smsRequest.context);
            params.map.put("UUID", smsRequest.deviceUuid);
            params.map.put("useDeliveryTelNo", smsRequest.flagValue);
            if (!TextUtils.isEmpty(smsRequest.option)) {
                params.map.put("SMSTelNo", smsRequest.option);
            }
            smsRequest.execute(AppUtils.buildUrl(smsRequest.context.getString(R.string.url_corporate_domain),
                    smsRequest.context.getString(R.string.api_set_sms_auth_setting)), sendCallback, params, false);
        }

    }

    private void removePinCode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("pinCode");
        // commit removes pinCode synchronously, before the completion screen replaces this one.
        editor.commit();
    }

    @Override
    public void onResendRequested() {
        // Called from the resend dialog. It goes through the same daily limit check, and because
        // firstRequest is already false, a successful send is followed by the resend-done alert.
        requestSmsCode();
    }

    // 戻る操作時は通信をキャンセルしてローディングを閉じる
    @Override
    public boolean onBackPressed() {
        // Only the request held in smsRequest is cancelled; the update request started by
        // registerCallback is a separate object.
        smsRequest.cancel();
        showLoading(false);
        return false;
    }

    @Override
    public void onDetailRequested() {
        // Joins the help-site domain with the send-limit page path and opens the URL in
        // GeneralWebFragment as a modal.
        String domain = getContext().getString(R.string.url_help_site_domain);
        String path = getContext().getString(R.string.web_url_sms_code_send_limit);

        String url = AppUtils.buildUrl(domain, path, false);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        openModalWithArguments(GeneralWebFragment.class, bundle);
    }
}
