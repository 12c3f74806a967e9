/*
 * Opens a shop's link in WebViewActivity when the link button is tapped. The intent is built and
 * started with the owning ShopNearbyAdapter's context, and the shop name is passed between the two
 * URL arguments.
 */
package app.myshop.favorite;

import android.content.Intent;
import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;

public class WebLinkClickListener extends DebounceClickListener
{
    public final String url;
    public final String name;
    public final ShopNearbyAdapter parent;

    public WebLinkClickListener(ShopNearbyAdapter parent, String url, String name)
    {
        this.parent = parent;
        this.url = url;
        this.name = name;
    }

    @Override
    public void onClick(View view)
    {
        // The base class handling runs before the intent is built.
        super.onClick(view);

        Intent intent = WebViewActivity.createIntent(parent.context, url, name, url);
        parent.context.startActivity(intent);
    }
}
