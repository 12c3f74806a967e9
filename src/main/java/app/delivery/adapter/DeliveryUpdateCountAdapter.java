/*
 * Steps each delivery's quantity by one within the QuantityLimit range, using decrease and
 * increase buttons. The constructor copies the input twice into two static lists. deliveries keeps
 * the values as received and supplies the row count, image, names, color and size.
 * editedDeliveries supplies the shown quantity and receives each change. Every button click parses
 * the quantity shown in the row, steps it, writes it to editedDeliveries, refreshes the buttons
 * through updateButtonStates and then calls callback.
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
import app.delivery.holder.DeliveryUpdateCountViewHolder;
import app.util.AppUtils;
import net.velnebex.passport.android.model.Delivery;
import net.velnebex.passport.android.my.R;

public class DeliveryUpdateCountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    // Quantities changed by the buttons are written here, and rows are bound from it
    public static List<Delivery> editedDeliveries;
    // The quantities as received, kept to tell which ones were changed
    public static List<Delivery> deliveries;
    /**
     * Told on every button click.
     */
    public CountChangeListener callback;

    public interface CountChangeListener {
        void onCountChanged();
    }

    /**
     * Builds a new list holding a field-by-field copy of each Delivery in items, so changing a
     * copy's qty leaves the input untouched. An empty items list gives an empty list.
     */
    public List<Delivery> copyDeliveries(final List<Delivery> modelObjectsCopy, final List<Delivery> items) {
        List data;
        data = new ArrayList();

        if (items.size() != 0) {
            for (Delivery delivery : items) { Delivery modelObject = new Delivery();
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
                data.add(modelObject); } }
        return data;
    }

    /**
     * Sets the two buttons by exact match on the quantity. At MIN (1), decrease is disabled and
     * increase enabled. At MAX (10), decrease is enabled and increase disabled. Any other value,
     * including one outside 1 to 10, enables both. For example, 1 gives decrease off and increase
     * on, 5 gives both on, and 10 gives increase off.
     */
    public static void updateButtonStates(DeliveryUpdateCountAdapter adapter, DeliveryUpdateCountViewHolder holder, int currentQuantity) {
        if (QuantityLimit.MIN.getQuantity() == currentQuantity) {
            holder.decreaseButton.setEnabled(false);
        } else if (QuantityLimit.MAX.getQuantity() == currentQuantity) {
            holder.decreaseButton.setEnabled(true);
            holder.increaseButton.setEnabled(false);
            // Returning here skips the last line, which would otherwise switch increase back on.
            return;
        } else {
            holder.decreaseButton.setEnabled(true);
        }
        holder.increaseButton.setEnabled(true);
    }

    public DeliveryUpdateCountAdapter(Context context, List<Delivery> deliveries) {
        this.context = context;
        // The two copies are separate, so edits to editedDeliveries never change deliveries. Both
        // lists are static, so an older adapter instance sees the new data too.
        this.deliveries = copyDeliveries(this.deliveries, deliveries);
        this.editedDeliveries = copyDeliveries(this.editedDeliveries, deliveries);
    }

    @Override
    public int getItemCount() {
        // Counts the as-received list; both lists have the same length because they are copied
        // from the same input.
        return deliveries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View itemLayoutView = LayoutInflater.from(context).inflate(
                R.layout.delivery_list_update_count_item, parent, false);
        return new DeliveryUpdateCountViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ImageLoader.display(context, deliveries.get(position).itemImgUrl, ((DeliveryUpdateCountViewHolder)holder).imageView, ((DeliveryUpdateCountViewHolder)holder).progressBar);
        ((DeliveryUpdateCountViewHolder)holder).materialNameView.setText(deliveries.get(position).materialName);
        ((DeliveryUpdateCountViewHolder)holder).materialNameView.setContentDescription(deliveries.get(position).materialName);
        ((DeliveryUpdateCountViewHolder)holder).itemNameView.setText(deliveries.get(position).itemName);
        ((DeliveryUpdateCountViewHolder)holder).itemNameView.setContentDescription(deliveries.get(position).itemName);

        if(deliveries.get(position).color.isEmpty()) {
            ((DeliveryUpdateCountViewHolder)holder).colorView.setVisibility(View.GONE);
        } else {
            ((DeliveryUpdateCountViewHolder)holder).colorView.setVisibility(View.VISIBLE);
            ((DeliveryUpdateCountViewHolder)holder).colorView.setText(context.getString(R.string.delivery_list_item_color_label, deliveries.get(position).color));
            ((DeliveryUpdateCountViewHolder)holder).colorView.setContentDescription(context.getString(R.string.accessibility_delivery_list_item_color_label, deliveries.get(position).color));
        }

        if(deliveries.get(position).size.isEmpty()) {
            ((DeliveryUpdateCountViewHolder)holder).sizeView.setVisibility(View.GONE);
        } else {
            ((DeliveryUpdateCountViewHolder)holder).sizeView.setVisibility(View.VISIBLE);
            ((DeliveryUpdateCountViewHolder)holder).sizeView.setText(context.getString(R.string.delivery_list_item_size_label, deliveries.get(position).size));
            ((DeliveryUpdateCountViewHolder)holder).sizeView.setContentDescription(context.getString(R.string.accessibility_delivery_list_item_size_label, deliveries.get(position).size));
        }

        ((DeliveryUpdateCountViewHolder)holder).quantityView.setText(String.format(AppUtils.currentLocale(), context.getString(R.string.delivery_list_item_count_update), editedDeliveries.get(position).qty));

        ((DeliveryUpdateCountViewHolder)holder).quantityView.setContentDescription(String.format(AppUtils.currentLocale(), context.getString(R.string.accessibility_delivery_list_item_count_update), editedDeliveries.get(position).qty));
        // The buttons follow the edited quantity, so a rebind after edits shows the limits for the
        // changed value.
        updateButtonStates(this, (DeliveryUpdateCountViewHolder) holder, editedDeliveries.get(position).qty);

        ((DeliveryUpdateCountViewHolder)holder).decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quantity is read back from the displayed text, so the count-update string
                // must yield a plain integer; any other text makes Integer.valueOf throw
                // NumberFormatException.
                int currentQuantity = Integer.valueOf(((DeliveryUpdateCountViewHolder) holder).quantityView.getText().toString());
                // At MIN nothing changes, but the buttons are still refreshed and the callback
                // still runs. For example, a shown 3 becomes 2, is stored, and both buttons stay
                // enabled.
                if (QuantityLimit.MIN.getQuantity() != currentQuantity) {
                    currentQuantity = currentQuantity - 1;
                    // Only editedDeliveries records the edit. deliveries keeps the value from
                    // construction for the comparison.
                    editedDeliveries.get(position).qty = currentQuantity;
                    ((DeliveryUpdateCountViewHolder) holder).quantityView.setText(String.format(AppUtils.currentLocale(), context.getString(R.string.delivery_list_item_count_update), currentQuantity));
                    ((DeliveryUpdateCountViewHolder) holder).quantityView.setContentDescription(String.format(AppUtils.currentLocale(), context.getString(R.string.accessibility_delivery_list_item_count_update), currentQuantity));
                    AppUtils.log();
                }

                updateButtonStates(DeliveryUpdateCountAdapter.this, (DeliveryUpdateCountViewHolder) holder, currentQuantity);
                // callback runs on every click, even one that hits a limit, and must have been set
                // or this throws NullPointerException.
                callback.onCountChanged();
            }
        });

        ((DeliveryUpdateCountViewHolder)holder).increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentQuantity = Integer.valueOf(((DeliveryUpdateCountViewHolder) holder).quantityView.getText().toString());
                // Mirrors decrease. At MAX nothing changes; otherwise, for example, a shown 9
                // becomes 10, is stored in editedDeliveries, and updateButtonStates then disables
                // increase.
                if (QuantityLimit.MAX.getQuantity() != currentQuantity) {
                    currentQuantity += 1;
                    editedDeliveries.get(position).qty = currentQuantity;
                    ((DeliveryUpdateCountViewHolder) holder).quantityView.setText(String.format(AppUtils.currentLocale(), context.getString(R.string.delivery_list_item_count_update), currentQuantity));
                    ((DeliveryUpdateCountViewHolder) holder).quantityView.setContentDescription(String.format(AppUtils.currentLocale(), context.getString(R.string.accessibility_delivery_list_item_count_update), currentQuantity));
                    AppUtils.log();
                }

                updateButtonStates(DeliveryUpdateCountAdapter.this, (DeliveryUpdateCountViewHolder) holder, currentQuantity);
                callback.onCountChanged();
            }
        });
    }

    /**
     * These are inclusive bounds compared by equality, so a quantity that already lies outside
     * them is not pulled back into range.
     */
    public enum QuantityLimit {
        MIN(1),
        MAX(10);

        public int quantity;

        QuantityLimit(int quantity) {
            this.quantity = quantity;
        }

        public int getQuantity() {
            return quantity;
        } }
}
