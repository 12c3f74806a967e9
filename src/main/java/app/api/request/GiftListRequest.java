/*
 * Fetches the active gift list with a cache fallback. createGiftParams and getGiftUrl supply both
 * the cache key and the request, so getGifts reads exactly the entry that fetchGifts uses.
 * fetchGifts reports either the network result or, when the call fails, the cached gifts to the
 * listener. parseGifts turns either JSON into Gift objects.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.Gift;


import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.my.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Gift Request
 *
 */
public class GiftListRequest extends BaseApiRequest {
    /**
     * May be null; the callbacks in fetchGifts drop the result when it is.
     */
    public GiftListListener listener;
    public Context context;

    public interface GiftListListener {
        void onFailedWithErrorCode(int errorCode);
        void onFailed(String errorMessage);
        void onGiftsLoaded(List<Gift> gifts);
    }

    public GiftListRequest(Context context) {
        super(context);
        this.context = context;
    }

    public final RequestParams createGiftParams() {
        RequestParams params = AuthParams.buildCommonParams(context);
        params.map.put("giftType", "2");
        params.map.put("activeFlag", "1");
        return params;
    }

    public final String getGiftUrl() {
        return AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_gift_list));
    }

    /**
     * Reads the cache only: returns null when nothing is cached, otherwise the parsed list, which
     * may be empty.
     */
    public List<Gift> getGifts() {
        RequestParams params = createGiftParams();
        JSONObject result = readCachedJson(buildCacheKey(getGiftUrl(), params));
        List<Gift> gifts = null;
        if (result != null) {
            gifts = parseGifts(result);
        }
        return gifts;
    }

    public void fetchGifts(boolean ignoreCache) {
        RequestParams params = createGiftParams();
        JSONObject cached = readCachedJson(buildCacheKey(getGiftUrl(), params));
        // Read before the network call so that a failure has something to fall back on;
        // parseGifts(null) yields an empty list, so cachedGifts is never null.
        final List<Gift> cachedGifts = parseGifts(cached);
        execute(getGiftUrl(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (listener == null) return;
                List<Gift> gifts = parseGifts(result);
                listener.onGiftsLoaded(gifts);
            }

            @Override
            public void onErrorCode(int errorCode) {
                if(listener == null) return;
                // With cached gifts the error is hidden and the listener sees a normal load; only
                // an empty cache reports the error code.
                if (!cachedGifts.isEmpty()) {
                    listener.onGiftsLoaded(cachedGifts);
                } else {
                    listener.onFailedWithErrorCode(errorCode);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) {
                    if (!cachedGifts.isEmpty()) {
                        listener.onGiftsLoaded(cachedGifts);
                    } else {
                        listener.onFailed(errorMessage);
                    }
                }
            }
        }, params, ignoreCache);
    }

    public final List<Gift> parseGifts(JSONObject result) {
        List<Gift> gifts = new ArrayList<>();
        // A missing or JSON-null "gifts" key gives an empty list, never null.
        if (result != null && result.has("gifts") && !result.isNull("gifts")) {
            try {
                JSONArray array = result.getJSONArray("gifts");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Gift gift = new Gift();
                    gift.parse(obj);
                    gifts.add(gift);
                }
            } catch (JSONException e) {
                AppUtils.log();
                e.getLocalizedMessage();
                // All or nothing: if any element is not a JSON object, the gifts parsed so far are
                // dropped and the list comes back empty.
                gifts.clear();
            }
        }
        return gifts;
    }
}
