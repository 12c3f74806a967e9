/*
 * Shared request machinery. execute adds the stored barcode number, starts an asynchronous HTTP
 * call, and maps the JSON reply to one of the three ResponseCallback outcomes. When asked, it also
 * writes successful replies to a file cache keyed by buildCacheKey. readCachedJson reads that
 * cache back, and execute itself returns the copy cached before the call so callers can show it at
 * once. activeTask holds the latest call, which cancel stops; each execute replaces it, so cancel
 * only reaches the most recent request.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import app.cache.AuthCallback;
import app.cache.FileCache;
import app.cache.HttpTask;
import app.cache.RequestParams;
import app.cache.StringCallback;
import net.velnebex.passport.android.my.R;
import support.request.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApiRequest {
    public HttpTask activeTask;
    public Context context;

    public void cancel() {
        HttpTask httpTask = this.activeTask;
        if (httpTask != null && httpTask.call != null) {
            httpTask.call.cancel();
        }
    }

    /**
     * Returns the cached JSON for a key, or null when the file is missing or cannot be read or
     * parsed. The whole file is read in one call, with the buffer sized by available().
     */
    public JSONObject readCachedJson(String key) {
        String cacheFilePath = FileCache.getCachePath(this.context, key, FileCache.CacheType.API);
        File cache = new File(cacheFilePath);
        if (cache.exists()) {
            FileInputStream in = null;
            JSONObject json;
            try {
                in = new FileInputStream(cache);
                byte[] bs = new byte[in.available()];
                in.read(bs);
                json = new JSONObject(new String(bs));
                return json;
            } catch (Exception e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e2) {
                        AppUtils.log();
                        e2.getLocalizedMessage();
                    }
                }
            }
        }
        AppUtils.log();
        return null;
    }

    /**
     * Builds the cache key: the URL plus a query made of every parameter not in the list below,
     * joined as key=value with '&' in map iteration order, then URL-encoded as a whole. Example:
     * {barcodeNo=1, newsId=5} gives "newsId=5", encoded to "newsId%3D5" and joined to the URL with
     * "?". When every key is excluded, the bare URL is the key. A null request throws
     * NullPointerException.
     */
    public String buildCacheKey(String url, RequestParams request) {
        if (request == null) {
            throw new NullPointerException();
        }
        // Keys left out of the cache key
        ArrayList<String> uselessKeyArray = new ArrayList<>();
        // Requests that differ only in these values share one cache entry. This includes
        // barcodeNo, which execute inserts before writing the cache, so cache-only readers that
        // never add it still find the entry.
        uselessKeyArray.add("start");
        uselessKeyArray.add("limit");
        uselessKeyArray.add("barcodeNo");
        uselessKeyArray.add("app_auth_key");
        uselessKeyArray.add("app_timestamp");
        uselessKeyArray.add("mgid");
        uselessKeyArray.add("mgid_hash");
        uselessKeyArray.add("num");
        uselessKeyArray.add("latitude");
        uselessKeyArray.add("longitude");
        uselessKeyArray.add("sort_key");
        uselessKeyArray.add("getNotificationSetting");
        uselessKeyArray.add("registerNotificationSetting");
        uselessKeyArray.add("maintenanceMessageList");
        StringBuffer query = new StringBuffer();
        for (Map.Entry<String, String> param : request.map.entrySet()) {
            if (!uselessKeyArray.contains(param.getKey())) {
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(param.getKey());
                query.append("=");
                query.append(param.getValue());
            }
        }
        query.toString();
        AppUtils.log();
        String encoded = URLEncoder.encode(query.toString());
        return encoded != null && encoded.length() > 0 ? RequestFactory.withQuery(url, "?", encoded) : url;
    }

    /**
     * Sends params to url and returns at once. When a barcode number is stored and params has none
     * of barcodeNo, nowBarcodeNo or oldBarcodeNo, the stored one is added to the caller's params
     * in place. With useCache true, the return value is the JSON cached before this call,
     * otherwise null. The live reply arrives later through callback, which must not be null.
     */
    public JSONObject execute(final String url, final ResponseCallback callback, final RequestParams params, final boolean useCache) {
        String mAuthKey;
        String barcodeNo = PreferenceManager.getDefaultSharedPreferences(this.context).getString("barcodeNo", "");
        if (barcodeNo == null || barcodeNo.equals("")) {
            barcodeNo = "";
        }
        if (!barcodeNo.isEmpty()) {
            if (!(params.map.containsKey("barcodeNo") || params.map.containsKey("nowBarcodeNo") || params.map.containsKey("oldBarcodeNo"))) {
                mAuthKey = PreferenceManager.getDefaultSharedPreferences(this.context).getString("barcodeNo", "");
                if (mAuthKey == null || mAuthKey.equals("")) {
                    mAuthKey = "";
                }
                params.map.put("barcodeNo", mAuthKey);
            }
        }
        AppUtils.log();
        params.toString();
        AppUtils.log();

        this.activeTask = new HttpTask();
        final Context context = this.context;
        final StringCallback stringCallback = new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    int resultCode;
                    JSONObject json = new JSONObject(response);
                    json.toString(4);
                    AppUtils.log();
                    // The status comes from resultCode, else from result, else it counts as 0.
                    // Example: {"result":3} gives 3, which goes to onErrorCode.
                    if (json.has("resultCode")) {
                        resultCode = json.getInt("resultCode");
                    } else if (json.has("result")) {
                        resultCode = json.getInt("result");
                    } else {
                        resultCode = 0;
                    }
                    // Only code 0 is written to the cache, after which onSuccess gets the parsed
                    // object.
                    if (resultCode == 0) {
                        if (useCache) {
                            BaseApiRequest.this.buildCacheKey(url, params);
                            AppUtils.log();
                            FileCache.writeApiCache(BaseApiRequest.this.context, BaseApiRequest.this.buildCacheKey(url, params), json.toString().getBytes());
                        }
                        callback.onSuccess(json);
                        return;
                    } else if (url.equals(AppUtils.buildUrl(BaseApiRequest.this.context.getString(R.string.url_corporate_domain), BaseApiRequest.this.context.getString(R.string.api_get_general_list))) && resultCode == 40001) {
                        AppUtils.log();
                        callback.onSuccess(json);
                        return;
                    }
                    callback.onErrorCode(resultCode);
                } catch (JSONException jsonException) {
                    AppUtils.log();
                    jsonException.getLocalizedMessage();
                    callback.onFailure(BaseApiRequest.this.context.getString(R.string.network_error));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                AppUtils.log();
                throwable.getLocalizedMessage();
                callback.onFailure(BaseApiRequest.this.context.getString(R.string.network_error));
            }
        };

        // No network, or an IllegalArgumentException while building the call, fails synchronously
        // through the same onError path, so the callback gets onFailure before execute returns.
        Throwable error = null;
        if (activeTask.isNetworkAvailable(context)) {
            try {
                this.activeTask.call = AppUtils.createCall(url, params, 10);
                Handler handler = new Handler(Looper.getMainLooper());
                this.activeTask.call.enqueue(new AuthCallback(this.activeTask, handler, stringCallback, context));
            } catch (IllegalArgumentException e) {
                error = e;
                AppUtils.log();
                error.getLocalizedMessage();
            }
        } else {
            error = new Exception(context.getString(R.string.network_error));
        }
        if (error != null) {
            stringCallback.onError(error);
        }
        JSONObject json;
        // The cache is read right after the call is started, not after its reply.
        if (useCache) {
            json = readCachedJson(buildCacheKey(url, params));
            return json;
        }
        json = null;
        return json;
    }

    public BaseApiRequest(Context context) {
        this.context = context;
    }
}
