/*
 * Fetches the payment settings for one device from the corporate API. It sends the common auth
 * params plus the UUID given at construction, and passes the reply to the callback.
 */
package app.payment;

import app.util.AppUtils;
import android.content.Context;


import app.api.auth.AuthParams;
import app.api.request.BaseApiRequest;
import app.api.request.ResponseCallback;
import app.cache.RequestParams;

import net.velnebex.passport.android.my.R;

/**
 * 支払い設定を取得する。
 */
public class PaySettingRequest extends BaseApiRequest {

    /**
     * Sent as the UUID param; set in the constructor and read on each getPaySetting call.
     */
    public String deviceUuid;
    public Context context;


    /**
     * コンストラクタ
     *
     * @param context     　コンテキスト
     * @param deviceUuid 端末ID
     */
    public PaySettingRequest(Context context,String deviceUuid) {
        super(context);
        this.context = context;
        this.deviceUuid = deviceUuid;
    }


    /**
     * 支払い設定を取得する。
     *
     */
    public void getPaySetting(ResponseCallback callback) {
        RequestParams params = AuthParams.buildCommonParams(context);
        // 端末UUID
        params.map.put("UUID",deviceUuid);

        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_pay_setting));

        execute(url,callback, params, false);
    }
}
