/*
 * Obtains the push token and spreads it to local storage, the account server and, with consent,
 * Pinpoint. onHandleIntent asks the messaging library for the token asynchronously. On success it
 * saves the token in default preferences, starts the server update through sendTokenToServer, and,
 * if "isAgree" is stored as true, lazily builds a PinpointManager to register the token.
 * updateAccount compares the saved token and an advertising ID with the account's values and sends
 * only what differs. updateAdId fetches account info through a UserInfoHandler. The static helpers
 * take the service instance as their context source.
 */
package net.velnebex.passport.android.service;

import app.util.AppUtils;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.api.request.AccountApi;
import app.cache.RequestParams;
import app.dalderel.AuthCallback;
import app.dalderel.IgnoringCallback;
import app.dalderel.IgnoringUserInfoCallback;
import app.dalderel.RegistrationListener;
import app.dalderel.UserInfoHandler;
import app.model.Account;
import app.util.AdvertisingIdFetcher;
import app.pinpoint.PinpointContextProvider;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import support.request.RequestFactory;


import net.velnebex.passport.android.common.MujiApplication;

public class MujiFcmRegistrationIntentService extends IntentService {

    /**
     * Built on the first successful token callback that finds consent stored, then reused by later
     * callbacks on the same service instance.
     */
    public PinpointManager pinpointManager;

    public MujiFcmRegistrationIntentService() {
        super("MujiFcmRegistrationIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the callback returns before anything is stored, sent or registered.
                if (!task.isSuccessful()) {
                    new StringBuilder("Fetching FCM registration token failed.").append(task.getException()).toString();
                    AppUtils.log();
                    return;
                }

                String token = task.getResult();

                AppUtils.log();

                // SharedPreferenceに保存
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        MujiFcmRegistrationIntentService.this.getApplicationContext()).edit();
                // updateAccount reads the token from this key, not from its token parameter, so
                // committing here is what makes the new token visible to it.
                editor.putString("deviceTolen", token);
                editor.commit();

                // アカウント更新
                MujiFcmRegistrationIntentService.sendTokenToServer(MujiFcmRegistrationIntentService.this, token);

                // 分析用
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext());
                // A missing "isAgree" flag counts as false, so Pinpoint registration is skipped.
                if (sharedPreferences.getBoolean("isAgree", false)) {
                    // デバイストークンをPinpointに登録
                    MujiFcmRegistrationIntentService service = MujiFcmRegistrationIntentService.this;
                    Context context = service.getApplicationContext();
                    if (service.pinpointManager == null) {
                        // Initializes PinpointManager
                        AWSConfiguration awsConfiguration = new AWSConfiguration(context);

                        // The mobile client is initialized before the configuration below, which
                        // takes that same client instance.
                        AWSMobileClient.getInstance().initialize(context, awsConfiguration, new AuthCallback(service));

                        final PinpointConfiguration pinpointConfig = new PinpointConfiguration(
                                context,
                                AWSMobileClient.getInstance(),
                                awsConfiguration);

                        // App-level opt-out is decided by PinpointContextProvider, built from the
                        // application context.
                        pinpointConfig.withAppLevelOptOutProvider(new PinpointContextProvider(service.getApplicationContext()));

                        AppUtils.traceStart(service.getApplicationContext());

                        service.pinpointManager =
                                new PinpointManager(pinpointConfig);

                        AppUtils.traceEnd(service.getApplicationContext());
                    }
                    PinpointManager pinpointManager = service.pinpointManager;
                    if (pinpointManager != null) {
                        pinpointManager.getNotificationClient().registerDeviceToken(token);
                    }
                }
            }
        });
    }

    /**
     * Sends nothing itself. It fetches the advertising ID and gives the service and token to a
     * RegistrationListener, which receives the fetched ID.
     */
    public static void sendTokenToServer(MujiFcmRegistrationIntentService service, String token) {

        AdvertisingIdFetcher fetcher = new AdvertisingIdFetcher(MujiApplication.appContext);
        fetcher.fetchAdvertisingId(new RegistrationListener(service, token));
    }

    /**
     * Decides what, if anything, to send. With userGCM false, only a non-null adId that differs
     * from user.adid is sent. With userGCM true or unset, the saved token is compared with
     * user.deviceToken. A changed token posts a full update with the token, appType and, if it
     * also changed, adID. An unchanged token with a changed adId calls updateAdId only. If both
     * match, nothing is sent.
     */
    public static void updateAccount(MujiFcmRegistrationIntentService service, Account user, String token, String adId) {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(
                service.getApplicationContext());

        // A missing key reads as true, so a fresh install takes the full-update branch.
        boolean gcm = preference.getBoolean("userGCM", true);

        AccountApi accountApi = new AccountApi(service.getApplicationContext());
        AppUtils.log();

        AppUtils.log();

        if (!gcm) {

            // 引数のadIdがnullの場合、または一致する場合は何もせずに処理を返す
            if (adId == null || adId.equals(user.adid)) {
                // adIdが一致する場合は何もしない
                return;
            }

            // adIDだけ送る
            accountApi.updateAdId(adId, new IgnoringCallback(service));

            return;
        } else {

            // userGCM == true
            SharedPreferences.Editor Spe = PreferenceManager.getDefaultSharedPreferences(
                    service.getApplicationContext()).edit();
            // Stores the value just read, so a default that came from a missing key becomes a
            // saved setting.
            Spe.putBoolean("userGCM", true);
            Spe.commit();

            IgnoringUserInfoCallback ignoringCallback = new IgnoringUserInfoCallback(service);

            // 保存済みのデバイストークンを使う
            SharedPreferences preference1 =
                    PreferenceManager.getDefaultSharedPreferences(accountApi.appContext);

            String deviceToken = preference1.getString("deviceTolen", "");
            // Leaves a non-null string, so the equals calls below cannot throw on the token side.
            if (deviceToken == null || deviceToken.equals("")) {
                deviceToken = "";
            }
            AppUtils.log("updateAccount deviceToken:" + deviceToken);

            // adIdあり: TokenかAdidが一致しない場合にサーバーへ送信
            if (adId != null) {
                // Example: saved token equal to user.deviceToken, adId "b" against user.adid "a".
                // The outer test passes, the inner token test fails, and only updateAdId runs.
                if (!deviceToken.equals(user.deviceToken) || !adId.equals(user.adid)) {
                    if (!deviceToken.equals(user.deviceToken)) {
                        // Tokenが一致しない場合
                        RequestParams params = RequestFactory.createParams(accountApi.appContext);

                        params.map.put("deviceToken", deviceToken);

                        if (!adId.equals(user.adid)) {
                            // adIDの一致しなかった場合
                            params.map.put("adID", adId);
                        }
                        params.map.put("appType", "2");
                        accountApi.postAccountUpdate(params, ignoringCallback);
                    } else {

                        if (!adId.equals(user.adid)) {
                            // adIDの一致しなかった場合
                            accountApi.updateAdId(adId, ignoringCallback);
                        }
                    }
                }
            } else { // adIdなし: Tokenが一致しない場合のみ送信
                // With no adId, only a token change triggers a post, and that post carries no adID
                // entry.
                if (!deviceToken.equals(user.deviceToken)) {
                    // Tokenが一致せず
                    RequestParams params = RequestFactory.createParams(accountApi.appContext);

                    params.map.put("deviceToken", deviceToken);
                    params.map.put("appType", "2");

                    accountApi.postAccountUpdate(params, ignoringCallback);
                }
            }
        }
    }

    /**
     * Fetches account info when userGCM is true or unset, or when a non-empty deviceToken is
     * given; otherwise it only logs. The work after the fetch belongs to UserInfoHandler, which
     * gets the extUserId and deviceToken.
     */
    public static void updateAdId(MujiFcmRegistrationIntentService service, String extUserId, String deviceToken) {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(
                service.getApplicationContext());
        boolean gcm = preference.getBoolean("userGCM", true);
        if (gcm || (deviceToken != null && !deviceToken.isEmpty())) {

            AccountApi api = new AccountApi(service.getApplicationContext());
            api.fetchAccountInfo(new UserInfoHandler(service, extUserId, deviceToken), false);

        } else {
            AppUtils.log();
        }
    }

}
