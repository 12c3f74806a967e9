/*
 * Opens a fixed URL in WebViewActivity on click and then sets fragment.movedToOtherScreen to true.
 * The base click handler runs first.
 */
package app.shop.search;

import app.util.AppUtils;
import android.view.View;

import androidx.annotation.NonNull;


import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

import widget.ui.DebounceClickListener;

public class ShopSearchWebLinkClickListener extends DebounceClickListener {

    @NonNull
    public final ShopSearchFragment fragment;

    @NonNull
    public final String url;

    public ShopSearchWebLinkClickListener(@NonNull ShopSearchFragment fragment, @NonNull String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // The base class handler runs before the activity is started.
        super.onClick(view);
        AppUtils.log();

        // The title and the fourth argument are both null here, unlike the map screen's link
        // listener.
        fragment.getContext().startActivity(WebViewActivity.createIntent(fragment.getContext(), url, null, null));
        fragment.movedToOtherScreen = true;
    }
}
