/*
 * Shows a read-only list of deliveries, binding image, names, color, size and quantity from the
 * caller's list, which is kept by reference rather than copied. A row whose delivery has a
 * non-empty jan gets a debounced tap on its link view, which opens a product page in
 * WebViewActivity for that jan and item name. A row without a jan has the tap removed.
 */
package app.delivery.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cache.ImageLoader;
import app.delivery.holder.DeliveryListViewHolder;
import net.velnebex.passport.android.model.Delivery;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import widget.ui.DebounceClickListener;

public class DeliveryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<Delivery> deliveries;

    public DeliveryListAdapter(Context context, List<Delivery> deliveries) {

        this.context = context;
        // The list is stored as given, so later changes the caller makes to it show up once
        // RecyclerView is notified.
        this.deliveries = deliveries;
    }

    @Override
    public int getItemCount() {
        return deliveries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View itemLayoutView = LayoutInflater.from(context).inflate(
                R.layout.delivery_list_item, parent, false);
        return new DeliveryListViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageLoader.display(context, deliveries.get(position).itemImgUrl, ((DeliveryListViewHolder)holder).imageView, ((DeliveryListViewHolder)holder).progressBar);
        ((DeliveryListViewHolder)holder).materialNameView.setText(deliveries.get(position).materialName);
        ((DeliveryListViewHolder)holder).materialNameView.setContentDescription(deliveries.get(position).materialName);
        ((DeliveryListViewHolder)holder).itemNameView.setText(deliveries.get(position).itemName);
        ((DeliveryListViewHolder)holder).itemNameView.setContentDescription(deliveries.get(position).itemName);

        // color must be non-null because isEmpty is called directly. An empty value hides the
        // view, and the else branch restores VISIBLE because a recycled holder may still be hidden
        // from an earlier item.
        if (deliveries.get(position).color.isEmpty()) {
            ((DeliveryListViewHolder)holder).colorView.setVisibility(View.GONE);
        } else {
            ((DeliveryListViewHolder)holder).colorView.setVisibility(View.VISIBLE);
            ((DeliveryListViewHolder)holder).colorView.setText(context.getString(R.string.delivery_list_item_color_label, deliveries.get(position).color));
            ((DeliveryListViewHolder)holder).colorView.setContentDescription(context.getString(R.string.accessibility_delivery_list_item_color_label, deliveries.get(position).color));
        }

        // The same rule applies to size.
        if (deliveries.get(position).size.isEmpty()) {
            ((DeliveryListViewHolder)holder).sizeView.setVisibility(View.GONE);
        } else {
            ((DeliveryListViewHolder)holder).sizeView.setVisibility(View.VISIBLE);
            ((DeliveryListViewHolder)holder).sizeView.setText(context.getString(R.string.delivery_list_item_size_label, deliveries.get(position).size));
            ((DeliveryListViewHolder)holder).sizeView.setContentDescription(context.getString(R.string.accessibility_delivery_list_item_size_label, deliveries.get(position).size));
        }

        ((DeliveryListViewHolder)holder).quantityView.setText(context.getString(R.string.delivery_list_item_quantity_label, deliveries.get(position).qty));
        ((DeliveryListViewHolder)holder).quantityView.setContentDescription(context.getString(R.string.accessibility_delivery_list_item_quantity_label, deliveries.get(position).qty));

        // TextUtils.isEmpty treats a null jan and an empty jan alike. Clearing the listener
        // matters for recycled holders, which would otherwise keep the link from a previous item.
        if (TextUtils.isEmpty(deliveries.get(position).jan)) {
            ((DeliveryListViewHolder)holder).linkView.setOnClickListener(null);
            return;
        } else {
            ((DeliveryListViewHolder)holder).linkView.setOnClickListener(new DebounceClickListener() {
                @Override public void onClick(View v) {
                    super.onClick(v);
                    // The delivery is looked up by the bind-time position when the tap happens, so
                    // the page opened uses whatever the list holds at that index then.
                    Intent inIntent = WebViewActivity.createMultipleChoiceProductIntent(context, deliveries.get(position).jan, deliveries.get(position).itemName, null);
                    context.startActivity(inIntent);
                }
            });
        }
    }
}
