/*
 * Configures PagedListLoader for the favourite product list. Each entry of the response's "items"
 * array is parsed as a FavoriteProduct, and requests go to the product-list endpoint with common
 * auth parameters.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.JsonModel;


import net.velnebex.passport.android.model.FavoriteProduct;
import net.velnebex.passport.android.my.R;

/**
 *
 * Favorite Product Request
 *
 */
public class FavoriteProductListRequest extends PagedListLoader<FavoriteProduct> {

    public FavoriteProductListRequest(Context context) {
        super(context);
    }

    @Override
    public JsonModel createItem() {
        return new FavoriteProduct();
    }

    @Override
    public RequestParams createBaseParams() {
        RequestParams params = AuthParams.buildCommonParams(context);
        // Every request built from these base parameters carries "num" as the string "20".
        params.map.put("num", String.valueOf(20));
        return params;
    }

    @Override
    public String getListKey() {
        return "items";
    }

    @Override
    public String getUrl() {
        return AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_favorite_product_list));
    }

}
