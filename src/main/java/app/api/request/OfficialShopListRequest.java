/*
 * Loader for the official recommended store list on PagedListLoader: Shop items read from the
 * "shops" list key, requested with the common auth params. It differs from ShopListRequest only in
 * its endpoint and in having no nearby-search setters.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.JsonModel;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;

public class OfficialShopListRequest extends PagedListLoader<Shop> {
    public OfficialShopListRequest(Context context) {
        super(context);
    }

    @Override
    public JsonModel createItem() {
        return new Shop();
    }

    @Override
    public RequestParams createBaseParams() {
        return AuthParams.buildCommonParams(this.context);
    }

    @Override
    public String getListKey() {
        return "shops";
    }

    @Override
    public String getUrl() {
        return AppUtils.buildUrl(this.context.getString(R.string.url_corporate_domain), this.context.getString(R.string.api_get_official_recommend_store_list));
    }
}
