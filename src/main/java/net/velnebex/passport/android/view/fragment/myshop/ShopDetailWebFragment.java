/*
 * Shows a shop's information page in a web view, with the URL built from the shop id in the
 * arguments, and sets the action bar to match the resolved page type. After each page finishes,
 * showSchemeError checks the arguments for a pending scheme error and posts a task with it one
 * second later. animateMessage fades a message box in, holds it and fades it out. The scheme
 * arguments are removed once read, so that error is handled once.
 */
package net.velnebex.passport.android.view.fragment.myshop;

import app.util.AppUtils;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.webview.PageType;
import app.text.link.WebViewUtils;
import app.myshop.detail.ShopDetailAnimatorListener;
import app.myshop.detail.ShopFollowingMessageTask;


import net.velnebex.passport.android.fragment.common.WebFragment;
import net.velnebex.passport.android.my.R;

public class ShopDetailWebFragment extends WebFragment {

    public String shopId;
    public View messageContainer;
    public TextView messageView;

    @Override
    public void initViews() {
        // The resolved page type picks the bar: share with text, a plain reset, share with a
        // title, or the default layout.
        int pageType = WebViewUtils.resolvePageType(getContext(), getInitialUrl());
        if (PageType.ProductDetail.getType() == pageType) {
            setupShareActionBarWithText(null, getInitialUrl());
        } else if (PageType.ProductList.getType() == pageType) {
            resetActionBar();
        } else if (PageType.OtherDetail.getType() == pageType) {
            setupShareActionBarTitled(null, getInitialUrl());
        } else {
            resetActionBarLayout();
        }
    }

    @Override
    public String getInitialUrl() {
        String urlParts = getString(R.string.web_url_shop_info, shopId);
        return AppUtils.buildUrl(getString(R.string.url_corporate_domain), urlParts, true);
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new ShopDetailWebClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shopId must be set here, because getInitialUrl builds the URL from it.
        shopId = getArguments().getString("SHOP_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        messageContainer = view.findViewById(R.id.toastFollowingStore);
        messageView = (TextView) messageContainer.findViewById(R.id.message);
        return view;
    }

    public class ShopDetailWebClient extends WebOverrideClient {
        @Override
        public void onPageFinished(WebView webView, String urlString) {
            clearAutoLoginOnError(getContext(), urlString);
            super.onPageFinished(webView, urlString);
            // Runs after the base page-finished handling.
            showSchemeError(ShopDetailWebFragment.this);
        }
    }

    /**
     * Runs only while the fragment has a view. Alpha goes from 0 to 1 in 100 ms, stays at 1 for
     * 1000 ms, then goes from 1 to 0 in 200 ms, 1.3 s in all; the listener is given the fragment.
     */
    public static void animateMessage(ShopDetailWebFragment fragment, String message) {
        if (fragment.getView() != null) {
            fragment.messageView.setText(message);
            ObjectAnimator showAnim =
                    ObjectAnimator.ofFloat(fragment.messageContainer, "alpha", 0f, 1f);
            showAnim.setDuration(100);
            ObjectAnimator waitAnim =
                    ObjectAnimator.ofFloat(fragment.messageContainer, "alpha", 1f, 1f);
            waitAnim.setDuration(1000);
            ObjectAnimator hideAnim =
                    ObjectAnimator.ofFloat(fragment.messageContainer, "alpha", 1f, 0f);
            hideAnim.setDuration(200);

            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playSequentially(showAnim, waitAnim, hideAnim);
            animationSet.addListener(new ShopDetailAnimatorListener(fragment));
            animationSet.start();
        }
    }

    public static void showSchemeError(ShopDetailWebFragment shopDetailWebFragment) {
        // Needs the fragment to be attached and its arguments present.
        if (shopDetailWebFragment.isAdded() && shopDetailWebFragment.getArguments() != null) {
            if (shopDetailWebFragment.getArguments().getBoolean("IS_SCHEME", false)) {
                String error = shopDetailWebFragment.getArguments()
                        .getString("SCHEME_ERROR");
                // Both keys are removed before posting, so a later page load in this fragment does
                // not show the error again.
                shopDetailWebFragment.getArguments().remove("SCHEME_ERROR");
                shopDetailWebFragment.getArguments().remove("IS_SCHEME");
                // Handler() binds to the current thread's looper, and WebViewClient callbacks run
                // on the main thread.
                Handler handler = new Handler();
                final ShopFollowingMessageTask messageTask =
                        new ShopFollowingMessageTask(shopDetailWebFragment, error);
                handler.postDelayed(messageTask, 1000);
            }
        }
    }
}
