/*
 * Forwards each click on its view to the given fragment's onInitHook and holds no other state.
 */
package app.ui.listener;

import android.view.View;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;

public class BaseFragmentClickListener implements View.OnClickListener {
    public final MujiBaseFragment fragment;

    public BaseFragmentClickListener(MujiBaseFragment mujiBaseFragment) {
        this.fragment = mujiBaseFragment;
    }

    @Override public void onClick(View v) {
        this.fragment.onInitHook();
    }
}
