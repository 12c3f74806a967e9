package app.shop.checkin;

import android.content.Context;
import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

/**
 * Opens the shop page for the row at the position captured at bind time. parent.actions must be a
 * ShopSearchFragment.CheckInActionsHandler, and the fragment's movedToOtherScreen flag is set before
 * the activity starts.
 */
public class CheckInShopLinkListener extends DebounceClickListener
{
    public final int position;
    public final CheckInAdapter parent;

    public CheckInShopLinkListener(CheckInAdapter parent, int position)
    {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        ((ShopSearchFragment.CheckInActionsHandler) parent.actions).fragment.movedToOtherScreen = true;
        Context context = parent.context;
        // The shop is looked up at click time, so parent.shops must still hold this index.
        context.startActivity(WebViewActivity.createIntent(context, parent.shops.get(position).shopUrl, parent.shops.get(position).shopName, parent.shops.get(position).shopUrl));
    }
}
