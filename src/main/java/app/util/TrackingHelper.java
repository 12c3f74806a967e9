package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.AnalyticsCore;
import com.adobe.marketing.mobile.Core;
import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.EventData;
import com.adobe.marketing.mobile.EventHub;
import com.adobe.marketing.mobile.EventSource;
import com.adobe.marketing.mobile.EventType;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.IdentityCore;
import com.adobe.marketing.mobile.Log;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.StringUtils;
import com.adobe.marketing.mobile.VisitorID;

import app.payment.request.PaymentParams;

import shared.core.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 各種トラッキングを処理します。
 */
public class TrackingHelper {
    /**
     * Used to read the default shared preferences in trackPage.
     */
    public Context context; // 呼び出し元

    /**
     * コンストラクタ
     * @param context 呼び出し元
     */
    public TrackingHelper(final Context context){
        this.context = context;
    }

    /**
     * AdobeMarketingCloudIDと外部サイトIDの同期をとります。
     * @param barcodeNo バーコード番号
     */
    public void syncVisitorIdentifier(final String barcodeNo){
        // 引数チェック
        if (TextUtils.isEmpty(barcodeNo)) {
            // Null or empty barcode numbers throw rather than being skipped.
            throw new IllegalArgumentException(errorMsg("barcodeNo"));
        }


        // The barcode number is sent under this fixed identifier type as an authenticated ID.
        String identifierType = "muji_passport_id";
        String idValue = barcodeNo;
        VisitorID.AuthenticationState authState = VisitorID.AuthenticationState.AUTHENTICATED;
        // Without an initialised identity core the sync is only logged and no exception is raised.
        if (Identity.a == null) {
            Log.b("Identity", "syncIdentifier : Unable to sync Visitor identifiers because (%s)",
                    "Context must be set before calling SDK methods");
        } else if (StringUtils.a(identifierType)) {
            Log.d("Identity", "syncIdentifier : Unable to sync Visitor identifier due to null or empty identifierType");
        } else {
            Log.c("Identity", "syncIdentifier : Processing a request to sync Visitor identifier.");
            IdentityCore identityCore = Identity.a;
            if (!StringUtils.a(identifierType)) {
                // 同期イベントを作成してイベントハブに送る
                HashMap<String, String> identifiers = new HashMap<>();
                identifiers.put(identifierType, idValue);
                EventData eventData = new EventData();
                eventData.o("visitoridentifiers", identifiers);
                eventData.k("authenticationstate", authState.getValue());
                eventData.j("forcesync", false);
                eventData.j("issyncevent", true);
                Event.Builder builder = new Event.Builder("IdentityRequestIdentity", EventType.i, EventSource.g);
                builder.b();
                builder.a.g = eventData;
                Event event = builder.a();
                identityCore.a.f(event);
                Log.c("IdentityCore", "dispatchIDSyncEvent : Identity Sync event has been added to event hub : %s",
                        event);
            }
        }
    }

    /**
     * ページトラッキング
     * @param activity 呼び出し元アクティビティ
     * @param pageName ページ名
     * @param data 付加情報
     */
    public void trackPage(final Activity activity, final String pageName, final PaymentParams data){
        // 引数チェック
        if( activity == null){
            // The activity is required because its Application is passed to lifecycle tracking
            // below.
            throw new IllegalArgumentException(errorMsg("activity"));
        }

        if(TextUtils.isEmpty(pageName)){
            throw new IllegalArgumentException(errorMsg("pageName"));
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing barcodeNo gives an empty userID, so userID is never null past this block.
        String userID = preferences.getString("barcodeNo", "");
        if(userID == null || userID.equals("")){
            userID = "";
        }

        StringBuilder sb_context = new StringBuilder("");
        // data must not be null. Entries are joined as "key=value" with ", " between them, in map
        // iteration order. For example {a=1, b=2} gives "a=1, b=2".
        Map<String, String> paramMap = data.toParams();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            if (!sb_context.toString().isEmpty()) {
                sb_context.append(", ");
            }
            sb_context.append(entry.getKey()).append("=").append(entry.getValue());
        }

        // トラッキングログここから
        String str = "SC track pageName: %s userID: %s context: %s";
        str = String.format(str, pageName, userID, sb_context.toString());
        AppUtils.debugLog();

        // AdobeMarketingcloudにuserIDを渡す
        AnalyticsCore analyticsCore = Analytics.a_3;
        // If analytics is not initialised, the visitor ID update is skipped without error.
        if (analyticsCore != null) {
            EventHub eventHub = analyticsCore.a;
            Event.Builder builder = new Event.Builder("UpdateVisitorIdentifier", EventType.e, EventSource.g);
            EventData eventData = new EventData();
            // The ID may be an empty string when no barcode number is stored.
            eventData.n("vid", userID);
            builder.b();
            builder.a.g = eventData;
            eventHub.f(builder.a());
        }

        // SDKライフサイクルのトラッキング
        MobileCore.e(activity.getApplication());
        MobileCore.c(null);


        // ページトラッキング
        HashMap<String, String> contextData = data.toParams();
        // If the core is not set, the page view is only logged and nothing is sent.
        Core core = MobileCore.a_3;
        if (core == null) {
            Log.a("MobileCore", "Failed to track state %s (%s)", pageName, "Context must be set before calling SDK methods");
        } else {
            EventData eventData = new EventData();
            eventData.n("state", pageName);
            // This map comes from a second toParams call, separate from the one used for the log
            // text.
            eventData.o("contextdata", contextData);
            Event.Builder builder = new Event.Builder("Analytics Track", EventType.m, EventSource.f);
            builder.b();
            builder.a.g = eventData;
            Event event = builder.a();
            core.b.f(event);
        }



    }

    /**
     * エラーメッセージを作ります。
     * @param obj エラーに関連するオブジェクトの引数名
     * @return エラーメッセージ
     */
    private String errorMsg(String obj){
        return "Argument " +obj +" is a required parameter.";
    }

}
