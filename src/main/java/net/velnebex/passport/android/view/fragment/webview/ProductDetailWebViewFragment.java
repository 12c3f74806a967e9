/*
 * Shows a product detail web page whose URL and share title arrive as navigation arguments, with
 * back, close and share buttons. On back, a non-empty back URL from the web view only rebuilds the
 * action bar for that page's type; an empty one leaves this destination through the navigation
 * controller.
 */
package net.velnebex.passport.android.view.fragment.webview;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.navigation.fragment.NavHostFragment;

import app.webview.args.ProductDetailWebViewFragmentArgs;
import app.core.base.shared.ui.fragment.FragmentHost;
import app.webview.PageType;
import app.text.link.WebViewUtils;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.fragment.common.WebFragment;
import net.velnebex.passport.android.my.R;

public class ProductDetailWebViewFragment extends WebFragment implements FragmentHost {

    /**
     * Both are set in onCreate; productId holds the share-title argument and goes to the share
     * button with url.
     */
    public String url;
    public String productId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = ProductDetailWebViewFragmentArgs.fromBundle(getArguments()).getWebViewUrl();
        productId = ProductDetailWebViewFragmentArgs.fromBundle(getArguments()).getShareTitle();
    }

    @Override
    public String getInitialUrl() {
        return url;
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        showBackButton();
        showCloseButton();
        showShareButton(productId, url);
    }

    @Override
    public boolean onBackPressed() {
        // Null or empty selects the navigation branch; otherwise only the action bar is changed.
        String backUrl = WebViewUtils.getBackPageUrl(webView);
        if (!TextUtils.isEmpty(backUrl)) {
            if (getActivity() instanceof MainActivity) {
                // For example, a back URL resolving to OtherDetail calls
                // setupShareActionBarTitled, while an unlisted type restores this page's buttons
                // with productId and url.
                int page = WebViewUtils.resolvePageType(getContext(), backUrl);
                if (PageType.ProductDetail.getType() == page) {
                    setupShareActionBarWithText(null, backUrl);
                } else if (PageType.ProductList.getType() == page) {
                    resetActionBar();
                } else if (PageType.OtherDetail.getType() == page) {
                    setupShareActionBarTitled(null, backUrl);
                } else {
                    hideActionBarViews();
                    showBackButton();
                    showCloseButton();
                    showShareButton(productId, url);
                }
            }
        } else {
            // Goes up in the navigation graph and pops the child back stack; skipped when the
            // activity or nav host is null.
            if (getActivity() != null) {
                NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (navHostFragment != null) {
                    navHostFragment.getNavController().navigateUp();
                    navHostFragment.getChildFragmentManager().popBackStack();
                }
            }
        }
        // Returns true on every path, even when nothing was changed.
        return true;
    }
}
