/*
 * Requests an auto-login URL for a target page and reads the login link out of the reply.
 * requestAutoLogin joins the corporate domain with the endpoint path, starts from the saved auth
 * parameters, adds the target as "redirectUrl", and runs the inherited execute. getLoginUrl pulls
 * "loginUrl" from a response JSON object such as the one passed to onSuccess.
 */
package app.autologin;

import app.util.AppUtils;
import android.content.Context;


import app.api.auth.AuthParams;
import app.api.request.BaseApiRequest;
import app.api.request.ResponseCallback;
import app.cache.RequestParams;

import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api サービス
 * オートログインURL取得
 */
public class AutoLoginRequest extends BaseApiRequest {

	public Context context;

	public AutoLoginRequest(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * オートログインURL取得
	 *
	 * @param toUrl
	 * @param callback
	 */
	public void requestAutoLogin(String toUrl, ResponseCallback callback) {
		String cachePath = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain),
				context.getString(R.string.api_get_auto_login_url));

		AuthParams authParams = new AuthParams(context);
		RequestParams requestParams = authParams.buildSavedParams();
		requestParams.map.put("redirectUrl", toUrl);
		// Unlike the barcode and push-status reads, this passes false as the last flag. Only a
		// non-null result is forwarded to onSuccess here.
		JSONObject responseData = execute(cachePath, callback, requestParams, false);

		if (responseData != null) {
			callback.onSuccess(responseData);
		}
	}

	public String getLoginUrl(JSONObject response) {
		// Starts as "" so that a missing key, a JSON null or a parse error all return an empty
		// string instead of null.
		String loginUrl = "";
		try {
			if (response.has("loginUrl")
					&& !response.isNull("loginUrl")) {
				loginUrl = response.getString("loginUrl");
			}
		} catch (JSONException e) {
			AppUtils.log();
			e.getLocalizedMessage();
		}

		return loginUrl;
	}
}
