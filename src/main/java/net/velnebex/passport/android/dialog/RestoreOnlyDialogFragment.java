/*
 * Shows a custom, non-cancelable dialog for restoring an account with an ID and a PIN or password.
 * The labels and input types depend on the restoreType argument. The restore button is enabled
 * only while both fields have text. Tapping it disables the button, shows the loading view and
 * calls AccountApi.restoreAccount with a RestoreResultHandler. On error, the callback hides
 * loading, re-checks the button and shows an error alert. On success, it shows a success alert
 * with request code 1 that targets this fragment; closing that alert comes back through
 * onButtonClicked, which notifies the activity's RestoreCompleteListener and dismisses the dialog.
 */
package net.velnebex.passport.android.dialog;

import app.util.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import app.api.request.ResponseCallback;
import app.api.request.AccountApi;
import app.api.auth.IdType;
import app.restore.RestoreResultHandler;

import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class RestoreOnlyDialogFragment extends BaseDialogFragment implements AlertDialogFragment.ResultListener {

    /**
     * Stays null until onCreateDialog inflates the layout; showLoading checks for null, but
     * updateRestoreButton does not, so it must not run earlier.
     */
    public View dialogView = null;
    public RestoreCompleteListener restoreListener;
    public Button restoreButton;
    public AccountApi restoreTask;

    /**
     * Read from the arguments in onCreateDialog and used both to set up the inputs and to choose
     * the order of the fields in the request.
     */
    public IdType restoreType;

    public interface RestoreCompleteListener {
        void onRestoreFinished();
    }

    /**
     * Each outcome hides the loading view first; only the error paths turn the restore button back
     * on.
     */
    public ResponseCallback restoreCallback = new ResponseCallback() {


        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            RestoreOnlyDialogFragment.showRestoreError(RestoreOnlyDialogFragment.this);
        }

        @Override
        public void onFailure(String reason) {
            AppUtils.log();
            RestoreOnlyDialogFragment.showRestoreError(RestoreOnlyDialogFragment.this);
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            showRestoreSuccess(RestoreOnlyDialogFragment.this);
        }
    };

    /**
     * The button was disabled when the request started; recomputing it from the fields lets the
     * user try again without retyping. The error alert has no target, so closing it only closes
     * the alert.
     */
    public static void showRestoreError(RestoreOnlyDialogFragment fragment) {
        fragment.showLoading(false);
        updateRestoreButton(fragment);
        AlertDialogFragment newFragment = AlertDialogFragment.createWithTitle(fragment.getString(R.string.restore_error), fragment.getString(R.string.restore_failed_description));
        newFragment.setCancelable(false);

        newFragment.display(fragment.getFragmentManager());
    }

    public static void showRestoreSuccess(RestoreOnlyDialogFragment f) {
        f.showLoading(false);
        // Request code 1 ties the alert to onButtonClicked here; the restore button stays disabled
        // after success.
        AlertDialogFragment newFragment = AlertDialogFragment.createWithTargetMessage(f, 1, f.getString(R.string.restore_success));

        newFragment.setCancelable(false);

        newFragment.display(f.getFragmentManager());
    }

    public static void updateRestoreButton(RestoreOnlyDialogFragment fragment) {
        EditText idInput = (EditText) fragment.dialogView.findViewById(R.id.settingsRestoreIdInput);
        EditText pinInput = (EditText) fragment.dialogView.findViewById(R.id.settingsRestorePinInput);

        // Only the lengths are checked, e.g. id "123" with an empty PIN leaves the button
        // disabled, and any non-empty text in both fields enables it.
        if (idInput.getText().length() > 0 && pinInput.getText().length() > 0) {
            fragment.restoreButton.setEnabled(true);
        } else {
            fragment.restoreButton.setEnabled(false);
        }
    }

    public static void setLoading(RestoreOnlyDialogFragment f, boolean loading) {
        f.showLoading(loading);
    }

    /**
     * Toggles between VISIBLE and GONE, so a hidden loading view takes no space in the layout.
     */
    public final void showLoading(boolean show) {
        if (dialogView != null) {
            dialogView.findViewById(R.id.loading).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onButtonClicked(int id, int which) {
        // 復元成功ダイアログ（リクエストコード1）が閉じられた
        if (id == 1) {
            // The activity is told before dismiss, while the fragment is still attached.
            restoreListener.onRestoreFinished();
            dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement RestoreCompleteListener, or attaching throws
        // ClassCastException.
        restoreListener = (RestoreCompleteListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold restoreType; without it the field stays null and the equals call
        // on restoreType further down throws.
        if (getArguments() != null && (getArguments().containsKey("restoreType"))) {
            restoreType = (IdType) getArguments().get("restoreType");
        }
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_restore, null);
        restoreButton = (Button) dialogView.findViewById(R.id.restoreButton);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final EditText idInput = (EditText) dialogView.findViewById(R.id.settingsRestoreIdInput);
        idInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRestoreButton(RestoreOnlyDialogFragment.this);
            }
        });
        final EditText pinInput = (EditText) dialogView.findViewById(R.id.settingsRestorePinInput);
        pinInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRestoreButton(RestoreOnlyDialogFragment.this);
            }
        });

        if (restoreType.equals(IdType.BARCODE)) {
            ((TextView) dialogView.findViewById(R.id.restoreDialogTitle)).setText(R.string.intro_restore_id_pin);
            idInput.setHint(R.string.intro_restore_id_hint);
            idInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Runs when focus is gained and when it is lost: numeric text is zero-padded to 12
            // digits, e.g. "123" becomes "000000000123".
            idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String input = idInput.getText().toString();
                    try {
                        int value = Integer.parseInt(input);
                        // setText fires afterTextChanged, so the restore button is checked again
                        // after padding.
                        idInput.setText(String.format("%1$012d", value));
                    } catch (NumberFormatException e) {
                        // nothing to do.
                    }
                }
            });
            pinInput.setHint(R.string.intro_restore_pin_hint);
            pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (restoreType.equals(IdType.MAIL)) {
            ((TextView) dialogView.findViewById(R.id.restoreDialogTitle)).setText(R.string.intro_restore_mail);
            idInput.setHint(R.string.intro_restore_email_hint);
            // MAIL uses an email keyboard for the ID and a password field, whose text is masked by
            // the transformation method set below.
            idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            pinInput.setHint(R.string.intro_restore_password_hint);
            pinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if (restoreType.equals(IdType.CARD)) {
            ((TextView) dialogView.findViewById(R.id.restoreDialogTitle)).setText(R.string.intro_restore_card);
            // CARD uses numeric input for both fields; the card number hint goes on pinInput.
            idInput.setHint(R.string.intro_restore_card_id_hint);
            idInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            pinInput.setHint(R.string.intro_restore_card_no_hint);
            pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        restoreTask = new AccountApi(getActivity());
        // Starts disabled; the text watchers enable it once both fields have text.
        restoreButton.setEnabled(false);
        restoreButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so repeated taps cannot send a second restore while
                // one is pending.
                restoreButton.setEnabled(false);
                showLoading(true);

                // カードの場合は入力欄の並びを入れ替えて送信する
                if (restoreType.equals(IdType.CARD)) {
                    restoreTask.restoreAccount(restoreType,
                            pinInput.getText().toString(),
                            idInput.getText().toString(),
                            new RestoreResultHandler(RestoreOnlyDialogFragment.this));
                } else {
                    restoreTask.restoreAccount(restoreType,
                            idInput.getText().toString(),
                            pinInput.getText().toString(),
                            new RestoreResultHandler(RestoreOnlyDialogFragment.this));
                }
            }
        });
        Dialog result = new Dialog(getActivity());
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        result.setContentView(dialogView);
        WindowManager.LayoutParams lp = result.getWindow().getAttributes();
        // Width is 95% of the screen, e.g. 1080 px wide gives (int)(1080 * 0.95) = 1026 px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * .95d);
        result.getWindow().setAttributes(lp);
        // Only the cancel button or a closed success alert can close this dialog.
        setCancelable(false);
        return result;
    }

    @Override
    public String getDialogTag() {
        // Every instance reports this same fixed tag.
        return "RestoreOnlyDialogFragment";
    }
}
