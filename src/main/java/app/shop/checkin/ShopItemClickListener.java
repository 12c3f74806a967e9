/*
 * Forwards a tap on a shop row to the adapter's abstract onItemClick with the row's current
 * position and shop.
 */
package app.shop.checkin;

import android.view.View;

public class ShopItemClickListener implements View.OnClickListener {

    public final ShopListAdapter.ShopViewHolder holder;
    public final ShopListAdapter adapter;

    public ShopItemClickListener(ShopListAdapter adapter, ShopListAdapter.ShopViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final int position = holder.getAdapterPosition();
        // A negative position means the holder is not tied to an item, so the tap is dropped.
        if (position < 0) {
            return;
        }
        adapter.onItemClick(v, position, adapter.shops.get(position));
    }
}
