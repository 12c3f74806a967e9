package widget.ui;

import android.view.MotionEvent;
import android.view.View;

import net.velnebex.passport.android.view.SwipeContentView;

/**
 * Sends all touches except release and cancel to the gesture detector. It returns true, so every
 * event is consumed.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    public final SwipeContentView swipeView;

    public SwipeTouchListener(SwipeContentView swipeView) {
        this.swipeView = swipeView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            swipeView.gestureDetector.onTouchEvent(event);
        } else {

            // On release or cancel after a vertical swipe, snap back or slide the content out
            if (swipeView.scrollDirection != null && swipeView.scrollDirection == SwipeContentView.ScrollDirection.Vertical) {
                // Cleared so the next gesture picks its direction again.
                swipeView.scrollDirection = null;
                // Snaps back if the content sits above the close threshold; otherwise it slides
                // out by its own height.
                if (swipeView.getChildAt(0).getY() < SwipeContentView.closeValueOf(swipeView))
                    swipeView.getChildAt(0).animate().translationY(0).setDuration(200).start();
                else {

                    swipeView.getChildAt(0).animate().setDuration(200).translationY(swipeView.getChildAt(0).getHeight()).setListener(new SwipeAnimatorListener()).start();
                }
            }
        }

        return true;
    }

    public class SwipeAnimatorListener extends SwipeContentView.FinishAnimatorListener {

        public SwipeAnimatorListener() {
            // FinishAnimatorListener is an inner class of SwipeContentView, so its constructor is
            // bound to swipeView.
            swipeView.super(null);
        }

    }
}
