/*
 * Page-history loader on PagedListLoader using the "page_history" key. Its fetchPageHistory reads
 * the last cached reply without any network call and wraps it as a single PageHistory.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.JsonModel;
import app.shop.catalog.PageHistory;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class PageHistoryRequest extends PagedListLoader<Object> {
    public PageHistoryRequest(Context context) {
        super(context);
    }

    @Override
    public JsonModel createItem() {
        return new PageHistory();
    }

    @Override
    public RequestParams createBaseParams() {
        return AuthParams.buildCommonParams(this.context);
    }

    @Override
    public String getListKey() {
        return "page_history";
    }

    @Override
    public String getUrl() {
        return AppUtils.buildUrl(this.context.getString(R.string.url_corporate_domain), this.context.getString(R.string.api_get_page_history));
    }

    /**
     * Rebuilds the base params and cache key as for a load, minus app_auth_key and app_timestamp.
     * Returns null when nothing is cached; otherwise the whole cached object becomes one
     * PageHistory rather than a list of items.
     */
    public PageHistory fetchPageHistory() {
        RequestParams requestParams = createBaseParams();
        requestParams.map.remove("app_auth_key");
        requestParams.map.remove("app_timestamp");
        JSONObject json = readCachedJson(buildCacheKey(getUrl(), requestParams));
        if (json == null) {
            AppUtils.log();
            return null;
        }
        json.toString();
        AppUtils.log();
        return new PageHistory(json);
    }
}
