/*
 * Click handler for a GlobalCouponAdapter group header that collapses or expands the group's
 * coupon list. Each tap flips couponListArea between GONE and VISIBLE and swaps the arrow drawable
 * and the spoken hint to match. This mirrors the initial state GlobalCouponAdapter sets when
 * binding.
 */
package app.coupon.list2;

import android.view.View;

import widget.ui.DebounceClickListener;
import app.ui.holder.coupon.GlobalCardViewHolder;
import net.velnebex.passport.android.my.R;

public class CouponAreaToggleListener extends DebounceClickListener {

	public final GlobalCouponAdapter adapter;
	public final GlobalCardViewHolder holder;

	public CouponAreaToggleListener(GlobalCouponAdapter adapter, GlobalCardViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any state other than VISIBLE, including INVISIBLE, is treated as closed and gets opened.
		if (holder.couponListArea.getVisibility() == View.VISIBLE) {
			holder.couponListArea.setVisibility(View.GONE);
			holder.toggleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arow_opening, 0);
			holder.toggleButton.setContentDescription(holder.areaLabel + ", " + adapter.context.getString(R.string.accessibility_coupon_area_open));
		} else {
			holder.couponListArea.setVisibility(View.VISIBLE);
			holder.toggleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arow_closing, 0);
			holder.toggleButton.setContentDescription(holder.areaLabel + ", " + adapter.context.getString(R.string.accessibility_coupon_area_close));
		}
	}
}
