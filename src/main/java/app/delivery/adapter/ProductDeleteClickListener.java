/*
 * Handles a product card's delete button with a cancelable confirmation dialog. On OK it records
 * the product as the adapter's selectedProduct and starts deleteProducts with only this product's
 * ID.
 */
package app.delivery.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import widget.ui.DebounceClickListener;

import java.util.Arrays;

import net.velnebex.passport.android.model.FavoriteProduct;
import net.velnebex.passport.android.my.R;

public class ProductDeleteClickListener extends DebounceClickListener {
    public final FavoriteProductAdapter adapter;
    public final String productId;
    public final FavoriteProduct product;

    public ProductDeleteClickListener(FavoriteProductAdapter favoriteProductAdapter, FavoriteProduct product,
                               String productId) {
        this.adapter = favoriteProductAdapter;
        this.product = product;
        this.productId = productId;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Deleteボタンを押す->確認ダイアログを出して,okを押す-> お気に入りから消す
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage(adapter.context.getString(R.string.favorite_delete_button_message))
                .setCancelable(true)
                .setPositiveButton(adapter.context.getString(R.string.favorite_delete_button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // deleteCallback removes the row by matching selectedProduct, so
                                // it is set before the request. The ID sent is productId, which
                                // the adapter binds from the product's jan.
                                adapter.selectedProduct = product;
                                // Arrays.asList gives a one-element list, so the joined item_list
                                // is just this ID with no comma.
                                FavoriteProductAdapter.deleteProducts(adapter, Arrays.asList(productId));
                            }
                        })
                .setNegativeButton(adapter.context.getString(R.string.favorite_delete_button_cancel), null);
        builder.create().show();

    }
}
