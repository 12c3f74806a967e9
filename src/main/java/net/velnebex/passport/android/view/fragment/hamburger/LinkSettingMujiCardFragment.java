/*
 * Collects a card ID and a birth date, and posts them to the card-link endpoint. The submit button
 * is enabled only while the ID has exactly 12 characters and a date has been picked. Text changes
 * and date selection both call updateSubmitEnabled. A submit click disables the button, shows the
 * progress view and runs AccountApi.execute with creditCardId and creditCardBirthday. On success,
 * the cached account-info JSON, if present, gets the tail of the card ID, and a non-cancelable
 * dialog leads back through onButtonClicked; on error an alert is shown. onCreateView sets
 * rootView and submitButton, so every helper that reads them must run after it.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import app.util.AppUtils;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;


import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.api.auth.AuthParams;
import app.cache.FileCache;
import app.cache.RequestParams;

import support.request.RequestFactory;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.viewutil.CustomEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkSettingMujiCardFragment extends MujiBaseFragment implements AlertDialogFragment.ResultListener, DatePickerDialog.OnDateSetListener {

    /**
     * Inflated with no parent in onCreateView; hideKeyboard and updateSubmitEnabled look views up
     * through it, so calling them before onCreateView throws a NullPointerException.
     */
    public View rootView = null;
    public DatePickerDialog birthDatePicker;

    public TextView birthTextView;
    public MaterialButton submitButton;

    /**
     * Empty until onDateSet fills it as yyyyMMdd; updateSubmitEnabled reads empty as "no date
     * chosen", and the request sends this string as creditCardBirthday.
     */
    public String birthday = "";

    /**
     * DatePickerDialog months are zero-based, so these start the picker at January 1, 1980;
     * onDateSet later overwrites them, storing the month 1-based for formatting.
     */
    public int birthYear = 1980;
    public int birthMonth = 0;
    public int birthDay = 1;

    /**
     * Moving focus to the description view, made focusable first, takes it off the ID field before
     * the soft keyboard is hidden through the root view's window token; an attached activity is
     * required.
     */
    public static void hideKeyboard(LinkSettingMujiCardFragment fragment) {
        View v = fragment.rootView.findViewById(R.id.link_setting_muji_card_description);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) fragment.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(fragment.rootView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Toggles the activity's shared progress view and does nothing once the fragment is detached,
     * which lets the request callbacks call it safely late.
     */
    public static void setProgressVisible(LinkSettingMujiCardFragment fragment, boolean visible) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().findViewById(R.id.mainProgressView).setVisibility(visible ? View.VISIBLE : View.GONE);
            // The button, disabled while the request runs, follows the inputs again afterwards.
            if (!visible) {
                fragment.updateSubmitEnabled();
            }
        }
    }

    /**
     * Only afterTextChanged acts, so the button state is recomputed once per edit of the ID field.
     */
    public TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onInputChanged(LinkSettingMujiCardFragment.this);
        }
    };

    /**
     * Done, or an Enter key-down without Shift, hides the keyboard and consumes the event;
     * Shift+Enter or other actions return false so the field handles them normally. The null check
     * covers IME actions that arrive without a KeyEvent.
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if ((actionId == EditorInfo.IME_ACTION_DONE)
                    || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                if (event == null || !event.isShiftPressed()) {
                    hideKeyboard(LinkSettingMujiCardFragment.this);
                    return true;
                }
            }
            return false;
        }
    };

    public static void onInputChanged(LinkSettingMujiCardFragment fragment) {
        fragment.updateSubmitEnabled();
    }

    /**
     * Recomputed from scratch each time: for example an 11-character ID, or a 12-character ID with
     * no date picked, leaves the button disabled; only 12 characters plus a non-empty birthday
     * enable it.
     */
    public final void updateSubmitEnabled() {
        boolean enabled = true;

        int count = ((CustomEditText) rootView.findViewById(R.id.link_setting_muji_card_id_edit)).getText().length();
        if (count != 12) enabled = false;

        if (birthday.length() <= 0) enabled = false;
        submitButton.setEnabled(enabled);
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.link_setting_muji_card_title));
        showBackButton();
    }

    /**
     * Request code 1 is the success dialog shown from onSuccess, so confirming it leaves this
     * screen; other codes are ignored.
     */
    @Override
    public void onButtonClicked(int requestCode, int buttonId) {
        switch (requestCode) {
            case 1:
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.link_setting_muji_card_fragment, null);

        // Edit field
        CustomEditText cardIdEdit = rootView.findViewById(R.id.link_setting_muji_card_id_edit);
        cardIdEdit.addTextChangedListener(inputWatcher);
        cardIdEdit.setOnEditorActionListener(editorActionListener);

        // DatePicker
        birthDatePicker = new DatePickerDialog(getContext(), this
                , birthYear
                , birthMonth
                , birthDay);
        birthTextView = rootView.findViewById(R.id.link_setting_muji_card_birth);
        birthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(LinkSettingMujiCardFragment.this);
                // DatePicker内の先頭のタッチ可能なビューをタップ
                birthDatePicker.getDatePicker().getTouchables().get(0).performClick();
                // 表示
                birthDatePicker.show();
            }
        });

        // Submit
        submitButton = rootView.findViewById(R.id.link_setting_muji_card_button);
        // Starts disabled because both inputs are empty; only updateSubmitEnabled turns it on.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(submitClickListener);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both are set on each submit click and read later by the callback, so a second submit
     * replaces what the first callback sees.
     */
    public AccountApi linkService;
    public String cardId;

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        birthTextView.setText(AppUtils.formatDate(
                String.format(AppUtils.currentLocale(), "%d%02d%02d", birthYear = year, birthMonth = (month + 1), birthDay = dayOfMonth),
                "yyyyMMdd", getContext().getString(R.string.date_format_user_birthday)));

        birthday = String.format(AppUtils.currentLocale()
                , "%d%02d%02d", birthYear, birthMonth, birthDay);

        updateSubmitEnabled();
    }

    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disable
            submitButton.setEnabled(false);
            // The button stays disabled until setProgressVisible(false) in a callback recomputes
            // it from the inputs.
            setProgressVisible(LinkSettingMujiCardFragment.this, true);

            // Card ID
            CustomEditText cardIdField = rootView.findViewById(R.id.link_setting_muji_card_id_edit);
            cardId = cardIdField.getText().toString();

            linkService = new AccountApi(getActivity());

            ResponseCallback cb = new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    AppUtils.log();
                    setProgressVisible(LinkSettingMujiCardFragment.this, false);

                    // データキャッシュ
                    String card = cardId.substring(8);
                    AccountApi api = linkService;
                    String accountInfoUrl = AppUtils.buildUrl(api.context.getString(R.string.url_corporate_domain),
                            api.context.getString(R.string.api_get_account_info));
                    Context context = api.context;
                    // Key from the account-info URL and the saved member params, as AccountApi.getAccountInfo reads it. Only an existing entry
                    // is updated; with no cached entry nothing is written.
                    String cacheKey = api.buildCacheKey(accountInfoUrl, new AuthParams(context).buildSavedParams());
                    JSONObject accountInfo = api.readCachedJson(cacheKey);
                    if (accountInfo != null) {
                        try {
                            accountInfo.put("creditCardNo", card);
                            // The entry is rewritten under the same key, as bytes in the platform
                            // default charset, so later cache reads see the new card value.
                            FileCache.writeApiCache(api.context, cacheKey, accountInfo.toString().getBytes());
                        } catch (JSONException exception) {
                            AppUtils.log();
                            exception.getLocalizedMessage();
                        }
                    }

                    // The cache update above runs even when detached; only the dialog needs an
                    // attached activity.
                    if (getActivity() == null) {
                        return;
                    }
                    // Request code 1 routes the dialog's button to onButtonClicked, and
                    // setCancelable(false) means pressing it is the only way to dismiss it.
                    AlertDialogFragment fragment = AlertDialogFragment.createWithTargetMessage(LinkSettingMujiCardFragment.this
                            , 1
                            , getString(R.string.recovery_settings_success));
                    fragment.setCancelable(false);
                    fragment.display(getFragmentManager());
                }

                @Override
                public void onErrorCode(int code) {
                    AppUtils.log();
                    setProgressVisible(LinkSettingMujiCardFragment.this, false);

                    if (getActivity() == null) {
                        return;
                    }
                    // Modal
                    showAlertDialogWithTitle(getString(R.string.recovery_settings_error),getString(R.string.recovery_settings_error_description));
                }

                @Override
                public void onFailure(String message) {
                    // Handled the same way as an error code: progress is hidden, the button is
                    // recomputed and the same alert is shown if still attached.
                    AppUtils.log();
                    setProgressVisible(LinkSettingMujiCardFragment.this, false);

                    if (getActivity() == null) {
                        return;
                    }
                    // Modal
                    showAlertDialogWithTitle(getString(R.string.recovery_settings_error),getString(R.string.recovery_settings_error_description));
                }
            };

            String linkUrl = AppUtils.buildUrl(linkService.context.getString(R.string.url_corporate_domain),
                    linkService.context.getString(R.string.api_link_muji_card));
            RequestParams requestParams = RequestFactory.createParams(linkService.context);
            // The base params come from RequestFactory, and the two card fields are added on top,
            // with birthday in the yyyyMMdd form set by onDateSet.
            requestParams.map.put("creditCardId", cardId);
            requestParams.map.put("creditCardBirthday", birthday);
            linkService.execute(linkUrl, cb, requestParams, false);
        }
    };
}
