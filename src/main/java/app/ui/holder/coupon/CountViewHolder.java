/*
 * Holder shared by two layouts, so each must contain both coupon_count_text and coupon_count_area;
 * a missing id leaves its field null.
 */
package app.ui.holder.coupon;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.velnebex.passport.android.my.R;

/**
 * The coupon count row (layouts coupon_count_area and global_coupon_count_area).
 */
public class CountViewHolder extends RecyclerView.ViewHolder {

    public TextView countText;
    public View countArea;

    public CountViewHolder(View view) {
        super(view);
        countText = (TextView) view.findViewById(R.id.coupon_count_text);
        countArea = view.findViewById(R.id.coupon_count_area);
    }
}
