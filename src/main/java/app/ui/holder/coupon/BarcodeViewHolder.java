/*
 * Holder that looks up the barcode row's number text, image, empty placeholder and area once, at
 * creation, for binding code to fill.
 */
package app.ui.holder.coupon;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.velnebex.passport.android.my.R;

/**
 * The member barcode row of the coupon list (layout coupon_barcode_area).
 */
public class BarcodeViewHolder extends RecyclerView.ViewHolder {

    public TextView barcodeNumberText;
    /**
     * Typed as a plain View, so any view class with this id fits.
     */
    public View barcodeImageEmpty;
    public ImageView barcodeImageView;
    public View barcodeArea;

    public BarcodeViewHolder(View view) {
        super(view);
        barcodeNumberText = (TextView) view.findViewById(R.id.coupon_barcode_number);
        // Lookups give null if the inflated layout lacks an id.
        barcodeImageEmpty = view.findViewById(R.id.coupon_barcode_image_empty);
        barcodeImageView = (ImageView) view.findViewById(R.id.coupon_barcode_image);
        barcodeArea = view.findViewById(R.id.coupon_barcode_area);
    }
}
