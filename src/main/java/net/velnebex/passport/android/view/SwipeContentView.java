/*
 * A frame that lets the user drag its first child away, with a close distance of 200dp reported by
 * closeValueOf. onInterceptTouchEvent records where a touch starts and locks the gesture to
 * vertical or horizontal once it moves past 20 px. It takes a vertical gesture from the nested
 * scrollable content only when that content is at its top and the finger moves down. The
 * constructor installs a SwipeTouchListener. gestureDetector feeds SwipeGestureListener, which
 * reads lockedDirection and scrollDirection to move the child. FinishAnimatorListener closes the
 * hosting activity when an animation ends.
 */
package net.velnebex.passport.android.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import net.velnebex.passport.android.my.R;

import widget.ui.SwipeTouchListener;

public class SwipeContentView extends FrameLayout {

    /**
     * Built during field initialization, before the constructor body runs; the listener holds this
     * view.
     */
    public final GestureDetector gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(this));
    public float startX;
    public float startY;
    /** タッチ開始後に確定したスクロール方向 */
    public ScrollDirection lockedDirection;
    /** 直前のタッチのY座標 */
    public float lastTouchY;
    /**
     * Written and read by SwipeGestureListener: null before its first scroll callback, then None,
     * then the chosen axis.
     */
    public ScrollDirection scrollDirection;

    public SwipeContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In a layout preview no touch listener is installed.
        if (isInEditMode()) {
            return;
        }

        setOnTouchListener(new SwipeTouchListener(this));

    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {

        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // Each new touch clears the lock, so the direction is decided again for every
                // gesture.
                lockedDirection = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lockedDirection == null) {
                    float distanceX = 0f;
                    float distanceY = 0f;

                    if (event.getY() > startY) {
                        distanceY = event.getY() - startY;
                    } else if (event.getY() < startY) {
                        distanceY = startY - event.getY();
                    }

                    if (event.getX() > startX) {
                        distanceX = event.getX() - startX;
                    } else if (event.getX() < startX) {
                        distanceX = startX - event.getX();
                    }

                    // Vertical is checked first and wins when both distances pass 20. Example:
                    // start (100,100), move to (110,125): dy is 25, so Vertical. At (125,110), dx
                    // is 25, so Horizontal. At (110,110) nothing is locked yet.
                    if (Math.abs(distanceY) > 20 /* Threshold:スクロール開始とみなす移動量 */) {
                        lockedDirection = ScrollDirection.Vertical;
                    } else if (Math.abs(distanceX) > 20 /* Threshold:スクロール開始とみなす移動量 */) {
                        lockedDirection = ScrollDirection.Horizontal;
                    }
                }

                if (lockedDirection != null) {
                    switch (lockedDirection) {
                        default:
                            break;
                        case Vertical:
                            View targetView = null;
                            // The scrollable view is searched for among the direct children of the
                            // first grandchild of R.id.content, then one level deeper in that
                            // grandchild's first child.
                            ViewGroup frameLayout = findViewById(R.id.content);
                            ViewGroup linearLayout = (ViewGroup) frameLayout.getChildAt(0);
                            if (linearLayout != null && linearLayout.getChildCount() > 0) {
                                ViewGroup swipeLayout = (ViewGroup) linearLayout.getChildAt(0);
                                if (swipeLayout.getChildCount() > 0) {
                                    targetView = findScrollableChild(swipeLayout);
                                    if (targetView == null && swipeLayout.getChildAt(0) instanceof ViewGroup) {
                                        targetView = findScrollableChild((ViewGroup) swipeLayout.getChildAt(0));
                                    }
                                }
                            }

                            // canScrollVertically(-1) false means the content is at its top. A Y
                            // greater than on the previous event means the finger moved down. Only
                            // then does this view take the gesture. A horizontal lock never
                            // intercepts here.
                            if (targetView != null && !targetView.canScrollVertically(-1) && event.getY() > lastTouchY) {
                                // 子Viewが上端で下方向へ動いた場合はこのViewで処理する
                                result = true;
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }

        // Updated on every event, including ACTION_DOWN, so the first move is compared with the
        // touch-down position.
        lastTouchY = event.getY();
        return result;
    }

    public static float closeValueOf(final SwipeContentView contentViewInstance) {
        return contentViewInstance.getCloseValue();
    }

    private float getCloseValue() {
        // 閉じる判定の距離(200dp)
        int CLOSE_VALUE = 200;
        // Example: at density 2.0 the close distance is 400 px.
        return CLOSE_VALUE * getResources().getDisplayMetrics().density;
    }

    // スクロールする子Viewを探す
    public final View findScrollableChild(ViewGroup targetView) {
        View scrollingView = null;
        // 子Viewがスクロール可能な種類かを判定する
        for (int i = 0; i < targetView.getChildCount(); i++) {
            View childView = targetView.getChildAt(i);
            if (childView instanceof RecyclerView
                    || childView instanceof ListView
                    || childView instanceof ScrollView
                    || childView instanceof NestedScrollView
                    || childView instanceof WebView) {
                scrollingView = childView;
                break;
            }
        }
        return scrollingView;
    }

    /**
     * The listener passed to the constructor is not kept.
     */
    public class FinishAnimatorListener implements Animator.AnimatorListener {

        public FinishAnimatorListener(SwipeGestureListener listener) {
        }

        @Override
        public void onAnimationStart(final Animator animator) {

        }

        @Override
        public void onAnimationEnd(final Animator animator) {
            // The view's context must be an Activity or this cast throws. The activity finishes
            // with a fade-out and no enter animation.
            Activity activity = (Activity) getContext();
            activity.finish();
            activity.overridePendingTransition(0, android.R.anim.fade_out);
        }

        @Override
        public void onAnimationCancel(final Animator animator) {

        }

        @Override
        public void onAnimationRepeat(final Animator animator) {

        }
    }

    public enum ScrollDirection {
        None,
        Horizontal,
        Vertical,
    }
}
