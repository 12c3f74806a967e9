/*
 * Shows a detail web page whose URL, share title and share URL arrive as navigation arguments,
 * with back, close and share buttons. Back presses are handled here: while the web view reports a
 * back page, the action bar is rebuilt to fit that page's type; when it reports none, the
 * navigation controller leaves this destination.
 */
package net.velnebex.passport.android.view.fragment.webview;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.navigation.fragment.NavHostFragment;

import app.webview.args.OtherDetailWebViewFragmentArgs;
import app.core.base.shared.ui.fragment.FragmentHost;
import app.webview.PageType;
import app.text.link.WebViewUtils;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.fragment.common.WebFragment;
import net.velnebex.passport.android.my.R;

public class OtherDetailWebViewFragment extends WebFragment implements FragmentHost {

    /**
     * All three are set once in onCreate; title and pageId feed the share button.
     */
    public String url;
    public String title;
    public String pageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = OtherDetailWebViewFragmentArgs.fromBundle(getArguments()).getWebViewUrl();
        title = OtherDetailWebViewFragmentArgs.fromBundle(getArguments()).getShareTitle();
        pageId = OtherDetailWebViewFragmentArgs.fromBundle(getArguments()).getShareUrl();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        showShareButton(title, pageId);
    }

    @Override
    public boolean onBackPressed() {
        // An empty or null result takes the navigation branch below; anything else only changes
        // the action bar.
        String backUrl = WebViewUtils.getBackPageUrl(webView);
        if (!TextUtils.isEmpty(backUrl)) {
            if (getActivity() instanceof MainActivity) {
                // For example, a back URL resolving to the ProductList type calls resetActionBar,
                // while a type matching none of the three listed ones restores this page's own
                // buttons with title and pageId.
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
                    showShareButton(title, pageId);
                }
            }
        } else {
            // Moves up in the navigation graph and pops the child fragment back stack; nothing
            // happens when the activity or nav host is missing.
            if (getActivity() != null) {
                NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (navHostFragment != null) {
                    navHostFragment.getNavController().navigateUp();
                    navHostFragment.getChildFragmentManager().popBackStack();
                }
            }
        }
        // Returns true on every path, including when the activity is not a MainActivity and
        // nothing changes.
        return true;
    }

}
