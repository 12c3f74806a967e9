/*
 * Reads and writes the notification flags "remindMessageFlag" and "campaignMessageFlag" through a
 * get endpoint and a register endpoint. requestPushStatus queries the get endpoint, and
 * registerPushStatus sends new flags. fetchPushStatus and updatePushStatus work only on the cached
 * get response, under a key built from the get URL and saved auth parameters. Until an entry
 * exists under that key, fetch returns null and update does nothing. After an update, a later
 * fetch sees the patched flags without a new request.
 */
package app.push;

import app.util.AppUtils;
import android.content.Context;


import app.api.auth.AuthParams;
import app.api.request.BaseApiRequest;
import app.api.request.ResponseCallback;
import app.cache.FileCache;
import app.cache.RequestParams;
import app.notification.NotificationSettings;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 * Api Service
 * 通知設定取得
 */
public class PushStatusRequest extends BaseApiRequest {

	public Context context;

	public PushStatusRequest(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 通知設定取得
	 *
	 * @param callback
	 */
	public void requestPushStatus(ResponseCallback callback) {
		String cachePath = AppUtils.buildUrl(
				context
						.getString(R.string.url_corporate_domain),
				context
						.getString(R.string.api_get_push_status));
		RequestParams requestParams = new AuthParams(context)
				.buildSavedParams();
		JSONObject responseData = execute(cachePath, callback, requestParams,
				true);
		if (responseData != null) {
			// The callback may be null; a non-null result then is simply not delivered.
			if (callback != null) {
				callback.onSuccess(responseData);
			}
		}
	}

	/**
	 * 通知設定取得
	 *
	 * @return NotificationSettings
	 */
	public NotificationSettings fetchPushStatus() {
		String cachePath = AppUtils.buildUrl(
				context
						.getString(R.string.url_corporate_domain),
				context
						.getString(R.string.api_get_push_status));
		RequestParams requestParams = new AuthParams(context).buildSavedParams();
		// Derived the same way as in updatePushStatus, so both read and write one cache entry.
		String cacheKey = buildCacheKey(cachePath, requestParams);
		JSONObject json = readCachedJson(cacheKey);
		if (json == null) {
			AppUtils.log();
			return null;
		}
		AppUtils.log();
		return new NotificationSettings(json);
	}

	/**
	 * 通知設定登録
	 *
	 * @param callback コールバック
	 * @param pushSettings 通知設定データ
	 */
	public void registerPushStatus(ResponseCallback callback,
			NotificationSettings pushSettings) {
		// Strings come from MujiApplication.appContext here, while the auth parameters still use
		// the instance context.
		String requestUrl = AppUtils.buildUrl(
				MujiApplication.appContext.getString(R.string.url_corporate_domain),
				MujiApplication.appContext.getString(R.string.api_regist_push_status));
		AuthParams authParams = new AuthParams(context);
		RequestParams params = authParams.buildSavedParams();
		String remindFlg = pushSettings.remindMessageFlag;
		String campaignFlg = pushSettings.campaignMessageFlag;
		params.map.put("remindMessageFlag", remindFlg);
		params.map.put("campaignMessageFlag", campaignFlg);
		JSONObject json = execute(requestUrl,
				callback,
				params,
				false);
		// Same null-tolerant delivery as requestPushStatus; a null result calls nothing here.
		if (json != null) {
			if (callback != null) {
				callback.onSuccess(json);
			}
		}
	}

	public void updatePushStatus(final NotificationSettings settings) {
		// Targets the get endpoint, not the register one, because the cached get response is what
		// fetchPushStatus reads.
		String url = AppUtils.buildUrl(
				context.getString(R.string.url_corporate_domain),
				context.getString(R.string.api_get_push_status));
		AuthParams authParams = new AuthParams(context);
		RequestParams params = authParams.buildSavedParams();
		String key = buildCacheKey(url, params);
		JSONObject json = readCachedJson(key);
		// With no cached entry, nothing is written; the settings are not cached from scratch.
		if (json != null) {
			try {
				json.put("remindMessageFlag",
						settings.remindMessageFlag);
				json.put("campaignMessageFlag",
						settings.campaignMessageFlag);
				// Overwrites the whole entry with the patched JSON, so other fields of the cached
				// response are kept. Any exception from put or the write is caught, leaving the
				// old entry and signalling nothing to the caller.
				FileCache.writeApiCache(context, key, json.toString()
						.getBytes());
				AppUtils.log();
			} catch (Exception e) {
				AppUtils.log();
				AppUtils.log();
				e.getLocalizedMessage();
			}
		}
	}
}
