package app.delivery.holder;

import android.view.View;
import android.widget.Button;

import net.velnebex.passport.android.my.R;

/**
 * One row of the count screen (layout delivery_list_update_count_item) with its minus and plus
 * buttons.
 */
public class DeliveryUpdateCountViewHolder extends DeliveryItemViewHolder {
    public Button decreaseButton;
    public Button increaseButton;

    public DeliveryUpdateCountViewHolder(View view) {
        super(view);
        decreaseButton = (Button) view.findViewById(R.id.delivery_item_decrease);
        increaseButton = (Button) view.findViewById(R.id.delivery_item_increase);
    }
}
