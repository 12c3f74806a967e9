/*
 * Wraps the corporate API's SMS authentication calls for one device: reading and resetting the SMS
 * auth setting, and verifying a code the user entered. The three constructors fill different
 * fields. getSmsAuthSetting and resetSmsAuthSetting need only the device UUID. verifySmsAuthCode
 * also reads smsAuthCode and registrationCode, which only the four-argument constructor sets; on
 * instances built otherwise smsAuthCode is null when sent. Each call sends the common auth params
 * plus its own fields and passes the reply to the callback.
 */
package app.payment;

import app.util.AppUtils;
import android.content.Context;
import android.text.TextUtils;


import app.api.auth.AuthParams;
import app.api.request.BaseApiRequest;
import app.api.request.ResponseCallback;
import app.cache.RequestParams;

import net.velnebex.passport.android.my.R;

/**
 * SMS認証確認API
 */
public class SmsAuthRequest extends BaseApiRequest {

    /**
     * Set only by the four-argument constructor and read by verifySmsAuthCode.
     */
    public String smsAuthCode;
    public String registrationCode;
    public String option;
    public Context context;
    public String deviceUuid;
    public String flagValue;

    /**
     * コンストラクタ
     *
     * @param context 　コンテキスト
     */
    public SmsAuthRequest(Context context,String deviceUuid) {
        super(context);
        this.context = context;
        this.deviceUuid = deviceUuid;
    }

    /**
     * コンストラクタ
     *
     * @param context 　コンテキスト
     */
    public SmsAuthRequest(Context context,String deviceUuid,boolean flag,String option) {
        super(context);
        this.context = context;
        this.deviceUuid = deviceUuid;
        // The boolean is stored as its text form, true or false.
        this.flagValue = Boolean.toString(flag);
        this.option = option;
    }

    /**
     * コンストラクタ
     *
     * @param context 　コンテキスト
     */
    public SmsAuthRequest(Context context,String deviceUuid,String smsAuthCode,String registrationCode) {
        super(context);
        this.context = context;
        this.deviceUuid = deviceUuid;
        this.smsAuthCode = smsAuthCode;
        this.registrationCode = registrationCode;
    }

    /**
     * SMS認証の設定値をチェックする。
     *
     */
    public void getSmsAuthSetting(ResponseCallback callback) {
        RequestParams params = AuthParams.buildCommonParams(context);
        // 端末UUID
        params.map.put("UUID",deviceUuid);

        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_sms_auth_setting));

        execute(url,callback, params, false);
    }


    /**
     * SMS認証の設定値をリセットする。
     *
     */
    public void resetSmsAuthSetting(ResponseCallback callback) {
        // Same params as the setting check; only the path resource differs.
        RequestParams params = AuthParams.buildCommonParams(context);
        // 端末UUID
        params.map.put("UUID",deviceUuid);
        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_reset_sms_auth_setting));

        execute(url,callback, params, false);
    }

    /**
     * SMS認証コードを検証する。
     *
     */
    public void verifySmsAuthCode(ResponseCallback callback) {
        RequestParams params = AuthParams.buildCommonParams(context);
        // 端末UUID
        params.map.put("UUID",deviceUuid);

        // SMS認証コード
        params.map.put("SMSAuthCode",smsAuthCode);

        // 登録コード
        if(!TextUtils.isEmpty(registrationCode)) {
            // Added only when not null or empty; the first two constructors leave it null, so it
            // is omitted for those instances.
            params.map.put("registrationCode", registrationCode);
        }


        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_verify_sms_auth_code));

        execute(url,callback, params, false);
    }
}
