/*
 * Ties a news-detail request listener to the my-shop tab fragment by keeping a reference to it. It
 * declares no methods of its own.
 */
package app.myshop.detail;

import app.api.request.NewsDetailRequest;

import net.velnebex.passport.android.view.fragment.myshop.MyShopTabFragment;

public class MyShopTabCallback implements NewsDetailRequest.NewsDetailListener {
    public final MyShopTabFragment fragment;

    public MyShopTabCallback(MyShopTabFragment fragment) {
        this.fragment = fragment;
    }
}
