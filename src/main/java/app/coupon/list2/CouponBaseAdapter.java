/*
 * Abstract RecyclerView adapter whose subclasses must report whether they show a barcode area and
 * a card area.
 */
package app.coupon.list2;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CouponBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public abstract boolean hasBarcodeArea();
	
	public abstract boolean hasCardArea();
}
