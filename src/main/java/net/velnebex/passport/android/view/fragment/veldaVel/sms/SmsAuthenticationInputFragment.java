/*
 * Runs the SMS code step. It reads the stored device UUID and decrypts it, then fetches the SMS
 * authentication status. If the account is not locked, it shows the masked phone number and asks
 * the server to send a code, with a limit of ten sends per day kept in default shared preferences.
 * The user types a six-digit code, and the next button sends it for verification. A verification
 * error code starts a second status fetch, which decides between a lock dialog and a mismatch
 * message. The shared firstRequest flag separates the automatic first send from actions the user
 * starts, and callbacks of requests that disabled back press enable it again.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;


import app.api.request.ResponseCallback;
import app.api.auth.AuthParams;
import app.payment.SmsAuthRequest;
import app.core.base.shared.ui.fragment.FragmentHost;
import app.cache.RequestParams;
import app.payment.result.SmsAuthStatus;
import app.prefs.PrefsHelper;
import app.util.LocaleConstants;
import app.util.ResourceHelper;
import i.a.a.a.tracking.crypto.RsaCipher;
import app.validation.InputValidator;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.SmsCodeReSendDialogFragment;
import net.velnebex.passport.android.dialog.SmsCodeSendLimitDialogFragment;
import net.velnebex.passport.android.dialog.SmsTelResetConfirmDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.fragment.web.GeneralWebFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.AuthenticationSelectionFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.SettlementSettingsFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.payment.PaymentFragment;
import net.velnebex.passport.android.view.viewutil.CustomEditText;

import org.json.JSONObject;

public class SmsAuthenticationInputFragment extends MujiBaseFragment implements TextWatcher, TextView.OnEditorActionListener, SmsCodeSendLimitDialogFragment.SmsLimitListener, SmsCodeReSendDialogFragment.SmsResendListener, SmsTelResetConfirmDialogFragment.SmsTelResetListener, FragmentHost {

    /**
     * The exact class is compared in nextPageCallback, so a subclass of SettlementSettingsFragment
     * takes the branch that stays on this screen.
     */
    public Fragment parentFragment;

    public android.view.View rootView;
    public TextInputLayout codeInputLayout;
    public CustomEditText codeEdit;
    public ConstraintLayout successArea;
    public TextView telLabel;

    public TextView reSendLink;
    public TextView resetLink;
    public MaterialButton nextButton;

    /**
     * Stays true until the user taps next or the resend link. While true, the status fetch goes to
     * infoCallback and a successful send shows no "re-sent" message.
     */
    public boolean firstRequest = true;

    /**
     * Holds the value decrypted in onCreateView. Every SmsAuthRequest built here is given it.
     */
    public String uuid;

    /**
     * Refreshed on every text change and read when next is tapped.
     */
    public String inputCode;
    /**
     * lastRequestDate and todayDate are both yyyyMMdd strings, so plain string equality means the
     * same formatted calendar day.
     */
    public String lastRequestDate;
    public String todayDate;
    /**
     * Number of sends counted for the current day. requestSmsCode refuses to send once it reaches
     * 10.
     */
    public int sendCount;
    public boolean sameDay;

    /**
     * nextClickListener replaces this with a client that carries the typed code. Later status,
     * send, reset and cancel calls go through whichever client is current.
     */
    public SmsAuthRequest apiClient;

    /**
     * Handles the status fetch made while firstRequest is true. The screen only becomes usable,
     * and the first code is only sent, when the account is not locked.
     */
    public ResponseCallback infoCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            SmsAuthStatus status = new SmsAuthStatus(result);
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);

            if (status.smsAuthLocked) {
                // SMS認証がロックされている場合
                disableInputs();
                showSmsLockDialog(SmsAuthenticationInputFragment.this);
            } else {
                // The phone number comes from the status response and is formatted into a resource
                // string for display.
                String telMaskLabel = getResources().getString(R.string.sms_authentication_tel_mask_label, status.smsTelNo);
                telLabel.setText(telMaskLabel);
                successArea.setVisibility(View.VISIBLE);
                // Sends the first code automatically. firstRequest is still true, so
                // resendCallback shows no confirmation for it.
                requestSmsCode();
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // Disables every input and clears the field, so nothing can be submitted after the
            // status fetch fails.
            AppUtils.log();
            disableInputs();
            clearInput();
            showLoading(false);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onErrorCode(int statusCode) {
            AppUtils.log();
            disableInputs();
            clearInput();
            showLoading(false);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }
    };

    /**
     * Used when firstRequest is false, as after a verification error code. The fresh status tells
     * a locked account apart from a plain wrong code.
     */
    public ResponseCallback verifyCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            // Re-enables back press, which getSmsAuthSettingOnError turned off before this fetch.
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);

            SmsAuthStatus status = new SmsAuthStatus(result);

            if (status.smsAuthLocked) {
                AppUtils.log();
                showSmsLockDialog(SmsAuthenticationInputFragment.this);
                disableInputs();
            } else {
                // Not locked means the code was rejected but input stays enabled, so the user can
                // try again.
                AppUtils.log();
                String title = ResourceHelper.getString(R.string.sms_authentication_verification_error_title);
                String message = ResourceHelper.getString(R.string.sms_authentication_verification_error_message);
                showAlertDialogWithTitle(title, message);
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onErrorCode(int statusCode) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }
    };

    /**
     * After the phone reset succeeds, clears the stored "pay setting configured" flag and moves to
     * the reset completion screen.
     */
    public ResponseCallback resetCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);

            PrefsHelper.setPaySettingConfigured(getContext(), false);
            replaceContentFragment(new SmsAuthenticationResetCompleteFragment());
        }

        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onErrorCode(int statusCode) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }
    };

    /**
     * Records a successful send so the daily limit in requestSmsCode can be enforced.
     */
    public ResponseCallback resendCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);

            Context context = getContext();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // commit writes synchronously, so the next requestSmsCode call reads today's date.
            editor.putString("smsLastRequestDate", todayDate);
            editor.commit();

            // Example: a count of 3 on the same day becomes 4. If the stored date was another day,
            // the count restarts at 1.
            if (sameDay) {
                sendCount = sendCount + 1;
            } else {
                sendCount = 1;
            }

            // Stored under the key that requestSmsCode reads back.
            PrefsHelper.instance.putIntPref(getContext(), "smsRequestExecCount", sendCount);
            int execCount = sendCount;
            AppUtils.log();

            // The confirmation appears only for sends the user started, 100 ms after loading is
            // cleared.
            if (!firstRequest) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String message = getResources().getString(R.string.sms_authentication_sms_re_send_done_message);
                        showMessage(SmsAuthenticationInputFragment.this, message);
                    }
                }, 100);
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onErrorCode(int statusCode) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }
    };

    /**
     * Handles the code verification that nextClickListener starts.
     */
    public ResponseCallback nextPageCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);

            MujiBaseFragment nextFragment;

            // The next screen depends on the target seen in onCreate. With none, the next
            // screen is payment. With SettlementSettingsFragment, it is authentication selection.
            // Any other parent leaves the user here with loading hidden and back enabled.
            if (parentFragment == null) {
                nextFragment = new PaymentFragment();
            } else if (SettlementSettingsFragment.class.equals(parentFragment.getClass())) {
                nextFragment = new AuthenticationSelectionFragment();
            } else {
                return;
            }

            replaceContentFragment(nextFragment);
        }

        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);
            showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onErrorCode(int statusCode) {
            AppUtils.log();
            setFragmentLoading(SmsAuthenticationInputFragment.this, false);
            setFragmentActivityLocked(SmsAuthenticationInputFragment.this, true);
            // An error status from verification does not show the generic alert. It refetches the
            // status, which with firstRequest false goes to verifyCallback to choose the lock or
            // mismatch dialog.
            getSmsAuthSettingOnError();
        }
    };

    /**
     * Builds a fresh client carrying the typed code, and disables back press until
     * nextPageCallback runs.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Must be cleared before the request so that a later error status is routed to
            // verifyCallback.
            firstRequest = false;
            apiClient = new SmsAuthRequest(getContext(), uuid, inputCode, "");
            showLoading(true);
            setActivityLocked(false);
            apiClient.verifySmsAuthCode(nextPageCallback);
        }
    };

    /**
     * Turns off the field, the next button and both links, leaving no action on the screen.
     */
    public void disableInputs() {
        codeInputLayout.setEnabled(false);
        codeEdit.setEnabled(false);
        nextButton.setEnabled(false);
        reSendLink.setEnabled(false);
        resetLink.setEnabled(false);
    }

    public void clearInput() {
        codeEdit.setText(null);
    }

    /**
     * Passing false blocks back press in the host. The host activity must be a ModalActivity or
     * the cast throws.
     */
    public final void setActivityLocked(boolean enable) {
        ((ModalActivity) getActivity()).backPressEnabled = enable;
    }

    /**
     * Decides whether a new code may be sent today, then either shows the limit dialog or sends
     * the request with resendCallback.
     */
    public final void requestSmsCode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        lastRequestDate =  sharedPreferences.getString("smsLastRequestDate", "");
        // The preference default is already empty, so both branches leave lastRequestDate as an
        // empty string when nothing was stored.
        if (lastRequestDate == null || lastRequestDate.equals("")) {
            lastRequestDate = "";
        }

        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", LocaleConstants.JAPAN);
        todayDate =  simpleDateFormat.format(date);
        AppUtils.log();

        // An empty date means no send has been recorded yet, so the daily count is not consulted.
        if (TextUtils.isEmpty(lastRequestDate)) {
            AppUtils.log();
            sameDay = false;
        } else {
            AppUtils.log();
            sameDay = lastRequestDate.equals(todayDate);
        }

        if (sameDay) {
            // The count is read as a string and parsed. An empty value counts as zero sends.
            String sendCountStr =  PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("smsRequestExecCount", "");

            if (sendCountStr.isEmpty()) {
                sendCount = 0;
            } else {
                if (sendCountStr == null || sendCountStr.equals("")) {
                    sendCountStr = "";
                }
                sendCount =  Integer.parseInt(sendCountStr);
            }

            // Example: with 9 sends today the request goes ahead, and on success the count becomes
            // 10. The next attempt the same day stops here.
            if (10 <= sendCount) {
                // The limit dialog is shown 100 ms later with this fragment as its target, so its
                // choices come back through the listener methods.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SmsCodeSendLimitDialogFragment dialogFragment = new SmsCodeSendLimitDialogFragment();
                        dialogFragment.setTargetFragment(SmsAuthenticationInputFragment.this, 0);
                        dialogFragment.display(getFragmentManager());
                    }
                }, 100);
                // Returns before the loading overlay and back lock, so the screen stays usable
                // while the limit dialog is shown.
                return;
            }
        }

        showLoading(true);
        setActivityLocked(false);

        // Ask the server to send a new SMS code for the stored UUID
        SmsAuthRequest request = this.apiClient;
        ResponseCallback callback = resendCallback;
        // The common auth parameters plus the UUID form the body, and the URL is built from the
        // corporate domain and the SMS auth path resources.
        RequestParams requestParams = AuthParams.buildCommonParams(request.context);
        requestParams.map.put("UUID", request.deviceUuid);
        request.execute(AppUtils.buildUrl(request.context.getString(R.string.url_corporate_domain),
                request.context.getString(R.string.api_request_sms_auth)), callback, requestParams, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view that later methods use. rootView is kept so showLoading can reach
        // the overlay.
        rootView = inflater.inflate(R.layout.fragment_sms_authentication_input, container, false);

        codeInputLayout = rootView.findViewById(R.id.authentication_code_input_layout);
        codeEdit = rootView.findViewById(R.id.authentication_code_edit);
        successArea = rootView.findViewById(R.id.sms_authentication_input_success_area);
        telLabel = rootView.findViewById(R.id.sms_authentication_input_tel_label);
        reSendLink = rootView.findViewById(R.id.sms_authentication_input_re_send_link);
        resetLink = rootView.findViewById(R.id.sms_authentication_input_reset_link);
        nextButton = rootView.findViewById(R.id.sms_authentication_input_next_button);

        RsaCipher cipher = AppUtils.getCipher();
        uuid = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("payUUID", "");
        if (uuid == null || uuid.equals("")) {
            uuid = "";
        }
        // The UUID is stored encrypted and decrypted here with the app cipher before any request
        // uses it.
        uuid = cipher.decrypt(uuid);

        // A client without a code, used for the status fetch and code sends until next is tapped.
        apiClient = new SmsAuthRequest(getContext(), uuid);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        codeEdit.addTextChangedListener(this);
        codeEdit.setOnEditorActionListener(this);

        // Clearing firstRequest here makes the status route and the send confirmation treat later
        // requests as user actions. The dialog's confirmation reaches onResendConfirmed.
        reSendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstRequest = false;
                SmsCodeReSendDialogFragment dialogFragment = new SmsCodeReSendDialogFragment();
                dialogFragment.setTargetFragment(SmsAuthenticationInputFragment.this, 0);
                dialogFragment.display(getFragmentManager());
            }
        });
        resetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTelResetConfirmDialog(SmsAuthenticationInputFragment.this);
            }
        });

        nextButton.setOnClickListener(nextClickListener);
        // Starts the status fetch once the views exist. On first creation firstRequest is true, so
        // infoCallback handles it.
        getSmsAuthSettingOnError();
        clearInput();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parentFragment is the screen that opened this one as its target (the settlement
        // settings), or null before a payment.
        this.parentFragment = getTargetFragment();
    }

    /**
     * Enables next only for exactly six digits. For example, "12a" fails the numeric check,
     * "12345" is too short, and "123456" enables the button.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        inputCode = codeEdit.getText().toString();
        boolean btnActive;

        try {
            InputValidator.requireNonEmpty(inputCode);
            InputValidator.requireNumeric(inputCode);
        } catch (IllegalArgumentException e) {
            nextButton.setEnabled(false);
            return;
        }

        final int digits = 6;
        btnActive = inputCode.length() == digits;
        nextButton.setEnabled(btnActive);
    }

    /**
     * Handles the keyboard's done action, or an Enter key-down without shift, by hiding the
     * keyboard and moving focus off the code field.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false, leaving the event unconsumed, for any other action, for key-up events,
        // and for Shift+Enter.
        if (!(actionId == EditorInfo.IME_ACTION_DONE || event != null
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || (event != null && event.isShiftPressed())) {

            return false;
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        v.clearFocus();

        // The phone label is made focusable so it can take focus away from the code field.
        TextView label = rootView.findViewById(R.id.sms_authentication_input_tel_label);
        label.setFocusable(true);
        label.setFocusableInTouchMode(true);
        label.requestFocus();

        return true;
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    /**
     * Static form of setActivityLocked that the callbacks use. True re-enables back press.
     */
    public static void setFragmentActivityLocked(final SmsAuthenticationInputFragment fragment, boolean enable) {
        ((ModalActivity) fragment.getActivity()).backPressEnabled = enable;
    }

    /**
     * Fetches the SMS auth status. firstRequest picks the callback: infoCallback for the first
     * load, or verifyCallback with back press blocked for later checks.
     */
    public final void getSmsAuthSettingOnError() {
        if (firstRequest) {
            showLoading(true);
            apiClient.getSmsAuthSetting(infoCallback);
        } else {
            showLoading(true);
            setActivityLocked(false);
            apiClient.getSmsAuthSetting(verifyCallback);
        }
    }

    /**
     * The confirm dialog targets this fragment, and confirming the reset leads to
     * onRetryRequested.
     */
    public static void showTelResetConfirmDialog(final SmsAuthenticationInputFragment fragment) {
        SmsTelResetConfirmDialogFragment smsTelResetConfirmDialogFragment = new SmsTelResetConfirmDialogFragment();
        smsTelResetConfirmDialogFragment.setTargetFragment(fragment, 0);
        smsTelResetConfirmDialogFragment.display(fragment.getFragmentManager());
    }

    @Override
    public void onRetryRequested() {
        showLoading(true);
        setActivityLocked(false);
        apiClient.resetSmsAuthSetting(resetCallback);
    }

    @Override
    public void onDetailRequested() {
        String decoratedUrl = AppUtils.buildUrl(
                getContext().getString(R.string.url_help_site_domain),
                    getContext().getString(R.string.web_url_sms_code_send_limit),
                    false
        );

        Bundle arguments = new Bundle();
        arguments.putString("url", decoratedUrl);
        openModalWithArguments(GeneralWebFragment.class, arguments);
    }

    /**
     * Shows the fixed lock title and message. Callers disable the inputs themselves.
     */
    public static void showSmsLockDialog(final SmsAuthenticationInputFragment fragment) {
        String title = fragment.getResources().getString(R.string.sms_authentication_sms_lock_dialog_title);
        String message = fragment.getResources().getString(R.string.sms_authentication_sms_lock_dialog_message);
        fragment.showAlertDialogWithTitle(title, message);
    }

    /**
     * The overlay is toggled through rootView, but window touch flags change only while the
     * fragment has a view. FLAG_NOT_TOUCHABLE blocks all touches on the window while loading.
     */
    public final void showLoading(boolean enable) {
        rootView.findViewById(R.id.loading).setVisibility(enable ? View.VISIBLE : View.GONE);

        if (getView() == null) {
            return;
        }

        if (enable) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public static void showMessage(final SmsAuthenticationInputFragment fragment, String message) {
        fragment.showAlertDialog(message);
    }

    public static void setFragmentLoading(final SmsAuthenticationInputFragment fragment, boolean loading) {
        fragment.showLoading(loading);
    }

    @Override
    public void onResume() {
        super.onResume();
        codeEdit.clearFocus();

        View label = rootView.findViewById(R.id.sms_authentication_input_tel_label);
        label.setFocusable(true);
        label.setFocusableInTouchMode(true);
        label.requestFocus();
    }

    @Override
    public boolean onBackPressed() {
        apiClient.cancel();
        showLoading(false);
        return false;
    }

    @Override
    public void onResendConfirmed() {
        requestSmsCode();
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.intro_sms_authentication_input_title));
        showBackButton();
    }
}
