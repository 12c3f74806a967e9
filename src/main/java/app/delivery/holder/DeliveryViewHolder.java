package app.delivery.holder;

import android.view.View;
import android.widget.CheckBox;

import net.velnebex.passport.android.my.R;

/**
 * One row of the delete screen (layout delivery_list_delete_item), checked through checkBox or a
 * tap on rowLayout.
 */
public class DeliveryViewHolder extends DeliveryItemViewHolder {
    public CheckBox checkBox;
    public View rowLayout;

    public DeliveryViewHolder(View view) {
        super(view);
        checkBox = (CheckBox) view.findViewById(R.id.delivery_item_check);
        rowLayout = view.findViewById(R.id.delivery_item_row);
    }
}
