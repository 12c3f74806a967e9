/*
 * Reserves a strip of fixed height under each list item and paints a drawable into it. Two cases
 * are left bare: a first item when a coupon adapter has no barcode area, and a last item when it
 * has a card area. getItemOffsets makes the room and onDraw fills it, so their skip tests must
 * stay identical, or a gap shows without a line or a line overlaps the next item.
 */
package app.ui.decoration;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.coupon.list2.CouponBaseAdapter;

import net.velnebex.passport.android.my.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

  public final Drawable divider;

  public final int height;

  /**
   * Uses the cart divider drawable with a strip one pixel high.
   */
  public DividerDecoration(Resources resources) {
    divider = ResourcesCompat.getDrawable(resources, R.drawable.cart_divider, null);
    height = 1;
  }

  public DividerDecoration(Resources resources, int dividerId, int height) {
    divider = ResourcesCompat.getDrawable(resources, dividerId, null);
    this.height = height;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
    // With any adapter other than CouponBaseAdapter both tests fail, so every item gets the strip.
    if ((position == 0 && parent.getAdapter() instanceof CouponBaseAdapter && !((CouponBaseAdapter) parent.getAdapter()).hasBarcodeArea()) || (position
        == parent.getAdapter().getItemCount() - 1 && parent.getAdapter() instanceof CouponBaseAdapter && ((CouponBaseAdapter) parent.getAdapter()).hasCardArea())) {
      outRect.set(0, 0, 0, 0);
    } else {
      outRect.set(0, 0, 0, height);
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    // The line spans the list's inner width, between its left and right padding.
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      int position = params.getViewLayoutPosition();
      // No divider after the first item without a barcode area or after the last item with a card area
      if ((position == 0 && parent.getAdapter() instanceof CouponBaseAdapter && !((CouponBaseAdapter) parent.getAdapter()).hasBarcodeArea()) || (position
          == parent.getAdapter().getItemCount() - 1 && parent.getAdapter() instanceof CouponBaseAdapter && ((CouponBaseAdapter) parent.getAdapter())
          .hasCardArea())) {
        continue;
      }
      // The strip starts below the child's bottom margin and follows its vertical translation, so
      // the line moves with an animated item; a child with bottom 300, margin 8, no translation
      // and height 1 gets a line from 308 to 309.
      int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
      int bottom = top + height;

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }
}
