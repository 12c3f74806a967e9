/*
 * Updates the payment method for one device on the corporate API. It sends the common auth params,
 * the device UUID and the authentication type from the AuthMethod given at construction. The reply
 * is passed to the callback.
 */
package app.payment;

import app.util.AppUtils;
import android.content.Context;


import app.api.auth.AuthParams;
import app.api.request.BaseApiRequest;
import app.api.request.ResponseCallback;
import app.cache.RequestParams;
import app.payment.result.AuthMethod;

import net.velnebex.passport.android.my.R;

/**
 * プリペイド関連APIクラス
 */
public class UpdatePayMethodRequest extends BaseApiRequest {


    public String deviceUuid;
    /**
     * Set at construction and read on each updatePayMethod call.
     */
    public AuthMethod authInfo;
    public Context context;


    /**
     * コンストラクタ
     *
     * @param context     　コンテキスト
     * @param deviceUuid 端末ID
     */
    public UpdatePayMethodRequest(Context context,String deviceUuid,AuthMethod authInfo) {
        super(context);
        this.context = context;
        this.deviceUuid = deviceUuid;
        this.authInfo = authInfo;
    }


    /**
     * 支払い方法を更新する。
     *
     */
    public void updatePayMethod(ResponseCallback callback) {
        RequestParams params = AuthParams.buildCommonParams(context);
        // 端末UUID
        params.map.put("UUID",deviceUuid);

        // authInfo must be non-null by the time updatePayMethod runs, since its type is read here.
        params.map.put("authMethod",authInfo.getAuthType());


        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_update_pay_method));

        execute(url,callback, params, false);
    }


}
