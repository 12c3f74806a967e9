/*
 * Inherits argument parsing and back handling; initViews repeats the parent's three calls.
 */
package net.velnebex.passport.android.view.fragment.webview;

public class ProductListWebViewFragment extends OtherListWebViewFragment {

    @Override
    public void initViews() {
        hideActionBarViews();
        showBackButton();
        showCloseButton();
    }
}
