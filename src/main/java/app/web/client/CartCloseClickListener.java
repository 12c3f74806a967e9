/*
 * Close button handler for the cart web screen that finishes the hosting activity at once,
 * whatever page the WebView is showing.
 */
package app.web.client;

import android.view.View;

import net.velnebex.passport.android.fragment.web.CartWebFragment;

public class CartCloseClickListener implements View.OnClickListener {
  public final CartWebFragment fragment;
  
  public CartCloseClickListener(CartWebFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    this.fragment.getActivity().finish();
  } // CartCloseClickListener#onClick(View v)
}
