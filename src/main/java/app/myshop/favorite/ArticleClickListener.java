/*
 * Handles a tap on an article card. It marks the article read through a NewsReadRequest, reports
 * the selection to the adapter's article listener, then opens the article's link in
 * WebViewActivity.
 */
package app.myshop.favorite;

import android.content.Intent;
import android.view.View;

import app.api.request.NewsReadRequest;

import net.velnebex.passport.android.model.News;
import net.velnebex.passport.android.view.activity.WebViewActivity;

import widget.ui.DebounceClickListener;

public class ArticleClickListener extends DebounceClickListener {

    public final NewsListAdapter adapter;
    public final News news;
    /**
     * True when the card's follower icon was hidden at bind time, which happens for event articles
     * or articles without a follower count.
     */
    public final boolean followHidden;
    /**
     * dataPosition indexes newsList, and adapterPosition is one higher because adapter row 0 is
     * the header.
     */
    public final int dataPosition;
    public final int adapterPosition;

    public ArticleClickListener(NewsListAdapter adapter, News news, boolean followHidden, int dataPosition, int adapterPosition) {
        this.adapter = adapter;
        this.news = news;
        this.followHidden = followHidden;
        this.dataPosition = dataPosition;
        this.adapterPosition = adapterPosition;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        NewsReadRequest newsReadRequest = new NewsReadRequest();
        newsReadRequest.readNews(news, adapter.context);
        adapter.articleListener.onArticleSelected(news, followHidden, dataPosition, adapterPosition);
        Intent openLinkURL = WebViewActivity.createIntent(adapter.context, news.linkUrl, news.title, news.linkUrl);
        adapter.context.startActivity(openLinkURL);
    }
}
