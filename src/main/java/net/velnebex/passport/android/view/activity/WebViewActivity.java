/*
 * Hosts one web fragment inside a modal layout, and the intent's creator picks that fragment's
 * class. Each static builder stores a Class under "fragmentClass" together with the arguments that
 * fragment needs. onCreate creates that class by reflection, passes it every intent extra as its
 * arguments and places it in R.id.content. Back press and the header back button both check the
 * newest fragment's WebView and finish only when WebViewUtils returns an empty back-page URL,
 * while the close button always finishes.
 */
package net.velnebex.passport.android.view.activity;

import app.util.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.lib.common.NetworkActivity;

import app.text.link.WebViewUtils;
import app.webview.PageType;


import net.velnebex.passport.android.fragment.common.WebFragment;
import net.velnebex.passport.android.fragment.web.MultipleChoiceProductWebFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.myshop.ShopDetailWebFragment;
import net.velnebex.passport.android.view.fragment.webview.OtherDetailWebViewFragment;
import net.velnebex.passport.android.view.fragment.webview.OtherListWebViewFragment;
import net.velnebex.passport.android.view.fragment.webview.ProductDetailWebViewFragment;
import net.velnebex.passport.android.view.fragment.webview.ProductListWebViewFragment;

public class WebViewActivity extends NetworkActivity {
    /**
     * Wraps a URL under the "web_view_url" key that the URL-based builders below share.
     */
    public static Bundle createUrlBundle(String str) {
        Bundle bundle = new Bundle();
        bundle.putString("web_view_url", str);
        return bundle;
    }

    /**
     * str is the page URL and str2 is stored as "link_key"; no page-type check is made, so the
     * other-list fragment is always chosen.
     */
    public static Intent createOtherListIntent(Context context, String str, String str2) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("fragmentClass", OtherListWebViewFragment.class);
        intent.putExtras(createUrlBundle(str));
        intent.putExtra("link_key", str2);
        return intent;
    }

    /**
     * Compares WebViewUtils.resolvePageType(context, str) with each PageType's number: product
     * detail, product list and other detail get their own fragments, and any other value falls
     * through to the other-list fragment. str is the page URL, str2 the share title (kept only for
     * the two detail types) and str3 the share URL (used only for other detail).
     */
    public static Intent createIntent(Context context, String str, String str2, String str3) {
        Intent intent = new Intent(context, WebViewActivity.class);
        if (context == null) {
            throw new IllegalArgumentException("parameter context must to be set");
        } else if (!TextUtils.isEmpty(str)) {
            Bundle bundle = null;
            int resolvePageType = WebViewUtils.resolvePageType(context, str);
            PageType pageType = PageType.ProductDetail;
            if (pageType.getType() == resolvePageType) {
                intent.putExtra("fragmentClass", ProductDetailWebViewFragment.class);
                bundle = new Bundle();
                bundle.putString("web_view_url", str);
                bundle.putString("share_title", str2);
            } else {
                PageType pageType2 = PageType.ProductList;
                if (pageType2.getType() == resolvePageType) {
                    intent.putExtra("fragmentClass", ProductListWebViewFragment.class);
                    bundle = new Bundle();
                    bundle.putString("web_view_url", str);
                } else {
                    PageType pageType3 = PageType.OtherDetail;
                    if (pageType3.getType() == resolvePageType) {
                        intent.putExtra("fragmentClass", OtherDetailWebViewFragment.class);
                        bundle = new Bundle();
                        bundle.putString("web_view_url", str);
                        bundle.putString("share_title", str2);
                        // With no explicit share URL the page URL is shared instead: str3 null
                        // gives share_url equal to str.
                        if (TextUtils.isEmpty(str3)) {
                            str3 = str;
                        }
                        bundle.putString("share_url", str3);
                    } else {
                        PageType.OtherList.getType();
                        intent.putExtra("fragmentClass", OtherListWebViewFragment.class);
                        bundle = createUrlBundle(str);
                    }
                }
            }
            intent.putExtras(bundle);
            return intent;
        } else {
            throw new IllegalArgumentException("parameter webUrl must to be set");
        }
    }

    /**
     * str becomes "jan_code" and str2 "product_name"; the category list and share URL are stored
     * as explicit nulls, and str3 is not stored at all.
     */
    public static Intent createMultipleChoiceProductIntent(Context context, String str, String str2, String str3) {
        Bundle bundle = new Bundle();
        bundle.putString("jan_code", str);
        bundle.putStringArrayList("all_category_string", null);
        bundle.putString("product_name", str2);
        bundle.putString("share_url", null);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("fragmentClass", MultipleChoiceProductWebFragment.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Carries the shop id, the IS_SCHEME flag from z and the SCHEME_ERROR text from str2, with no
     * URL; onCreate hands them to ShopDetailWebFragment as its arguments.
     */
    public static Intent createShopDetailIntent(Context context, String str, boolean z, String str2) {
        Bundle bundle = new Bundle();
        bundle.putString("SHOP_ID", str);
        bundle.putBoolean("IS_SCHEME", z);
        bundle.putString("SCHEME_ERROR", str2);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("fragmentClass", ShopDetailWebFragment.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish, so the closing transition plays fade_in on the returning
        // screen and slide_out_right on this one.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Takes the last entry of getFragments, which relies on onCreate having added a fragment;
        // only WebFragment and MultipleChoiceProductWebFragment expose a WebView, so any other
        // fragment leaves webView null.
        Fragment fragment = supportFragmentManager.getFragments().get(supportFragmentManager.getFragments().size() - 1);
        WebView webView = null;
        if (fragment instanceof WebFragment) {
            webView = ((WebFragment) fragment).webView;
        } else if (fragment instanceof MultipleChoiceProductWebFragment) {
            webView = ((MultipleChoiceProductWebFragment) fragment).webView;
        }
        // The activity finishes when WebViewUtils.getBackPageUrl returns an empty value; any
        // non-empty result keeps it open.
        if (TextUtils.isEmpty(WebViewUtils.getBackPageUrl(webView))) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_modal);
        // The header back button repeats onBackPressed's check, so both routes close the screen
        // under the same condition.
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager supportFragmentManager = WebViewActivity.this.getSupportFragmentManager();
                Fragment fragment = supportFragmentManager.getFragments().get(supportFragmentManager.getFragments().size() - 1);
                WebView webView = null;
                if (fragment instanceof WebFragment) {
                    webView = ((WebFragment) fragment).webView;
                } else if (fragment instanceof MultipleChoiceProductWebFragment) {
                    webView = ((MultipleChoiceProductWebFragment) fragment).webView;
                }
                if (TextUtils.isEmpty(WebViewUtils.getBackPageUrl(webView))) {
                    WebViewActivity.this.finish();
                }
            }
        });
        // The close button finishes without the back-page check.
        findViewById(R.id.actionbar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.this.finish();
            }
        });
        // Every builder above sets "fragmentClass"; the Class read here needs a public no-argument
        // constructor for newInstance to succeed.
        Class cls = (Class) getIntent().getExtras().getSerializable("fragmentClass");
        try {
            Fragment fragment = (Fragment) cls.newInstance();
            // All intent extras, "fragmentClass" included, become the fragment's arguments, which
            // is how the keys written by the builders reach it.
            fragment.setArguments(getIntent().getExtras());
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.content, fragment, "WebViewActivity");
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e2) {
            AppUtils.log();
            e2.getLocalizedMessage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public String getScreenName() {
        return "WebViewActivity";
    }
}
