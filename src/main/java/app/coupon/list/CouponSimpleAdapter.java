/*
 * Feeds a coupon RecyclerView with a count row at position 0 and a no-coupon message at every
 * later position, the number of rows being the size of items. It works like CouponAdapter but has
 * no barcode row, listener or font. It inflates global_coupon_count_area for the count row.
 */
package app.coupon.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.holder.coupon.CountViewHolder;
import app.ui.holder.coupon.NoCouponViewHolder;
import app.model.Gift;

import java.util.List;

import net.velnebex.passport.android.my.R;

public class CouponSimpleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Gift> items;
    public Context context;

    public CouponSimpleAdapter(Context context, List<Gift> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With two items the rows are COUNT then NO_COUPON_MESSAGE; an empty list shows no rows at
        // all.
        CouponViewType couponViewType = position == 0 ? CouponViewType.COUNT : CouponViewType.NO_COUPON_MESSAGE;
        return couponViewType.getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (CouponViewType.COUNT.getViewType() == holder.getItemViewType()) {
            CountViewHolder countViewHolder = (CountViewHolder) holder;
            TextView textView = countViewHolder.countText;
            // The count is always shown as zero
            int size = 0;
            textView.setText(this.context.getString(R.string.coupon_count, Integer.valueOf(size)));
            countViewHolder.countText.setContentDescription(this.context.getString(R.string.accessibility_coupon_count, Integer.valueOf(size)));
            // The count area is made VISIBLE on every bind, whatever the layout's own setting.
            countViewHolder.countArea.setVisibility(View.VISIBLE);
        } else if (CouponViewType.NO_COUPON_MESSAGE.getViewType() == holder.getItemViewType()) {
            ((NoCouponViewHolder) holder).message.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        if (CouponViewType.COUNT.getViewType() == viewType) {
            View view = layoutInflater.inflate(R.layout.global_coupon_count_area, viewGroup, false);
            viewHolder = new CountViewHolder(view);
        } else {
            // Every view type except COUNT gets the no-coupon message layout.
            View view2 = layoutInflater.inflate(R.layout.no_coupon_message_area, viewGroup, false);
            viewHolder = new NoCouponViewHolder(view2);
        }
        return viewHolder;
    }
}
