/*
 * Gives grid items their column span: the first item, and optionally one later item, take
 * headerSpan, and all others take itemSpan.
 */
package app.util;

import androidx.recyclerview.widget.GridLayoutManager;

public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
  public int headerSpan;
  public int itemSpan;
  /**
   * When specialEnabled is off, only position 0 is widened.
   */
  public boolean specialEnabled;
  public int specialPosition;

  public GridSpanSizeLookup(int headerSpan, int itemSpan) {
    this.headerSpan = headerSpan;
    this.itemSpan = itemSpan;

    this.specialEnabled = false;
    this.specialPosition = 0;
  }

  public GridSpanSizeLookup(int headerSpan, int itemSpan, boolean specialEnabled, int specialPosition) {
    this.headerSpan = headerSpan;
    this.itemSpan = itemSpan;
    this.specialEnabled = specialEnabled;
    this.specialPosition = specialPosition;
  }

  @Override
  public int getSpanSize(int position) {
    if (position == 0) {
      return headerSpan;
    } else {
      if (specialEnabled) {
        // With specialPosition below 6 the item just after it is widened, so 2 widens position 3;
        // any larger value widens position 7 instead.
        if (specialPosition < 6) {
          if (position == (specialPosition + 1)) {
            return headerSpan;
          } else {
            return itemSpan;
          }
        } else {
          if (position == 7) {
            return headerSpan;
          } else {
            return itemSpan;
          }
        }
      } else {
        return itemSpan;
      }
    }
  }
}
