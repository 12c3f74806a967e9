package app.base.common.core;

import app.api.request.FavoriteStoreListRequest;
import app.api.request.ResponseCallback;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.model.FavoriteStore;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 * Result of following a shop from a deep link: the shop detail page opens in every outcome, with
 * an error message unless the follow succeeded.
 */
public class AddFavoriteCallback implements ResponseCallback {
    public final MainActivity activity;
    public final String shopCode;
    public final FavoriteStoreListRequest request;

    public AddFavoriteCallback(MainActivity activity, String shopCode, FavoriteStoreListRequest request) {
        this.activity = activity;
        this.shopCode = shopCode;
        this.request = request;
    }

    @Override
    public void onSuccess(JSONObject response) {
        FavoriteStore favoriteStore = new FavoriteStore();
        favoriteStore.shopCd = shopCode;
        request.cacheFavoriteStore(favoriteStore);
        MainActivity.openShopDetail(activity, null);
    }

    @Override
    public void onErrorCode(int errorCode) {
        // 301: the shop is already followed.
        MainActivity.openShopDetail(activity, activity.getString(errorCode == 301
                ? R.string.following_store_error : R.string.follow_error));
    }

    @Override
    public void onFailure(String errorMessage) {
        MainActivity.openShopDetail(activity, activity.getString(R.string.follow_error));
    }
}
