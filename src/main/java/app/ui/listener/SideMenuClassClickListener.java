/*
 * A debounced side-menu click that starts the stored class as a modal from the side-menu fragment.
 */
package app.ui.listener;

import android.view.View;

import net.velnebex.passport.android.fragment.common.SideMenuFragment;

import widget.ui.DebounceClickListener;

public class SideMenuClassClickListener extends DebounceClickListener {
    public final SideMenuFragment fragment;
    public final Class targetClass;

    public SideMenuClassClickListener(SideMenuFragment fragment2, Class cls) {
        this.fragment = fragment2;
        this.targetClass = cls;
    }

    @Override public void onClick(View v) {
        // The base onClick runs before the modal opens, so its handling comes ahead of this one.
        super.onClick(v);
        SideMenuFragment.startModal(this.fragment, this.targetClass);
    }
}
