/*
 * Handles a tap on a delivery row's checkbox by copying the box's new state into the shared
 * delivery at this position, then telling the adapter's selection callback.
 */
package app.delivery.adapter;

import android.view.View;

import app.delivery.holder.DeliveryViewHolder;

public class DeliveryCheckListener implements View.OnClickListener {
    public final DeliveryDeleteAdapter adapter;
    public final int position;
    public final DeliveryViewHolder holder;

    @Override public void onClick(View v) {
        // The checkbox has already toggled itself by the time onClick runs, so isChecked gives the
        // new state.
        DeliveryDeleteAdapter.sharedDeliveries.get(position).checked = holder.checkBox.isChecked();
        adapter.callback.onSelectionChanged();
    }

    public DeliveryCheckListener(DeliveryDeleteAdapter da, int pos, DeliveryViewHolder holder) {
        adapter = da;
        position = pos;
        this.holder = holder;
    }
}
