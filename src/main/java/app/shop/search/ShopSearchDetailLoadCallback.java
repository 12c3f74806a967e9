/*
 * Handles the end of a shop-list request for the near-shop section. Every outcome cancels the
 * request and turns the fragment's loading state off. On success the request's items are stored in
 * fragment.shopItems and shown through showNearShops. On failure or an error code, showNearShops
 * gets null.
 */
package app.shop.search;

import app.util.AppUtils;
import androidx.annotation.NonNull;

import app.api.request.PagedListLoader;
import app.api.request.ShopListRequest;


import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

import org.json.JSONObject;

public class ShopSearchDetailLoadCallback implements PagedListLoader.ListListener {

    @NonNull
    public final ShopSearchFragment fragment;

    @NonNull
    public final ShopListRequest request;

    public ShopSearchDetailLoadCallback(@NonNull ShopSearchFragment shopSearchFragment, @NonNull ShopListRequest shopListRequest) {
        fragment = shopSearchFragment;
        request = shopListRequest;
    }

    @Override
    public void onSuccess(JSONObject response) {
        AppUtils.log();
        request.cancel();
        // Loading is turned off before the list is shown, the same as in the failure and error
        // paths.
        ShopSearchFragment.setLoading(fragment, false);

        // Items are read after cancel(), so cancel() must keep them.
        // The 3 km list has its own field; the recommended list is another one.
        fragment.shopItems = request.getItems();
        fragment.showNearShops(fragment.shopItems);
    }

    @Override
    public void onFailure(PagedListLoader<?> loader) {
        AppUtils.log();
        request.cancel();
        ShopSearchFragment.setLoading(fragment, false);

        // shopItems is left unchanged here, so it keeps whatever an earlier success stored.
        fragment.showNearShops(null);
    }

    @Override
    public void onError(int errorCode) {
        AppUtils.log();
        request.cancel();
        ShopSearchFragment.setLoading(fragment, false);

        fragment.showNearShops(null);
    }
}
