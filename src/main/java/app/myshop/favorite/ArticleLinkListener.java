/*
 * Opens an in-app web view for a nearby-info link when the view is tapped. It builds the intent
 * from the owning NearbyInfoAdapter's context, url and title, after the debouncing superclass
 * onClick has run.
 */
package app.myshop.favorite;

import android.content.Intent;
import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;

public class ArticleLinkListener extends DebounceClickListener {

    public final NearbyInfoAdapter owner;
    public final String url;
    public final String title;

    public ArticleLinkListener(NearbyInfoAdapter adapter, String newsUrl, String newsSubject) {
        super();

        owner = adapter;
        url = newsUrl;
        title = newsSubject;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The url is passed both as the page to load and as the last createIntent argument.
        final Intent intent = WebViewActivity.createIntent(owner.context, url, title, url);
        owner.context.startActivity(intent);
    }
}
