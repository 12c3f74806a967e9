/*
 * Handles the end of the nearby-shop list request. Every outcome cancels the request and clears
 * the fragment's loading state. On success the items are stored in fragment.nearbyShops and passed
 * to showFavoriteList. On failure or an error code, an alert with the failed-to-get-data message
 * is shown and showFavoriteList gets null.
 */
package app.shop.search;

import app.util.AppUtils;
import androidx.annotation.NonNull;

import app.api.request.PagedListLoader;
import app.api.request.ShopListRequest;


import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

import org.json.JSONObject;

public class ShopSearchListLoadCallback implements PagedListLoader.ListListener {

    @NonNull
    public final ShopSearchFragment fragment;

    @NonNull
    public final ShopListRequest request;

    public ShopSearchListLoadCallback(@NonNull ShopSearchFragment shopSearchFragment, @NonNull ShopListRequest shopListRequest) {
        fragment = shopSearchFragment;
        request = shopListRequest;
    }

    @Override
    public void onSuccess(JSONObject response) {
        AppUtils.log();
        this.request.cancel();
        ShopSearchFragment.setLoading(fragment, false);

        // Items are read after cancel, the same order ShopSearchDetailLoadCallback uses.
        fragment.nearbyShops = this.request.getItems();
        fragment.showFavoriteList(fragment.nearbyShops);
    }

    @Override
    public void onFailure(PagedListLoader<?> loader) {
        AppUtils.log();
        this.request.cancel();
        ShopSearchFragment.setLoading(fragment, false);

        // The alert is shown before the list is refreshed with null; nearbyShops keeps its earlier
        // value.
        fragment.showAlertDialog(fragment.getString(R.string.api_error_message_failed_get_data));
        fragment.showFavoriteList(null);
    }


    @Override
    public void onError(int errorCode) {
        AppUtils.log();
        this.request.cancel();
        ShopSearchFragment.setLoading(fragment, false);

        fragment.showAlertDialog(fragment.getString(R.string.api_error_message_failed_get_data));
        fragment.showFavoriteList(null);
    }
}
