/*
 * Restores an account from a 12-character card number and a birth date picked in a dialog, then
 * resets locally stored state. Each edit of the card field and each date selection calls
 * updateRestoreButtonState, which enables the restore button only when both inputs are valid. A
 * click sends restoreAccount with IdType.CARD. On success the returned barcode and auth salt are
 * saved to default shared preferences and several cached keys are removed. Once
 * enableGcmAndRegister finishes, a non-cancelable dialog with id 1 appears, and pressing it sets
 * result 410 and finishes the activity. The failure and error callbacks re-check the button and
 * show error dialogs.
 */
package net.velnebex.passport.android.fragment.other;

import app.util.AppUtils;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.api.auth.IdType;
import app.prefs.PrefsHelper;
import app.util.TrackingHelper;


import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.BaseDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.viewutil.CustomEditText;

import org.json.JSONObject;

public class RestoreCardFragment extends MujiBaseFragment implements AlertDialogFragment.ResultListener, DatePickerDialog.OnDateSetListener {
    /** 上位ビュー */
    public View rootView = null;
    /** 復元ボタン */
    public MaterialButton restoreButton;
    /** 生年月日表示TextView */
    public TextView birthText;
    /** 生年月日ピッカー */
    public DatePickerDialog birthDatePicker;
    /**
     * Kept as a field so that onSuccess can call clearCachedFiles on the same instance that made
     * the request; each click replaces it.
     */
    public AccountApi restoreRequest;
    /**
     * Stays empty until onDateSet runs, and while empty the restore button stays disabled. Once
     * set it holds yyyyMMdd digits, for example "19800105".
     */
    public String birthDate = "";
    /**
     * These seed the picker only once, in onCreateView. birthMonth starts 0-based as
     * DatePickerDialog expects, but after onDateSet it holds the 1-based month.
     */
    public int birthYear = 1980;
    public int birthMonth = 0;
    public int birthDay = 1;

    /**
     * Only afterTextChanged acts, re-evaluating the button after every edit, including pastes and
     * deletions.
     */
    public TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            onInputChanged();
        }
    };
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Shiftキーを押しながらenterキーが押されたときはfalseを返して改行させる。
            // enterの単独押下時は、キーボードを隠してイベント処理済の意味でtrueを返す。
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // A null event means the IME sent DONE without a key event, so the keyboard is
                // hidden as for a plain Enter.
                if (event == null || !event.isShiftPressed()) {
                    // the user is done typing.
                    hideKeyboard();
                    return true; // consume.
                }
            }
            return false; // pass on to other listeners.
        }
    };

    public View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button is disabled before the request so that a second tap cannot send a
            // duplicate. Only the failure paths re-enable it, through updateRestoreButtonState; on
            // success it stays disabled until the activity finishes.
            restoreButton.setEnabled(false);
            showProgress(true);
            CustomEditText cardIdEdit = (CustomEditText) rootView.findViewById(R.id.restore_muji_card_id_edit);
            restoreRequest = new AccountApi(getActivity());
            // The birth date goes as the second argument and the trimmed-free raw card text as the
            // third.
            restoreRequest.restoreAccount(IdType.CARD, birthDate, cardIdEdit.getText().toString(), new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    AppUtils.log();
                    // The response may arrive after the fragment has detached; returning here
                    // skips every preference update and the success dialog.
                    if (getActivity() == null) {
                        return;
                    }
                    // If a getString call throws, for example because "app_auth_salt" is absent,
                    // the catch swallows it and the steps after the failing line are skipped. A
                    // barcodeNo committed earlier stays saved, and the cache clearing below still
                    // runs.
                    try {
                        resetAfterRestore();
                        WebStorage.getInstance().deleteAllData();
                        String uid = json.getString("barcodeNo");
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("barcodeNo", uid);
                        editor.commit();

                        // The response's salt is stored under the different key "app_auth_key".
                        String authKey = json.getString("app_auth_salt");
                        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        editor = preferences.edit();
                        editor.putString("app_auth_key", authKey);
                        editor.commit();

                        // Passing null to putString is equivalent to removing the key, so the next
                        // auto-login date check finds no stored date.
                        preferences = PreferenceManager.getDefaultSharedPreferences(MujiApplication.instance);
                        editor = preferences.edit();
                        editor.putString("last_date_auto_login", null);
                        editor.commit();

                        String barcode_no = "";
                        TrackingHelper tracking = new TrackingHelper(getContext());
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                        // The barcode just committed is read back, with "" as the fallback when it
                        // is missing, and passed to tracking as the visitor identifier.
                        barcode_no = pref.getString("barcodeNo","");
                        if(barcode_no == null || barcode_no.equals("")){
                            barcode_no = "";
                        }
                        tracking.syncVisitorIdentifier(barcode_no);
                    } catch (Exception e) {
                        AppUtils.log();
                        e.getLocalizedMessage();
                    }
                    // キャッシュ削除
                    restoreRequest.clearCachedFiles();
                    // チェックイン中の店舗キャッシュ削除
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("checkinShops");
                    editor.commit();

                    //ステージコードキャッシュ削除
                    preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    editor = preferences.edit();
                    editor.remove("satageCode");
                    editor.commit();

                    //ステージ更新キャッシュ削除
                    preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    editor = preferences.edit();
                    editor.remove("satageUp");
                    editor.commit();

                    //最終情報更新キャッシュ削除
                    preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    editor = preferences.edit();
                    editor.remove("last_date_get_general_list");
                    editor.commit();

                    // This runs after the individual key removals above, all of them committed
                    // synchronously.
                    PrefsHelper.clearPrefs(getActivity());

                    // The progress view stays visible until registration reports finish. The
                    // success dialog targets this fragment with id 1, so its button reaches
                    // onButtonClicked.
                    enableGcmAndRegister(new AccountApi.FinishListener() {
                        @Override
                        public void onFinish() {
                            showProgress(false);
                            if (getActivity() == null) {
                                return;
                            }
                            AlertDialogFragment dialog = AlertDialogFragment.createWithTargetMessage(RestoreCardFragment.this, 1, getString(R.string.restore_success));
                            dialog.setCancelable(false);
                            dialog.display(getFragmentManager());
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    AppUtils.log();
                    // The progress view is hidden and the button recomputed before the activity
                    // check, so with unchanged valid inputs the user can retry right away.
                    showProgress(false);
                    updateRestoreButtonState();
                    if (getActivity() == null) {
                        return;
                    }
                    showAlertDialogWithTitle(getString(R.string.restore_error), getString(R.string.restore_error_description));
                }

                @Override
                public void onErrorCode(int errorCode) {
                    AppUtils.log();
                    showProgress(false);
                    updateRestoreButtonState();
                    if (getActivity() == null) {
                        return;
                    }
                    BaseDialogFragment dialog;
                    // Codes 201 to 203 share the card error text, 205 gets the relation-card text,
                    // and 206 a title-less message. Any other code, for example 500, falls through
                    // to the generic restore error.
                    if (errorCode == 201 || errorCode == 202 || errorCode == 203) {
                        String title = getString(R.string.restore_failed_card_error);
                        String message = getString(R.string.restore_failed_card_error_description);
                        dialog = AlertDialogFragment.createWithTitle(title, message);
                    } else if (errorCode == 205) {
                        String title = getString(R.string.restore_relation_card_error);
                        String message = getString(R.string.restore_relation_card_error_description);
                        dialog = AlertDialogFragment.createWithTitle(title, message);
                    } else if (errorCode == 206) {
                        String message = getString(R.string.restore_failed_recommend_net_store_account);
                        dialog = AlertDialogFragment.createWithMessage(message);
                    } else {
                        String title = getString(R.string.restore_error);
                        String message = getString(R.string.restore_error_description);
                        dialog = AlertDialogFragment.createWithTitle(title, message);
                    }
                    // None of these dialogs is given a target, unlike the success dialog.
                    dialog.display(getFragmentManager());
                }
            });
        }
    };

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.restore_muji_card_title));
        showBackButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.settings_restore_card, null);
        CustomEditText editText = (CustomEditText) rootView.findViewById(R.id.restore_muji_card_id_edit);
        editText.addTextChangedListener(inputWatcher);
        editText.setOnEditorActionListener(editorActionListener);
        // The picker is built once, opening on year 1980, month index 0 and day 1. Later field
        // changes do not move it.
        birthDatePicker = new DatePickerDialog(getContext(), this, birthYear, birthMonth, birthDay);
        birthText = (TextView) rootView.findViewById(R.id.restore_muji_card_birth);
        birthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // A click is performed on the first touchable view inside the DatePicker each time
                // before the dialog shows.
                birthDatePicker.getDatePicker().getTouchables().get(0).performClick();
                birthDatePicker.show();
            }
        });
        restoreButton = (MaterialButton) rootView.findViewById(R.id.restore_muji_card_button);
        // Disabled at start because both the card number and the birth date are still empty.
        restoreButton.setEnabled(false);
        restoreButton.setOnClickListener(restoreClickListener);
        return rootView;
    }

    @Override
    public void onButtonClicked(int dialogId, int resultCode) {
        // The dialogId and resultCode are ignored; any button from a dialog targeted here sets
        // result 410 and finishes the activity.
        getActivity().setResult(410, new Intent());
        getActivity().finish();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        birthYear = year;
        // DatePicker months are 0-based, so March arrives as 2 and is stored as 3. For 1985, 2 and
        // 7 the format "%d%02d%02d" gives "19850307".
        birthMonth = month + 1;
        birthDay = day;

        // The same yyyyMMdd string is parsed and reformatted with the app's birthday display
        // pattern for the label.
        birthText.setText(AppUtils.formatDate(String.format(AppUtils.currentLocale(), "%d%02d%02d", birthYear, birthMonth, birthDay), "yyyyMMdd", getContext().getString(R.string.date_format_user_birthday)));
        birthDate = String.format(AppUtils.currentLocale(), "%d%02d%02d", birthYear, birthMonth, birthDay);
        updateRestoreButtonState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The button is enabled only when the card field holds exactly 12 characters and a date has
     * been chosen; 11 or 13 characters disable it.
     */
    public final void updateRestoreButtonState() {
        CustomEditText editText = (CustomEditText) rootView.findViewById(R.id.restore_muji_card_id_edit);
        if (editText.getText().length() == 12 && birthDate.length() > 0) {
            restoreButton.setEnabled(true);
        } else {
            restoreButton.setEnabled(false);
        }
    }

    private void onInputChanged() {
        updateRestoreButtonState();
    }
    private void resetAfterRestore() {
        clearCookies();
    }

    /**
     * The description view is made focusable and given focus so that the card field loses focus,
     * then the soft keyboard is hidden for the root view's window.
     */
    private void hideKeyboard() {
        View descriptionView = rootView.findViewById(R.id.restore_muji_card_description);
        descriptionView.setFocusable(true);
        descriptionView.setFocusableInTouchMode(true);
        descriptionView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    private void showProgress(boolean showing) {
        // The null check makes calls arriving after detach do nothing instead of reaching through
        // a missing activity.
        if (getActivity() != null) {
            View progressView = getActivity().findViewById(R.id.mainProgressView);
            progressView.setVisibility((showing?View.VISIBLE:View.GONE));
        }
    }
}
