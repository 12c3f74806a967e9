/*
 * Builds its own web view instead of using the parent layout code. It inflates the shared web
 * layout, loads the url that WebViewFragment read from its arguments, enables DOM storage, wide
 * viewport, overview mode, JavaScript and pinch zoom without on-screen zoom buttons, sets the user
 * agent and shows the progress bar.
 */
package net.velnebex.passport.android.view.fragment.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import app.text.link.WebViewUtils;

import net.velnebex.passport.android.fragment.common.WebFragment;
import net.velnebex.passport.android.my.R;

public class DisableAutoLoginWebViewFragment extends WebViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateWebLayout();
        webView = view.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        WebViewUtils.applyUserAgent(getContext(), webView);
        progressBar = view.findViewById(R.id.progress_web_setting);
        progressBar.setVisibility(View.VISIBLE);

        // A WebView keeps one client, so this override client replaces the plain one set above.
        webView.setWebViewClient(new WebFragment.WebOverrideClient());

        // Called last, once webView and progressBar are both assigned.
        onWebViewReady();
        return view;
    }

}
