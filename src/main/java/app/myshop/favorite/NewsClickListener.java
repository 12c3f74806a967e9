/*
 * Opens an article card's link in the in-app web view. Before that it records the read through
 * NewsReadRequest and reports the selection, with the items index and row position, to the
 * adapter's trackListener. The debounced superclass onClick runs first.
 */
package app.myshop.favorite;

import android.content.Intent;
import android.view.View;

import app.api.request.NewsReadRequest;
import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.model.News;
import net.velnebex.passport.android.view.activity.WebViewActivity;

public class NewsClickListener extends DebounceClickListener {

    public final News news;
    public final FavoriteStoreAdapter adapter;
    /**
     * True when the card's follower views were hidden at bind time, which happens for EVENT
     * delivery types or a null count.
     */
    public final boolean following;
    public final int newsIndex;
    public final int holderPosition;

    public NewsClickListener(FavoriteStoreAdapter adapter, News news, final boolean following, final int newsIndex, final int holderIndex) {
        super();
        this.adapter = adapter;
        this.news = news;
        this.following = following;
        this.newsIndex = newsIndex;
        this.holderPosition = holderIndex;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        final NewsReadRequest newsReadRequest = new NewsReadRequest();
        // The read is recorded before the tracker call and before the page opens.
        newsReadRequest.readNews(news, adapter.context);

        adapter.trackListener.onArticleSelected(news, following, newsIndex, holderPosition);

        // linkUrl is passed both as the page to load and as the last createIntent argument.
        final Intent intent = WebViewActivity.createIntent(adapter.context, news.linkUrl, news.title, news.linkUrl);
        adapter.context.startActivity(intent);
    }
}
