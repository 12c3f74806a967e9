/*
 * Holds one view, looked up once; it stays null if the inflated layout lacks no_coupon_message.
 */
package app.ui.holder.coupon;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.velnebex.passport.android.my.R;

/**
 * The "no coupons" message row (layout no_coupon_message_area).
 */
public class NoCouponViewHolder extends RecyclerView.ViewHolder {

    public View message;

    public NoCouponViewHolder(View view) {
        super(view);
        message = view.findViewById(R.id.no_coupon_message);
    }
}
