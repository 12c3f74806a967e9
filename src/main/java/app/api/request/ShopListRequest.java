/*
 * Nearby-store list loader on PagedListLoader: Shop items under "shops" from the nearby-store
 * endpoint, with setters that add search parameters through putParam.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.JsonModel;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;

public class ShopListRequest extends PagedListLoader<Shop> {
    public ShopListRequest(Context context) {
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
        return AppUtils.buildUrl(this.context.getString(R.string.url_corporate_domain), this.context.getString(R.string.api_get_nearby_store_list));
    }

    /**
     * Stores position, distance and flag as strings; for example, a distance of 1.5f becomes
     * "1.5". latitude and longitude are among the keys buildCacheKey skips, while dist and
     * mainShopFlag are not.
     */
    public void setNearbyParams(double latitude, double longitude, float distance, String mainShopFlag) {
        putParam("latitude", String.valueOf(latitude));
        putParam("longitude", String.valueOf(longitude));
        putParam("dist", String.valueOf(distance));
        putParam("mainShopFlag", mainShopFlag);
    }

    /**
     * Same as setNearbyParams, plus count, which buildCacheKey also keeps.
     */
    public void setNearbyParamsWithCount(double latitude, double longitude, float distance, String mainShopFlag, int count) {
        putParam("latitude", String.valueOf(latitude));
        putParam("longitude", String.valueOf(longitude));
        putParam("dist", String.valueOf(distance));
        putParam("mainShopFlag", mainShopFlag);
        putParam("count", String.valueOf(count));
    }
}
