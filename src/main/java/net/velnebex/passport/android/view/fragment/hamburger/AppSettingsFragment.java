/*
 * Shows the app settings screen, with two notification switches and entries that open the
 * restore-account, language and account-delete screens. onCreate sets up the request objects and a
 * Pinpoint manager, then restarts its session. onViewCreated loads the push status, and
 * updateSwitches copies it onto the switches while ignoreChanges keeps those changes from being
 * sent. A user toggle rewrites the matching flag in pushSettings and registers it. On success the
 * flags are saved and a chain runs: account fetch, then gift fetch, then syncPushSettings, which
 * builds the Pinpoint endpoint profile. On failure the switch is flipped back while registering is
 * set, so the revert itself is not sent.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import app.util.AppUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.SessionClient;
import com.amazonaws.regions.Regions;
import com.google.firebase.messaging.FirebaseMessaging;


import app.pinpoint.EndpointProfileBuilder;
import app.pinpoint.PinpointContextProvider;
import app.api.request.AccountApi;
import app.api.request.GiftListRequest;
import app.api.request.ResponseCallback;
import app.push.PushStatusRequest;
import app.model.Account;
import app.model.Gift;
import app.notification.NotificationSettings;
import app.settings.hamburger.AccountInfoCallback;
import app.settings.hamburger.FcmTokenListener;

import java.util.List;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.fragment.other.RestoreIDFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 * アプリ設定画面
 */
public class AppSettingsFragment extends MujiBaseFragment implements CompoundButton.OnCheckedChangeListener {

    ///// メンバ /////

    /**
     * リマインドアラートスイッチ
     */
    public SwitchCompat remindSwitch;
    /**
     * キャンペーン情報スイッチ
     */
    public SwitchCompat campaignSwitch;
    /**
     * アカウントを復元する領域
     */
    public ConstraintLayout restoreAccountArea;
    /**
     * 言語設定領域
     */
    public ConstraintLayout langArea;
    /**
     * アカウントを削除する領域
     */
    public ConstraintLayout deleteAccountArea;
    /**
     * 直前に操作したスイッチのID
     */
    public int lastSwitchId;
    /**
     * スイッチ変化を無視するかどうか
     */
    public boolean ignoreChanges;
    /**
     * スイッチを元に戻している最中かどうか
     */
    public boolean registering;

    /**
     * Current notification flags, where "0" means a switch is on and "1" means off; it stays null
     * until the first status load or updateSwitches fills it.
     */
    public NotificationSettings pushSettings;
    public PushStatusRequest settingsStore;
    public AccountApi settingsFetcher;
    /**
     * Gift list from the last fetch, null when that fetch failed; it is passed into the endpoint
     * profile.
     */
    public List<Gift> channels;
    public GiftListRequest pushClient;
    /**
     * Built in onCreate only while null; the session restart below and onDestroy both dereference
     * it without a check.
     */
    public PinpointManager pinpointManager;
    /**
     * Account info from the last fetch, or the cached copy from settingsFetcher when the fetch
     * failed.
     */
    public Account localSettings;

    ///// 初期化 /////

    /**
     * コンストラクタ
     */
    public AppSettingsFragment() {
    }

    /**
     * 生成時コールバック
     * @param savedInstanceState インスタンスに保存した状態
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resultIntent = new Intent();
        // The result is marked UN_SET as soon as the screen is created, so the caller sees that
        // value unless later code replaces it.
        getActivity().setResult(MainActivity.ItemSetResult.UN_SET.getResult(), resultIntent);

        settingsStore = new PushStatusRequest(getContext());

        pushClient = new GiftListRequest(getContext());
        pushClient.listener = pushClientListener;

        settingsFetcher = new AccountApi(getContext());

        new Thread(new Runnable() {
            @Override
            public void run() {
                Regions cognitoRegion = Regions.fromName(
                        getString(R.string.pinpoint_regions));
                new CognitoCachingCredentialsProvider(
                        getContext(),
                        getContext().getString(R.string.pinpoint_pool_id),
                        cognitoRegion);
            }
        }).start();

        Context context = getContext();
        // Creates the AWS client and Pinpoint manager only when this instance has none yet.
        if (pinpointManager == null) {
            AWSConfiguration awsConfig = new AWSConfiguration(context);
            AWSMobileClient.getInstance().initialize(context, awsConfig, new AccountInfoCallback(this));

            PinpointConfiguration config = new PinpointConfiguration(
                    context,
                    AWSMobileClient.getInstance(),
                    awsConfig);
            config.withAppLevelOptOutProvider(new PinpointContextProvider(getContext()));
            // The trace markers bracket only the PinpointManager construction.
            AppUtils.traceStart(getContext());
            pinpointManager = new PinpointManager(config);
            AppUtils.traceEnd(getContext());
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenListener(this));
        }

        // Pinpointのセッションクライアントを更新する
        SessionClient sessionClient = pinpointManager.getSessionClient();
        // Stopping and then starting under the client's lock gives this screen a fresh session;
        // onDestroy pauses it.
        synchronized (sessionClient) {
            sessionClient.stopSession();
            sessionClient.startSession();
        }
    }

    /**
     * 破棄時処理
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pinpointManager.getSessionClient().pauseSession();
    }

    /**
     * 画面の初期化
     */
    @Override
    public void initViews() {

        // アクションバーを隠す
        hideActionBarViews();

        // アクションバーのタイトルをセット
        setActionBarTitleWithDescription(getString(R.string.app_settings_title), getString(R.string.accessibility_app_settings_title));

        // 戻るボタンだけさせる
        showBackButton();
    }

    /**
     * Viewを作成する
     * @param inflater     インフレータ
     * @param container    コンテナ
     * @param savedInstanceState インスタンスに保存した状態
     * @return 生成されたView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_settings_fragment, container, false);

        remindSwitch = view.findViewById(R.id.remind_notification_switch);
        campaignSwitch = view.findViewById(R.id.campaign_notification_switch);
        restoreAccountArea = view.findViewById(R.id.restore_account_area);
        langArea = view.findViewById(R.id.lang_area);
        deleteAccountArea = view.findViewById(R.id.delete_account_area);

        // Stays true until the first push-status callback, so switch changes made by
        // updateSwitches reach onCheckedChanged without sending a registration.
        ignoreChanges = true;
        registering = false;

        // 戻るボタンイベントをセット
        Activity activity = getActivity();
        // The back button is in the activity's layout, not this fragment's view, so it is looked
        // up on the activity.
        View buttonBack = activity.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    /**
     * Viewを生成後に呼ばれる。
     * @param view               ビュー
     * @param savedInstanceState セーブした状態
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        remindSwitch.setOnCheckedChangeListener(this);
        campaignSwitch.setOnCheckedChangeListener(this);

        restoreAccountArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // アカウント復元画面へ
                RestoreIDFragment rf = new RestoreIDFragment();
                replaceContentFragment(rf);
            }
        });

        langArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 言語設定画面へ
                LangSettingsFragment sf = new LangSettingsFragment();
                replaceContentFragment(sf);
            }
        });

        deleteAccountArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // アカウント削除画面へ
                AccountDeleteFragment df = new AccountDeleteFragment();
                replaceContentFragment(df);
            }
        });

        // Every outcome of pushSettingsCallback ends by setting the switches and clearing
        // ignoreChanges.
        settingsStore.requestPushStatus(pushSettingsCallback);
    }

    /**
     * スイッチの選択変化イベント
     * @param buttonView 変わったボタン
     * @param isChecked  状態
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Before the status has been loaded, updateSwitches will set the switches later.
        if (pushSettings == null) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.remind_notification_switch:
                AppUtils.log();
                // Remembered so that revertSwitch knows which switch to flip back if registration
                // fails.
                lastSwitchId = R.id.remind_notification_switch;
                // Inverted mapping: a checked switch stores "0" and an unchecked one stores "1",
                // so turning reminders off stores "1".
                pushSettings.remindMessageFlag = isChecked ? "0" : "1";
                // The flag is written even when nothing is sent, so reverts and the initial load
                // keep pushSettings matching the switch.
                if (!ignoreChanges && !registering) {
                    settingsStore.registerPushStatus(registrationCallback, pushSettings);
                }
                break;
            case R.id.campaign_notification_switch:
                AppUtils.log();
                lastSwitchId = R.id.campaign_notification_switch;
                pushSettings.campaignMessageFlag = isChecked ? "0" : "1";
                if (!ignoreChanges && !registering) {
                    settingsStore.registerPushStatus(registrationCallback, pushSettings);
                }
                break;
        }
    }

    /**
     * 直前に操作したスイッチの状態を元に戻す
     */
    public static void revertSwitch(AppSettingsFragment obj) {
        // Flips the last-toggled switch. setChecked fires onCheckedChanged again, which rewrites
        // the flag: for example, an unchecked remind switch ("1") becomes checked and stores "0".
        // Callers set registering first so that callback does not send again.
        switch (obj.lastSwitchId) {
            case R.id.remind_notification_switch:
                if (obj.remindSwitch.isChecked()) {
                    obj.remindSwitch.setChecked(false);
                } else {
                    obj.remindSwitch.setChecked(true);
                }
                break;
            case R.id.campaign_notification_switch:
                if (obj.campaignSwitch.isChecked()) {
                    obj.campaignSwitch.setChecked(false);
                } else {
                    obj.campaignSwitch.setChecked(true);
                }
                break;
        }
    }

    /**
     * 通知のステータスを反映する
     */
    public void updateSwitches() {

        // Null only when nothing was loaded; the "0" defaults make both switches start on.
        if (pushSettings == null) {
            // 未取得の場合はデフォルト値を設定する
            pushSettings = new NotificationSettings();
            pushSettings.remindMessageFlag = "0";
            pushSettings.campaignMessageFlag = "0";
        }
        // Any flag other than "1" counts as on. A setChecked call that changes the state re-enters
        // onCheckedChanged, which only rewrites the same flag while ignoreChanges is true.
        remindSwitch.setChecked(!pushSettings.remindMessageFlag.equals("1"));
        campaignSwitch.setChecked(!pushSettings.campaignMessageFlag.equals("1"));
    }

    /**
     * プッシュ設定プロファイルを送る
     * @param obj オブジェクト
     */
    public static void syncPushSettings(AppSettingsFragment obj) {
        // Last step of the save chain. The two booleans use the same inverted mapping (true unless
        // the flag is "1"), and pushSettings is already set because the registration was sent from
        // it.
        if (obj.pinpointManager != null) {
            new EndpointProfileBuilder().buildEndpointProfile(
                    obj.getContext(),
                    obj.pinpointManager,
                    obj.localSettings,
                    obj.channels,
                    !obj.pushSettings.remindMessageFlag.equals("1"),
                    !obj.pushSettings.campaignMessageFlag.equals("1")
            );
        } else {
            obj.getContext().getString(R.string.network_error);
            AppUtils.log();
        }
    }

    ///// フィールド /////
    public Intent resultIntent;

    ///// コールバック /////
    /**
     * サーバーに登録された値の取得結果通知の処理
     */
    public ResponseCallback pushSettingsCallback = new ResponseCallback() {

        ///// メソッド /////
        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            // On an error code or a failure, the locally stored status from settingsStore is shown
            // instead of the server's.
            pushSettings = settingsStore.fetchPushStatus();
            updateSwitches();
            // Cleared last, after the switches are set, so the load itself never triggers a
            // registration.
            ignoreChanges = false;
        }

        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            pushSettings = settingsStore.fetchPushStatus();
            updateSwitches();
            ignoreChanges = false;
        }

        @Override
        public void onSuccess(JSONObject data) {
            AppUtils.log();
            pushSettings = new NotificationSettings(data);
            // The server value is cached in settingsStore so a later failed load can fall back to
            // it.
            settingsStore.updatePushStatus(pushSettings);
            updateSwitches();
            ignoreChanges = false;
        }
    };

    /**
     * サーバーへ送った値の反映結果の通知処理
     */
    public ResponseCallback registrationCallback = new ResponseCallback() {

        ///// メソッド /////
        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            // registering is held true only around the revert, so the resulting onCheckedChanged
            // call updates the flag without sending again.
            registering = true;
            revertSwitch(AppSettingsFragment.this);
            registering = false;
            // The user is told that registration failed after the switch has already been flipped
            // back.
            showAlertDialogWithTitle(
                    getString(R.string.regist_error),
                    getString(R.string.regist_error_description)
            );
        }

        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            registering = true;
            revertSwitch(AppSettingsFragment.this);
            registering = false;
            showAlertDialogWithTitle(
                    getString(R.string.regist_error),
                    getString(R.string.regist_error_description)
            );
        }

        @Override
        public void onSuccess(JSONObject data) {
            AppUtils.log();
            registering = false;
            // The accepted flags are saved both to settingsStore and to the default
            // SharedPreferences under "remindPush" and "campaignPush".
            settingsStore.updatePushStatus(pushSettings);

            // SharedPreferencesへ保存
            String val = pushSettings.remindMessageFlag;
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putString("remindPush", val);
            // commit writes synchronously before the second editor is opened for the campaign
            // flag.
            editor.commit();
            // SharedPreferencesへ保存
            val = pushSettings.campaignMessageFlag;
            editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putString("campaignPush", val);
            editor.commit();
            // Starts the chain of account info, then gift list, then syncPushSettings.
            settingsFetcher.fetchAccountInfo(remoteSettingsCallback, false);
        }
    };

    /**
     * アカウント情報の取得結果の通知処理
     */
    public ResponseCallback remoteSettingsCallback = new ResponseCallback() {

        @Override
        public void onErrorCode(int errorCode) {
            // Every outcome goes on to fetchGifts, using the cached account on failure, so the
            // profile sync still runs.
            localSettings = settingsFetcher.getAccountInfo();
            pushClient.fetchGifts(true);
        }

        @Override
        public void onFailure(String errorMessage) {
            localSettings = settingsFetcher.getAccountInfo();
            pushClient.fetchGifts(true);
        }

        @Override
        public void onSuccess(JSONObject data) {
            localSettings = new Account(data);
            pushClient.fetchGifts(true);
        }
    };

    /**
     * ギフト一覧の取得結果の通知処理
     */
    public GiftListRequest.GiftListListener pushClientListener = new GiftListRequest.GiftListListener() {

        @Override
        public void onFailedWithErrorCode(int errorCode) {
            AppUtils.log();
            // On failure channels is set to null and the profile is still synced, with a null
            // list.
            channels = null;
            syncPushSettings(AppSettingsFragment.this);
        }

        @Override
        public void onFailed(String message) {
            AppUtils.log();
            channels = null;
            syncPushSettings(AppSettingsFragment.this);
        }

        @Override
        public void onGiftsLoaded(List<Gift> gifts) {
            AppUtils.log();
            // The loaded list is stored before syncPushSettings reads it from the fragment.
            channels = gifts;
            syncPushSettings(AppSettingsFragment.this);
        }
    };
}
