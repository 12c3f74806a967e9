/*
 * Handles a tap on a subcategory card: it notifies the fragment's card listener first, then asks
 * the adapter's CardItem listener to open the stored url.
 */
package app.shopping.cards;

import android.view.View;

import net.velnebex.passport.android.view.fragment.shopping.ShoppingFragment;

public class CategoryClickListener implements View.OnClickListener {

    public final CategoryCardAdapter adapter;

    public final String url;

    /**
     * @param cardAdapter
     * @param url
     */
    public CategoryClickListener(CategoryCardAdapter cardAdapter, String url) {
        this.adapter = cardAdapter;
        this.url = url;
    }

    /**
     * クリックされた時の処理を定義
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        ((ShoppingFragment.CardClickListener) adapter.cardListener).onCardClick();
        // Navigation goes through navigateToWebView rather than starting an activity here.
        // cardListener must be a ShoppingFragment.CardClickListener, or the cast above throws
        // first.
        adapter.listener.navigateToWebView(this.url);
    }
}
