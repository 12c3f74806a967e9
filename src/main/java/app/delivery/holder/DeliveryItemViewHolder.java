/*
 * Base holder that looks up the shared delivery item views once, when the row is created, so
 * binding code reuses the references on each bind. Each subclass calls super(view) before finding
 * its own controls.
 */
package app.delivery.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.velnebex.passport.android.my.R;

/**
 * The item views that every delivery row layout shares: image, names, colour, size and quantity.
 */
public class DeliveryItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public ProgressBar progressBar;
    public TextView materialNameView;
    public TextView itemNameView;
    public TextView colorView;
    public TextView sizeView;
    public TextView quantityView;

    public DeliveryItemViewHolder(View view) {
        super(view);
        // Each lookup gives null when the inflated layout lacks that id. Every row layout using
        // this holder therefore needs all seven ids, or binding code must allow for nulls.
        imageView = (ImageView) view.findViewById(R.id.delivery_item_image);
        progressBar = (ProgressBar) view.findViewById(R.id.delivery_item_image_loading);
        materialNameView = (TextView) view.findViewById(R.id.delivery_item_material_name);
        itemNameView = (TextView) view.findViewById(R.id.delivery_item_name);
        colorView = (TextView) view.findViewById(R.id.delivery_item_color);
        sizeView = (TextView) view.findViewById(R.id.delivery_item_size);
        quantityView = (TextView) view.findViewById(R.id.delivery_item_quantity);
    }
}
