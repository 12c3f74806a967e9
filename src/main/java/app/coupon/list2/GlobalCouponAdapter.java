/*
 * Shows coupons grouped into collapsible sections. Row 0 is a count row, and each later row is one
 * group of Gifts with a toggle header and its own nested RecyclerView. groupedItems holds one list
 * per row, and the row kind depends only on position. Binding a group sets its header text and
 * spoken label from the first Gift's usePlace and sets the initial open or closed state. It
 * attaches a CouponAreaToggleListener to flip that state and gives the nested list a fresh
 * CouponCardAdapter over the group.
 */
package app.coupon.list2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model.Gift;
import app.coupon.list.CouponViewType;
import app.ui.holder.coupon.CountViewHolder;
import app.ui.holder.coupon.GlobalCardViewHolder;
import net.velnebex.passport.android.my.R;

public class GlobalCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public Context context;
	public List<List<Gift>> groupedItems;

	public GlobalCouponAdapter(Context context, List<List<Gift>> groupedItems) {
		this.context = context;
		this.groupedItems = groupedItems;
	}

	@Override
	public int getItemCount() {
		// One row per inner list, including the list at index 0 that feeds the count row.
		return groupedItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		CouponViewType viewType;
		if (position == 0) {
			viewType = CouponViewType.COUNT;
		} else {
			viewType = CouponViewType.CARD;
		}

		return viewType.getViewType();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		LayoutInflater inflater = LayoutInflater.from(context);

		View view;
		if (CouponViewType.COUNT.getViewType() == viewType) {
			view = inflater.inflate(R.layout.global_coupon_count_area, parent, false);
			viewHolder = new CountViewHolder(view);

		} else if (CouponViewType.CARD.getViewType() == viewType) {
			view = inflater.inflate(R.layout.global_coupon_card_recycler, parent, false);
			viewHolder = new GlobalCardViewHolder(view);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = holder.getItemViewType();
		if (CouponViewType.COUNT.getViewType() == viewType) {

			CountViewHolder viewHolder = (CountViewHolder) holder;
			// クーポン数
			viewHolder.countText.setText(context.getString(R.string.coupon_count, groupedItems.get(position).size() - 1));
			viewHolder.countText.setContentDescription(context.getString(R.string.accessibility_coupon_count, groupedItems.get(position).size() - 1));
			viewHolder.countArea.setVisibility(View.VISIBLE);
			
		} else if (CouponViewType.CARD.getViewType() == viewType) {

			GlobalCardViewHolder viewHolder = (GlobalCardViewHolder) holder;
			// 使用区分
			String label = "";
			// Each group is labelled by its first Gift, so every group must be non-empty; values
			// other than "0", "1" and "2" leave the label empty and do not assign areaLabel.
			switch (groupedItems.get(position).get(0).usePlace) {
			case "0":
				label = context.getString(R.string.coupon_available_label);
				// areaLabel is kept on the holder because CouponAreaToggleListener rebuilds the
				// spoken hint from it on every tap.
				viewHolder.areaLabel = context.getString(R.string.accessibility_coupon_available_label);
				break;
			case "1":
				label = context.getString(R.string.coupon_online_store_list_label);
				viewHolder.areaLabel = context.getString(R.string.accessibility_coupon_online_store_list_label);
				break;
			case "2":
				label = context.getString(R.string.coupon_store_real_list_label);
				viewHolder.areaLabel = context.getString(R.string.accessibility_coupon_store_real_list_label);
				break;
			}
			viewHolder.toggleButton.setText(label);
			// Groups with usePlace "1" start collapsed. Other groups show the list area with the
			// closing arrow and are described as closable.
			if ("1".equals(groupedItems.get(position).get(0).usePlace)) {
				viewHolder.couponListArea.setVisibility(View.GONE);
				viewHolder.toggleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arow_opening, 0);
				viewHolder.toggleButton.setContentDescription(viewHolder.areaLabel + ", " + context.getString(R.string.accessibility_coupon_area_open));
			} else {
				viewHolder.couponListArea.setVisibility(View.VISIBLE);
				viewHolder.toggleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arow_closing, 0);
				viewHolder.toggleButton.setContentDescription(viewHolder.areaLabel + ", " + context.getString(R.string.accessibility_coupon_area_close));
			}
			// A new listener is created per bind so that it refers to the holder being bound.
			viewHolder.toggleButton.setOnClickListener(new CouponAreaToggleListener(GlobalCouponAdapter.this, viewHolder));

			viewHolder.couponRecycler.setHasFixedSize(true);
			// Nested scrolling is turned off so the inner list does not scroll on its own inside
			// the outer list.
			viewHolder.couponRecycler.setNestedScrollingEnabled(false);
			viewHolder.couponRecycler.setLayoutManager(new LinearLayoutManager(context));
			// A fresh CouponCardAdapter is built on every bind, so a recycled row shows only the
			// cards of the group now at this position.
			viewHolder.couponRecycler.setAdapter(new CouponCardAdapter(context, groupedItems.get(position)));
			viewHolder.couponRecycler.getAdapter().notifyDataSetChanged();			
		}
	}
}
