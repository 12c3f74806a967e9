/*
 * Produces the shopping top page content only from the cached response of the shopping-page-info
 * endpoint. The key is built from the URL and the saved auth parameters. No request is sent here,
 * and null is returned when nothing is cached.
 */
package app.shopping;

import app.util.AppUtils;
import android.content.Context;


import app.api.auth.AuthParams;
import app.api.request.BaseApiRequest;
import app.cache.RequestParams;

import net.velnebex.passport.android.model.shopping.ShoppingPageInfo;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 * Api サービス
 * ショッピングトップに表示する内容
 */
public class ShoppingPageRequest extends BaseApiRequest {

	public Context context;

	public ShoppingPageRequest(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 *  ショッピングトップに表示する内容
	 *
	 * @return ShoppingPageInfo
	 */
	public ShoppingPageInfo getShoppingPageInfo() {
		String path = AppUtils.buildUrl(
				context.getString(R.string.url_corporate_domain),
				context.getString(R.string.api_get_shopping_page_info));
		AuthParams authParams = new AuthParams(context);
		RequestParams params = authParams.buildSavedParams();
		final String cacheKey = buildCacheKey(path, params);
		JSONObject json = readCachedJson(cacheKey);
		// Null means no cache entry under this key; callers must handle a null ShoppingPageInfo.
		if (json == null) {
			AppUtils.log();
			return null;
		}
		json.toString();
		AppUtils.log();
		return new ShoppingPageInfo(json);
	}
}
