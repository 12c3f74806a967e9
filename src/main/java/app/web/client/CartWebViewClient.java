/*
 * WebViewClient for the cart WebView that ties page loads to the fragment's progress indicator,
 * updates the fragment by page type as history changes, and routes special URLs away from the
 * WebView. URL routing checks, in order, the app's custom-scheme hosts windowclose and
 * prepaidcharge, then tel: links, external URLs, PDF links and the cartclose host. Anything else
 * gets the default handling. A load error replaces the page with a blank document and shows a
 * network-error dialog. HTTP auth challenges are answered from string resources unless the
 * production flavor check passes.
 */
package app.web.client;

import app.util.AppUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.text.link.WebViewUtils;
import app.util.BuildFlavor;
import app.webview.PageType;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.web.CartWebFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.PrepaidChargeFragment;
import net.velnebex.passport.android.view.helper.CustomNavHostFragment;

public class CartWebViewClient extends WebViewClient {

    public final CartWebFragment fragment;

    public CartWebViewClient(CartWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Shows the progress indicator as each page load starts; onPageFinished hides it.
        CartWebFragment.setProgressVisibleFor(this.fragment, this.fragment.getView(), true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs before the attachment check, so the fragment's auto-login error check sees every
        // finished URL even when the fragment has lost its view.
        this.fragment.clearAutoLoginOnError(fragment.getContext(), url);

        // A page can finish after the fragment is detached or its view is destroyed, and then
        // there is no progress view to hide.
        if (this.fragment.getActivity() == null || this.fragment.getView() == null) {
            return;
        }

        CartWebFragment.setProgressVisibleFor(this.fragment, this.fragment.getView(), false);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        // A context is needed to resolve the page type; without one, no update is attempted.
        if (this.fragment.getContext() == null) {
            return;
        }

        // The page type picks the fragment handler: product detail, other detail, product list, or
        // the catch-all for every other page.
        int pageType = WebViewUtils.resolvePageType(this.fragment.getContext(), url);

        if (PageType.ProductDetail.getType() == pageType) { // 商品詳細系ページ
            try {
                AppUtils.log();
                // The URL object is built only to validate the URL. A malformed URL skips the
                // refresh and is logged instead of throwing out of the history callback.
                new URL(url);
                CartWebFragment.refreshPage(this.fragment, "", url);
            } catch (MalformedURLException e) {
                AppUtils.log();
                e.getLocalizedMessage();
                AppUtils.logException(e);
            }
        } else if (PageType.OtherDetail.getType() == pageType) { // その他の詳細系ページ(商品詳細以外)
            try {
                AppUtils.log();
                new URL(url);
                CartWebFragment.refreshPageAlt(this.fragment, "", url);

            } catch (MalformedURLException e) {
                AppUtils.log();
                e.getLocalizedMessage();
                AppUtils.logException(e);
            }
        } else if (PageType.ProductList.getType() == pageType) { // 商品リストページ
            AppUtils.log();
            CartWebFragment.handleProductListPage(this.fragment);
        } else { // 商品リストページでも詳細系ページでもない場合(上記で処理されている以外のページ)
            AppUtils.log();
            CartWebFragment.handleOtherPage(this.fragment);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // WebView calls this overload on API 24 and later. Every rule below returns true to keep
        // the URL out of the WebView; only the final line lets the WebView handle it.
        String strUrl = request.getUrl().toString();
        try {
            // If the URL cannot be parsed as a URI, the custom-scheme checks are skipped, the
            // error is logged, and the tel:, external and PDF rules still run.
            URI nativeUri = new URI(strUrl);
            // Here windowclose always finishes the activity; the String overload handles
            // MainActivity differently.
            if ("mujipassport".equals(nativeUri.getScheme()) && "windowclose".equals(nativeUri.getHost())) {
                if (this.fragment.getActivity() != null) {
                    this.fragment.getActivity().finish();
                }
                return true;
            }
            if ("mujipassport".equals(nativeUri.getScheme()) && "prepaidcharge".equals(nativeUri.getHost())) {
                // Opens PrepaidChargeFragment inside ModalActivity, passing the fragment class in
                // the fragmentClass extra.
                Intent i = new Intent(this.fragment.getContext(), ModalActivity.class);
                i.putExtra("fragmentClass", PrepaidChargeFragment.class);
                this.fragment.startActivity(i);
                return true;
            }
        } catch (URISyntaxException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        // Opens the dialer with the number filled in. True is returned even when no dialer exists,
        // so the WebView never loads a tel: URL itself.
        if (strUrl.startsWith("tel:")) {
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(strUrl));
            if (i.resolveActivity(fragment.getContext().getPackageManager()) != null) {
                fragment.startActivity(i);
            }
            return true;
        }
        // AppUtils.isExternalUrl decides which links leave the app. If no activity can view the
        // link, a processing-failed dialog is shown instead.
        if (AppUtils.isExternalUrl(strUrl)) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(strUrl));
            if (i.resolveActivity(this.fragment.getActivity().getPackageManager()) != null) {
                fragment.startActivity(i);
            } else {
                AlertDialogFragment.createWithMessage(
                        fragment.getString(R.string.processing_failed))
                        .display(fragment.getFragmentManager());
            }
            return true;
        }

        // Only URLs whose text ends in .pdf match, so doc.pdf?x=1 falls through to the later
        // rules. Without a PDF app, the URL is put into the third_party_web_url_pdf_viewer format
        // string and opened as text/html.
        if (strUrl.endsWith(".pdf")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse(strUrl), "application/pdf");
            if (i.resolveActivity(fragment.getContext().getPackageManager()) == null) {
                i = new Intent(Intent.ACTION_VIEW);
                String url = AppUtils.buildUrl(fragment.getString(R.string.third_party_web_url_pdf_viewer, strUrl), null);
                i.setDataAndType(Uri.parse(url), "text/html");
            }
            fragment.startActivity(i);
            return true;
        }
        try {
            // cartclose is tested only after the tel:, external and PDF rules, so those rules come
            // first for any URL that matches one of them.
            URI nativeUri = new URI(strUrl);
            if ("mujipassport".equals(nativeUri.getScheme()) && "cartclose".equals(nativeUri.getHost())) {
                if (this.fragment.getActivity() != null) {
                    this.fragment.getActivity().finish();
                }
                return true;
            }
        } catch (URISyntaxException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        // Calls WebViewClient's own String overload, not the override below. An unmatched URL
        // therefore gets the default handling, and the MainActivity branch below is not reached
        // from here.
        return super.shouldOverrideUrlLoading(view, strUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // This String overload repeats the rules above; only the windowclose handling differs.
            URI nativeUri = new URI(url);
            if ("mujipassport".equals(nativeUri.getScheme()) && "windowclose".equals(nativeUri.getHost())) {
                if (this.fragment.getActivity() != null) {
                    // Inside MainActivity, windowclose navigates up in the nav host at
                    // R.id.nav_host_fragment and pops its child back stack instead of finishing
                    // the activity.
                    if (this.fragment.getActivity() instanceof MainActivity) {
                        CustomNavHostFragment navHostFragment = (CustomNavHostFragment) this.fragment.getActivity().getSupportFragmentManager()
                                .findFragmentById(R.id.nav_host_fragment);
                        navHostFragment.getNavController().navigateUp();
                        navHostFragment.getChildFragmentManager().popBackStack();
                    } else {
                        this.fragment.getActivity().finish();
                    }
                }
                return true;
            }
            if ("mujipassport".equals(nativeUri.getScheme()) && "prepaidcharge".equals(nativeUri.getHost())) {
                Intent i = new Intent(this.fragment.getContext(), ModalActivity.class);
                i.putExtra("fragmentClass", PrepaidChargeFragment.class);
                this.fragment.startActivity(i);
                return true;
            }
        } catch (URISyntaxException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        if (url.startsWith("tel:")) {
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            if (i.resolveActivity(fragment.getContext().getPackageManager()) != null) {
                fragment.startActivity(i);
            }
            return true;
        }
        if (AppUtils.isExternalUrl(url)) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            if (i.resolveActivity(this.fragment.getActivity().getPackageManager()) != null) {
                fragment.startActivity(i);
            } else {
                AlertDialogFragment.createWithMessage(
                        fragment.getString(R.string.processing_failed))
                        .display(fragment.getFragmentManager());
            }
            return true;
        }
        if (url.endsWith(".pdf")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse(url), "application/pdf");
            if (i.resolveActivity(fragment.getContext().getPackageManager()) == null) {
                i = new Intent(Intent.ACTION_VIEW);
                // The parameter is reassigned to the viewer URL, and the fallback intent is built
                // from that new value.
                url = AppUtils.buildUrl(fragment.getString(R.string.third_party_web_url_pdf_viewer, url), null);
                i.setDataAndType(Uri.parse(url), "text/html");
            }
            fragment.startActivity(i);
            return true;
        }
        try {
            URI nativeUri = new URI(url);
            if ("mujipassport".equals(nativeUri.getScheme()) && "cartclose".equals(nativeUri.getHost())) {
                if (this.fragment.getActivity() != null) {
                    this.fragment.getActivity().finish();
                }
                return true;
            }
        } catch (URISyntaxException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The WebView's own error page is replaced by an empty document before the network-error
        // dialog appears.
        fragment.webView.loadDataWithBaseURL(null, "<html><head></head><body></body></html>", "text/html",
                "UTF-8", null);
        AlertDialogFragment.createWithTitle(
                fragment.getString(R.string.network_error),
                fragment.getString(R.string.network_error_description)).display(fragment.getFragmentManager());
    } // WebViewClient.onReceivedError()

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        // Basic認証が必要なサイト対応
        if ("production".equals(BuildFlavor.PRODUCTION.getFlavor())) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            return;
        }

        // 接続先がproductionでない場合のみBasic認証のIDとパスワードを自動返信
        String username = fragment.getString(R.string.basic_auth_id);
        String password = fragment.getString(R.string.basic_auth_password);
        handler.proceed(username, password);
    } // WebViewClient#onReceivedHttpAuthRequest

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Delegates to the default behaviour, which cancels the load on any SSL error.
        super.onReceivedSslError(view, handler, error);
    }
}
