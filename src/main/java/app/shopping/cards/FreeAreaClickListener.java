/*
 * Opens a free-area entry's detailUrl in WebViewActivity after notifying the fragment's card
 * listener.
 */
package app.shopping.cards;

import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.shopping.ShoppingFragment;

public class FreeAreaClickListener extends DebounceClickListener {

    public final FreeAreaAdapter adapter;

    public final String url;

    /**
     * @param adapter
     * @param url
     */
    public FreeAreaClickListener(FreeAreaAdapter adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    /**
     * クリックされた時の処理を定義
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The base class's onClick runs first. Next, listener is cast to
        // ShoppingFragment.CardClickListener, which throws for any other ShoppingActionListener.
        // Only then is the activity started.
        super.onClick(view);
        ((ShoppingFragment.CardClickListener) adapter.listener).onCardClick();
        // url is passed both as the page to load and as the last argument, with a null title.
        adapter.context.startActivity(WebViewActivity.createIntent(adapter.context, url, null, url));
    }
}
