/*
 * Click handler on the maintenance screen that opens a web view activity with a page address taken
 * from the fragment's menu item.
 */
package app.maintenance.webview;

import android.content.Intent;
import android.view.View;

import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.maintenance.MaintenanceFragment;
import net.velnebex.passport.android.view.fragment.webview.DisableAutoLoginWebViewFragment;

import widget.ui.DebounceClickListener;

public class MaintenanceWebViewClickListener extends DebounceClickListener {
    public final MaintenanceFragment fragment;

    public MaintenanceWebViewClickListener(MaintenanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(fragment.getContext(), WebViewActivity.class);
        // The address is read from menuItem.option3 at click time, not when the listener is built,
        // so a later change to the menu item is picked up.
        intent.putExtra("WEB_VIEW_URL", fragment.menuItem.option3);
        // The class object travels as a serializable extra so the activity knows which fragment to
        // host.
        intent.putExtra("fragmentClass", DisableAutoLoginWebViewFragment.class);
        fragment.getContext().startActivity(intent);
    }
}
