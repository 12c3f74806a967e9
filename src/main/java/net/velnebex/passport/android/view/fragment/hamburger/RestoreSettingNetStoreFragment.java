/*
 * Shows a form for restoring settings from an online store account by mail address and password,
 * and runs two requests in a row. The shared text watcher enables the login button only while both
 * fields have text. A click disables the button, shows the progress view and sends a login request
 * through a new client; when it succeeds, loginCallback sends a restore request with the same
 * credentials through the same client. Each error path hides the progress view and shows an alert.
 * Restore success shows an uncancelable dialog with id 1, and pressing its button pops this screen
 * off the back stack.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import app.util.AppUtils;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import support.request.RequestFactory;


import app.api.request.NetstoreUrlProvider;
import app.api.request.ResponseCallback;
import app.cache.RequestParams;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.viewutil.CustomEditText;

import org.json.JSONObject;

public class RestoreSettingNetStoreFragment extends MujiBaseFragment implements
        AlertDialogFragment.ResultListener {

    /**
     * Created again on each click in loginClickListener; loginCallback reuses it (its context and
     * execute) for the restore request, so the login request must run first.
     */
    public NetstoreUrlProvider apiClient;
    public MaterialButton loginButton;
    public CustomEditText mailInput;
    public CustomEditText passwordInput;
    /**
     * Inflated in onCreateView; the listeners, updateLoginButton and hideKeyboard all look up
     * views through it, so none of them can run before onCreateView.
     */
    public View rootView = null;

    @Override
    public void initViews() {

        // The action bar layout may still be hidden by the previous screen, so it is shown again
        // before the title and back button are set.
        if (View.GONE == getActivity().findViewById(R.id.actionbarLayout).getVisibility()) {
            getActivity().findViewById(R.id.actionbarLayout).setVisibility(View.VISIBLE);
        }

        hideActionBarViews();

        String title = getString(R.string.restore_setting_net_store_title);
        String accessibilityTitle = getString(R.string.accessibility_restore_setting_net_store_title);
        setActionBarTitleWithDescription(title, accessibilityTitle);
        showBackButton();
    }

    /**
     * Only dialog id 1 is acted on, which is the success dialog built in restoreCallback; dialogs
     * with other ids leave the screen in place.
     */
    @Override
    public void onButtonClicked(int dialogId, int index) {
        if (dialogId == 1) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater rootInflater = getActivity().getLayoutInflater();
        // Inflated with a null parent, so the container argument is not used and the root view is
        // not attached here.
        rootView = rootInflater.inflate(R.layout.setting_restore_net_store, null);

        TextInputLayout emailTextInputLayout = (TextInputLayout) rootView.findViewById(R.id.email_text_input_layout);
        emailTextInputLayout.setHint(this.getString(R.string.email_edit_hint));

        mailInput = (CustomEditText) rootView.findViewById(R.id.settings_login_mail_input);
        passwordInput = (CustomEditText) rootView.findViewById(R.id.settings_login_password_input);

        loginButton = (MaterialButton) rootView.findViewById(R.id.login_button);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both fields share one watcher and one editor listener, so an edit in either field
        // re-checks the button and Done or Enter in either field hides the keyboard.
        mailInput.addTextChangedListener(inputWatcher);
        mailInput.setOnEditorActionListener(editorActionListener);

        passwordInput.addTextChangedListener(inputWatcher);
        passwordInput.setOnEditorActionListener(editorActionListener);

        loginButton.setOnClickListener(loginClickListener);

    }

    public TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nop
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nop
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including deletions, so clearing a field disables the button
            // at once.
            updateLoginButton();
        }
    };

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            // Passes on anything that is neither the IME Done action nor an Enter key press going
            // down. For example, IME_ACTION_NEXT with a null event returns false and the system
            // handles it, while a hardware Enter key down continues past this check.
            if (actionId != EditorInfo.IME_ACTION_DONE
                    && (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN ||
                    keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }

            // Shift+Enter is left unconsumed so the system can handle it.
            if (keyEvent != null && keyEvent.isShiftPressed()) {
                return false;
            }

            hideKeyboard();
            // Returning true consumes the event after the keyboard is hidden.
            return true;
        }
    };

    public View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            hideKeyboard();

            // The button stays disabled and the progress view stays visible through both requests.
            // Only setProgressVisible(false), called on errors and after the restore request,
            // hides the progress view and re-checks the button.
            loginButton.setEnabled(false);
            setProgressVisible(true);

            CustomEditText mailAddressInput = (CustomEditText) rootView.findViewById(R.id.settings_login_mail_input);
            CustomEditText passwordInput = (CustomEditText) rootView.findViewById(R.id.settings_login_password_input);

            apiClient = new NetstoreUrlProvider(getActivity());
            // Builds the request parameters from the client's context, then adds the two
            // credential fields under the keys the endpoint reads.
            RequestParams params = RequestFactory.createParams(apiClient.context);
            params.map.put("ecMailAddress", mailAddressInput.getText().toString());
            params.map.put("ecPassword", passwordInput.getText().toString());
            // Sends to the endpoint returned by getUrl(3); the result goes to loginCallback.
            apiClient.execute(apiClient.getUrl(3), loginCallback, params, false);
        }
    };

    public ResponseCallback loginCallback = new ResponseCallback() {

        @Override
        public void onSuccess(JSONObject data) {
            AppUtils.log();

            // The credentials are read from the fields again when the response arrives rather than
            // kept from the click, so the restore request sends whatever the fields hold at that
            // moment.
            CustomEditText mailAddressInput = (CustomEditText) rootView.findViewById(R.id.settings_login_mail_input);
            CustomEditText passwordInput = (CustomEditText) rootView.findViewById(R.id.settings_login_password_input);

            RequestParams params = RequestFactory.createParams(apiClient.context);
            params.map.put("ecMailAddress", mailAddressInput.getText().toString());
            params.map.put("ecPassword", passwordInput.getText().toString());
            // Sends to the endpoint returned by getUrl(1) with the progress view still showing;
            // restoreCallback ends the sequence.
            apiClient.execute(apiClient.getUrl(1), restoreCallback, params, false);
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            setProgressVisible(false);
            // The progress view is hidden first (setProgressVisible checks the activity itself);
            // the dialog is skipped once the fragment is detached, since getString and the
            // fragment manager need an attached fragment.
            if (getActivity() == null) {
                return;
            }
            String message;
            switch (errorCode) {
                // Error code 801 shows the specific login error message; any other code falls
                // through to the generic failure message.
                case 801:
                    message = getString(R.string.restore_setting_login_error);
                    break;
                default:
                    message = getString(R.string.api_error_message_failed);
                    break;
            }
            AlertDialogFragment.createWithMessage(message)
                    .display(getFragmentManager());
        }

        @Override
        public void onFailure(String errorMsg) {
            AppUtils.log();
            setProgressVisible(false);
            if (getActivity() == null) {
                return;
            }

            // show error to user
            showAlertDialog(getString(R.string.api_error_message_failed));
        }

    };

    public ResponseCallback restoreCallback = new ResponseCallback() {

        @Override
        public void onSuccess(JSONObject data) {
            AppUtils.log();
            setProgressVisible(false);
            if (getActivity() == null) {
                return;
            }
            // This fragment is the target with dialog id 1, so the button click reaches
            // onButtonClicked. The dialog is made uncancelable so it can only be closed with its
            // button, which always leads to the pop.
            AlertDialogFragment alert = AlertDialogFragment.createWithTargetMessage(
                    RestoreSettingNetStoreFragment.this,
                    1,
                    getString(R.string.recovery_settings_success));
            alert.setCancelable(false);
            alert.display(getFragmentManager());
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            setProgressVisible(false);
            if (getActivity() == null) {
                return;
            }

            AlertDialogFragment.createWithMessage(getString(R.string.api_error_message_failed))
                    .display(getFragmentManager());
        }

        @Override
        public void onFailure(String errorMsg) {
            AppUtils.log();
            setProgressVisible(false);
            if (getActivity() == null) {
                return;
            }

            showAlertDialog(getString(R.string.api_error_message_failed));
        }
    };

    /**
     * Update login button disabled property with respect to the status of the input fields.
     */
    private void updateLoginButton() {

        CustomEditText mailAddressInput = (CustomEditText) rootView.findViewById(R.id.settings_login_mail_input);
        CustomEditText passwordInput = (CustomEditText) rootView.findViewById(R.id.settings_login_password_input);

        // A field counts as filled when its length is above zero, so text made only of spaces
        // still enables the button.
        if (mailAddressInput.getText().length() > 0 && passwordInput.getText().length() > 0) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    /**
     * Moves focus onto the description view, made focusable first, so neither edit field keeps the
     * focus. It then hides the soft keyboard using the root view's window token; HIDE_NOT_ALWAYS
     * leaves alone a keyboard that was shown explicitly.
     */
    private void hideKeyboard() {
        View descriptionView = rootView.findViewById(R.id.restore_setting_net_store_detail_description);
        descriptionView.setFocusable(true);
        descriptionView.setFocusableInTouchMode(true);
        descriptionView.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.rootView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void setProgressVisible(boolean visible) {
        // Callbacks can arrive after the fragment has left its activity, so nothing is touched
        // when getActivity() returns null.
        if (getActivity() != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            View progress = getActivity().findViewById(R.id.mainProgressView);
            progress.setVisibility(visibility);
            // The button, disabled while the requests run, follows the fields again afterwards.
            if (!visible) {
                updateLoginButton();
            }
        }
    }
}
