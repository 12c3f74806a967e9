/*
 * Records a shop's follow toggle in the adapter's checkedStates, under the shop code found at the
 * position captured when the row was bound.
 */
package shop.follow;

import android.widget.CompoundButton;

public class ShopFollowCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final ShopFollowAdapter adapter;
    public final ShopFollowAdapter.ShopViewHolder holder;
    public final int position;

    public ShopFollowCheckListener(ShopFollowAdapter adapter, ShopFollowAdapter.ShopViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The value is read from the holder's toggle rather than from the isChecked argument.
        boolean nowFollow = holder.followToggle.isChecked();
        adapter.checkedStates.put(adapter.shops.get(position).shopCode, nowFollow);
    }
}
