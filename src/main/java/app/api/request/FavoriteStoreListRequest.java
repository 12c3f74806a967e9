/*
 * Loads, caches and edits the favourite store list. Paged fetches read the "shops" array with
 * common auth parameters. cacheFavoriteStore adds a store to the loaded list and rewrites its
 * cache file, while addFavoriteStore and deleteFavoriteStores send one-off calls whose results go
 * only to the caller's callback.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.FileCache;
import app.cache.RequestParams;
import app.model.JsonModel;


import java.io.File;
import java.util.List;

import net.velnebex.passport.android.model.FavoriteStore;
import net.velnebex.passport.android.my.R;

/**
 *
 * Favorite Store Request
 *
 */
public class FavoriteStoreListRequest extends PagedListLoader<FavoriteStore> {

    public FavoriteStoreListRequest(Context context) {
        super(context);
    }

    @Override
    public JsonModel createItem() {
        return new FavoriteStore();
    }

    @Override
    public RequestParams createBaseParams() {
        RequestParams params = AuthParams.buildCommonParams(context);
        // The base parameters ask for "num" 10 sorted by "regdate_desc"; refreshFavoriteStores
        // removes the count before fetching.
        params.map.put("num", String.valueOf(10));
        params.map.put("sort_key", "regdate_desc");
        return params;
    }

    @Override
    public String getListKey() {
        return "shops";
    }

    @Override
    public String getUrl() {
        return AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_favorite_store_list));
    }

    public void refreshFavoriteStores() {
        // The removal comes first so that the next page request is built without the "num" entry.
        removeParam("num");
        fetchNextPage();
    }

    public List<FavoriteStore> getFavoriteStores() {
        // Returns null rather than an empty list when no cache exists, so callers can tell "never
        // loaded" from "no favourites".
        if (hasCache()) {
            return getItems();
        }
        return null;
    }

    public void cacheFavoriteStore(FavoriteStore favoriteStore) {
        List<FavoriteStore> items = getItems();
        FavoriteStore item = null;
        for (FavoriteStore st : items) {
            if (st.shopCd.equals(favoriteStore.shopCd)) {
                item = st;
                break;
            }
        }
        // A store whose shopCd already appears is not added again and keeps its position; a new
        // one goes to the front.
        if (item == null) {
            items.add(0, favoriteStore);
        }
        String key = buildCacheKey();
        String filePath = FileCache.getCachePath(context, key, FileCache.CacheType.API);
        File file = new File(filePath);
        // The old cache file for this loader's key is deleted before the loop, so the cacheItem
        // calls start from no file.
        if (file.exists()) file.delete();
        for (JsonModel model :
                this.items) {
            cacheItem(model);
        }
    }

    public void addFavoriteStore(String shopCode, ResponseCallback callback) {
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_add_favorite_store));
        RequestParams params = AuthParams.buildCommonParams(context);
        params.map.put("shop_cd", shopCode);
        execute(url, callback, params, false);
    }

    public void deleteFavoriteStores(List<String> shopCodes, ResponseCallback callback) {
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_delete_favorite_store_list));
        RequestParams params = AuthParams.buildCommonParams(context);
        StringBuilder builder = new StringBuilder();
        for (String shopCode : shopCodes) {
            builder.append(shopCode).append(",");
        }
        // Drop the trailing comma, if any
        int lastComma = builder.lastIndexOf(",");
        // lastIndexOf gives -1 for an empty list, so shop_list is then sent empty; the two codes
        // "A1" and "B2" become "A1,B2".
        if (lastComma >= 0) {
            builder.deleteCharAt(lastComma);
        }
        String shopList = builder.toString();
        params.map.put("shop_list", shopList);
        execute(url, callback, params, false);
    }
}
