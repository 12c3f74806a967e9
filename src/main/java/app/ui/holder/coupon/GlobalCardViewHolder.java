package app.ui.holder.coupon;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import net.velnebex.passport.android.my.R;

/**
 * One collapsible group of coupons (layout global_coupon_card_recycler). areaLabel is the spoken
 * name of the group, set on bind.
 */
public class GlobalCardViewHolder extends RecyclerView.ViewHolder {

    public Button toggleButton;
    public View couponListArea;
    public RecyclerView couponRecycler;
    public String areaLabel;

    public GlobalCardViewHolder(View view) {
        super(view);
        toggleButton = (Button) view.findViewById(R.id.coupon_area_toggle_button);
        couponListArea = view.findViewById(R.id.coupon_list_area);
        couponRecycler = (RecyclerView) view.findViewById(R.id.coupon_card_list_recycler);
    }
}
