/*
 * Keeps a row of indicator dots in step with a ViewPager. onPageSelected reduces the pager
 * position to a dot index, and selectIndicator marks only that child of the container as selected.
 * The constructor checks and stores its arguments but does not register itself with the pager or
 * create dots. The caller therefore has to fill the container with dots, add this listener to the
 * pager and set pageCount.
 */
package app.shopping.cards;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * ImageView Pager のインジケーター
 */
public class PageIndicatorListener implements ViewPager.OnPageChangeListener {
    public int dotOffset = 0;
    public int dotSizeDp = 12;
    public int dotMarginDp = 12;
    /**
     * Must be positive before any page is selected, because onPageSelected divides by it.
     */
    public int pageCount;
    public Context context;
    public LinearLayout indicatorLayout;
    public int currentPosition;
    public ViewPager viewPager;
    /** Background of each dot (a selector on the selected state). */
    public int dotResId;

    /**
     * A null context, container or pager, or a pager without an adapter, is rejected with
     * IllegalArgumentException. The pager starts at the first dot.
     */
    public PageIndicatorListener(Context context, LinearLayout container, ViewPager viewPager, int dotResId) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (container == null) {
            throw new IllegalArgumentException("containerView cannot be null");
        }
        if (viewPager == null) {
            throw new IllegalArgumentException("ViewPager cannot be null");
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalArgumentException("ViewPager does not have an adapter set on it.");
        }

        this.context = context;
        this.indicatorLayout = container;
        this.dotResId = dotResId;
        this.viewPager = viewPager;
    }

    /**
     * Scroll state and offsets are ignored; only a page selection moves the dot.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With pageCount 4, position 9 gives 9 % 4 = 1, so the second dot is selected. A position
        // below pageCount maps to itself.
        int index = position % pageCount;
        selectIndicator(index);
    }

    /**
     * Selects the child at index and deselects every other child. An index outside 0 to
     * childCount-1 leaves all dots unselected, and a null container makes this a no-op.
     */
    public final void selectIndicator(int index) {
        if (indicatorLayout == null)
            return;

        int count = indicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = indicatorLayout.getChildAt(i);
            v.setSelected(i == index);
        }
    }
}
