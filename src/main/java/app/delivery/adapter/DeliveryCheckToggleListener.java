/*
 * Handles a tap on a delivery row outside its checkbox by flipping the checkbox, mirroring the
 * result into the shared delivery at this position, and telling the adapter's selection callback.
 */
package app.delivery.adapter;

import android.view.View;

import app.delivery.holder.DeliveryViewHolder;

public class DeliveryCheckToggleListener implements View.OnClickListener {
    public final DeliveryDeleteAdapter adapter;
    public final DeliveryViewHolder holder;
    public final int position;

    @Override public void onClick(View v) {
        // The tap did not land on the box itself, so the toggle has to be done here.
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
        DeliveryDeleteAdapter.sharedDeliveries.get(position).checked = holder.checkBox.isChecked();
        adapter.callback.onSelectionChanged();
    }

    public DeliveryCheckToggleListener(DeliveryDeleteAdapter da, DeliveryViewHolder holder, int pos) {
        adapter = da;
        this.holder = holder;
        position = pos;
    }
}
