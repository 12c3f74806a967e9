/*
 * Opens a menu banner's detailUrl in WebViewActivity once the fragment's card listener has been
 * told of the tap.
 */
package app.shopping.cards;

import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.shopping.ShoppingFragment;

public class MenuBannerClickListener extends DebounceClickListener {

    public final MenuBannerAdapter adapter;

    public final String url;

    /**
     * @param adapter
     * @param url
     */
    public MenuBannerClickListener(MenuBannerAdapter adapter, String url) {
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
        // The base onClick runs first. Then the cast of listener to
        // ShoppingFragment.CardClickListener notifies the fragment, throwing for any other
        // listener type. The web view starts last, with no title.
        super.onClick(view);
        ((ShoppingFragment.CardClickListener) adapter.listener).onCardClick();
        // MenuBannerのURLを指定しWebViewを呼ぶ
        adapter.context.startActivity(WebViewActivity.createIntent(adapter.context, url, null, url));
    }
}
