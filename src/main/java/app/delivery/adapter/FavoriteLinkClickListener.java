/*
 * Opens the article's linkUrl in WebViewActivity, titled with the article title, after the
 * debounced click. The article is read from adapter.articles by position when the tap happens, not
 * when the card is bound.
 */
package app.delivery.adapter;

import android.content.Intent;
import android.view.View;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import widget.ui.DebounceClickListener;

public class FavoriteLinkClickListener extends DebounceClickListener {
    public final FavoriteArticleAdapter adapter;
    public final int position;

    @Override public void onClick(View v) {
        super.onClick(v);
        Intent inIntent = WebViewActivity.createIntent(adapter.context, adapter.articles.get(position).linkUrl, adapter.articles.get(position).title, adapter.articles.get(position).linkUrl);
        adapter.context.startActivity(inIntent);
    }

    public FavoriteLinkClickListener(FavoriteArticleAdapter aa, int pos) {
        adapter = aa;
        position = pos;
    }
}
