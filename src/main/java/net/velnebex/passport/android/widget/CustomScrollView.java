/*
 * Scroll view that calls a listener each time a scroll change brings the viewport within a margin
 * of its first child's bottom. While it stays at the bottom, every further scroll event calls the
 * listener again.
 */
package net.velnebex.passport.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    public int scrollBottomMargin = 0;
    public ScrollBottomListener scrollListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollToBottomListener(ScrollBottomListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Compared against view heights, so it uses the same pixel units.
     */
    public void setScrollBottomMargin(int bottomMargin) {
        this.scrollBottomMargin = bottomMargin;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        View view = getChildAt(0);
        if (scrollListener == null) {
            return;
        }

        if (view == null) {
            return;
        }

        // Example: with a view height of 800, a child height of 2000 and a margin of 100, this
        // fires once t reaches 1100.
        if ((getHeight() + t) >= (view.getHeight() - scrollBottomMargin)) {
            scrollListener.onScrolledToBottom(this);
        }
    }

    public interface ScrollBottomListener {
        void onScrolledToBottom(CustomScrollView view);
    }
}
