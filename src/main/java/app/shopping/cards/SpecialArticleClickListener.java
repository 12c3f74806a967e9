/*
 * Opens a special article's detailUrl in WebViewActivity once the fragment's card listener has
 * been told of the tap.
 */
package app.shopping.cards;

import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.shopping.ShoppingFragment;

public class SpecialArticleClickListener extends DebounceClickListener {

    public final SpecialArticlePagerAdapter pagerAdapter;

    public final String url;

    /**
     * @param adapter
     * @param url
     */
    public SpecialArticleClickListener(SpecialArticlePagerAdapter adapter, String url) {
        this.pagerAdapter = adapter;
        this.url = url;
    }

    /**
     * クリックされた時の処理を定義
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The base onClick runs first. The cast of the pager adapter's listener to
        // ShoppingFragment.CardClickListener then throws for any other listener type, and the web
        // view starts last, with no title.
        super.onClick(view);

        ((ShoppingFragment.CardClickListener) pagerAdapter.listener).onCardClick();
        // URLを指定しWebViewを呼ぶ
        pagerAdapter.context.startActivity(WebViewActivity.createIntent(pagerAdapter.context, url, null, url));
    }
}
