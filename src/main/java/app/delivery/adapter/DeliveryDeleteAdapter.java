/*
 * Shows deliveries as checkable rows for deletion. The constructor copies the given deliveries
 * into the static sharedDeliveries list, which the row count, row binding and both click listeners
 * read, and each new adapter replaces that list for all of them. Binding fills image, names,
 * color, size and quantity and sets the checkbox from the copy's checked flag. It then attaches a
 * DeliveryCheckListener to the box and a DeliveryCheckToggleListener to the whole row; both write
 * check states back into sharedDeliveries and notify callback.
 */
package app.delivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.cache.ImageLoader;
import app.delivery.holder.DeliveryViewHolder;
import net.velnebex.passport.android.model.Delivery;
import net.velnebex.passport.android.my.R;

public class DeliveryDeleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Static, so one list serves every instance, and the listeners reach it through the class
     * rather than through the adapter.
     */
    public static List<Delivery> sharedDeliveries;
    /**
     * Must be set before any row is tapped, because both listeners call it without a null check.
     */
    public OnSelectionChangedListener callback;
    /**
     * Holds the most recently created or bound holder and is overwritten on each
     * onCreateViewHolder and onBindViewHolder call.
     */
    public DeliveryViewHolder holder;

    public DeliveryDeleteAdapter(Context context, List<Delivery> deliveries) {
        List<Delivery> list;
        this.context = context;
        List ld;
        // Work on copies so that checking items does not touch the caller's list
        list = new ArrayList();
        // An empty input leaves the copy empty, while a null list throws NullPointerException on
        // size().
        if (deliveries.size() != 0) {
            // Each Delivery is rebuilt field by field, so later writes to checked land on the
            // copy; the field values themselves are assigned as they are.
            for (Delivery delivery : deliveries) { Delivery modelObject = new Delivery();
                            modelObject.jan = delivery.jan;
                            modelObject.itemName = delivery.itemName;
                            modelObject.itemImgUrl = delivery.itemImgUrl;
                            modelObject.size = delivery.size;
                            modelObject.color = delivery.color;
                            modelObject.price = delivery.price;
                            modelObject.shopCd = delivery.shopCd;
                            modelObject.delFlag = delivery.delFlag;
                            modelObject.qty = delivery.qty;
                            modelObject.sequenceNo = delivery.sequenceNo;
                            modelObject.addDate = delivery.addDate;
                            modelObject.materialName = delivery.materialName;
                            modelObject.checked = delivery.checked;
                list.add(modelObject); } }
        ld = list;
        // This replaces the list seen by every existing adapter and listener, not only by this
        // instance.
        sharedDeliveries = ld;
    }

    @Override
    public int getItemCount() {
        return sharedDeliveries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View itemLayoutView = LayoutInflater.from(context).inflate(
                R.layout.delivery_list_delete_item, parent, false);
        holder = new DeliveryViewHolder(itemLayoutView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.holder = (DeliveryViewHolder) holder;
        ImageLoader.display(context, sharedDeliveries.get(position).itemImgUrl, this.holder.imageView, this.holder.progressBar);
        this.holder.materialNameView.setText(sharedDeliveries.get(position).materialName);
        this.holder.materialNameView.setContentDescription(sharedDeliveries.get(position).materialName);
        this.holder.itemNameView.setText(sharedDeliveries.get(position).itemName);
        this.holder.itemNameView.setContentDescription(sharedDeliveries.get(position).itemName);

        // color must be non-null because isEmpty is called on it directly. An empty color hides
        // the view; otherwise the view is made visible again, which a recycled holder needs after
        // it showed an item without a color.
        if (sharedDeliveries.get(position).color.isEmpty()) {
            this.holder.colorView.setVisibility(View.GONE);
        } else {
            this.holder.colorView.setVisibility(View.VISIBLE);
            this.holder.colorView.setText(context.getString(R.string.delivery_list_item_color_label, sharedDeliveries.get(position).color));
            this.holder.colorView.setContentDescription(context.getString(R.string.accessibility_delivery_list_item_color_label, sharedDeliveries.get(position).color));
        }

        // The same rule applies to size.
        if (sharedDeliveries.get(position).size.isEmpty()) {
            this.holder.sizeView.setVisibility(View.GONE);
        } else {
            this.holder.sizeView.setVisibility(View.VISIBLE);
            this.holder.sizeView.setText(context.getString(R.string.delivery_list_item_size_label, sharedDeliveries.get(position).size));
            this.holder.sizeView.setContentDescription(context.getString(R.string.accessibility_delivery_list_item_size_label, sharedDeliveries.get(position).size));
        }

        this.holder.quantityView.setText(context.getString(R.string.delivery_list_item_quantity_label, sharedDeliveries.get(position).qty));
        this.holder.quantityView.setContentDescription(context.getString(R.string.accessibility_delivery_list_item_quantity_label, sharedDeliveries.get(position).qty));
        // Setting the box from the model on every bind keeps a recycled holder from showing the
        // previous item's check state.
        this.holder.checkBox.setChecked(sharedDeliveries.get(position).checked);
        // The listeners are recreated on each bind so they carry this position, and they look up
        // sharedDeliveries by it when tapped.
        this.holder.checkBox.setOnClickListener(new DeliveryCheckListener(this, position, this.holder));
        this.holder.rowLayout.setOnClickListener(new DeliveryCheckToggleListener(this, this.holder, position));
    }

    /**
     * Told by the click listeners after a row's check state changed in sharedDeliveries.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }
}
