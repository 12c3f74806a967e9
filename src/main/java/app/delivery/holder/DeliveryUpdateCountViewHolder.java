package app.delivery.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.velnebex.passport.android.my.R;

/**
 * One row of the count screen (layout delivery_list_update_count_item) with its minus and plus
 * buttons.
 */
public class DeliveryUpdateCountViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public ProgressBar progressBar;
    public TextView materialNameView;
    public TextView itemNameView;
    public TextView colorView;
    public TextView sizeView;
    public TextView quantityView;
    public Button decreaseButton;
    public Button increaseButton;

    public DeliveryUpdateCountViewHolder(View view) {
        super(view);
        imageView = (ImageView) view.findViewById(R.id.delivery_item_image);
        progressBar = (ProgressBar) view.findViewById(R.id.delivery_item_image_loading);
        materialNameView = (TextView) view.findViewById(R.id.delivery_item_material_name);
        itemNameView = (TextView) view.findViewById(R.id.delivery_item_name);
        colorView = (TextView) view.findViewById(R.id.delivery_item_color);
        sizeView = (TextView) view.findViewById(R.id.delivery_item_size);
        quantityView = (TextView) view.findViewById(R.id.delivery_item_quantity);
        decreaseButton = (Button) view.findViewById(R.id.delivery_item_decrease);
        increaseButton = (Button) view.findViewById(R.id.delivery_item_increase);
    }
}
