/*
 * Chains the recommended-shop load after another request. Success, failure and an error code each
 * call ShopSearchFragment.loadRecommendShops, so the recommendations load whatever this request
 * returned. The response itself is not read.
 */
package app.shop.search;

import app.util.AppUtils;
import androidx.annotation.NonNull;

import app.api.request.PagedListLoader;


import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

import org.json.JSONObject;

public class ShopSearchRequestCallback implements PagedListLoader.ListListener {

    @NonNull
    public final ShopSearchFragment fragment;

    public ShopSearchRequestCallback(@NonNull ShopSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        AppUtils.log();

        ShopSearchFragment.loadRecommendShops(fragment);
    }

    @Override
    public void onFailure(PagedListLoader<?> loader) {
        AppUtils.log();

        ShopSearchFragment.loadRecommendShops(fragment);
    }

    @Override
    public void onError(int errorCode) {
        AppUtils.log();

        ShopSearchFragment.loadRecommendShops(fragment);
    }
}
