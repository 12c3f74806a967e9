/*
 * Drags the first child of a SwipeContentView, downward or rightward only, along the direction its
 * intercept logic locked. It shares state with the view through scrollDirection and
 * lockedDirection.
 */
package net.velnebex.passport.android.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final SwipeContentView contentView;

    public SwipeGestureListener(final SwipeContentView swipeContentView) {
        contentView = swipeContentView;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // The first scroll after scrollDirection is null only marks it None and moves nothing.
        if (contentView.scrollDirection == null) {
            contentView.scrollDirection = SwipeContentView.ScrollDirection.None;
            return false;
        }

        // The axis is chosen once: Horizontal if the view locked horizontally, otherwise Vertical,
        // including when no lock was set.
        if (contentView.scrollDirection == SwipeContentView.ScrollDirection.None) {
            if (contentView.lockedDirection == SwipeContentView.ScrollDirection.Horizontal) {
                contentView.scrollDirection = SwipeContentView.ScrollDirection.Horizontal;
            } else {
                contentView.scrollDirection = SwipeContentView.ScrollDirection.Vertical;
            }
        }

        if (contentView.scrollDirection == SwipeContentView.ScrollDirection.Vertical) {
            // distanceY is the previous Y minus the current Y, so subtracting it makes the child
            // follow the finger. Example: child at y=50 with distanceY=80 (finger moved up) gives
            // -30, which is clamped to 0.
            float moveToX = contentView.getChildAt(0).getY() - distanceY;
            // Yの座標値がマイナスにしてはいけないです
            if (moveToX < 0) {
                moveToX = 0;
            }
            contentView.getChildAt(0).setY(moveToX);
        } else if (contentView.scrollDirection == SwipeContentView.ScrollDirection.Horizontal) {
            float moveToX = contentView.getChildAt(0).getX() - distanceX;
            // Xの座標値がマイナスにしてはいけないです
            if (moveToX < 0) {
                moveToX = 0;
            }
            contentView.getChildAt(0).setX(moveToX);
        }

        // Always false, so the detector never reports the scroll as consumed.
        return false;
    }

}
