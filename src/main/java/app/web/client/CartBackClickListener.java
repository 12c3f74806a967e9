/*
 * Back button handler for the cart web screen that closes the hosting activity only when the
 * WebView reports no back page URL.
 */
package app.web.client;

import android.text.TextUtils;
import android.view.View;

import app.text.link.WebViewUtils;

import net.velnebex.passport.android.fragment.web.CartWebFragment;

public class CartBackClickListener implements View.OnClickListener {
  public final CartWebFragment fragment;

  public CartBackClickListener(CartWebFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(View v) {
    String backPageUrl = WebViewUtils.getBackPageUrl(this.fragment.webView);
    // TextUtils.isEmpty treats null and an empty string alike. Any non-empty back URL returns here
    // without finishing.
    if (!TextUtils.isEmpty(backPageUrl)) {
      return;
    }
    this.fragment.getActivity().finish();
  }

}
