/*
 * Opens a fixed URL with a fixed title in WebViewActivity when the attached view is clicked. The
 * activity is started from the map fragment.
 */
package app.shop.search;

import android.view.View;

import androidx.annotation.NonNull;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchMapFragment;

public class ShopMapWebClickListener implements View.OnClickListener {

    @NonNull
    public final ShopSearchMapFragment mapFragment;

    @NonNull
    public final String url;

    @NonNull
    public final String title;

    public ShopMapWebClickListener(@NonNull ShopSearchMapFragment fragment, @NonNull String url, @NonNull String title) {
        this.mapFragment = fragment;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // url is passed as both the second and the fourth argument of createIntent, with title as
        // the third.
        mapFragment.startActivity(WebViewActivity.createIntent(mapFragment.getContext(), url, title, url));
    }
}
