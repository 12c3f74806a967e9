/*
 * Fetches a JSON list one page per fetchNextPage call. Each element is parsed into an item through
 * createItem, added to items, and written as one line to a cache file keyed by URL and query. A
 * response for page 1 clears items and deletes that file, so the file holds only what was loaded
 * since the list last restarted. Paging stops once the loaded count reaches the response's "count"
 * or that count is zero. getItems can rebuild the list from the file line by line.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.cache.FileCache;
import app.cache.RequestParams;
import app.model.JsonModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.velnebex.passport.android.my.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a paged API list into items and caches them to a file.
 */
public abstract class PagedListLoader<Item> extends BaseApiRequest {
    /**
     * The constructor fills this from createBaseParams, fetchNextPage adds "page" or "start" to
     * it, and buildCacheKey reads it.
     */
    public RequestParams requestParams;
    /**
     * For the favorite-events URL this is a page number; for other lists it is the 1-based offset
     * of the next item.
     */
    public int pageIndex = 1;
    /**
     * Once this is false, fetchNextPage returns without sending a request.
     */
    public boolean hasMore = true;
    public List<Item> items = new ArrayList<Item>();
    public ListListener listener;
    /**
     * Every callback of fetchNextPage clears this when a response arrives.
     */
    public boolean loadingMore;
    /**
     * 0 not set.
     * 1 multi array.
     * 2 one array.
     */
    public int listType;
    /**
     * Cleared when a successful response arrives.
     */
    public boolean pending;

    public PagedListLoader(Context context) {
        super(context);
        // This runs before subclass field initializers, so createBaseParams must not rely on
        // subclass instance fields.
        requestParams =createBaseParams();
    }

    public abstract String getListKey();

    public abstract RequestParams createBaseParams();

    public abstract String getUrl();

    public abstract JsonModel createItem();

    public interface ListListener {
        void onSuccess(JSONObject jsonList);

        void onFailure(PagedListLoader<?> loader);

        void onError(int errorType);
    }

    public void putParam(String key, String value) {
        if (requestParams == null)
            requestParams = new RequestParams();
        requestParams.map.put(key, value);
    }

    public void removeParam(String key) {
        if (requestParams != null && requestParams.map.containsKey(key)) {
            requestParams.map.remove(key);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Called if hasMore set to false. (no more item left)
     */
    public void onLoadFinished() {
        cancel();
    }

    public void fetchNextPage() {
        if (!hasMore) {
            AppUtils.log();
            return;
        }
        // Favorite events are paged by page number, other lists by start offset
        if (getUrl().contains(context.getString(R.string.api_get_favorite_events))) {
            requestParams.map.put("page",String.valueOf(pageIndex));
        } else {
            requestParams.map.put("start",String.valueOf(pageIndex));
        }
        execute(getUrl(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                pending = false;
                if (pageIndex == 1) {
                    items.clear();
                    String path = FileCache.getCachePath(context, buildCacheKey(), FileCache.CacheType.API);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                try {
                    // A non-array value under the list key counts as an empty page; a missing key
                    // throws and is reported through listener.onFailure.
                    JSONArray listMultiDimens = response.get(getListKey()) instanceof JSONArray ? response.getJSONArray(getListKey()) : new JSONArray();
                    for (int i = 0; i < listMultiDimens.length(); i++) {
                        // The first element decides listType for the page: a nested array selects
                        // parseArray and an object selects parse. An empty page keeps the previous
                        // listType.
                        if (i == 0) {
                            if (listMultiDimens.get(0) instanceof JSONArray)
                                listType = 1;
                            else
                                listType = 2;
                        }
                        JsonModel item = createItem();

                            if (listType == 1)
                                item.parseArray(listMultiDimens.getJSONArray(i));
                            else
                                item.parse(listMultiDimens.getJSONObject(i));


                        items.add((Item) item);
                        cacheItem(item);
                    }
                    totalCount = getTotalCount(response);
                    // For example, with count 45 and 20 items loaded, "start" becomes 21 for the
                    // next call. After 45 items, hasMore turns false and onLoadFinished cancels.
                    if (totalCount == 0 || items.size() >= totalCount) {
                        hasMore = false;
                        onLoadFinished();
                    } else {
                        if (getUrl().contains(context.getString(R.string.api_get_favorite_events)))
                            pageIndex++;
                        else
                            pageIndex =items.size()+1;
                        hasMore = true;
                    }
                    // The listener receives the raw response after items and the cache file have
                    // been updated.
                    listener.onSuccess(response);
                } catch (Exception e) {
                    AppUtils.log();
                    AppUtils.log();
                    e.getLocalizedMessage();
                    listener.onFailure(PagedListLoader.this);
                }
                loadingMore = false;
            }

            @Override
            public void onFailure(String errorMessage) {
                listener.onFailure(PagedListLoader.this);
                loadingMore = false;
            }

            @Override
            public void onErrorCode(int resultCode) {
                listener.onError(resultCode);
                loadingMore = false;
            }
        }, requestParams, false);
    }

    /**
     * Each item is appended as one JSON line; an item whose toJson returns null stays in memory
     * but is not cached, so a reload from the file can return fewer items.
     */
    public final void cacheItem(JsonModel item) {
        JSONObject js = item.toJson();
        if (js != null) {
            String json = js.toString() + '\n';
            FileCache.writeCache(context, buildCacheKey(), FileCache.CacheType.API, json.getBytes(), true);
        }
    }

    /**
     * Returns the loaded items, reading them from the cache file when empty.
     */
    public List<Item> getItems() {
        // With no cache file the in-memory list is dropped. A non-empty list is returned as it is,
        // and an empty one is refilled by parsing each line with parse rather than parseArray.
        if (!hasCache()) {
            items.clear();
        }
        if (!items.isEmpty())
            return items;
        items.clear();
        String path = FileCache.getCachePath(context, buildCacheKey(), FileCache.CacheType.API);
        File file = new File(path);
        if (!file.exists())
            return items;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String json;
            while ((json = reader.readLine()) != null) {
                JSONObject js = new JSONObject(new String(json));
                JsonModel item = createItem();
                item.parse(js);
                items.add((Item)item);
            }
        } catch (Exception e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        return items;
    }

    public boolean hasCache() {
        String path = FileCache.getCachePath(context, buildCacheKey(), FileCache.CacheType.API);
        File file = new File(path);
        return file.exists();
    }

    public int totalCount;

    /**
     * A missing or non-integer "count" gives 0, which ends paging after the current page.
     */
    private int getTotalCount(JSONObject jsonObject) {
        int count = 0;
        if(jsonObject.has("count")){
            try {
                count =jsonObject.getInt("count");
            } catch (JSONException e) {

            }

        }
        return count;

    }

    /**
     * Build cache key from {@link #requestParams} with non-cache parameters removed
     * ("app_auth_key", "app_timestamp" and the page number "page"; the offset "start" is left out by
     * {@link BaseApiRequest#buildCacheKey(String, RequestParams)}).
     */
    public String buildCacheKey() {
        // Auth key, timestamp and page number change between requests; leaving them out gives
        // one cache file per query.
        RequestParams cacheKeyParams = new RequestParams();
        Set<Map.Entry<String, String>> entries = requestParams.map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            if (entry.getKey().equals("app_auth_key")
                    || entry.getKey().equals("app_timestamp")
                    || entry.getKey().equals("page"))
                continue;
            cacheKeyParams.map.put(entry.getKey(), entry.getValue());
        }
        return buildCacheKey(getUrl(), cacheKeyParams);
    }
}
