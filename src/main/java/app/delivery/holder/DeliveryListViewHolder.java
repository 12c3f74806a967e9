package app.delivery.holder;

import android.view.View;

import net.velnebex.passport.android.my.R;

/**
 * One row of the delivery list (layout delivery_list_item); linkView opens the product.
 */
public class DeliveryListViewHolder extends DeliveryItemViewHolder {
    public View linkView;

    public DeliveryListViewHolder(View view) {
        super(view);
        linkView = view.findViewById(R.id.delivery_item_link);
    }
}
