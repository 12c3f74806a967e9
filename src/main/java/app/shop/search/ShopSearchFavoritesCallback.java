/*
 * Finishes the recommended-shop load and fills the fragment's recommendation list from
 * fragment.recommendShopList, editing that list in place. Success marks shops found in
 * fragment.favoriteStores as favorites, cuts the list to five entries and binds it to
 * recommendShopRecycler through a FollowShopAdapter. Failure or an error code hides the recycler
 * and shows the no-shop text. The JSON response itself is not read.
 */
package app.shop.search;

import app.util.AppUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.PagedListLoader;
import app.shop.checkin.FollowShopAdapter;
import app.ui.decoration.DividerDecoration;


import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.model.FavoriteStore;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

import org.json.JSONObject;

/**
 * おすすめ店舗取得コールバック
 */
public class ShopSearchFavoritesCallback implements PagedListLoader.ListListener {

    @NonNull
    public final ShopSearchFragment fragment;

    public ShopSearchFavoritesCallback(@NonNull ShopSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        AppUtils.log();

        // i follows the loop's position, so get(i) is the current shop. The inner loop stops at
        // the first matching favorite, and shops with no match keep their previous favorite value.
        int i = 0;
        for (Shop shop : fragment.recommendShopList) {
            // お気に入り店舗か否かの確認
            for (FavoriteStore favoriteStoreNum : fragment.favoriteStores) {
                if (favoriteStoreNum.shopCd.equals(shop.shopCode)) {
                    fragment.recommendShopList.get(i).favorite = "1";
                    break;
                }
            }
            i++;
        }

        if (fragment.recommendShopList.size() > 5) {
            // j starts at the last index, and each pass removes the current last element. For
            // example, 8 shops lose indices 7, 6 and 5, leaving 0–4. Lists of five or fewer are
            // left as they are.
            int j = fragment.recommendShopList.size() - 1;
            // 6件目以降の店舗リスト削除
            while (fragment.recommendShopList.size() > 5) {
                String shopCode = fragment.recommendShopList.get(j).shopCode;
                AppUtils.log();
                fragment.recommendShopList.remove(j);
                j--;
            }
        }

        fragment.recommendNoShopText.setVisibility(View.GONE);
        fragment.recommendShopRecycler.setVisibility(View.VISIBLE);
        fragment.recommendShopRecycler.setHasFixedSize(true);
        fragment.recommendShopRecycler.setNestedScrollingEnabled(false);
        // The check keeps repeated successes from adding a second divider.
        if (fragment.recommendShopRecycler.getItemDecorationCount() == 0) {
            fragment.recommendShopRecycler.addItemDecoration(new DividerDecoration(fragment.getResources()));
        }
        fragment.recommendShopRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        fragment.recommendShopList.size();
        AppUtils.log();
        // A new adapter is built on every success. The cast requires the host activity to be a
        // ModalActivity, or it throws ClassCastException.
        fragment.recommendShopRecycler.setAdapter(new FollowShopAdapter(fragment.getContext(), (ModalActivity) fragment.getActivity(), fragment.recommendShopList, fragment.shopClickListener, fragment.shopMarkerListener, false, fragment.nearShopActionListener));
        RecyclerView.Adapter recommendShopAdapter = fragment.recommendShopRecycler.getAdapter();
        recommendShopAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(PagedListLoader<?> loader) {
        AppUtils.log();

        // Failure and error codes are handled the same way, and recommendShopList is left
        // untouched.
        fragment.recommendShopRecycler.setVisibility(View.GONE);
        fragment.recommendNoShopText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int errorCode) {
        AppUtils.log();

        fragment.recommendShopRecycler.setVisibility(View.GONE);
        fragment.recommendNoShopText.setVisibility(View.VISIBLE);
    }
}
