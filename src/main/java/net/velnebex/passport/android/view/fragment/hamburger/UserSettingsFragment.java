/*
 * Drives a profile-editing screen: it fills a nickname field, gender and birthday radio groups, a
 * birthday text field, a location picker and an icon image from the account returned by
 * AccountApi.getAccountInfo. It then recomputes the save button on every input change, enabling it
 * only while the required choices are made and something differs from the baseline fields gender,
 * birthdayStatus, location and originalNickname. A new icon comes from the camera, after a camera
 * permission check and, below API 33, a storage permission check, from an image content picker, or
 * from choosing the default icon. Each icon path sets hasCustomIcon and deleteIconRequested, which
 * updateSubmitButton and the submit listener read. Saving packs all fields into RequestParams and
 * posts them, overwriting the baseline fields first. On success a completion dialog appears whose
 * button leaves the screen.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import app.util.AppUtils;
import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;


import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import widget.ui.DebounceClickListener;
import app.model.Account;
import app.cache.FileCache;
import app.cache.ImageLoader;
import app.cache.RequestParams;
import app.util.BitmapLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.ListDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.viewutil.CustomEditText;

import org.json.JSONObject;

/**
 * 個人設定画面を表示するfragment
 */
public class UserSettingsFragment extends MujiBaseFragment implements
        DatePickerDialog.OnDateSetListener,
        ListDialogFragment.ItemListener,
        AlertDialogFragment.ResultListener {

    /**
     * アイコン選択ダイアログ
     */
    private static final int REQUEST_DIALOG_ICON = 1;

    /**
     * 撮影画像の受け取りリクエストコード
     */
    private static final int REQUEST_CAPTURE_PHOTO = 22;

    /**
     * カメラ撮影アプリからのリクエストコード
     */
    private static final int REQUEST_TAKE_CAMERA = 23;

    /**
     * カメラパーミッションリクエストコード
     */
    private final static int REQUEST_CAMERA_PERMISSION = 1002;

    /**
     * ストレージパーミッションリクエストコード
     */
    private final static int REQUEST_STORAGE_PERMISSION = 1003;

    /**
     * 男性・女性・未選択の列挙型Enum
     * ・MALE：男性
     * ・FEMALE：女性
     * ・NO_SELECT：未選択
     */
    public enum Gender {

        //  MALE：男性
        MALE(1),
        //  FEMALE：女性
        FEMALE(2),
        //  NO_SELECT：未選択
        NO_SELECT(0);

        //  男性：１
        //  女性：２
        //  未選択：０
        public int gender;

        Gender(int gender) {
            this.gender = gender;
        }

        /**
         * 性別の値を返す
         */
        public int getGender() {
            return gender;
        }
    }

    /**
     * 誕生日選択列挙型Enum
     * ・SKIP：未選択
     * ・REGISTERED：入力済み
     */
    public enum BirthdayStatus {
        /*
         * スキップステータス
         */
        SKIP("0"),
        /* 
         * 入力済みステータス
         */
        REGISTERED("1");

        /**
         * Sent as the birthdayStatus request parameter and compared, through getStatus, with the
         * value read from the checked radio button.
         */
        public final String status;

        BirthdayStatus(String status) {

            this.status = status;
        }

        /**
         * ステータス値返す
         */
        public String getStatus() {
            return status;
        }

    }

    /**
     * AlertDialog表示時に指定される受け側のキー
     */
    private static final int REQUEST_DIALOG_ALERT = 2;
    /**
     * ルート表示
     */
    public View rootView;
    /**
     * ニックネーム入力欄
     */
    public TextInputLayout nicknameLayout;
    /**
     * ニックネーム入力欄
     */
    public CustomEditText nicknameEdit;
    // 性別選択欄
    public RadioGroup genderGroup;
    // 誕生日入力欄
    public TextView birthdayEdit;
    // 誕生日入力欄ヒント
    public TextView birthdayHint;
    // 誕生日選択欄
    public RadioGroup birthDateGroup;
    // 地域選択
    public TextView locationEdit;
    // アイコン画像サムネイル
    public ImageView iconImageView;
    // 保存ボタン
    public MaterialButton submitButton;
    // アイコン選択ダイアログ
    public ListDialogFragment iconDialog;
    // アイコン選択肢
    public String[] iconMenuItems;
    // 選択されたアイコン画像
    public Bitmap iconBitmap;
    // 地域選択肢
    public List<String> locationList;
    // 誕生日選択肢
    public DatePickerDialog datePickerDialog;
    /**
     * Start date for the DatePickerDialog, which takes a zero-based month, so 1980/0/1 opens on 1
     * January 1980. After formatBirthday runs, birthMonth holds the one-based month instead, and
     * that is the form the submit listener writes into yyyyMMdd.
     */
    public int birthYear = 1980;
    public int birthMonth = 0;
    public int birthDay = 1;
    // カメラ撮影画像のURI
    public Uri cameraImageUri;

    /**
     * 受信した個人設定の情報
     */
    public Account userInfo;
    /**
     * Created in onCreateView with the application context and read in onViewCreated for the
     * account info. The save success callback replaces it with a new instance to refetch.
     */
    public AccountApi accountApi;
    /**
     * Registered in onCreate. It delivers the chosen content URI, or null when the user backs out,
     * to handleCroppedImage.
     */
    public ActivityResultLauncher<String> pickerLauncher;
    /**
     * Holds the display string after loading, "" when no birthday is stored, and the yyyyMMdd form
     * after a submit. onDateSet compares new text against it.
     */
    public String birthday;
    /**
     * Baseline status "1", "0" or "" that updateSubmitButton compares with the checked radio. The
     * submit listener replaces it with the checked value.
     */
    public String birthdayStatus;
    /**
     * Baseline numeric string from the account, such as "1" for male. It stays null when no
     * account was loaded and is overwritten with getGenderValue at submit.
     */
    public String gender;
    /**
     * After loading, this holds the displayed location name or "". The submit listener sets it to
     * the one-based list position as a string, so picking the third name gives "3".
     */
    public String location;
    /**
     * Baseline nickname for change detection. It is set to the field's content at submit.
     */
    public String originalNickname;
    /**
     * Value sent as iconFile. The submit listener sets it to "DELETE", to "", or to a Base64 JPEG.
     */
    public String iconBase64;
    /**
     * True once any icon change is pending, including a switch back to the default icon.
     * updateSubmitButton counts it as a change on its own.
     */
    public boolean hasCustomIcon = false;
    /**
     * Last bitmap produced by a camera, thumbnail or picker path. When encoding, the submit
     * listener reads the bitmap from the image view's drawable instead.
     */
    public Bitmap pendingBitmap = null;
    /**
     * Kept current by the nickname TextWatcher. The submit listener rejects values above 15.
     */
    public int nicknameLength;
    // デフォルトアイコンへの変更フラグ
    public boolean deleteIconRequested = false;
    /**
     * Makes the nickname label focusable and moves focus to it, so the edit field loses focus. It
     * then hides the keyboard for the root view's window; HIDE_NOT_ALWAYS keeps a keyboard the
     * user opened explicitly.
     */
    public static void hideKeyboard(UserSettingsFragment fragment) {
        View backView = fragment.rootView.findViewById(R.id.nickname_label);
        backView.setFocusable(true);
        backView.setFocusableInTouchMode(true);
        backView.requestFocus();

        InputMethodManager imm =
                (InputMethodManager) fragment.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment.rootView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * フォームの変更を処理するメソッド
     */
    public static void onFormChanged(UserSettingsFragment fragment) {
        // The gender listener and the nickname watcher route through here, so the save button
        // state is recomputed in one place.
        fragment.updateSubmitButton();
    }

    public static void showErrorMessage(UserSettingsFragment fragment, String message) {
        fragment.showAlertDialog(message);
    }

    /**
     * 入力内容に応じて保存ボタンの状態を更新するメソッド
     */
    public final void updateSubmitButton() {
        // First gate: gender, birthday status and location must all be set, and status "1" (enter)
        // also needs birthday text. Any gap disables the button before the change checks run.
        boolean enableButton = !TextUtils.isEmpty(getGenderValue()) &&
                !TextUtils.isEmpty(getBirthdayStatus()) &&
                !TextUtils.isEmpty(locationEdit.getText().toString());
        if (enableButton) {
            if (TextUtils.isEmpty(birthdayEdit.getText().toString()) &&
                    getBirthdayStatus().equals(BirthdayStatus.REGISTERED.getStatus())) {
                enableButton = false;
            }
        }

        // Second gate: checks run in the order icon, nickname, gender, birthday status, location,
        // and stop at the first value that differs from its baseline field. An empty nickname
        // never counts as a change. Example: loaded gender "1", the user checks female,
        // getGenderValue gives "2", which differs, so the button turns on. If all five match their
        // baselines the button stays off even though the form is complete.
        if (enableButton) {
            // 1-ICON: アイコン画像の変更がある場合、保存ボタンを有効にする
            // 1-ICON: If there is an icon image change, enable the save button.
            boolean hasUserDataChanges = hasCustomIcon;
            // 2-NICKNAME: ニックネームの変更がある場合、保存ボタンを有効にする
            // 2-NICKNAME: If there is a nickname change, enable the save button.
            AppUtils.log();
            nicknameEdit.getText().toString();
            AppUtils.log();
            if ((!TextUtils.isEmpty(nicknameEdit.getText().toString())) &&
                    (!originalNickname.equals(nicknameEdit.getText().toString()))) {
                hasUserDataChanges = true;
            }

            // 3-GENDER: 性別の変更がある場合、保存ボタンを有効にする
            // 3-GENDER: If there is a gender change, enable the save button.
            if (!hasUserDataChanges) {
                String selectedGenderString = getGenderValue();
                AppUtils.log();
                AppUtils.log();
                if ((!TextUtils.isEmpty(selectedGenderString)) &&
                        (!selectedGenderString.equals(gender))) {
                    hasUserDataChanges = true;
                }
            }

            // 4-BIRTHDAY_STATUS: 生年月日の変更がある場合、保存ボタンを有効にする
            // 4-BIRTHDAY_STATUS: If there is a birthday change, enable the save button.
            if (!hasUserDataChanges) {
                String selectedBirthdayStatusString = getBirthdayStatus();
                AppUtils.log();
                AppUtils.log();
                if ((!TextUtils.isEmpty(selectedBirthdayStatusString)) &&
                        (!selectedBirthdayStatusString.equals(birthdayStatus))) {
                    hasUserDataChanges = true;
                }
            }

            // 5-LOCATION: 地域の変更がある場合、保存ボタンを有効にする
            // 5-LOCATION: If there is a location change, enable the save button.
            if (!hasUserDataChanges) {
                // Compares the shown location name with the location field in whichever form that
                // field currently holds.
                String selectedLocationNumStr = locationEdit.getText().toString();
                AppUtils.log();
                AppUtils.log();
                if ((!TextUtils.isEmpty(selectedLocationNumStr)) &&
                        (!selectedLocationNumStr.equals(location))) {
                    hasUserDataChanges = true;
                }
            }

            enableButton = hasUserDataChanges;
        }
        submitButton.setEnabled(enableButton);
    }

    /**
     * Receives the update request's outcome. Both failure paths hide the loading view and
     * re-enable the save button that the click listener disabled, so the user can retry after the
     * alert.
     */
    public ResponseCallback accountCallback = new ResponseCallback() {
        @Override
        public void onErrorCode(int i) {
            AppUtils.log();
            setLoading(false);
            // 保存ボタン有効化
            submitButton.setEnabled(true);
            showAlertDialog(getString(R.string.api_error_message_failed));
        }

        @Override
        public void onFailure(String s) {
            AppUtils.log();
            setLoading(false);
            submitButton.setEnabled(true);
            // ネットワークエラーなど。
            showAlertDialog(getString(R.string.api_error_message_failed));
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {

            // 完了ダイアログを表示
            AppUtils.log();
            // Posts the completion dialog 100 ms later on a Handler for the current thread and
            // clears the loading view inside that runnable. The dialog targets
            // REQUEST_DIALOG_ALERT, so its button reaches onButtonClicked, which leaves the
            // screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setLoading(false);
                    AlertDialogFragment.createWithTargetMessage(UserSettingsFragment.this,
                            REQUEST_DIALOG_ALERT,
                            getString(R.string.update_account_finish))
                            .display(getFragmentManager());
                }
            }, 100);

            // Refetches account info alongside the dialog, using a callback whose three methods do
            // nothing.
            accountApi = new AccountApi(getContext());
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onFailure(String s) {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                }

                @Override
                public void onErrorCode(int i) {
                }
            };
            accountApi.fetchAccountInfo(callback, true);
        }
    };

    /**
     * クリック連打防止メソッド付きOnClickListener
     */
    public View.OnClickListener submitClickListener = new DebounceClickListener() {

        // Disables the button first so a second tap cannot send again while this one runs. The
        // nickname-length branch below and the error callbacks turn it back on.
        @Override
        public void onClick(View view) {
            // 保存ボタン無効
            submitButton.setEnabled(false);

            hideKeyboard(UserSettingsFragment.this);
            // データのチェック、更新
            if (nicknameLength > 15) {
                // 入力エラーの場合は保存ボタン有効
                nicknameLayout.setError(getString(R.string.nickname_edit_error));
                // A nickname of 16 or more characters shows the layout error and sends nothing;
                // exactly 15 passes. The length comes from the TextWatcher, not from the field.
                submitButton.setEnabled(true);
            } else {
                // Clears any earlier nickname error before the request goes out.
                nicknameLayout.setError(null);
                setLoading(true);
                // 性別の更新 Update Gender
                String genderValue = getGenderValue();
                gender = genderValue;
                // 生年月日の更新 Update BirthDay
                if (!TextUtils.isEmpty(birthdayEdit.getText().toString())) {
                    birthday = birthdayEdit.getText().toString();
                }
                // Rewrites a non-empty birthday as yyyyMMdd from the birth fields, relying on
                // formatBirthday having left birthMonth one-based. A date picked as 1990, month
                // index 4, day 7 gives "19900507". An empty birthday stays "".
                birthday = TextUtils.isEmpty(birthday) ? "" :
                        String.format(AppUtils.currentLocale(), "%d%02d%02d",
                                birthYear, birthMonth, birthDay);
                // 生年月日ステータスの更新 Update BrithDateStatus
                birthdayStatus = getBirthdayStatus();
                // Status "0" (skip) sends an empty birthday even when a date was entered.
                if (!TextUtils.isEmpty(birthdayStatus)) {
                    if (birthdayStatus.equals(BirthdayStatus.SKIP.getStatus())) {
                        birthday = "";
                    }
                }
                // 地域ステータスの更新 Update LocationStatus
                location = String.valueOf(locationList.indexOf(locationEdit.getText().toString()) + 1);
                // ニックネームの更新 Update nickName
                originalNickname = nicknameEdit.getText().toString();
                // The default-icon request is checked first because that path also sets
                // hasCustomIcon and must send "DELETE" rather than an image. "" means no icon
                // change is pending.
                if (deleteIconRequested) {
                    // デフォルトアイコンに戻す場合
                    // 「DELETE」文字列を直接送信
                    iconBase64 = "DELETE";
                } else if (!hasCustomIcon) {
                    iconBase64 = "";
                } else {
                    // カスタムアイコンの場合のみ Bitmap をJPEGのBase64文字列に変換
                    pendingBitmap = ((BitmapDrawable) iconImageView.getDrawable()).getBitmap();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    pendingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    iconBase64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
                }
                AppUtils.log();
                AccountApi api = new AccountApi(getActivity());
                RequestParams params = new RequestParams(api.context);
                if (gender != null) {
                    params.map.put("gender", gender);
                }
                params.map.put("birthday", birthday);
                params.map.put("birthdayStatus", birthdayStatus);
                params.map.put("location", location);
                params.map.put("nickName", originalNickname);
                params.map.put("iconFile", iconBase64);
                params.map.put("appType", "2");
                // Posts to the URL joined from the corporate-domain and update-account string
                // resources. The outcome arrives in accountCallback.
                api.execute(AppUtils.buildUrl(api.context.getString(R.string.url_corporate_domain),
                        api.context.getString(R.string.api_update_account)),
                        accountCallback, params, false);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Activity-result launchers must be registered before the fragment is started, which is
        // why this happens in onCreate. Picker results go to handleCroppedImage.
        super.onCreate(savedInstanceState);
        pickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(),
                this::handleCroppedImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and loads the icon menu and location arrays. The date dialog is built
        // here from the 1980/0/1 defaults, before onViewCreated parses any stored birthday, so it
        // opens on those defaults.
        rootView = inflater.inflate(R.layout.user_settings_fragment, container, false);
        genderGroup = (RadioGroup) rootView.findViewById(R.id.user_gender_radio_group);
        birthDateGroup = (RadioGroup) rootView.findViewById(R.id.user_birth_date_radio_group);
        birthdayEdit = (TextView) rootView.findViewById(R.id.user_birthday_edit);
        birthdayHint = (TextView) rootView.findViewById(R.id.user_birthday_edit_hint);
        locationEdit = (TextView) rootView.findViewById(R.id.user_settings_location);
        nicknameLayout = (TextInputLayout) rootView.findViewById(R.id.nickname_text_input_layout);
        nicknameEdit = (CustomEditText) rootView.findViewById(R.id.nickname_edit);
        iconImageView = (ImageView) rootView.findViewById(R.id.user_icon_image_view);
        submitButton = (MaterialButton) rootView.findViewById(R.id.user_settings_button);
        iconMenuItems = getResources().getStringArray(R.array.user_icon_settings_dialog_menu);
        locationList = Arrays.asList(getResources().getStringArray(R.array.user_location_list));
        datePickerDialog = new DatePickerDialog(getContext(), this, birthYear, birthMonth, birthDay);
        // Create AccountApi instance.
        accountApi = new AccountApi(getActivity().getApplicationContext());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 性別変更ボタン監視 Observe radio button gender changes
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                onFormChanged(UserSettingsFragment.this);
            }
        });

        // 生年月日選択ボタン監視 Observe radio button brithday changes
        birthDateGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Choosing "enter" shows the birthday field, and its hint while the field is empty.
            // Choosing skip hides both. Either way the button state is recomputed.
            boolean editBrithday = checkedId == R.id.user_birth_date_enter;
            if (editBrithday) {
                birthdayEdit.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(birthdayEdit.getText().toString())) {
                    birthdayHint.setVisibility(View.VISIBLE);
                }
            } else {
                birthdayEdit.setVisibility(View.GONE);
                birthdayHint.setVisibility(View.GONE);
            }
            updateSubmitButton();
        });
        // 取得した情報を画面にセットします。
        userInfo = accountApi.getAccountInfo();
        // GENDER
        if (userInfo != null) {
            // A stored gender must be numeric because Integer.parseInt throws on other text. A
            // number other than 0, 1 or 2 leaves every gender radio unchecked.
            gender = userInfo.gender;
            if (gender != null && !gender.isEmpty()) {
                if (Gender.MALE.getGender() == Integer.parseInt(gender)) {
                    genderGroup.check(R.id.user_gender_male);
                } else if (Gender.FEMALE.getGender() == Integer.parseInt(gender)) {
                    genderGroup.check(R.id.user_gender_female);
                } else if (Gender.NO_SELECT.getGender() == Integer.parseInt(gender)) {
                    genderGroup.check(R.id.user_gender_no_select);
                }
            }
        }
        // BIRTHDAY
        if (userInfo != null && userInfo.birthday != null && !userInfo.birthday.equals("")) {
            birthday = userInfo.birthday;
            // 年、月、日の整数の部分を作成
            // Create a year, month, day integer part
            birthYear = Integer.parseInt(birthday.substring(0, 4));
            // Stored birthdays are yyyyMMdd. The month is shifted to zero-based here, and
            // formatBirthday shifts it back. "19850312" gives 1985, 2, 12, then birthMonth 3 and a
            // display string. A string shorter than eight characters makes substring throw.
            birthMonth = Integer.parseInt(birthday.substring(4, 6)) - 1;
            birthDay = Integer.parseInt(birthday.substring(6, 8));
            birthday = formatBirthday(birthYear, birthMonth, birthDay);
            birthdayEdit.setText(birthday);
            // アクセシビリティ用の説明をセット。
            // Set the accessibility description.
            birthdayEdit.setContentDescription(birthdayEdit.getText().toString() +
                    getString(R.string.accessibility_separation) +
                    getString(R.string.accessibility_user_birthday_edit_hint));
            // A stored birthday is locked: tapping the field shows the account-linked message
            // instead of a picker. The enter/skip group is checked as enter and hidden.
            birthdayEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showErrorMessage(UserSettingsFragment.this,
                            getString(R.string.account_linked_error));
                }
            });
            birthdayEdit.setVisibility(View.VISIBLE);
            birthDateGroup.check(R.id.user_birth_date_enter);
            birthDateGroup.setVisibility(View.GONE);
        } else {
            birthday = "";
            // Without a stored birthday the field opens the date dialog. Before the dialog is
            // shown, the first touchable view inside the picker is clicked, and get(0) needs the
            // picker to expose at least one.
            birthdayEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // DatePickerの最初の操作可能なビューをクリックしてからダイアログを表示する。
                    // Click the first touchable view of the DatePicker, then show the dialog.
                    ArrayList<View> touchables =
                            datePickerDialog.getDatePicker().getTouchables();
                    touchables.get(0).performClick();
                    datePickerDialog.show();
                }
            });
        }
        // 生年月日のステータス選択肢 Brithday Status selected
        if (userInfo != null && !TextUtils.isEmpty(userInfo.birthdayStatus)) {
            // "1" checks enter and hides the group once a birthday exists. "0" checks skip. Other
            // values leave the group as set above. A missing status becomes "", so picking either
            // radio then counts as a change.
            birthdayStatus = userInfo.birthdayStatus;
            if (birthdayStatus.equals(BirthdayStatus.REGISTERED.getStatus())) {
                //入力するを選択
                birthDateGroup.check(R.id.user_birth_date_enter);
                //生年月日が入力済みの場合、生年月日選択ラジオボタンを非表示
                // Hide Birth Date Selection Radio Buttons When Birth Date Is Entered.
                if (!TextUtils.isEmpty(birthday)) {
                    birthDateGroup.setVisibility(View.GONE);
                }
            } else if (birthdayStatus.equals(BirthdayStatus.SKIP.getStatus())) {
                //選択しない
                birthDateGroup.check(R.id.user_birth_date_skip);
            }
        } else {
            birthdayStatus = "";
        }
        // 地域 LOCATION
        String locationText = "";
        if (userInfo != null && !TextUtils.isEmpty(userInfo.location)) {
            location = userInfo.location;
            // A stored location from 1 to 16 maps to locationList position minus one, so "3" shows
            // the third name. 0, or 17 and above, show an empty field, and non-numeric text makes
            // parseInt throw. The location field then takes the shown name, not the number.
            int locationNum = Integer.parseInt(location);
            if (0 < locationNum && locationNum < 17) {
                locationText = locationList.get(locationNum - 1);
            }
            locationEdit.setText(locationText);
            location = locationEdit.getText().toString();
        } else {
            location = "";
        }
        locationEdit.setOnClickListener(view1 -> {
            // Each tap builds a new modal popup anchored to the field that lists every location. A
            // pick sets the text, recomputes the button and dismisses the popup.
            ListPopupWindow popup = new ListPopupWindow(getActivity());
            popup.setAnchorView(locationEdit);
            popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popup.setModal(true);
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_1,
                            locationList);
            popup.setAdapter(adapter);
            popup.setOnItemClickListener((adapterView, view2, i, l) -> {
                locationEdit.setText(locationList.get(i));
                updateSubmitButton();
                popup.dismiss();
            });
            popup.show();
        });
        // NICK_NAME
        if (userInfo != null && userInfo.nickName != null && !userInfo.nickName.equals("")) {
            // The loaded nickname becomes the change-detection baseline. Without one the baseline
            // is "", and an empty field never counts as changed.
            originalNickname = userInfo.nickName;
            nicknameEdit.setText(originalNickname);
        } else {
            originalNickname = "";
        }
        // USER_ICON_IMAGE
        if (userInfo != null) {
            // ユーザーアイコン設定
            ImageLoader.setImage(getContext(), userInfo.userIconImage,
                    new BitmapDrawable(getContext().getResources(),
                            ImageLoader.loadBitmap(getContext(),
                                    PreferenceManager.getDefaultSharedPreferences(getContext()).getString("defaultUserIconPath", ""),
                                    -1, FileCache.CacheType.DEFAULT_USER_ICON)),
                    iconImageView, null, -1, -1, null, true, userInfo.isUserIconImage());
            // Without an uploaded icon, the menu entry at index 2, which onItemSelected treats as
            // the default icon, is dropped while the default is shown. The menu array needs at
            // least three entries for remove(2).
            if (!userInfo.isUserIconImage()) {
                ArrayList<String> list = new ArrayList<>(Arrays.asList(iconMenuItems));
                list.remove(2);
                iconMenuItems = list.toArray(new String[list.size()]);
            }
        } else {
            // With no account, the default icon is shown, loaded from the path saved under
            // "defaultUserIconPath", and the same menu entry is dropped.
            iconImageView.setImageDrawable(new BitmapDrawable(getContext().getResources(),
                    ImageLoader.loadBitmap(getContext(),
                            PreferenceManager.getDefaultSharedPreferences(getContext()).getString("defaultUserIconPath", ""),
                            -1, FileCache.CacheType.DEFAULT_USER_ICON)));
            ArrayList<String> list = new ArrayList<>(Arrays.asList(iconMenuItems));
            list.remove(2);
            iconMenuItems = list.toArray(new String[list.size()]);
        }
        // ニックネーム入力欄監視 Observe nickname input field
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is tracked here for the submit check. afterTextChanged then recomputes
                // the button.
                nicknameLength = s.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onFormChanged(UserSettingsFragment.this);
            }
        });
        nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only search, done, or an Enter key-down without Shift hides the keyboard and
                // consumes the action. Anything else returns false so the field handles it
                // normally.
                if (!((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)
                        || ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
                        || ((event != null) && event.isShiftPressed())) {
                    return false;
                }
                hideKeyboard(UserSettingsFragment.this);
                return true;
            }
        });
        // ユーザーアイコンタップ Observe user icon taps
        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(UserSettingsFragment.this);
                // Opens the icon menu with the current iconMenuItems, which lack the index-2 entry
                // while the default icon is shown and hold the full array after a custom image is
                // set. The choice returns in onItemSelected under REQUEST_DIALOG_ICON.
                iconDialog = ListDialogFragment.createList(UserSettingsFragment.this, REQUEST_DIALOG_ICON,
                        null, iconMenuItems);
                iconDialog.show(getFragmentManager(), ListDialogFragment.class.getSimpleName());
            }
        });
        // 登録ボタンタップ Observe registration button taps
        submitButton.setOnClickListener(submitClickListener);
        // ソフトキーボードを常に非表示
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void initViews() {
        // ハンバーガーメニューは非表示
        // Hamburger menu hidden
        hideActionBarViews();
        // ActionBarにタイトルを出す
        // Show title on ActionBar
        setActionBarTitleWithDescription(getString(R.string.user_settings_title),
                getString(R.string.accessibility_user_settings_title));
        // Backボタンを表示
        // Show back button
        showBackButton();
    }

    /**
     * Takes a zero-based month as the date picker supplies it and stores year, month plus one and
     * day in the birth fields. It returns the display form of that date: (2001, 0, 9) stores
     * birthMonth 1, builds "20010109" and formats it with the date_format_user_birthday pattern.
     * The submit listener depends on these stored fields, not only on the returned string.
     */
    public final String formatBirthday(int year, int realMonth, int day) {
        // 月が0からカウントが始まるため、Realの値を設定する
        // The month starts counting from 0, so set the value of Real
        this.birthYear = year;
        this.birthMonth = realMonth + 1;
        this.birthDay = day;
        String brithDayNum = String.format(AppUtils.currentLocale(), "%d%02d%02d",
                birthYear, birthMonth, birthDay);
        // 「yyyyMMdd」形式の日付を表示用の書式にフォーマットする。
        // Format the 'yyyyMMdd' date with the display format
        return AppUtils.formatDate(brithDayNum, "yyyyMMdd",
                getContext().getString(R.string.date_format_user_birthday));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        birthdayEdit.setText(formatBirthday(year, month, dayOfMonth));
        // The hint is hidden and the accessibility text refreshed only when the new text differs
        // from the birthday field. With no stored birthday that field is "", so any first
        // selection qualifies.
        if ((!TextUtils.isEmpty(birthdayEdit.getText().toString())) &&
                (!this.birthday.equals(birthdayEdit.getText().toString()))) {
            birthdayHint.setVisibility(View.GONE);
            // アクセシビリティ用の説明をセット。
            // Set the accessibility description.
            birthdayEdit.setContentDescription(birthdayEdit.getText().toString() +
                    getString(R.string.accessibility_separation) +
                    getString(R.string.accessibility_user_birthday_edit_hint));
        }
        updateSubmitButton();
    }

    /**
     * 選択された生年月日ステータスを返す.
     * Returns the selected birthday status
     */
    public final String getBirthdayStatus() {
        // Maps the checked radio to "1" for enter or "0" for skip. It returns "" when neither is
        // checked, which updateSubmitButton treats as incomplete.
        int brithdayStatusId = birthDateGroup.getCheckedRadioButtonId();
        String brithdayStatus = "";
        if (brithdayStatusId == R.id.user_birth_date_enter) {
            brithdayStatus = BirthdayStatus.REGISTERED.getStatus();
        } else if (brithdayStatusId == R.id.user_birth_date_skip) {
            brithdayStatus = BirthdayStatus.SKIP.getStatus();
        }
        return brithdayStatus;
    }

    /**
     * 選択された性別の値を返す.
     * Returns the selected gender value
     */
    public final String getGenderValue() {
        // Maps the checked radio to "1", "2" or "0" through the Gender enum, or to "" when none is
        // checked. The result is never null.
        int genderId = genderGroup.getCheckedRadioButtonId();
        String genderNum = "";
        if (genderId == R.id.user_gender_male) {
            genderNum = Integer.toString(Gender.MALE.getGender());
        } else if (genderId == R.id.user_gender_female) {
            genderNum = Integer.toString(Gender.FEMALE.getGender());
        } else if (genderId == R.id.user_gender_no_select) {
            genderNum = Integer.toString(Gender.NO_SELECT.getGender());
        }
        return genderNum;
    }

    @Override
    public void onButtonClicked(int requestCode, int answer) {
        // Handles only the completion dialog's request code and ignores the answer value. With
        // more than one back-stack entry the fragment pops itself; otherwise the activity's back
        // handling runs.
        switch (requestCode) {
            case REQUEST_DIALOG_ALERT:
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onItemSelected(int requestCode, int index, String item) {
        // ユーザー画像のリスナー
        if (requestCode == REQUEST_DIALOG_ICON) {
            // Once the default icon is chosen, index 2 is gone from the menu, so only camera (0)
            // and library (1) are handled. Both branches treat those two indexes the same way.
            if (deleteIconRequested) {
                switch (index) {
                    case 0:
                        // カメラ撮影を選択した場合
                        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                            // The camera starts at once only when both camera and storage
                            // permissions are granted. Otherwise checkCameraPermission walks the
                            // request chain, which launches the camera itself once it gets
                            // through.
                            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                checkCameraPermission();
                            } else {
                                launchCameraIntent();
                            }
                        } else {
                            showAlertDialog(getString(R.string.error_camera_not_have));
                        }
                        break;
                    case 1:
                        // ライブラリから選択を選択した場合
                        launchImagePicker();
                        break;
                }
            } else {
                switch (index) {
                    case 0:
                        // カメラ撮影を選択した場合
                        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                checkCameraPermission();
                            } else {
                                launchCameraIntent();
                            }
                        } else {
                            showAlertDialog(getString(R.string.error_camera_not_have));
                        }
                        break;
                    case 1:
                        // ライブラリから選択を選択した場合
                        launchImagePicker();
                        break;
                    // Shows the default icon and marks a deletion. hasCustomIcon is also set so
                    // updateSubmitButton counts this as a change, and the submit listener sends
                    // "DELETE" because it checks deleteIconRequested first. Index 2 is then
                    // removed so the default cannot be picked again.
                    case 2:
                        // デフォルトユーザーアイコンを選択した場合
                        iconImageView.setImageDrawable(new BitmapDrawable(getContext().getResources(),
                                ImageLoader.loadBitmap(getContext(),
                                        PreferenceManager.getDefaultSharedPreferences(getContext()).getString("defaultUserIconPath", ""),
                                        -1, FileCache.CacheType.DEFAULT_USER_ICON)));
                        iconDialog.dismiss();
                        ArrayList<String> list = new ArrayList<>(Arrays.asList(iconMenuItems));
                        list.remove(2);
                        iconMenuItems = list.toArray(new String[list.size()]);
                        // ユーザーアイコン変更フラグを更新
                        deleteIconRequested = true;
                        hasCustomIcon = true;
                        // ボタンの状態を更新
                        updateSubmitButton();
                        break;
                }
            }
        }
    }

    /**
     * Inserts an empty image entry into shared MediaStore storage, titled with the current time in
     * milliseconds, and passes its content URI as EXTRA_OUTPUT so the camera app writes the
     * full-size photo there. The result returns under REQUEST_TAKE_CAMERA, where the entry is read
     * and then deleted.
     */
    public final void launchCameraIntent() {
        // 一時ファイル用の ContentValues を作成
        String imageFileName = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imageFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // EXTERNAL_CONTENT_URI で URI を挿入
        cameraImageUri = getContext().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // カメラアプリを起動
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, REQUEST_TAKE_CAMERA);
    }

    /**
     * First step of the permission chain: it requests CAMERA if missing, with the answer going to
     * onRequestPermissionsResult. If CAMERA is already granted it goes straight to the storage
     * check.
     */
    public final void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // カメラパーミッションをリクエスト
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            // カメラのパーミッションが取得できている場合は、WRITE_EXTERNAL_STORAGE のパーミッションを確認
            checkStoragePermission();
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE only below API 33 (TIRAMISU) and only when it is missing. On
     * API 33 or later, or once it is granted, the camera starts without a request.
     */
    public final void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        } else {
            launchCameraIntent();
        }
    }

    // リクエストパーミッション
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues the chain: a granted camera permission leads to the storage check, and a
        // granted storage permission to the camera. A denial, or an empty result array from an
        // interrupted request, shows the matching error.
        switch (requestCode) {
            // カメラパーミッションの場合 From Camera Permission
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();
                } else {
                    showAlertDialog(getString(R.string.error_camera_permission));
                }
                break;
            // ストレージパーミッションの場合 From Storage Permission
            case REQUEST_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCameraIntent();
                } else {
                    showAlertDialog(getString(R.string.error_storage_permission));
                }
                break;
        }
    }

    /**
     * 撮影結果の画像をアイコンに設定する
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For REQUEST_CAPTURE_PHOTO, a data URI in the result replaces the URI kept in
        // cameraImageUri. Without one, the stored URI is used.
        if (requestCode == REQUEST_CAPTURE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.getData() != null) {
                Uri selectedUri = intent.getData();
                cameraImageUri = selectedUri;
            } else {
                // URIがnullの場合、cameraImageUriをそのまま使用
                // If URI is null, use cameraImageUri as it is.
            }

            if (cameraImageUri != null) {
                // MediaScannerConnectionに画像を更新
                MediaScannerConnection.scanFile(getContext(),
                        new String[]{cameraImageUri.getPath()},
                        new String[]{"image/jpeg"},
                        null);
                // キャプチャに向きが発生するため、その場で矯正
                // Because the orientation is generated in the capture, it is corrected on the spot.
                int rotate = 0;
                try {
                    // Reads the EXIF orientation from the URI's path. An unreadable file is caught
                    // and leaves rotate at 0, and orientations other than 90, 180 or 270 degrees
                    // also leave 0.
                    ExifInterface exif = new ExifInterface(cameraImageUri.getPath());
                    int w = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                    switch (w) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                }
                // メモリ節約のため大きい画像は縮小して読み込み
                Bitmap bitmap = null;
                ContentResolver resolver = getContext().getContentResolver();
                try (InputStream inputStream = resolver.openInputStream(cameraImageUri)) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // A bounds-only decode reads the pixel size without allocating a bitmap.
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, bmOptions);
                    int photoW = bmOptions.outWidth;
                    int photoH = bmOptions.outHeight;
                    // Determine how much to scale down the image
                    if (photoW > 2048 && photoH > 2048) {
                        // Only images wider and taller than 2048 pixels are decoded at half size
                        // per side, so 4096×3072 becomes 2048×1536. A 3000×2000 image decodes at
                        // full size because its height is not above 2048.
                        BitmapFactory.Options scaledBitmapOptions = new BitmapFactory.Options();
                        scaledBitmapOptions.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeStream(inputStream, null, scaledBitmapOptions);
                    } else {
                        bitmap = BitmapFactory.decodeStream(inputStream, null, null);
                    }       // キャッシュ画像の削除 Deleting a Cache Image
                    File fdelete = new File(cameraImageUri.getPath());
                    if (fdelete.exists()) {
                        fdelete.delete();
                    }
                } catch (IOException io) {
                    AppUtils.log();
                    io.getLocalizedMessage();
                }
                // 矯正
                // Rectified
                BitmapLoader loader = new BitmapLoader(getActivity());
                // rotateAndScale applies the EXIF rotation. Afterwards the icon counts as a custom
                // change, deletion is cancelled, and the full menu array is reloaded so the
                // index-2 entry returns.
                iconBitmap = loader.rotateAndScale(bitmap, rotate);
                pendingBitmap = iconBitmap;
                // アイコン画像セット Icon Image Set
                iconImageView.setImageBitmap(iconBitmap);
                deleteIconRequested = false;
                hasCustomIcon = true;
                // ボタンの状態を更新
                updateSubmitButton();
                iconMenuItems = getResources().getStringArray(R.array.user_icon_settings_dialog_menu);
            } else if (intent != null) {
                // カメラキャプチャの場合
                handleThumbnailResult(intent);
            }
        }
        // REQUEST_TAKE_CAMERA カメラ撮影画像（ユーザーアイコン）
        if (requestCode == REQUEST_TAKE_CAMERA && resultCode == Activity.RESULT_OK) {
            // A data URI from the camera app replaces the one from launchCameraIntent. Otherwise
            // the inserted MediaStore URI is read.
            if (intent != null && intent.getData() != null) {
                Uri selectedUri = intent.getData();
                cameraImageUri = selectedUri;
            } else {
                // URIがnullの場合、cameraImageUriをそのまま使用
                // If URI is null, use cameraImageUri as it is.
            }
            if (cameraImageUri != null) {
                // 撮影画像のビットマップ取得
                // Get the captured bitmap
                try {
                    // Decodes the full photo, then reads the EXIF orientation from a separate
                    // stream that try-with-resources closes once ExifInterface has read it. A
                    // missing tag counts as normal, so rotate stays 0.
                    iconBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(),
                            cameraImageUri);
                    ExifInterface ei;
                    try (InputStream exifStream =
                            getActivity().getContentResolver().openInputStream(cameraImageUri)) {
                        ei = new ExifInterface(exifStream);
                    }
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    int rotate = 0;
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        default:
                            break;
                    }
                    // 向きを矯正
                    // Correct the orientation
                    BitmapLoader loader = new BitmapLoader(getActivity());
                    iconBitmap = loader.rotateAndScale(iconBitmap, rotate);
                    // The temporary MediaStore entry is deleted once its bitmap is in memory, so
                    // the photo does not stay in shared storage.
                    getContext().getContentResolver().delete(cameraImageUri, null, null);
                    pendingBitmap = iconBitmap;
                    // アイコン画像セット
                    iconImageView.setImageBitmap(iconBitmap);
                    deleteIconRequested = false;
                    hasCustomIcon = true;
                    updateSubmitButton();
                    iconMenuItems = getResources().getStringArray(R.array.user_icon_settings_dialog_menu);
                } catch (IOException e) {
                    // On a read failure the icon, the flags and the menu stay as they were.
                    AppUtils.log();
                    e.getLocalizedMessage();
                }
            } else if (intent != null && intent.getExtras() != null) {
                // サムネイルのみ返された場合
                handleThumbnailResult(intent);
            } else if (intent != null && intent.getData() != null) {
                try {
                    iconBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(),
                            intent.getData());
                    ExifInterface ei = new ExifInterface(
                            getActivity().getContentResolver().openInputStream(cameraImageUri));
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    int rotate = 0;
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        default:
                            break;
                    }
                    iconBitmap = new BitmapLoader(getActivity()).rotateAndScale(iconBitmap, rotate);
                    getContext().getContentResolver().delete(cameraImageUri, null, null);
                    pendingBitmap = iconBitmap;
                    // アイコン画像設定
                    iconImageView.setImageBitmap(iconBitmap);
                    deleteIconRequested = false;
                    hasCustomIcon = true;
                    updateSubmitButton();
                    iconMenuItems = getResources().getStringArray(R.array.user_icon_settings_dialog_menu);
                } catch (IOException e) {
                    AppUtils.log();
                    e.getLocalizedMessage();
                }
            }
        }
    }

    /**
     * カメラキャプチャのサムネイル画像を取得する
     */
    public void handleThumbnailResult(Intent imageReturnedIntent) {
        // Uses the small bitmap a camera app returns under the "data" extra, so the intent must
        // carry extras. It then applies the same flag, button and menu updates as the other image
        // paths.
        Bundle extras = imageReturnedIntent.getExtras();
        iconBitmap = (Bitmap) extras.get("data");
        pendingBitmap = iconBitmap;
        // アイコン画像設定処理
        iconImageView.setImageBitmap(iconBitmap);
        deleteIconRequested = false;
        hasCustomIcon = true;
        updateSubmitButton();
        iconMenuItems = getResources().getStringArray(R.array.user_icon_settings_dialog_menu);
    }

    /**
     * 通信中のローディング表示を切り替える
     */
    public void setLoading(boolean isLoading) {
        // The root layout must contain a view with id loading. It is shown while the update
        // request runs and hidden again by the callbacks.
        rootView.findViewById(R.id.loading).setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 画像のみを対象にフォトピッカーを起動する共通メソッド
     */
    private void launchImagePicker() {
        // Only images are offered in the system photo picker. The result arrives in
        // handleCroppedImage.
        // activity 1.2 has no PickVisualMedia: the content picker limited to images does the same.
        pickerLauncher.launch("image/*");
    }

    public void handleCroppedImage(Uri bitmapUri) {
        // A null URI, which GetContent delivers when the user backs out, leaves the icon
        // unchanged.
        if (bitmapUri != null) {
            try {
                // アイコンに設定
                Intent photoPickerIntent = new Intent();
                // Wraps the URI in an Intent because loadScaledBitmap takes one. The scaled bitmap
                // becomes both the shown icon and pendingBitmap, with the same flag and menu
                // updates as the camera paths.
                photoPickerIntent.setData(bitmapUri);
                BitmapLoader loader = new BitmapLoader(getActivity());
                pendingBitmap = loader.loadScaledBitmap(photoPickerIntent);
                iconImageView.setImageBitmap(pendingBitmap);
                hasCustomIcon = true;
                deleteIconRequested = false;
                updateSubmitButton();
                iconMenuItems = getResources().getStringArray(R.array.user_icon_settings_dialog_menu);
            } catch (IOException e) {
                // On a load failure the icon, the flags and the menu stay as they were.
                AppUtils.log();
                e.getLocalizedMessage();
            }
        }
    }
}
