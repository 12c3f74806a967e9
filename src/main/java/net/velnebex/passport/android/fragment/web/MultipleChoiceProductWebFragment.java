/*
 * Shows a product's choice page in a WebView whose view and chrome clients both receive this
 * fragment, and answers the page's file uploads. onCreateView loads the page directly when the
 * stored auto-login date equals today's date; otherwise it first requests auto-login and hands the
 * rest to MultipleChoiceLoginCallback. An upload needs the public fields filePathCallback and
 * fileChooserParams to be set before checkStoragePermission runs or a permission result arrives.
 * The upload is answered through filePathCallback with either the chosen files or null, and the
 * field is then cleared.
 */
package net.velnebex.passport.android.fragment.web;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import app.autologin.AutoLoginRequest;
import app.prefs.PrefsHelper;
import app.text.link.WebViewUtils;
import app.util.AppUtils;
import app.util.LocaleConstants;
import app.web.client.MultipleChoiceLoginCallback;
import app.web.client.ProductWebChromeClient;
import app.web.client.ProductWebViewClient;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

/**
 * The product choice page for a scanned or tapped product (argument "jan_code"), with
 * "product_name" and "share_url" for the share button. The first page of the day goes through
 * the auto-login URL, as in WebFragment.
 */
public class MultipleChoiceProductWebFragment extends MujiBaseFragment {

    /**
     * The only request code onActivityResult answers.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    /**
     * A grant under this code leads to the storage check, so for a camera upload the camera
     * permission comes before the storage permission.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1002;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1003;

    public WebView webView;
    /**
     * The pending upload callback, null when no upload is waiting; each path that answers it
     * clears it, so one upload is answered once.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public WebChromeClient.FileChooserParams fileChooserParams;
    /** True until the first page enters the history, which keeps the bar initViews set up. */
    public boolean loadPending = true;

    /** The choice page of the product in argument "jan_code". */
    public String getProductUrl() {
        // jan_code fills the placeholder in the path resource, and buildUrl joins that path to the
        // corporate domain.
        String path = getString(R.string.web_url_multiple_choice_product, getArguments().getString("jan_code"));
        return AppUtils.buildUrl(getString(R.string.url_corporate_domain_non_dev), path, true);
    }

    /** Shows or hides the page progress inside view (the fragment's root), if there is one. */
    public static void setProgressVisibleFor(MultipleChoiceProductWebFragment fragment, View view, boolean visible) {
        // A null view makes this a no-op.
        if (view != null) {
            view.findViewById(R.id.progress_web_setting).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // The wide viewport and overview mode make the page lay out at its own width and then zoom
        // out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new ProductWebViewClient(this));
        webView.setWebChromeClient(new ProductWebChromeClient(this));
        WebViewUtils.applyUserAgent(getContext(), webView);

        PrefsHelper prefs = PrefsHelper.instance;
        // Today's date is formatted as yyyy/MM/dd in the Japan locale and compared with the stored
        // last_date_auto_login string. Only an exact match skips the login request; a missing
        // stored value also leads to auto-login. The callback receives the request, the prefs and
        // currentDate.
        String currentDate = new SimpleDateFormat("yyyy/MM/dd", LocaleConstants.JAPAN).format(new Date());
        if (currentDate.equals(prefs.getStringPref(getContext(), "last_date_auto_login"))) {
            webView.loadUrl(getProductUrl());
        } else {
            AutoLoginRequest request = new AutoLoginRequest(getContext());
            request.requestAutoLogin(getProductUrl(), new MultipleChoiceLoginCallback(this, request, prefs, currentDate));
        }
        return view;
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        showBackButton();
        showCloseButton();
        String shareUrl = getArguments().getString("share_url");
        // The share button is shown only when share_url is non-empty; product_name is passed as it
        // is, even if absent.
        if (!TextUtils.isEmpty(shareUrl)) {
            showShareButton(getArguments().getString("product_name"), shareUrl);
        }
    }

    /** Opens the file chooser once storage may be written, else asks for that permission. */
    public void checkStoragePermission() {
        // If the permission is missing, the answer arrives in onRequestPermissionsResult under
        // STORAGE_PERMISSION_REQUEST_CODE. If it is granted, the chooser opens at once from
        // fileChooserParams.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored here. parseResult gives null when the chooser is
        // cancelled or returns no data, so the page gets null in that case.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so that a later result cannot answer the same upload again.
            filePathCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only these two codes are handled here; any other code goes to the superclass.
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE && requestCode != STORAGE_PERMISSION_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Camera was granted: storage is checked next, which may show a second permission
            // prompt before the chooser opens.
            checkStoragePermission();
        } else {
            // Storage was granted, so the chooser opens directly.
            startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        }
    }
}
