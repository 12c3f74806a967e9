/*
 * A debounced side-menu click that starts the stored class as a modal through startModalForResult,
 * passing along the stored index.
 */
package app.ui.listener;

import android.view.View;

import net.velnebex.passport.android.fragment.common.SideMenuFragment;

import widget.ui.DebounceClickListener;

public class SideMenuClassIndexClickListener extends DebounceClickListener {
    public final SideMenuFragment fragment;
    public final Class targetClass;
    public final int index;

    public SideMenuClassIndexClickListener(SideMenuFragment sideMenuFragment, Class cls, int i) {
        this.fragment = sideMenuFragment;
        this.targetClass = cls;
        this.index = i;
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        // The index is fixed when the listener is built, so each menu entry needs its own
        // instance.
        SideMenuFragment.startModalForResult(this.fragment, this.targetClass, this.index);
    }
}
