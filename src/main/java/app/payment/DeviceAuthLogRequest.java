/*
 * Sends one device authentication log entry to the corporate API. The entry carries the common
 * auth params, the device UUID given at construction, the authentication type from the AuthMethod
 * and the result string. The reply is passed to the callback.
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
 * 端末の認証ログを保存する。
 */
public class DeviceAuthLogRequest extends BaseApiRequest {

    public String deviceUuid;
    public Context context;


    /**
     * コンストラクタ
     *
     * @param context     　コンテキスト
     * @param deviceUuid 端末ID
     */
    public DeviceAuthLogRequest(Context context,String deviceUuid) {
        super(context);
        this.context = context;
        this.deviceUuid = deviceUuid;
    }


    /**
     * 認証ログを送信する。
     *
     */
    public void sendAuthLog(AuthMethod authMethod,String authResult,ResponseCallback callback) {
        RequestParams params = AuthParams.buildCommonParams(context);
        // 端末UUID
        params.map.put("UUID",deviceUuid);

        // authMethod must not be null, since its type is read here.
        params.map.put("authMethod",authMethod.getAuthType());
        // The result string is sent as given, with no check.
        params.map.put("authResult",authResult);

        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_set_device_auth_log));

        execute(url,callback, params, false);
    }
}
