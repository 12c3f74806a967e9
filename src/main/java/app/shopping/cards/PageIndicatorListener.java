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
    public int dotSize = 12;
    public int dotSpacing = 12;
    public int pageCount;
    public Context context;
    public LinearLayout container;
    public int selectedPosition;
    public ViewPager viewPager;

    /**
     * A null context, container or pager, or a pager without an adapter, is rejected with
     * IllegalArgumentException. currentPosition only seeds selectedPosition and selects no dot.
     */
    public PageIndicatorListener(Context context, LinearLayout container, ViewPager viewPager, int currentPosition) {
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
        this.container = container;
        this.selectedPosition = currentPosition;
        this.viewPager = viewPager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The modulo maps any position onto a dot: with pageCount 3, position 7 selects dot 1.
        // pageCount must be positive before the first page change, since 0 throws
        // ArithmeticException.
        int index = position % pageCount;
        selectDot(index);
    }

    /**
     * Selects exactly the child at index and clears every other child. An index past the child
     * count clears them all.
     */
    public final void selectDot(int index) {
        if (container == null)
            return;

        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = container.getChildAt(i);
            v.setSelected(i == index);
        }
    }
}
