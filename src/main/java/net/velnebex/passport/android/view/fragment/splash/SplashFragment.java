/*
 * Drives the launch screen: it may first get an app auth key from a saved four-digit barcode PIN,
 * then fetches the general list with version and maintenance data, hands off to background tasks,
 * and finally routes to the introduction, maintenance, agreement or main screen. Auth failures go
 * through CheckBarcodePinErrorDialog, and closing that dialog retries the same check. Both success
 * and failure of the list load call scheduleTasks, which starts SplashContinueTask after one
 * second and SplashFinishTask on a new thread. Shared state lives in fields (resultCode,
 * maintenanceItem, launchChecked), in default SharedPreferences and in flags on
 * MujiApplication.instance, which onCreate resets before any request runs.
 */
package net.velnebex.passport.android.view.fragment.splash;

import app.util.AppUtils;
import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.api.request.AccountApi;
import app.api.request.PagedListLoader;
import app.api.request.ResponseCallback;
import app.api.request.VersionCheckRequest;
import app.barcode.BarcodeCheck;
import app.cache.FileCache;
import app.cache.ImageLoader;
import app.cache.SilentImageCallback;
import app.model.Account;
import app.prefs.PrefsHelper;
import app.splash.callbacks.AccountInfoCallback;
import app.splash.callbacks.LocalDataClearCallback;
import app.splash.callbacks.SplashContinueTask;
import app.splash.callbacks.SplashFinishTask;


import java.io.File;
import java.util.List;

import net.velnebex.passport.android.AgreementActivity;
import net.velnebex.passport.android.IntroductionActivity;
import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.LocationConfirmDialigFragment;
import net.velnebex.passport.android.model.GeneralItem;
import net.velnebex.passport.android.model.GeneralList;
import net.velnebex.passport.android.model.salt.AppAuthInfo;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.service.GeneralListService;
import net.velnebex.passport.android.service.MujiFcmRegistrationIntentService;
import net.velnebex.passport.android.view.activity.MaintenanceActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragment extends Fragment implements LocationConfirmDialigFragment.LocationConfirmListener, AlertDialogFragment.ResultListener {
    /**
     * Created in onCreate and used for the first PIN check and for each retry after the error
     * dialog closes.
     */
    public BarcodeCheck authApi;
    /**
     * Loads the general list. requestCallback and navigateNext read its version, config list and
     * terms-of-use answers after the load.
     */
    public VersionCheckRequest configManager;
    /**
     * Reset to false in onCreate. checkFirstLaunch flips it on its first call and fetches account
     * info only on a later call.
     */
    public boolean launchChecked;
    /**
     * Set from the list response, and 40001 makes navigateNext open MaintenanceActivity. It stays
     * 0 when the list request fails, so routing then skips that branch.
     */
    public int resultCode;
    /**
     * Holds the last list item coded "maintenance" when resultCode is 40001. Otherwise it stays
     * null and is passed to MaintenanceActivity as it is.
     */
    public GeneralItem maintenanceItem;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_splash, container, false);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears hideFollowDialog on every launch. commit writes synchronously, so the value is
        // stored before any request starts.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        edit.putBoolean("hideFollowDialog", false);
        edit.commit();
        // Both application flags start false here. requestCallback may later set
        // versionUpRequired, and checkSavedAccount may later set active.
        MujiApplication.instance.versionUpRequired = false;
        MujiApplication.instance.active = false;

        // 認証キー生成リクエスト準備
        authApi = new BarcodeCheck(getContext());

        // マスタデータ取得リクエスト準備
        configManager = new VersionCheckRequest(getContext());

        launchChecked = false;
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. Routing continues to navigateNext whether or not the permission was
     * granted.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                navigateNext();
            }
    );
    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older devices and
     * cases where it is already granted go straight to navigateNext; otherwise the launcher's
     * callback continues the flow.
     */
    public final void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS, null);
                return;
            }
        }
        navigateNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled. For it, each ACCESS_FINE_LOCATION entry clears
        // isFirstLocationConfirm whether or not it was granted.
        switch (requestCode) {
            case 100: {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    switch (permission) {
                        case Manifest.permission.ACCESS_FINE_LOCATION: {
                            AppUtils.log();
                            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                            edit.putBoolean("isFirstLocationConfirm", false);
                            edit.commit();
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing preference and an empty stored value both end up as an empty string; the same
        // holds for barcodePin below.
        String authKey = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("app_auth_key", "");
        if (authKey == null || authKey.equals("")) {
            authKey = "";
        }
        String barcodePin = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("barcodePin", "");
        if (barcodePin == null || barcodePin.equals("")) {
            barcodePin = "";
        }

        // Authenticates only when no auth key is stored yet and the saved PIN is exactly four
        // digits, such as "0427". A stored key, an empty PIN or "12345" skips straight to the list
        // load.
        if (TextUtils.isEmpty(authKey) && !TextUtils.isEmpty(barcodePin) && barcodePin.matches("[0-9]{4}")) {
            // アプリ認証
            authApi.checkBarcode(authCallback);
        } else {
            loadGeneralList();
        }

        // FCM登録サービスを起動
        Thread tokenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), MujiFcmRegistrationIntentService.class);
                getContext().startService(intent);
            }
        });

        tokenThread.start();
    }

    /**
     * SplashContinueTask および SplashFinishTask の起動
     */
    public static void scheduleTasks(SplashFragment fragment) {
        // new Handler() binds to the calling thread's Looper, so the caller's thread must have
        // one. SplashFinishTask starts at once on its own thread, while SplashContinueTask waits
        // 1000 ms.
        new Handler().postDelayed(new SplashContinueTask(fragment), 1000L);

        Thread backThread = new Thread(new SplashFinishTask(fragment));

        backThread.start();
    }

    public static void checkFirstLaunch(SplashFragment fragment) {
        // Works as a two-call gate: the first call only sets launchChecked, and any later call
        // fetches account info through AccountInfoCallback.
        if (!fragment.launchChecked) {
            fragment.launchChecked = true;
        } else {
            // アカウント情報取得
            AccountApi accountApi = new AccountApi(fragment.getContext());
            accountApi.fetchAccountInfo(new AccountInfoCallback(fragment), false);
        }
    }

    /*
     * 保存済ユーザ情報の妥当性を検証
     */
    public static void checkSavedAccount(SplashFragment fragment) {
        AccountApi accountApi = new AccountApi(fragment.getContext());
        Account info = accountApi.getAccountInfo();

        // active becomes true when there is no saved account or when gender, location or
        // birthdayStatus is empty.
        if (info == null ||
                TextUtils.isEmpty(info.gender) ||
                TextUtils.isEmpty(info.location) ||
                TextUtils.isEmpty(info.birthdayStatus)) {
            MujiApplication.instance.active = true;
        }
    }

    public static void handleDeleteMember(SplashFragment fragment) {
        // When a context is available, the deleteMemberAPExecuting preference decides between
        // fetching account info through LocalDataClearCallback and going on to the permission
        // check. Without a context the preference can't be read, so routing continues directly.
        if (fragment.getContext() != null) {
            if (PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getBoolean("deleteMemberAPExecuting", false)) {
                AppUtils.log();
                AccountApi accountApi = new AccountApi(fragment.getContext());
                accountApi.fetchAccountInfo(new LocalDataClearCallback(fragment), false);
            } else {
                fragment.checkNotificationPermission();
            }
        } else {
            fragment.checkNotificationPermission();
        }

    }

    // 汎用リストを取得する
    public final void loadGeneralList() {
        // The listener is set before fetchNextPage so that the response reaches requestCallback.
        // GeneralListService is started after the request has been issued.
        PagedListLoader request = configManager;
        request.listener = requestCallback;
        request.fetchNextPage();
        Intent intent = new Intent(getActivity(), GeneralListService.class);
        getContext().startService(intent);
    }

    @Override
    public void onButtonClicked(int requestCode, int button) {
        // ローカルデータを消去してイントロダクション画面へ戻る
        if (requestCode == 201){
            // BARCODE, CART and DEFAULT_USER_ICON resolve under getFilesDir() and other types
            // resolve under getCacheDir(). BARCODE matches its own test, so the files-dir path is
            // the one used.
            File barcodeFile = new File(getContext().getCacheDir(), FileCache.CacheType.BARCODE.toString());
            if (FileCache.CacheType.BARCODE.equals(FileCache.CacheType.BARCODE) || FileCache.CacheType.BARCODE.equals(FileCache.CacheType.CART) || FileCache.CacheType.BARCODE.equals(FileCache.CacheType.DEFAULT_USER_ICON)) {
                barcodeFile = new File(getContext().getFilesDir(), FileCache.CacheType.BARCODE.toString());
            }
            if (barcodeFile.exists()) {
                barcodeFile.delete();
            }

            CookieManager.getInstance().removeAllCookies(null);

            WebStorage webStorage = WebStorage.getInstance();
            webStorage.deleteAllData();

            PrefsHelper.clearAll(getContext());
            PrefsHelper.clearPrefs(getActivity());
            AppUtils.log();
            // The API, BARCODE and IMAGE directories are resolved by the same rule. Their listings
            // are logged here and again after FileCache.clearAll.
            File apiCacheDir = new File(getContext().getCacheDir(), FileCache.CacheType.API.toString());
            if (FileCache.CacheType.API.equals(FileCache.CacheType.BARCODE) || FileCache.CacheType.API.equals(FileCache.CacheType.CART) || FileCache.CacheType.API.equals(FileCache.CacheType.DEFAULT_USER_ICON)) {
                apiCacheDir = new File(getContext().getFilesDir(), FileCache.CacheType.API.toString());
            }
            apiCacheDir.getPath();
            AppUtils.log();
            if (apiCacheDir.list() != null) {
                for (String name : apiCacheDir.list()) {
                    AppUtils.log();
                }
            }


            File barcodeCacheDir1 = new File(getContext().getCacheDir(), FileCache.CacheType.BARCODE.toString());
            if (FileCache.CacheType.BARCODE.equals(FileCache.CacheType.BARCODE) ||
                    FileCache.CacheType.BARCODE.equals(FileCache.CacheType.CART) ||
                    FileCache.CacheType.BARCODE.equals(FileCache.CacheType.DEFAULT_USER_ICON)) {
                barcodeCacheDir1 = new File(getContext().getFilesDir(), FileCache.CacheType.BARCODE.toString());
            }
            barcodeCacheDir1.getPath();
            AppUtils.log();
            if (barcodeCacheDir1.list() != null) {
                for (String name : barcodeCacheDir1.list()) {
                    AppUtils.log();
                }
            }


            File imageFolder1 = new File(getContext().getCacheDir(), FileCache.CacheType.IMAGE.toString());
            if (FileCache.CacheType.IMAGE.equals(FileCache.CacheType.BARCODE) || FileCache.CacheType.IMAGE.equals(FileCache.CacheType.CART) || FileCache.CacheType.IMAGE.equals(FileCache.CacheType.DEFAULT_USER_ICON)) {
                imageFolder1 = new File(getContext().getFilesDir(), FileCache.CacheType.IMAGE.toString());
            }
            imageFolder1.getPath();
            AppUtils.log();
            if (imageFolder1.list() != null) {
                for (String name : imageFolder1.list()) {
                    AppUtils.log();
                }
            }

            // Runs after the preference wipe. The listings that follow log whatever remains in
            // each directory.
            FileCache.clearAll(getContext(), true);
            AppUtils.log();
            apiCacheDir.getPath();
            AppUtils.log();
            if (apiCacheDir.list() != null) {
                for (String name : apiCacheDir.list()) {
                    AppUtils.log();
                }
            }

            barcodeCacheDir1.getPath();
            AppUtils.log();
            if (barcodeCacheDir1.list() != null) {
                for (String name : barcodeCacheDir1.list()) {
                    AppUtils.log();
                }
            }

            imageFolder1.getPath();
            AppUtils.log();
            if (imageFolder1.list() != null) {
                for (String name : imageFolder1.list()) {
                    AppUtils.log();
                }
            }

            AppUtils.log();
            // IntroductionActivity is started before this activity finishes, so the user lands
            // there rather than back on the splash.
            Intent intent = new Intent(getContext(), IntroductionActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onPermitLocation(int code) {
        // 位置情報許可
        switch (code){
            // Code 1 is only logged. No code leads to any further action.
            case 1:
                AppUtils.log();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDenyLocation(int code) {
        AppUtils.log();
    }

    /**
     * On success the response's appAuthSalt is saved as app_auth_key, and a non-empty key makes
     * the next launch skip authentication; the list load follows. Both error paths show the PIN
     * error dialog, and closing it calls checkBarcode again, so the check repeats until it
     * succeeds.
     */
    public ResponseCallback authCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();

            AppAuthInfo authInfo = new AppAuthInfo(result);
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            edit.putString("app_auth_key", authInfo.appAuthSalt);
            edit.commit();
            proceedAfterAuth(SplashFragment.this);
        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();
            showPinErrorDialog(SplashFragment.this);
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            showPinErrorDialog(SplashFragment.this);
        }
    };

    /**
     * Passed to the dialog as a Parcelable inside its argument Bundle. describeContents and
     * writeToParcel add nothing, and onDismiss retries authentication with the same callback.
     */
    public CheckBarcodePinErrorDialog.OnDismissListener pinErrorListener = new CheckBarcodePinErrorDialog.OnDismissListener() {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        @Override
        public void onDismiss() {
            authApi.checkBarcode(authCallback);
        }
    };

    public static void proceedAfterAuth(SplashFragment fragment) {
        fragment.loadGeneralList();
    }

    /**
     * Failure and error both go on through scheduleTasks. resultCode and maintenanceItem then keep
     * their prior values, and versionUpRequired stays as onCreate set it.
     */
    public PagedListLoader.ListListener requestCallback = new PagedListLoader.ListListener() {
        @Override
        public void onFailure(PagedListLoader<?> actor) {
            AppUtils.log();
            scheduleTasks(SplashFragment.this);
        }

        @Override
        public void onError(int code) {
            AppUtils.log();
            scheduleTasks(SplashFragment.this);
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();

            // The version strings are split on dots before the comparison. For example, current
            // "2.3.0" and required "2.4" become ["2","3","0"] and ["2","4"] for isVersionLower. An
            // empty required version leaves mandatory false.
            String requiredVersion = configManager.getRequiredVersion();
            boolean mandatory = false;

            // 必須バージョンと現在のバージョンを比較
            if (!TextUtils.isEmpty(requiredVersion)) {
                PackageInfo info;
                try {
                    info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                    String currentVersion = info.versionName;
                    String[] currentParts = currentVersion.split("\\.");
                    String[] requiredParts = requiredVersion.split("\\.");

                    mandatory = configManager.isVersionLower(currentParts, requiredParts);
                } catch (PackageManager.NameNotFoundException e) {
                    AppUtils.log();
                    e.getLocalizedMessage();
                    mandatory = false;
                }
            }

            // versionUpRequired mirrors the result of the version comparison and is overwritten on
            // every successful response.
            if (mandatory){
                MujiApplication.instance.versionUpRequired = true;
            } else {
                MujiApplication.instance.versionUpRequired = false;
            }
            try {

                // The resultCode key takes precedence over result, and with neither key the code
                // stays 0. A non-integer value throws JSONException; the catch only logs, so
                // scheduleTasks is not reached.
                resultCode = 0;
                if (response.has("resultCode")){
                    resultCode = response.getInt("resultCode");
                } else if (response.has("result")){
                    resultCode = response.getInt("result");
                }

                GeneralList list = configManager.findConfigList();
                if (list != null) {
                    List<GeneralItem> items = list.items;
                    if (items != null && items.size() > 0) {
                        // For 40001 the loop keeps overwriting maintenanceItem, so the last
                        // matching item wins.
                        if (resultCode == 40001) {
                            for (int i = 0; i < items.size(); i++){
                                if (items.get(i).code.equals("maintenance")){
                                    maintenanceItem = items.get(i);
                                }
                            }
                        }


                        // Handles each userdefaulticonurl item whose option1 is not empty. If a
                        // path was already stored and it differs, for example stored "a.png" and
                        // new "b.png", the icon directory's files are deleted. The new path is
                        // then stored and downloaded into the DEFAULT_USER_ICON cache, and a first
                        // run with no stored path deletes nothing.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).code.equals("userdefaulticonurl")) {
                                if (items.get(i).option1.isEmpty()) {
                                    continue;
                                }

                                String oldDefaultUserIconPath = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("defaultUserIconPath", "");
                                if (oldDefaultUserIconPath == null || oldDefaultUserIconPath.equals("")) {
                                    oldDefaultUserIconPath = "";
                                }
                                if (!oldDefaultUserIconPath.isEmpty()) {
                                    String newDefaultUserIconPath = items.get(i).option1;
                                    String currentDefaultUserIconPath = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("defaultUserIconPath", "");
                                    if (currentDefaultUserIconPath == null || currentDefaultUserIconPath.equals("")) {
                                        currentDefaultUserIconPath = "";
                                    }
                                    if (!newDefaultUserIconPath.equals(currentDefaultUserIconPath)) {
                                        // DEFAULT_USER_ICON matches its own test, so the directory
                                        // under getFilesDir() is the one cleared.
                                        File imageFile = new File(getContext().getCacheDir(), FileCache.CacheType.DEFAULT_USER_ICON.toString());
                                        if (FileCache.CacheType.DEFAULT_USER_ICON.equals(FileCache.CacheType.BARCODE) ||
                                                FileCache.CacheType.DEFAULT_USER_ICON.equals(FileCache.CacheType.CART) ||
                                                FileCache.CacheType.DEFAULT_USER_ICON.equals(FileCache.CacheType.DEFAULT_USER_ICON))
                                        {
                                            imageFile = new File(getContext().getFilesDir(), FileCache.CacheType.DEFAULT_USER_ICON.toString());
                                        }
                                        if (imageFile.exists()) {
                                            File[] images = imageFile.listFiles();
                                            for (File image : images) {
                                                image.delete();
                                                AppUtils.log();
                                            }
                                        }
                                    }
                                }

                                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                                edit.putString("defaultUserIconPath", items.get(i).option1);
                                edit.commit();
                                ImageLoader imageLoader = new ImageLoader();
                                imageLoader.download(getContext(), items.get(i).option1, new SilentImageCallback(), -1, -1, FileCache.CacheType.DEFAULT_USER_ICON);
                            }
                        }
                    }
                }
                // Reached after all the list handling, including when the list or its items are
                // null or empty.
                scheduleTasks(SplashFragment.this);
            } catch (JSONException e) {
                AppUtils.log();
                e.getLocalizedMessage();
            }
        }
    };

    public static void proceedAfterPermission(SplashFragment fragment) {
        fragment.checkNotificationPermission();
    }

    /**
     * Copies stageCode from the saved account into the satageCode preference when none is stored.
     * It then picks the next screen: IntroductionActivity without agreement, MaintenanceActivity
     * for 40001 (which returns early and forwards no target), AgreementActivity when the terms
     * need re-agreement, and MainActivity otherwise.
     */
    public final void navigateNext() {
        boolean isAgree = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("isAgree", false);
        AccountApi accountApi = new AccountApi(getContext());
        String stageCode = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("satageCode", "");
        if (stageCode == null || stageCode.equals("")) {
            stageCode = "";
        }
        if (stageCode.equals("") && accountApi.getAccountInfo() != null) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            edit.putString("satageCode", accountApi.getAccountInfo().stageCode);
            edit.commit();
        }

        Intent intent = null;
        if (!isAgree) {
            intent = new Intent(getContext(), IntroductionActivity.class);

        } else {

            if (resultCode == 40001) {
                Intent mainte = MaintenanceActivity.newIntent(getContext(), maintenanceItem);
                getContext().startActivity(mainte);
                getActivity().finish();
                return;
            }

            if (configManager.isTermsOfUseUpdateRequired()) {
                intent = new Intent(getContext(), AgreementActivity.class);
                intent.putExtra("forcedAgreement", true);
                intent.putExtra("needsShowForcedAgreementDialog", true);
                intent.putExtra("generalList", configManager.updateTermsOfUse());
            } else {
                intent = new Intent(getContext(), MainActivity.class);
                // Launch extras are forwarded in order of precedence: the shop code together with
                // the country code, then the JAN code, then scheme_from_muji. Only one group is
                // copied.
                if (getActivity().getIntent().hasExtra("scheme_shop_code") && getActivity().getIntent().hasExtra("countryCode")){
                    intent.putExtra("scheme_shop_code", getActivity().getIntent().getStringExtra("scheme_shop_code"));
                    intent.putExtra("countryCode", getActivity().getIntent().getStringExtra("countryCode"));

                } else if (getActivity().getIntent().hasExtra("scheme_jan_code")) {
                    intent.putExtra("scheme_jan_code", getActivity().getIntent().getStringExtra("scheme_jan_code"));

                } else if (getActivity().getIntent().hasExtra("scheme_from_muji")) {
                    intent.putExtra("scheme_from_muji", getActivity().getIntent().getStringExtra("scheme_from_muji"));
                }
            }
        }

        // The target extra is added to whichever intent was chosen above, except the maintenance
        // path, which has already returned.
        if (getActivity().getIntent().hasExtra("target")) {
            intent.putExtra("target", getActivity().getIntent().getStringExtra("target"));
        }

        startActivity(intent);
        getActivity().finish();
    }

    public static void showPinErrorDialog(SplashFragment fragment) {
        // The listener goes into the arguments under key_dialog_click, the key the dialog's
        // onCreate reads. The arguments must be set before showDialog because the dialog's
        // onDismiss calls this listener.
        CheckBarcodePinErrorDialog.OnDismissListener listener = fragment.pinErrorListener;
        CheckBarcodePinErrorDialog dialog = new CheckBarcodePinErrorDialog();
        Bundle args = new Bundle();
        args.putParcelable("key_dialog_click", listener);
        dialog.setArguments(args);
        dialog.setTargetFragment(fragment, 0);
        dialog.showDialog(fragment.getFragmentManager());
    }

}
