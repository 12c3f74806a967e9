/*
 * Opens a favorite store's URL in WebViewActivity when its card is tapped, reading the store from
 * the adapter by the position fixed at bind time.
 */
package app.shop.checkin;

import android.content.Context;
import android.view.View;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import widget.ui.DebounceClickListener;

public class ShopWebLinkClickListener extends DebounceClickListener {

    public final FollowingShopAdapter adapter;
    public final int position;

    public ShopWebLinkClickListener(FollowingShopAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The base class handling runs before the launch.
        super.onClick(view);
        Context context = adapter.context;
        // The store URL goes in as both the first and third argument, with the store name between.
        context.startActivity(WebViewActivity.createIntent(context, adapter.favorites.get(position).shopUrl, adapter.favorites.get(position).shopName, adapter.favorites.get(position).shopUrl));
    }
}
