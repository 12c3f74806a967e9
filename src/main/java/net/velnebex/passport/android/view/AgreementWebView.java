/*
 * WebView that sits inside another scrolling parent. While a finger is down, it asks a parent not
 * to intercept touches, so the page scrolls itself. It hands touches back when the finger lifts,
 * or when a scroll is clamped at an edge. setViewParent picks which ancestor gets the down and up
 * requests; otherwise the direct parent is used.
 */
package net.velnebex.passport.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

public class AgreementWebView extends WebView {

    public ViewParent viewParent;

    public AgreementWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // A vertical clamp means the page is at its top or bottom. Releasing the parent then lets
        // it take over the rest of the gesture. This path always uses getParent(), even when
        // viewParent is set.
        if (clampedY) {
            // Top/Bottomの場合
            this.getParent().requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The action is not masked, so multi-touch pointer actions and ACTION_CANCEL fall to the
        // default branch and change nothing.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                (viewParent != null ? viewParent : getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                (viewParent != null ? viewParent : getParent()).requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    public void setViewParent(ViewParent viewParent) {
        this.viewParent = viewParent;
    }

    public ViewParent getViewParent() {
        return viewParent;
    }
}
