/*
 * Opens the URL given to the constructor in WebViewActivity on tap, using the my-page fragment's
 * context. The DebounceClickListener base is called first, then the click is logged.
 */
package app.settings.hamburger;

import app.util.AppUtils;
import android.view.View;

import widget.ui.DebounceClickListener;


import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.hamburger.MyPageFragment;

public class WebLinkClickListener extends DebounceClickListener {

    public final MyPageFragment fragment;
    public final String url;

    public WebLinkClickListener(final MyPageFragment fragment, String infoUrl) {
        this.fragment = fragment;
        this.url = infoUrl;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.log();
        // The two null arguments are passed to WebViewActivity.createIntent unchanged.
        fragment.getContext().startActivity(WebViewActivity.createIntent(fragment.getContext(), this.url, null, null));
    }
}
