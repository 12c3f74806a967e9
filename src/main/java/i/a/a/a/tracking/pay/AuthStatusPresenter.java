/*
 * Decides which state to report to the view through two chained API callbacks. corporateCallback
 * receives the account info; if the account has an EC mail address it requests the mail address
 * auth status, whose response goes to authStatusCallback, otherwise it reports onNotCorporate.
 * authStatusCallback reports onAuthPending, or else checks the stored payAcceptDate preference to
 * choose between onPayDateMissing and onPayDateSet. Error codes and failures from either call go
 * straight to the view.
 */
package i.a.a.a.tracking.pay;

import app.util.AppUtils;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.api.request.ResponseCallback;
import app.api.auth.AuthParams;
import app.payment.AppContextRequest;
import app.model.Account;
import app.util.ResourceHelper;


import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthStatusPresenter{

    public AuthStatusView view;

    /**
     * アカウント情報取得APIのコールバック
     */
    public ResponseCallback corporateCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject object) {

            // json構成をオブジェクトにしまします。
            Account account = new Account(object);

            if (account.hasEcMailAddress()) {

                // 認証状態確認APIを実行
                AppContextRequest request = new AppContextRequest(ResourceHelper.instance.context);
                // authStatusCallback is read when this response arrives, not when this field is
                // initialized, so the field order in the class does not matter.
                request.execute(AppUtils.buildUrl(
                        request.context.getString(R.string.url_corporate_domain),
                        request.context.getString(R.string.api_get_mail_address_auth_status)),
                        authStatusCallback,
                        AuthParams.buildCommonParams(request.context),
                        false);
            } else {
                view.onNotCorporate();
            }
        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();
            view.showErrorCode(code);
        }

        @Override
        public void onFailure(String errorMsg) {
            AppUtils.log();
            view.showError(errorMsg);
        }
    };

    public ResponseCallback authStatusCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject object) {
            AppUtils.log();

            if (isAuthPending(object)){
                view.onAuthPending();
            }else{
                if (isPayDateMissing()){
                    view.onPayDateMissing();
                }else{
                    view.onPayDateSet();
                }
            }

        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();
            view.showErrorCode(code);
        }

        @Override
        public void onFailure(String errorMsg) {
            AppUtils.log();
            view.showError(errorMsg);
        }
    };

    /**
     * プリファレンスにpayAcceptDateが未設定の場合にtrueを返します。
     * @return 未設定の場合true
     */
    private boolean isPayDateMissing(){

        // ResourceHelper.instance must already hold a context by the time a response arrives.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ResourceHelper.instance.context);
        String payAcceptDate = sp.getString("payAcceptDate","");

        if (payAcceptDate == null || payAcceptDate.equals("")) {
            payAcceptDate = "";
        }

        // True when the key is absent or stored as an empty string.
        return payAcceptDate.isEmpty();

    }

    /**
     * メールアドレス認証が完了していない場合にtrueを返します。
     * @param json JSONObject
     * @return boolean 認証が完了していない場合true
     */
    private boolean isAuthPending(final JSONObject json) {

        // Only the exact value done returns false; a missing key throws JSONException and counts
        // as pending, as does any other value. Example: a status of sent, or an object without the
        // key, both return true.
        try {
            if (json.getString("mailAddressAuthStatus").equals("done")) {
                return false;
            }
        }catch(JSONException e){
            return true;
        }

        return true;
    }

    /**
     * コンストラクタ
     * @param view 呼び出し元
     */
    public AuthStatusPresenter(AuthStatusView view) {
        // view must be non-null, since every callback path calls it.
        this.view = view;
    }
}
