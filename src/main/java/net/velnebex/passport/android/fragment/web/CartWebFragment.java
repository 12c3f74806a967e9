package net.velnebex.passport.android.fragment.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.auth.AuthParams;
import app.autologin.AutoLoginRequest;
import app.prefs.PrefsHelper;
import app.util.AppUtils;
import app.text.link.WebViewUtils;
import app.util.LocaleConstants;
import app.web.client.CartBackClickListener;
import app.web.client.CartChromeClient;
import app.web.client.CartCloseClickListener;
import app.web.client.CartLoginCallback;
import app.web.client.CartWebViewClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.velnebex.passport.android.my.R;

/**
 * The shopping cart page, loaded with the member's auth values as extra headers. It shares the
 * web view fields and the file chooser of the product choice page; its own clients handle the
 * cart's links, and the bar's back and close buttons walk the history or finish.
 */
public class CartWebFragment extends MultipleChoiceProductWebFragment {

    /** The cart page. */
    public String getWebUrl() {
        return AppUtils.buildUrl(getString(R.string.url_corporate_domain_non_dev), getString(R.string.web_url_cart), true);
    }

    /** Shows or hides the page progress inside view (the fragment's root), if there is one. */
    public static void setProgressVisibleFor(CartWebFragment fragment, View view, boolean visible) {
        MultipleChoiceProductWebFragment.setProgressVisibleFor(fragment, view, visible);
    }

    /** Bar of a product detail page: back, share of url, close. */
    public static void refreshPage(CartWebFragment fragment, String title, String url) {
        fragment.hideActionBarViews();
        fragment.showBackButton();
        fragment.showShareButton(title, url);
        fragment.showCloseButton();
    }

    /** Bar of an other detail page: the same as a product detail page. */
    public static void refreshPageAlt(CartWebFragment fragment, String title, String url) {
        refreshPage(fragment, title, url);
    }

    /** Bar of a product list page. */
    public static void handleProductListPage(CartWebFragment fragment) {
        fragment.resetActionBar();
    }

    /** Bar of any other page. */
    public static void handleOtherPage(CartWebFragment fragment) {
        fragment.resetActionBarLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new CartWebViewClient(this));
        webView.setWebChromeClient(new CartChromeClient(this));
        WebViewUtils.applyUserAgent(getContext(), webView);
        getActivity().findViewById(R.id.buttonBack).setOnClickListener(new CartBackClickListener(this));
        getActivity().findViewById(R.id.actionbar_close_button).setOnClickListener(new CartCloseClickListener(this));

        HashMap<String, String> headers = new HashMap<>(new AuthParams(getContext()).buildSavedParams().map);
        PrefsHelper prefs = PrefsHelper.instance;
        String currentDate = new SimpleDateFormat("yyyy/MM/dd", LocaleConstants.JAPAN).format(new Date());
        if (currentDate.equals(prefs.getStringPref(getContext(), "last_date_auto_login"))) {
            webView.loadUrl(getWebUrl(), headers);
        } else {
            AutoLoginRequest request = new AutoLoginRequest(getContext());
            request.requestAutoLogin(getWebUrl(), new CartLoginCallback(this, request, prefs, currentDate, headers));
        }
        return view;
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        showBackButton();
        showCloseButton();
    }
}
