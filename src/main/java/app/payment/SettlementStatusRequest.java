/*
 * Asks the corporate API for the status of one settlement. It sends the common auth params plus
 * the settlement ID passed to the call, and hands the reply to the callback.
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
 * 決済状態取得API
 */
public class SettlementStatusRequest extends BaseApiRequest {


    public String deviceUuid;
    public Context context;

    /**
     * コンストラクタ
     *
     * @param context     　コンテキスト
     * @param deviceUuid 端末ID
     */
    public SettlementStatusRequest(Context context,String deviceUuid) {
        super(context);
        this.context = context;
        this.deviceUuid = deviceUuid;
    }


    /**
     * 決済の状態を取得する。
     *
     */
    public void getSettlementStatus(String settlementId,ResponseCallback callback) {
        // The settlement ID comes from the caller on each call, so one instance can check several
        // settlements.
        RequestParams params = AuthParams.buildCommonParams(context);
        // 決済ID
        params.map.put("settlementId",settlementId);

        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_settlement_status));

        execute(url,callback, params, false);
    }
}
