/*
 * Opens a search result's itemUrl in WebViewActivity with its itemName as the title, after
 * notifying the fragment's card listener.
 */
package app.shopping.cards;

import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.shopping.ShoppingFragment;

public class SearchResultClickListener extends DebounceClickListener {

    public final SearchResultAdapter adapter;

    /**
     * Captured at bind time, and only for items with a non-empty itemUrl. The item is read again
     * on tap, from the adapter's current list.
     */
    public final int position;

    /**
     * @param adapter
     * @param position
     */
    public SearchResultClickListener(SearchResultAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * クリックされた時の処理を定義
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The base onClick runs first. The cast of listener to ShoppingFragment.CardClickListener
        // then throws for any other listener type, before the activity starts.
        super.onClick(view);
        ((ShoppingFragment.CardClickListener) adapter.listener).onCardClick();
        // itemUrl fills both the page and the last argument, with itemName between them as the
        // title.
        adapter.context.startActivity(
                WebViewActivity.createIntent(
                        adapter.context,
                        adapter.items.get(this.position).itemUrl,
                        adapter.items.get(this.position).itemName,
                        adapter.items.get(this.position).itemUrl
                )
        );
    }
}
