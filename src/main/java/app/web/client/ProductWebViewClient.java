/*
 * Handles navigation and page chrome for the product fragment's WebView. Both
 * shouldOverrideUrlLoading overloads route URLs the same way. App-scheme windowclose and
 * prepaidcharge links close the screen or open the prepaid charge fragment in a ModalActivity.
 * tel: links open the dialer, external URLs go to another app, and .pdf links go to a PDF app or a
 * web viewer; all other URLs load in the WebView. Page start and finish toggle the fragment's
 * progress indicator, and each history update sets the action bar from the page type.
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


import java.net.URI;
import java.net.URISyntaxException;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.web.MultipleChoiceProductWebFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.PrepaidChargeFragment;
import net.velnebex.passport.android.view.helper.CustomNavHostFragment;

public class ProductWebViewClient extends WebViewClient {
  public final MultipleChoiceProductWebFragment fragment;

  public ProductWebViewClient(MultipleChoiceProductWebFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * This overload takes a WebResourceRequest and repeats the String overload below check for
   * check, so any routing change must be made in both.
   */
  @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    final String urlString = request.getUrl().toString();

    try {
      URI uri = new URI(urlString);
      // The host is matched literally and the path and query are ignored, so any URL with this
      // scheme and host closes the screen.
      if ("mujipassport".equals(uri.getScheme()) && "windowclose".equals(uri.getHost())) {
        if (fragment.getActivity() != null) {
          // Inside MainActivity the screen is a navigation destination, so it navigates up and
          // pops the child back stack; elsewhere the hosting activity is finished. With no
          // activity attached, the link is still consumed.
          if (fragment.getActivity() instanceof MainActivity) {
            CustomNavHostFragment container = (CustomNavHostFragment) fragment.getActivity()
                .getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
            container.getNavController().navigateUp();
            container.getChildFragmentManager().popBackStack();
          } else {
            fragment.getActivity().finish();
          }
        }
        return true;
      } else if ("mujipassport".equals(uri.getScheme()) && "prepaidcharge".equals(uri.getHost())) {
        Intent intent = new Intent(fragment.getContext(), ModalActivity.class);
        intent.putExtra("fragmentClass", PrepaidChargeFragment.class);
        fragment.startActivity(intent);

        return true;
      }
    } catch (URISyntaxException e) {
      // An unparsable URL skips only the app-scheme checks; the checks that follow still run on
      // the raw string.
      AppUtils.log();
      e.getLocalizedMessage();
    }

    // tel: links are consumed even when no dialer exists, so the WebView never tries to load them.
    if (urlString.startsWith("tel:")) {
      Intent tabDial = new Intent(Intent.ACTION_DIAL, Uri.parse(urlString));
      if (tabDial.resolveActivity(fragment.getContext()
          .getPackageManager())
          != null) {
        fragment.startActivity(tabDial);
      }
      return true;
    } else if (AppUtils.isExternalUrl(urlString)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
      if (intent.resolveActivity(fragment.getActivity()
          .getPackageManager())
          != null) {
        fragment.startActivity(intent);
      } else {
        AlertDialogFragment //
            .createWithMessage(fragment.getString(R.string.processing_failed))
            .display(fragment.getFragmentManager());
      }
      return true;
    } else if (urlString.endsWith(".pdf")) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.parse(urlString), "application/pdf");

      // When no app handles PDF, the URL is formatted into the viewer page string and opened as
      // HTML instead.
      if (intent.resolveActivity(fragment.getContext()
          .getPackageManager())
          == null) {
        // ブラウザで開くビューアにする
        String viewerUrl =
            AppUtils.buildUrl(fragment.getString(R.string.third_party_web_url_pdf_viewer,
                urlString), null);
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(viewerUrl), "text/html");
      }
      fragment.startActivity(intent);

      return true;
    }

    // Falls back to the default handling, which lets the WebView load the URL itself.
    return super.shouldOverrideUrlLoading(view, urlString);
  }

  /**
   * This String-based overload makes the same checks in the same order as the request overload
   * above.
   */
  @Override public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
    try {
      URI uri = new URI(urlString);
      if ("mujipassport".equals(uri.getScheme()) && "windowclose".equals(uri.getHost())) {
        if (fragment.getActivity() != null) {
          if (fragment.getActivity() instanceof MainActivity) {
            CustomNavHostFragment container = (CustomNavHostFragment) fragment.getActivity()
                .getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
            container.getNavController().navigateUp();
            container.getChildFragmentManager().popBackStack();
          } else {
            fragment.getActivity().finish();
          }
        }
        return true;
      } else if ("mujipassport".equals(uri.getScheme()) && "prepaidcharge".equals(uri.getHost())) {
        Intent intent = new Intent(fragment.getContext(), ModalActivity.class);
        intent.putExtra("fragmentClass", PrepaidChargeFragment.class);
        fragment.startActivity(intent);

        return true;
      }
    } catch (URISyntaxException e) {
      AppUtils.log();
      e.getLocalizedMessage();
    }

    if (urlString.startsWith("tel:")) {
      Intent tabDial = new Intent(Intent.ACTION_DIAL, Uri.parse(urlString));
      if (tabDial.resolveActivity(fragment.getContext()
          .getPackageManager())
          != null) {
        fragment.startActivity(tabDial);
      }
      return true;
    } else if (AppUtils.isExternalUrl(urlString)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
      if (intent.resolveActivity(fragment.getActivity()
          .getPackageManager())
          != null) {
        fragment.startActivity(intent);
      } else {
        AlertDialogFragment //
            .createWithMessage(fragment.getString(R.string.processing_failed))
            .display(fragment.getFragmentManager());
      }
      return true;
    } else if (urlString.endsWith(".pdf")) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.parse(urlString), "application/pdf");

      if (intent.resolveActivity(fragment.getContext()
          .getPackageManager())
          == null) {
        // ブラウザで開くビューアにする
        String viewerUrl =
            AppUtils.buildUrl(fragment.getString(R.string.third_party_web_url_pdf_viewer,
                urlString), null);
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(viewerUrl), "text/html");
      }
      fragment.startActivity(intent);

      return true;
    }

    return super.shouldOverrideUrlLoading(view, urlString);
  }

  @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    MultipleChoiceProductWebFragment.setProgressVisibleFor(fragment, fragment.getView(), true);
  }

  @Override public void onPageFinished(WebView view, String url) {
    // This runs before the attachment check, so auto-login cleanup still happens after the
    // fragment has lost its view.
    fragment.clearAutoLoginOnError(fragment.getContext(), url);
    // The progress update is skipped once the fragment is detached or has no view.
    if (fragment.getActivity() == null || fragment.getView() == null) return;

    MultipleChoiceProductWebFragment.setProgressVisibleFor(fragment, fragment.getView(), false);
  }

  @Override public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    super.doUpdateVisitedHistory(view, url, isReload);
    // Resolving the page type needs a context, so a detached fragment leaves the action bar
    // unchanged.
    if (fragment.getContext() == null) return;

    final int pageType = WebViewUtils.resolvePageType(fragment.getContext(), url);
    // The first history update after the fragment sets loadPending clears the flag and leaves the
    // action bar as it is.
    if (fragment.loadPending) {
      fragment.loadPending = false;
    } else if (PageType.ProductDetail.getType() == pageType) {
      AppUtils.log();

      fragment.hideActionBarViews();
      fragment.showBackButton();
      fragment.showShareButton("", url);
      fragment.showCloseButton();
    } else if (PageType.OtherDetail.getType() == pageType) {
      AppUtils.log();

      fragment.hideActionBarViews();
      fragment.showBackButton();
      fragment.showShareButton("", url);
      fragment.showCloseButton();
    } else if (PageType.ProductList.getType() == pageType) {
      AppUtils.log();

      // List pages reset the whole action bar, while any other page type resets only its layout.
      fragment.resetActionBar();
    } else {
      AppUtils.log();

      fragment.resetActionBarLayout();
    }
  }

  @Override
  public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
      String host, String realm) {
    // Basic-auth credentials from resources are supplied when the PRODUCTION flavor's name differs
    // from "production"; otherwise the default handling runs, which cancels the request.
    if (!"production".equals(BuildFlavor.PRODUCTION.getFlavor())) {
      handler.proceed(fragment.getString(R.string.basic_auth_id),
          fragment.getString(R.string.basic_auth_password));
    } else {
      super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
  }

  @Override
  public void onReceivedError(final WebView view, final int errorCode, final String description,
      final String failingUrl) {
    // An empty HTML document replaces the failed page before the network error dialog is shown.
    fragment.webView.loadDataWithBaseURL(null, "<html><head></head><body></body></html>",
        "text/html", "UTF-8", null);
    AlertDialogFragment //
        .createWithTitle(fragment.getString(R.string.network_error),
            fragment.getString(R.string.network_error_description))
        .display(fragment.getFragmentManager());
  }

  @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // Delegates to the default handling, which cancels the load on any SSL error.
    super.onReceivedSslError(view, handler, error);
  }
}
