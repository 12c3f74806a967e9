/*
 * A debounced side-menu click that opens a web view from the side-menu fragment, passing the title
 * fixed at construction.
 */
package app.ui.listener;

import app.util.AppUtils;
import android.view.View;


import net.velnebex.passport.android.fragment.common.SideMenuFragment;

import widget.ui.DebounceClickListener;

public class SideMenuTitleClickListener extends DebounceClickListener {
    public final SideMenuFragment fragment;
    public final String title;

    public SideMenuTitleClickListener(SideMenuFragment sideMenuFragment, String str) {
        this.fragment = sideMenuFragment;
        this.title = str;
    }

    @Override public void onClick(View v) {
        // The base onClick runs before the logging and before the web view opens.
        super.onClick(v);
        AppUtils.log();
        SideMenuFragment.openWebView(this.fragment, this.title);
    }
}
