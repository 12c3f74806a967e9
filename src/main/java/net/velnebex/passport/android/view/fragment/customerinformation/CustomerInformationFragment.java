/*
 * Collects a customer's gender, a choice to enter or skip a birthday, and a location, then sends
 * them to the account update API. Radio groups, a date picker dialog and a popup list write into
 * the views, and updateSubmitButtonState runs after each change so submit is enabled only when the
 * form is complete. The submit listener reads the views into the string fields, builds the request
 * and passes updateAccountCallback. On success, that callback shows a dialog with request code 2,
 * and pressing its button calls onButtonClicked, which restarts MainActivity. onCreateView must
 * run before onViewCreated, because the listeners wired there use the views and the date dialog
 * created in onCreateView.
 */
package net.velnebex.passport.android.view.fragment.customerinformation;

import app.util.AppUtils;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListPopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import support.request.RequestFactory;


import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.cache.RequestParams;
import app.payment.request.PaymentParams;
import app.util.TrackingHelper;
import widget.ui.DebounceClickListener;

import java.util.Arrays;
import java.util.List;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.hamburger.UserSettingsFragment;

import org.json.JSONObject;

public class CustomerInformationFragment extends MujiBaseFragment implements DatePickerDialog.OnDateSetListener, AlertDialogFragment.ResultListener {
    public RadioGroup genderRadioGroup;
    public RadioGroup birthDateRadioGroup;
    public TextView birthdayEdit;
    public TextView birthdayEditHint;
    public TextView locationView;
    public List<String> locationList;
    public DatePickerDialog datePickerDialog;
    public MaterialButton submitButton;
    public View rootView;

    /**
     * Filled from the views only on submit. onViewCreated sets these to empty strings, so
     * onDateSet can call birthday.equals without meeting a null.
     */
    public String gender;
    public String birthday;
    public String birthdayStatus;
    public String location;
    /**
     * These values first seed the date dialog as January 1, 1980, while birthMonth is still
     * 0-based as DatePickerDialog expects. After onDateSet runs, birthMonth holds the 1-based
     * month used in the yyyyMMdd string.
     */
    public int birthYear = 1980;
    public int birthMonth = 0;
    public int birthDay = 1;

    public AccountApi apiClient;
    public ResponseCallback updateAccountCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();

            // A Handler on the current thread's looper shows the finish dialog 100 ms later. The
            // dialog carries request code 2, which onButtonClicked handles by restarting
            // MainActivity.
            new Handler().postDelayed(() -> {
                setLoading(false);
                AlertDialogFragment.createWithTargetMessage(CustomerInformationFragment.this, 2,
                        getString(R.string.update_account_finish)).display(getParentFragmentManager());
            }, 100);

            // Refreshes the account info after the update. Every result of this call is ignored,
            // so it does not change what the screen shows.
            apiClient = new AccountApi(getContext());
            apiClient.fetchAccountInfo(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject json) { }

                @Override
                public void onFailure(String errorMessage) { }

                @Override
                public void onErrorCode(int errorCode) { }
            }, true);
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            setLoading(false);

            // The click listener disabled submit, so the failure paths enable it again for a
            // retry. The success path leaves it disabled because the screen is then replaced.
            submitButton.setEnabled(true);
            showAlertDialog(getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            setLoading(false);

            submitButton.setEnabled(true);
            showAlertDialog(getString(R.string.api_error_message_failed));
        }
    };

    public CustomerInformationFragment() {
        // Required empty public constructor
    }

    public View.OnClickListener submitClickListener = new DebounceClickListener() {
        @Override
        public void onClick(View v) {
            // Submit is disabled and the loading view shown before the request, so a second press
            // does nothing until a failure callback enables the button again.
            submitButton.setEnabled(false);
            setLoading(true);

            gender = getGenderCode();
            // The birthday text only decides whether a date was chosen. The value sent is rebuilt
            // from the picker fields: year 1990, month 5 and day 7 give "19900507". An empty
            // birthday stays empty.
            if (!TextUtils.isEmpty(birthdayEdit.getText().toString())) {
                birthday = birthdayEdit.getText().toString();
            }
            birthday = TextUtils.isEmpty(birthday) ?
                "" : String.format(AppUtils.currentLocale(), "%d%02d%02d", birthYear, birthMonth, birthDay);

            birthdayStatus = getBirthDateStatus();
            // Choosing skip sends an empty birthday even when a date was picked earlier.
            if (birthdayStatus.equals(UserSettingsFragment.BirthdayStatus.SKIP.getStatus())) {
                birthday = "";
            }
            // Location is sent as the 1-based index of the shown text in locationList, so the
            // second entry gives "2". Text not found in the list gives indexOf -1, and so "0".
            location = String.valueOf(locationList.indexOf(locationView.getText().toString()) + 1);

            AppUtils.log();
            AccountApi accountApi = new AccountApi(getActivity());
            RequestParams params = RequestFactory.createParams(accountApi.context);
            if (gender != null) {
                params.map.put("gender", gender);
            }
            params.map.put("birthday", birthday);
            params.map.put("birthdayStatus", birthdayStatus);
            params.map.put("location", location);
            params.map.put("appType", "2");
            accountApi.execute(AppUtils.buildUrl(accountApi.context.getString(R.string.url_corporate_domain),
                    accountApi.context.getString(R.string.api_update_account)), updateAccountCallback, params, false);
        }
    };

    /**
     * Each flag requires the one before it. The button turns on only when a gender, a birth date
     * status and a location are all chosen, and, when the status is registered, a birthday text is
     * also set. Example: gender, location and skip give enabled; gender, location, registered and
     * no date give disabled.
     */
    public final void updateSubmitButtonState() {
        boolean isBirthdayOk = !TextUtils.isEmpty(getGenderCode());
        boolean isBirthdayStatus = isBirthdayOk && !TextUtils.isEmpty(getBirthDateStatus());
        boolean isBirthdayEnd = isBirthdayStatus && !TextUtils.isEmpty(locationView.getText().toString());
        // A registered birthday status needs a chosen date
        boolean isBirthdayMissing = isBirthdayEnd && TextUtils.isEmpty(birthdayEdit.getText().toString()) && getBirthDateStatus().equals(UserSettingsFragment.BirthdayStatus.REGISTERED.getStatus());
        submitButton.setEnabled(isBirthdayEnd && !isBirthdayMissing);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Stores the picked date with the month made 1-based, so picker month 4 becomes birthMonth
        // 5. The date is built as yyyyMMdd and then shown converted to the user birthday display
        // format.
        birthdayEdit.setText(AppUtils.formatDate(String.format(AppUtils.currentLocale(), "%d%02d%02d", (birthYear = year), (birthMonth = month + 1), (birthDay = dayOfMonth)),
            "yyyyMMdd", getContext().getString(R.string.date_format_user_birthday)));

        // The hint is hidden and the spoken description updated once the shown date is non-empty
        // and differs from the birthday field. That field stays empty until a submit sets it.
        if (!TextUtils.isEmpty(birthdayEdit.getText().toString()) && !birthday.equals(birthdayEdit.getText().toString())) {
            birthdayEditHint.setVisibility(View.GONE);
            birthdayEdit.setContentDescription(birthdayEdit.getText().toString() +
                getString(R.string.accessibility_separation) +
                getString(R.string.accessibility_user_birthday_edit_hint));
        }
        updateSubmitButtonState();
    }

    @Override
    public void onResume() {
        Context context = getContext();
        // Reports the page view to tracking before handing on to the superclass.
        new TrackingHelper(context).trackPage(getActivity(), getString(R.string.page_name_customer_information), new PaymentParams());
        super.onResume();
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitleWithDescription(getString(R.string.page_title_customer_information),
                getString(R.string.accessibility_page_title_customer_information));
    }

    @Override
    public void onButtonClicked(int requestCode, int which) {
        // Only request code 2, the update-finished dialog, is handled. The new MainActivity
        // receives the current activity's extras, when there are any, and this activity is
        // finished.
        switch (requestCode) {
            case 2:
                Intent intent = new Intent(getContext(), MainActivity.class);
                if ((getActivity() != null) && (getActivity().getIntent() != null) && (getActivity().getIntent().getExtras() != null)) {
                    intent.putExtras(getActivity().getIntent().getExtras());
                }
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

    /**
     * Maps the checked button to a BirthdayStatus string. With neither button checked it returns
     * an empty string, which keeps submit disabled.
     */
    public final String getBirthDateStatus() {
        String status = "";
        int checkedId = birthDateRadioGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.user_birth_date_enter) {
            status = UserSettingsFragment.BirthdayStatus.REGISTERED.getStatus();
        } else if (checkedId == R.id.user_birth_date_skip) {
            status = UserSettingsFragment.BirthdayStatus.SKIP.getStatus();
        }
        return status;
    }

    /**
     * Maps the checked button to the gender number as a string. With nothing checked it returns an
     * empty string, which keeps submit disabled.
     */
    public final String getGenderCode() {
        String gender = "";
        int checkedId = genderRadioGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.user_gender_male) {
            gender = Integer.toString(UserSettingsFragment.Gender.MALE.getGender());
        } else if (checkedId == R.id.user_gender_female) {
            gender = Integer.toString(UserSettingsFragment.Gender.FEMALE.getGender());
        } else if (checkedId == R.id.user_gender_no_select) {
            gender = Integer.toString(UserSettingsFragment.Gender.NO_SELECT.getGender());
        }
        return gender;
    }

    public void setLoading(boolean isLoading) {
        // Needs a view with id loading in the layout that onCreateView inflated into rootView.
        rootView.findViewById(R.id.loading).setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_information, container, false);
        genderRadioGroup = rootView.findViewById(R.id.user_gender_radio_group);
        birthDateRadioGroup = rootView.findViewById(R.id.user_birth_date_radio_group);
        birthdayEdit = rootView.findViewById(R.id.user_birthday_edit);
        birthdayEditHint = rootView.findViewById(R.id.user_birthday_edit_hint);
        locationView = rootView.findViewById(R.id.customer_information_location);
        submitButton = rootView.findViewById(R.id.customer_information_button);
        // The order of this array defines the location codes that submit builds.
        locationList = Arrays.asList(getResources().getStringArray(R.array.user_location_list));
        // The dialog opens on the current birthYear, birthMonth and birthDay defaults.
        datePickerDialog = new DatePickerDialog(getContext(), this, birthYear, birthMonth, birthDay);
        apiClient = new AccountApi(getActivity().getApplicationContext());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gender = "";
        birthday = "";
        birthdayStatus = "";
        location = "";

        genderRadioGroup.setOnCheckedChangeListener(((group, checkedId) -> {
            updateSubmitButtonState();
        }));

        birthDateRadioGroup.setOnCheckedChangeListener(((group, checkedId) -> {
            // Choosing to enter a date shows the birthday field, and shows its hint only while no
            // date is set. Choosing skip hides both.
            boolean isChecked = checkedId == R.id.user_birth_date_enter;

            if (isChecked) {
                birthdayEdit.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(birthdayEdit.getText().toString())) {
                    birthdayEditHint.setVisibility(View.VISIBLE);
                }
            } else {
                birthdayEdit.setVisibility(View.GONE);
                birthdayEditHint.setVisibility(View.GONE);
            }

            updateSubmitButtonState();
        }));

        birthdayEdit.setOnClickListener(v -> {
            View itemParent = datePickerDialog.getDatePicker().getTouchables().get(0);
            itemParent.performClick();
            datePickerDialog.show();
        });

        locationView.setOnClickListener(v -> {
            // A new modal popup is built on each tap. Picking an entry writes its text into
            // locationView, which is the value submit maps to a code.
            final ListPopupWindow popup = new ListPopupWindow(getActivity());
            popup.setAnchorView(locationView);
            popup.setWidth(ListPopupWindow.WRAP_CONTENT);
            popup.setHeight(ListPopupWindow.WRAP_CONTENT);
            popup.setModal(true);
            popup.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, locationList));
            popup.setOnItemClickListener((parent, view1, position, id) -> {
                locationView.setText(locationList.get(position));
                updateSubmitButtonState();
                popup.dismiss();
            });

            popup.show();
        });

        submitButton.setOnClickListener(submitClickListener);
        // All input on this screen comes from radio buttons, the date dialog and the popup list,
        // so the soft keyboard is kept hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
