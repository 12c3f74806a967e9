package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.VisitorID;


import app.payment.request.PaymentParams;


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
        // Without a started SDK the sync is only logged and no exception is raised.
        Identity.syncIdentifier(identifierType, idValue, authState);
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
        AppUtils.log();

        // AdobeMarketingcloudにuserIDを渡す
        // The ID may be an empty string when no barcode number is stored.
        Analytics.setVisitorIdentifier(userID);
        // SDKライフサイクルのトラッキング
        MobileCore.setApplication(activity.getApplication());
        MobileCore.lifecycleStart(null);


        // ページトラッキング
        HashMap<String, String> contextData = data.toParams();
        // If the SDK is not started, the page view is only logged and nothing is sent.
        MobileCore.trackState(pageName, contextData);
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
