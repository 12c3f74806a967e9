/*
 * Keeps the given container's parents from intercepting touches while a gesture on the watched
 * view is pressed or moving, and lets them intercept again on release.
 */
package app.ui.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import net.velnebex.passport.android.fragment.common.MapBaseFragment;

public class ContainerTouchListener implements View.OnTouchListener {
    public final ViewGroup container;

    public ContainerTouchListener(MapBaseFragment mapBaseFragment, ViewGroup viewById2) {
        this.container = viewById2;
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_DOWN (0) and ACTION_MOVE (2) return false, so the event still reaches the
            // view.
            case 0:
            case 2:
                this.container.requestDisallowInterceptTouchEvent(true);
                return false;
            // ACTION_UP (1) lifts the request and consumes the event. Other actions, such as
            // cancel, are consumed without lifting it.
            case 1:
                this.container.requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }
}
