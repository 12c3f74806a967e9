/*
 * Loads the URL stored under the "WEB_VIEW_URL" argument key, with close and back buttons.
 */
package net.velnebex.passport.android.view.fragment.webview;

import android.os.Bundle;

import net.velnebex.passport.android.fragment.common.WebFragment;

public class WebViewFragment extends WebFragment {

    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getString returns null for a missing key, so getInitialUrl then returns null.
        url = getArguments().getString("WEB_VIEW_URL");
    }

    @Override
    public String getInitialUrl() {
        return url;
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        showCloseButton();
        showBackButton();
    }
}
