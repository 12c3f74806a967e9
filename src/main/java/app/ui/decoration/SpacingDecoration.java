/*
 * Gives every list item the same spacing on each side from four public fields, which are read on
 * each layout pass, so changes apply at the next layout.
 */
package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
  public int left;
  public int top;
  public int right;
  public int bottom;

  public SpacingDecoration(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.left = this.left;
    outRect.top = this.top;
    outRect.right = this.right;
    outRect.bottom = this.bottom;
  }
}
