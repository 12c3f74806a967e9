/*
 * Opens a fixed URL in WebViewActivity when the view is tapped, building the intent from the
 * fragment's context. super.onClick runs first, so DebounceClickListener handles each click before
 * the activity starts.
 */
package app.settings.hamburger;

import android.content.Intent;
import android.view.View;

import widget.ui.DebounceClickListener;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.hamburger.ReviewListFragment;

public class ReviewLinkClickListener extends DebounceClickListener {

    public final ReviewListFragment fragment;
    public final String url;

    public ReviewLinkClickListener(final ReviewListFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = WebViewActivity.createIntent(fragment.getContext(), this.url, null, null);
        // The fragment must still be attached here, since getContext supplies both the intent and
        // the launcher.
        fragment.getContext().startActivity(intent);
    }
}
