/*
 * Retry button handler for the offline dialog. It calls deleteProducts again with the same adapter
 * and ID list, which checks the network again before sending.
 */
package app.delivery.adapter;

import android.content.DialogInterface;

import java.util.List;

public class ProductDeleteConfirmListener implements DialogInterface.OnClickListener {

    public final FavoriteProductAdapter adapter;
    public final List productIds;

    public ProductDeleteConfirmListener(FavoriteProductAdapter adapter, List productIds) {
        this.adapter = adapter;
        this.productIds = productIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FavoriteProductAdapter.deleteProducts(adapter, productIds);
    }
}
