/*
 * Issues three prepaid-card queries to the corporate API: card number, balance and charge status.
 * Each method builds its URL from the corporate domain and its own path resource. It sends only
 * the common auth params and hands the reply to the callback. The methods share only the stored
 * context, so they can be called in any order.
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
 * プリペイド関連APIクラス
 */
public class PrepaidRequest extends BaseApiRequest{

    public Context context;


    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public PrepaidRequest(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * プリペイドカード番号を取得する。
     * @param callback
     */
    public void getPrepaidCardNo(ResponseCallback callback) {

        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_prepaid_card_no));
        // The query carries only the common auth params, with nothing specific to the card.
        RequestParams params = AuthParams.buildCommonParams(context);
        super.execute(url,callback,params,false);
    }

    /**
     * プリペイド残高を取得する。
     * @param callback
     */
    public void getPrepaidBalance(ResponseCallback callback) {

        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_prepaid_balance));
        RequestParams params = AuthParams.buildCommonParams(context);
        // Same pattern as the card-number call, differing only in the path resource.
        super.execute(url,callback,params,false);
    }

    /**
     * プリペイドチャージの状態を取得する。
     * @param callback
     */
    public void getPrepaidChargeStatus(ResponseCallback callback) {

        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_prepaid_charge_status));
        RequestParams params = AuthParams.buildCommonParams(context);
        // Same pattern again, with the charge-status path resource.
        super.execute(url,callback,params,false);
    }
}
