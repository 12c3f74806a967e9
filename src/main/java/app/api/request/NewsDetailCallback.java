/*
 * Opens a loaded news article. On success it parses the JSON into News, marks it read and starts a
 * web view activity with the article's link, title and share URL; errors and failures are only
 * logged.
 */
package app.api.request;

import app.util.AppUtils;
import app.myshop.detail.MyShopTabCallback;


import net.velnebex.passport.android.model.News;
import net.velnebex.passport.android.view.activity.WebViewActivity;

import org.json.JSONObject;

/**
 * Callback for the news detail request
 */

public class NewsDetailCallback implements ResponseCallback {

    public final NewsDetailRequest.NewsDetailListener listener;

    public NewsDetailCallback(NewsDetailRequest request, NewsDetailRequest.NewsDetailListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject result) {
        AppUtils.log("[FromMujiNewsDetailManager] onSuccess");
        News news = new News();
        // Parsing happens even when no listener is set; without a listener nothing else is done.
        news.parse(result);

        if (listener != null) {
            // The listener must be a MyShopTabCallback, whose fragment supplies the context; any
            // other listener type fails this cast.
            MyShopTabCallback callback = (MyShopTabCallback) listener;
            AppUtils.log();
            AppUtils.log("[MyShopTabFragment]getMujiNewsDetail onSuccess.");
            new NewsReadRequest().readNews(news, callback.fragment.getContext());
            callback.fragment.getContext().startActivity(WebViewActivity.createIntent(callback.fragment.getContext(), news.linkUrl, news.title, news.shareUrl));
        }
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.log("[FromMujiNewsDetailManager] onSuccessWithErrorCode resultCode:" + errorCode);
        // The listener is only checked here before logging; no other error handling follows.
        if (this.listener != null) {
            AppUtils.log();
            AppUtils.log("[MyShopTabFragment]getMujiNewsDetail onFailed.");
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        AppUtils.log("[FromMujiNewsDetailManager] onFailed errorMessage:" + errorMessage);
        if (this.listener != null) {
            AppUtils.log();
            AppUtils.log("[MyShopTabFragment]getMujiNewsDetail onFailed.");
        }
    }
}
