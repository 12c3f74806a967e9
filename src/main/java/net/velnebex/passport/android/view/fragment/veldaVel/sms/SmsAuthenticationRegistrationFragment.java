/*
 * Lets the user pick, for SMS authentication, either the delivery phone number loaded from the
 * server or a number typed into the field, then opens SmsAuthenticationRegistrationConfirmFragment
 * with that choice. onCreateView finds the views and builds smsApi from the decrypted stored id.
 * onViewCreated then wires the listeners and requests the current setting, and authCallback stores
 * the result in deliveryTelInfo. Radio clicks and text edits both end in updateNextButton, which
 * decides whether Next is enabled, and a Next click runs goToConfirm for validation and
 * navigation. setLoadingVisible pairs a loading view with a window-wide touch block.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.sms;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;


import app.api.request.ResponseCallback;
import app.payment.SmsAuthRequest;
import app.core.base.shared.ui.fragment.FragmentHost;
import i.a.a.a.tracking.crypto.RsaCipher;
import app.util.ResourceHelper;
import app.validation.InputValidator;
import app.payment.result.SmsAuthStatus;

import java.util.regex.Pattern;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.viewutil.CustomEditText;

import org.json.JSONObject;

/**
 * 認証時に使う電話番号情報を設定する画面
 */
public class SmsAuthenticationRegistrationFragment extends MujiBaseFragment implements TextWatcher, TextView.OnEditorActionListener, FragmentHost {
    /**
     * Passes the current radio choice to goToConfirm, which does both the validation and the
     * navigation.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SmsAuthenticationRegistrationFragment.goToConfirm(SmsAuthenticationRegistrationFragment.this,
                    useDestinationTelRadioButton.isChecked());
        }
    };

    /**
     * Only the typed number is validated; when the delivery number is chosen the check is skipped
     * and deliveryTelInfo, filled by authCallback, supplies the value. On a failed check the error
     * shows under the field and no navigation happens.
     */
    public static void goToConfirm(SmsAuthenticationRegistrationFragment smsAuthenticationRegistrationFragment, boolean isCheckUseDestinationTel) {
        if(!isCheckUseDestinationTel){
            String telNumberStr = smsAuthenticationRegistrationFragment.telNumber;
            // Accepts 10 to 12 characters, all ASCII digits: "1234567890" passes, "123-456-7890"
            // fails on the hyphens, and "123456789" fails on length.
            if(!(10 <= telNumberStr.length() && telNumberStr.length() <= 12 && Pattern.matches("^[0-9]+$", telNumberStr))){
                smsAuthenticationRegistrationFragment.telNumberInputLayout.setError(smsAuthenticationRegistrationFragment.getResources().getString(R.string.sms_authentication_register_registration_tel_error));
                return;
            }
        }
        // Clears any error left from an earlier failed attempt before leaving the screen.
        smsAuthenticationRegistrationFragment.telNumberInputLayout.setError("");

        String returnTelNumber = isCheckUseDestinationTel ? smsAuthenticationRegistrationFragment.deliveryTelInfo.deliveryTelNo : smsAuthenticationRegistrationFragment.telNumber;

        SmsAuthenticationRegistrationConfirmFragment nextFragment = new SmsAuthenticationRegistrationConfirmFragment();

        // The next screen receives the choice and the number under these two keys.
        Bundle args = new Bundle();
        args.putBoolean("isUseDeliveryTelNo", isCheckUseDestinationTel);
        args.putString("telNo", returnTelNumber);

        nextFragment.setArguments(args);

        smsAuthenticationRegistrationFragment.replaceContentFragment(nextFragment);
    }

    /**
     * Handles the reply to the setting request sent from onViewCreated. Both failure paths hide
     * the loading overlay, disable every input so the user cannot go on, and show a generic error
     * alert.
     */
    public ResponseCallback authCallback = new ResponseCallback() {
        @Override
        public void onErrorCode(int i) {
            AppUtils.log();
            useDestinationTelLabel.requestFocus();
            disableInputs();
            setLoadingVisible(false);
            showAlert(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(String s) {
            AppUtils.log();
            useDestinationTelLabel.requestFocus();
            disableInputs();
            setLoadingVisible(false);
            showAlert(ResourceHelper.getString(R.string.api_error_message_failed));
        }

        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();

            setFragmentLoading(SmsAuthenticationRegistrationFragment.this, false);

            // Keeps the parsed status so goToConfirm can read deliveryTelNo later, and shows that
            // number in the label beside the first radio button.
            deliveryTelInfo = new SmsAuthStatus(json);
            useDestinationTelLabel.setText(useDestinationTelLabel.getContext().getResources().getString(R.string.sms_authentication_register_use_destination_tel_hint, deliveryTelInfo.deliveryTelNo));

            useDestinationTelLabel.requestFocus();
        }
    };

    /**
     * Copy of the edit field's text, refreshed in onTextChanged; it stays null until the user
     * types.
     */
    public String telNumber;

    public View rootView;

    public AppCompatRadioButton useDestinationTelRadioButton;
    public AppCompatRadioButton telNumberRadioButton;

    public TextView useDestinationTelLabel;

    public TextInputLayout telNumberInputLayout;
    public CustomEditText telNumberEdit;
    public MaterialButton nextButton;

    public SmsAuthRequest smsApi;
    public SmsAuthStatus deliveryTelInfo;

    public String payUuid;

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.intro_sms_authentication_register_title));
        showBackButton();
    }

    public void disableInputs() {
        useDestinationTelRadioButton.setEnabled(false);
        telNumberRadioButton.setEnabled(false);
        telNumberInputLayout.setEnabled(false);
        telNumberEdit.setEnabled(false);
        nextButton.setEnabled(false);
    }

    /**
     * Keeps the two radio buttons exclusive by unchecking the other one by hand, and enables the
     * edit field only for the typed-number choice. A click from any other view returns before
     * updateNextButton.
     */
    public View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CustomEditText focusEditView = null;

            switch (view.getId()) {
                case R.id.use_destination_tel_radio_button:
                    telNumberRadioButton.setChecked(false);
                    telNumberEdit.setEnabled(false);
                    break;

                case R.id.tel_number_radio_button:
                    useDestinationTelRadioButton.setChecked(false);
                    telNumberEdit.setEnabled(true);
                    focusEditView = telNumberEdit;
                    // Puts the cursor after the existing text before focusing the field.
                    focusEditView.setSelection(telNumberEdit.getText().length());
                    focusEditView.requestFocus();

                    // Asks both the window and the input method to show the keyboard, so the user
                    // can type at once.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(focusEditView, InputMethodManager.SHOW_FORCED);
                    break;
                default:
                    return;
            }

            updateNextButton();
        }
    };

    /**
     * Returns false when neither radio button is checked; otherwise true only if
     * InputValidator.requireNonEmpty accepts the value without throwing IllegalArgumentException.
     */
    public final boolean isValidTelNumber(final String telNumber) {
        if (!useDestinationTelRadioButton.isChecked()
                && !telNumberRadioButton.isChecked()) {
            return false;
        }
        try {
            InputValidator.requireNonEmpty(telNumber);
            return true;
        } catch (IllegalArgumentException ignore) {
            return false;
        }
    }

    /**
     * Next is enabled at once for the delivery-number choice. For the typed choice it depends on
     * telNumber being accepted. With neither button checked, isValidTelNumber returns false at its
     * first test, so the null argument is never validated.
     */
    public final void updateNextButton() {
        boolean nextEnable;

        if (useDestinationTelRadioButton.isChecked()) {
            nextEnable = true;
        } else {
            nextEnable = telNumberRadioButton.isChecked() ? isValidTelNumber(telNumber) :
                    isValidTelNumber(null);
        }

        nextButton.setEnabled(nextEnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sms_authentication_register, container, false);

        useDestinationTelRadioButton = (AppCompatRadioButton)rootView.findViewById(R.id.use_destination_tel_radio_button);
        useDestinationTelLabel =  (TextView)rootView.findViewById(R.id.use_destination_tel_input_layout);

        telNumberRadioButton = (AppCompatRadioButton)rootView.findViewById(R.id.tel_number_radio_button);
        telNumberInputLayout = (TextInputLayout)rootView.findViewById(R.id.tel_number_input_layout);
        telNumberEdit = (CustomEditText)rootView.findViewById(R.id.tel_number_edit);
        nextButton = (MaterialButton)rootView.findViewById(R.id.sms_authentication_register_next_button);

        // Reads the stored id under "payUUID", maps a missing value to an empty string, decrypts
        // it with the app cipher, and builds the request object with it. onViewCreated uses
        // smsApi, so this has to run first.
        RsaCipher rsaCipher = AppUtils.getCipher();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        payUuid = pref.getString("payUUID", "");

        if(payUuid == null || payUuid.equals("")){
            payUuid = "";
        }
        payUuid = rsaCipher.decrypt(payUuid);

        smsApi = new SmsAuthRequest(getContext(), payUuid);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        useDestinationTelRadioButton.setOnClickListener(radioClickListener);
        telNumberRadioButton.setOnClickListener(radioClickListener);

        telNumberEdit.addTextChangedListener(this);
        telNumberEdit.setOnEditorActionListener(this);

        nextButton.setOnClickListener(nextClickListener);

        // Shows the overlay and blocks touches until authCallback answers, since every callback
        // path hides it again.
        setLoadingVisible(true);

        smsApi.getSmsAuthSetting(authCallback);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Handles Done or an Enter key press. Shift+Enter is left unhandled; otherwise the keyboard is
     * hidden and focus moves to a label made focusable here, so the field loses focus. Returns
     * true only when the event is consumed.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
        if (actionID == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (keyEvent != null && keyEvent.isShiftPressed()) {
                return false;
            }

            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            textView.clearFocus();

            View dummyView = rootView.findViewById(R.id.auth_pass_code_contact_label);

            dummyView.setFocusable(true);
            dummyView.setFocusableInTouchMode(true);
            dummyView.requestFocus();

            return true;
        }
        return false;
    }

    /**
     * Each edit copies the full text into telNumber and rechecks the next button.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        telNumber = telNumberEdit.getText().toString();
        updateNextButton();
    }

    /**
     * Toggles the loading view and, while it is visible, sets FLAG_NOT_TOUCHABLE on the activity
     * window so no touch reaches the screen. The window flags are skipped when getView() is null.
     */
    public final void setLoadingVisible(boolean isVisible) {
        rootView.findViewById(R.id.loading).setVisibility(isVisible ? View.VISIBLE: View.GONE);

        if(getView() == null){
            return;
        }else if(isVisible){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }else{
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Cancels the pending request and removes the overlay, which also clears the window touch
        // block.
        smsApi.cancel();
        setLoadingVisible(false);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Moves focus off the edit field to the same label used by onEditorAction, and re-enables the
     * field if the typed-number choice is still checked.
     */
    @Override
    public void onResume() {
        super.onResume();
        telNumberEdit.clearFocus();
        View dummyView = rootView.findViewById(R.id.auth_pass_code_contact_label);

        dummyView.setFocusable(true);
        dummyView.setFocusableInTouchMode(true);
        dummyView.requestFocus();

        if(telNumberRadioButton.isChecked()){
            telNumberEdit.setEnabled(true);
        }
    }
    /**
     * Static wrapper that authCallback uses to reach setLoadingVisible.
     */
    public static void setFragmentLoading(SmsAuthenticationRegistrationFragment fragment, boolean isVisible) {
        fragment.setLoadingVisible(isVisible);
    }

    public void showAlert(String message) {
        // A reply that arrives after the screen is left has no fragment manager to show in.
        if (getFragmentManager() == null) {
            return;
        }
        AlertDialogFragment.createWithMessage(message).display(getFragmentManager());
    }
}
