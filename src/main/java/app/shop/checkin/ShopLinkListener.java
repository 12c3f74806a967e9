/*
 * Starts WebViewActivity for a followed shop at a position captured at construction, using
 * FollowShopAdapter's context and shop list.
 */
package app.shop.checkin;

import android.content.Context;
import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

/**
 * Opens the shop page for a followed-shop row. parent.followListener must be a
 * ShopSearchFragment.FollowLinkHandler, and movedToOtherScreen is set before the activity starts.
 */
public class ShopLinkListener extends DebounceClickListener
{
    public final int position;
    public final FollowShopAdapter parent;

    public ShopLinkListener(FollowShopAdapter parent, int position)
    {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        ((ShopSearchFragment.FollowLinkHandler) parent.followListener).fragment.movedToOtherScreen = true;
        Context context = parent.context;
        // The shop is looked up when the click happens, not when the listener is built, and
        // shopUrl fills both the second and the fourth argument of createIntent.
        context.startActivity(WebViewActivity.createIntent(context, parent.shops.get(position).shopUrl, parent.shops.get(position).shopName, parent.shops.get(position).shopUrl));
    }
}
