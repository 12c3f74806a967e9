/*
 * Shows a list web page whose URL must come from the "web_view_url" navigation argument, and takes
 * the host intent's "link_key" extra into pendingUrl. The action bar holds back and close buttons.
 * On back, a non-empty back URL only updates the action bar by page type; an empty one leaves the
 * destination through the navigation controller.
 */
package net.velnebex.passport.android.view.fragment.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.navigation.fragment.NavHostFragment;

import app.webview.args.OtherListWebViewFragmentArgs;
import app.core.base.shared.ui.fragment.FragmentHost;
import app.webview.PageType;
import app.text.link.WebViewUtils;

import java.util.HashMap;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.fragment.common.WebFragment;
import net.velnebex.passport.android.my.R;

public class OtherListWebViewFragment extends WebFragment implements FragmentHost {

    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read the required "web_view_url" navigation argument
        Bundle arguments = getArguments();
        HashMap<String, Object> map = new HashMap<>();
        arguments.setClassLoader(OtherListWebViewFragmentArgs.class.getClassLoader());
        // A missing key or a null value both throw IllegalArgumentException, so the fragment
        // cannot be created without a URL.
        if (!arguments.containsKey("web_view_url")) {
            throw new IllegalArgumentException("Required argument \"web_view_url\" is missing and does not have an android:defaultValue");
        }
        String webViewUrl = arguments.getString("web_view_url");
        if (webViewUrl == null) {
            throw new IllegalArgumentException("Argument \"web_view_url\" is marked as non-null but was passed a null value.");
        }
        map.put("web_view_url", webViewUrl);
        url = (String) map.get("web_view_url");
        // The activity is attached by onCreate; with no "link_key" extra, pendingUrl becomes null.
        Intent intent = getActivity().getIntent();
        this.pendingUrl = intent.getStringExtra("link_key");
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
    }

    @Override
    public boolean onBackPressed() {
        // Null or empty means the navigation branch below runs instead of an action bar update.
        String backUrl = WebViewUtils.getBackPageUrl(webView);
        if (!TextUtils.isEmpty(backUrl)) {
            if (getActivity() instanceof MainActivity) {
                int page = WebViewUtils.resolvePageType(getContext(), backUrl);
                // Only a ProductList page gets resetActionBar; any other type calls initViews,
                // which dispatches to a subclass override such as ProductListWebViewFragment's.
                if (PageType.ProductList.getType() == page) {
                    resetActionBar();
                } else {
                    initViews();
                }
            }
        } else {
            // Leaves this destination and pops the child back stack, skipping both when the
            // activity or nav host is null.
            if (getActivity() != null) {
                NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (navHostFragment != null) {
                    navHostFragment.getNavController().navigateUp();
                    navHostFragment.getChildFragmentManager().popBackStack();
                }
            }
        }
        // Returns true whichever branch ran, even when no MainActivity is attached.
        return true;
    }
}
