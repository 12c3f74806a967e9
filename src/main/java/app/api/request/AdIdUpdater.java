/*
 * Advertising-ID callback that completes a pending request. It adds adID when tracking is not
 * limited, then sends the stored request to the stored URL through the account API's execute
 * without caching. A failed lookup sends the request unchanged.
 */
package app.api.request;

import app.cache.RequestParams;
import app.util.AdvertisingIdFetcher;

public class AdIdUpdater implements AdvertisingIdFetcher.AdvertisingIdCallback {
    public final RequestParams request;
    public final String url;
    public final ResponseCallback callback;
    public final AccountApi api;

    public AdIdUpdater(AccountApi accountApi, RequestParams request, String url, ResponseCallback callback) {
        this.api = accountApi;
        this.request = request;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String adId, boolean limitTracking) {
        if (!limitTracking) {
            this.request.map.put("adID", adId);
        }
        this.api.execute(this.url, this.callback, this.request, false);
    }

    @Override
    public void onError() {
        this.api.execute(this.url, this.callback, this.request, false);
    }
}
