/*
 * Lets a user restore an account with an email address and password. onCreateView looks up two
 * inputs, a restore button and a forgot-password link, and onViewCreated wires listeners to them.
 * Text changes keep the button enabled only while both inputs are non-empty. A tap sends both
 * values through AccountApi.restoreAccount. On success the fragment clears cookies, web storage
 * and several preferences, saves values from the response, then runs enableGcmAndRegister and
 * shows a non-cancelable dialog whose button finishes the activity; error callbacks re-enable the
 * button and show an alert chosen by error code.
 */
package net.velnebex.passport.android.fragment.other;

import app.util.AppUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebStorage;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;


import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.api.auth.IdType;
import app.util.TrackingHelper;
import app.prefs.PrefsHelper;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.OpenBrowserDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.viewutil.CustomEditText;

import org.json.JSONObject;

/**
 * Serves as the result listener for the success dialog, which is created with this fragment as its
 * target, so onButtonClicked runs when that dialog's button is pressed.
 */
public class RestoreMailFragment extends MujiBaseFragment implements AlertDialogFragment.ResultListener {
    /**
     * Set in onCreateView; hideKeyboard, updateRestoreButtonState and the restore handler all find
     * views through it, so they require onCreateView to have run first.
     */
    public View rootView = null;
    public CustomEditText mailInput;
    public CustomEditText passwordInput;
    public MaterialButton restoreButton;
    public TextView forgetPasswordView;
    /**
     * A new instance is created on each restore tap, and the success callback reads this field
     * again to clear cached files.
     */
    public AccountApi mailRestorer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflator = getActivity().getLayoutInflater();
        rootView = inflator.inflate(R.layout.settings_restore_mail, null);

        // The layout's shared phone/email input gets its email hint set in code.
        TextInputLayout mailLayout = (TextInputLayout) rootView.findViewById(R.id.phone_email_text_input_layout);
        mailLayout.setHint(getString(R.string.email_edit_hint));

        mailInput = (CustomEditText) rootView.findViewById(R.id.settingsRestoreMailInput);
        passwordInput = (CustomEditText) rootView.findViewById(R.id.settingsRestorePasswordInput);
        restoreButton = (MaterialButton) rootView.findViewById(R.id.restoreButton);

        forgetPasswordView = (TextView) rootView.findViewById(R.id.forgetPassword);
        // ORs in the underline flag so the existing paint flags are kept and the link text shows
        // underlined.
        forgetPasswordView.setPaintFlags(forgetPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return rootView;
    }

    @Override
    public void initViews() {
        // Replaces the action bar contents with the restore title, an accessibility description
        // and a smaller title text size, and shows a back button.
        hideActionBarViews();
        setActionBarContent(getString(R.string.restore_net_store_title), getString(R.string.accessibility_restore_net_store_title), getResources().getDimension(R.dimen.textsize_actionbar_title_small));
        showBackButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both inputs share one watcher and one editor-action listener, so edits in either field
        // re-evaluate the button and done or Enter in either field closes the keyboard.
        mailInput.addTextChangedListener(textWatcher);
        mailInput.setOnEditorActionListener(editorActionListener);

        passwordInput.addTextChangedListener(textWatcher);
        passwordInput.setOnEditorActionListener(editorActionListener);

        restoreButton.setOnClickListener(restoreClickListener);
        forgetPasswordView.setOnClickListener(forgetPasswordClickListener);
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty because TextWatcher requires
     * all three.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            updateRestoreButtonState();
        }
    };

    /**
     * Finds the inputs again through rootView and enables the button only when both have text. For
     * example, "a@b" with an empty password leaves it disabled. Nothing is trimmed, so a single
     * space counts as text.
     */
    private void updateRestoreButtonState() {
        CustomEditText mailTextEdit = (CustomEditText) rootView.findViewById(R.id.settingsRestoreMailInput);
        CustomEditText passwordTextEdit = (CustomEditText) rootView.findViewById(R.id.settingsRestorePasswordInput);
        restoreButton.setEnabled(mailTextEdit.getText().length() > 0 && passwordTextEdit.getText().length() > 0);
    }

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // event is null for plain IME actions, hence the null checks; only the key-down half
            // of Enter counts.
            boolean enterKeyPressed = event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            boolean imeDoneActionSend = actionId == EditorInfo.IME_ACTION_DONE;

            // Shift+Enter is excluded. Returning true consumes the action so the default IME
            // handling does not run; nothing is submitted here, and the user still has to tap the
            // button.
            if ((imeDoneActionSend || enterKeyPressed) && !(event != null && event.isShiftPressed())) {
                hideKeyboard();
                return true;
            }
            return false;
        }
    };

    public View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @SuppressLint("ApplySharedPref")
        @Override
        public void onClick(View view) {
            // The button is disabled and progress shown before the request so another tap cannot
            // start a second request; every callback turns progress off again.
            hideKeyboard();
            restoreButton.setEnabled(false);
            showProgress(true);

            CustomEditText mail = (CustomEditText) rootView.findViewById(R.id.settingsRestoreMailInput);
            CustomEditText password = (CustomEditText) rootView.findViewById(R.id.settingsRestorePasswordInput);

            mailRestorer = new AccountApi(getActivity());
            mailRestorer.restoreAccount(IdType.MAIL, mail.getText().toString(), password.getText().toString(), new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    AppUtils.log();
                    try {
                        resetSession();

                        // メール復旧しました
                        WebStorage.getInstance().deleteAllData();

                        // getString throws JSONException when a key is missing; the catch then
                        // skips the remaining saves and the tracking sync, but the preference
                        // cleanup and push registration after the block still run.
                        String barcodeNo = jsonResponse.getString("barcodeNo");
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("barcodeNo", barcodeNo);
                        // commit() writes synchronously, which is what the ApplySharedPref
                        // suppression on onClick covers.
                        editor.commit();

                        // The response's app_auth_salt value is stored under the preference key
                        // app_auth_key.
                        String appAuthSalt = jsonResponse.getString("app_auth_salt");
                        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor2 = prefs2.edit();
                        editor2.putString("app_auth_key", appAuthSalt);
                        editor2.commit();

                        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MujiApplication.appContext);
                        final SharedPreferences.Editor prefEdit = pref.edit();
                        // putString with null removes the key, so the stored auto-login date reads
                        // as absent afterwards.
                        prefEdit.putString("last_date_auto_login", null);
                        prefEdit.commit();

                        TrackingHelper trackingHelper = new TrackingHelper(getContext());
                        // Reads back the barcode just committed; the check turns null or empty
                        // into "", while a value such as "123" passes through unchanged.
                        String bNo = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("barcodeNo", "");
                        bNo = (bNo != null && !bNo.equals("")) ? bNo : "";
                        trackingHelper.syncVisitorIdentifier(bNo);
                    } catch (Exception e) {
                        AppUtils.log();
                        e.getLocalizedMessage();
                    }

                    // Runs outside the try block, so cached files are cleared even when reading
                    // the response failed.
                    mailRestorer.clearCachedFiles();

                    // チェックインしていた値を初期化
                    SharedPreferences.Editor checkIn = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    checkIn.remove("checkinShops");
                    checkIn.commit();

                    checkIn = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    checkIn.remove("satageCode");
                    checkIn.commit();
                    checkIn = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    checkIn.remove("satageUp");
                    checkIn.commit();
                    checkIn = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    checkIn.remove("last_date_get_general_list");
                    checkIn.commit();
                    PrefsHelper.clearPrefs(getActivity());

                    // The success dialog waits until push registration finishes. Progress is
                    // hidden first because showProgress checks for a detached fragment itself. The
                    // getActivity check then stops the dialog if the fragment was detached in the
                    // meantime.
                    enableGcmAndRegister(new AccountApi.FinishListener() {
                        @Override
                        public void onFinish() {
                            showProgress(false);
                            if (getActivity() == null) {
                                return;
                            }
                            // Dialog id 1 with this fragment as target; because it is not
                            // cancelable, its button is the only way out, and that button leads to
                            // onButtonClicked.
                            AlertDialogFragment dialog = AlertDialogFragment.createWithTargetMessage(RestoreMailFragment.this, 1, getString(R.string.restore_success));
                            dialog.setCancelable(false);
                            dialog.display(getFragmentManager());
                        }
                    });
                }

                @Override
                public void onFailure(String errorMessage) {
                    AppUtils.log();
                    showProgress(false);
                    // Re-enables the button from the current input rather than unconditionally, so
                    // cleared fields keep it disabled.
                    updateRestoreButtonState();
                    showAlertDialogWithTitle(getString(R.string.restore_error), getString(R.string.restore_failed_description));
                }

                @Override
                public void onErrorCode(int errorCode) {
                    AppUtils.log();
                    showProgress(false);
                    updateRestoreButtonState();

                    String title = getString(R.string.restore_failed_mail_error);
                    AlertDialogFragment dialog;
                    // Codes 201, 202 and 203 share one titled mail-error dialog, 205 gets a
                    // message-only dialog, and any other code falls through to the generic
                    // restore-error dialog; for example, 204 gets the generic one.
                    if (errorCode == 201 || errorCode == 202 || errorCode == 203) {
                        dialog = AlertDialogFragment.createWithTitle(title, getString(R.string.restore_failed_mail_error_description));
                    } else if (errorCode == 205) {
                        String message = getString(R.string.restore_relation_mail_error);
                        dialog = AlertDialogFragment.createWithMessage(message);
                    } else {
                        // エラー
                        dialog = AlertDialogFragment.createWithTitle(getString(R.string.restore_error), getString(R.string.restore_failed_description));
                    }
                    
                    dialog.display(getFragmentManager());
                }
            });
        }
    };

    public View.OnClickListener forgetPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the forgot-password address from a domain string and a path string, then
            // shows a dialog with id 1 before any browser is opened.
            OpenBrowserDialogFragment f = OpenBrowserDialogFragment.newInstance(1,
                    AppUtils.buildUrl(MujiApplication.appContext.getString(R.string.url_corporate_domain_non_dev), MujiApplication.appContext.getString(R.string.web_url_forget_password), true), null, null);
            f.display(getFragmentManager());
        }
    };

    @Override
    public void onButtonClicked(int dialogId, int resultCode) {
        int requestCode = MainActivity.REQUEST_CODE_PUSH_RESET;
        // Whatever dialogId or resultCode arrives, the activity finishes with result code 410 and
        // an empty Intent for its caller to handle.
        getActivity().setResult(410, new Intent());
        getActivity().finish();
    }

    private void hideKeyboard() {
        // Makes a description view focusable and gives it focus so neither input keeps focus;
        // HIDE_NOT_ALWAYS then leaves the keyboard up if the user opened it explicitly.
        View mainScrollView = rootView.findViewById(R.id.restore_net_store_detail_description);
        mainScrollView.setFocusable(true);
        mainScrollView.setFocusableInTouchMode(true);
        mainScrollView.requestFocus();
        InputMethodManager immhide = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        immhide.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The progress view belongs to the activity layout, not this fragment's. The null check skips
     * it once the fragment is detached, since network callbacks can arrive after that.
     */
    private void showProgress(boolean in) {
        if (getActivity() != null) {
            getActivity().findViewById(R.id.mainProgressView).setVisibility(in ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resetting the session here means only clearing cookies through the inherited clearCookies.
     */
    public void resetSession() {
        this.clearCookies();
    }
}
