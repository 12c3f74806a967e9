/*
 * Feeds a coupon RecyclerView whose row kind depends only on position: row 0 shows a count, row 1
 * a barcode and every later row a no-coupon message. The number of rows is the size of items.
 * getItemViewType picks the CouponViewType, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. The barcode row reads the stored "barcodeNo" preference, prints it in
 * four-digit groups in an asset font and renders it as an image. Tapping that row asks the
 * listener's CouponFragment to reload.
 */
package app.coupon.list;

import app.util.AppUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.holder.coupon.BarcodeViewHolder;
import app.ui.holder.coupon.CountViewHolder;
import app.ui.holder.coupon.NoCouponViewHolder;
import app.model.Gift;

import java.util.List;

import net.velnebex.passport.android.fragment.other.CouponFragment;
import net.velnebex.passport.android.my.R;


public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Gift> items;
    public Context context;
    public CouponItemListener listener;
    /**
     * Loaded once in the constructor from the app's assets and applied to the barcode number text.
     */
    public Typeface typeface;
    /**
     * Holds the bitmap made at the latest barcode bind; it is null when
     * AppUtils.createBarcodeBitmap returned null.
     */
    public Bitmap barcodeBitmap;

    public CouponAdapter(Context context, List<Gift> list, CouponItemListener couponItemListener) {
        this.context = context;
        this.items = list;
        this.listener = couponItemListener;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "MUJI FONT Light.otf");
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three items the rows are COUNT, BARCODE, NO_COUPON_MESSAGE, and with one
        // item only the count row appears; CARD is never chosen here.
        CouponViewType couponViewType = position == 0 ? CouponViewType.COUNT : position == 1 ? CouponViewType.BARCODE : CouponViewType.NO_COUPON_MESSAGE;
        return couponViewType.getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (CouponViewType.COUNT.getViewType() == holder.getItemViewType()) {
            CountViewHolder countViewHolder = (CountViewHolder) holder;
            TextView textView = countViewHolder.countText;
            // The count is always shown as zero
            int size = 0;
            textView.setText(this.context.getString(R.string.coupon_count, Integer.valueOf(size)));
            countViewHolder.countText.setContentDescription(this.context.getString(R.string.accessibility_coupon_count, Integer.valueOf(size)));
            countViewHolder.countArea.setVisibility(View.VISIBLE);
        } else if (CouponViewType.BARCODE.getViewType() == holder.getItemViewType()) {
            BarcodeViewHolder barcodeViewHolder = (BarcodeViewHolder) holder;
            barcodeViewHolder.barcodeNumberText.setTypeface(this.typeface);
            TextView textView = barcodeViewHolder.barcodeNumberText;
            String str = PreferenceManager.getDefaultSharedPreferences(context).getString("barcodeNo", "");
            // Guards the digit loop against a null value, so str is always a string, possibly
            // empty.
            if (str == null || str.equals("")) {
                str = "";
            }
            // Show the barcode number in groups of four digits
            StringBuilder sb = new StringBuilder();
            // A space follows every fourth digit except at the end: "123456789" becomes "1234 5678
            // 9", and "12345678" becomes "1234 5678" with no trailing space.
            for (int index = 0; index < str.length(); index++) {
                sb.append(str.charAt(index));
                int count = index + 1;
                if (count % 4 == 0 && count != str.length()) {
                    sb.append(" ");
                }
            }
            textView.setText(sb.toString());
            // The preference is read again unformatted, so the bitmap encodes the raw number
            // without the display spaces.
            String string = PreferenceManager.getDefaultSharedPreferences(context).getString("barcodeNo", "");
            this.barcodeBitmap = AppUtils.createBarcodeBitmap(
                    (string == null || string.equals("")) ? "" : string,
                    context.getResources().getDimensionPixelSize(R.dimen.barcode_image_width),
                    context.getResources().getDimensionPixelSize(R.dimen.barcode_image_height)
            );
            // A null bitmap shows the empty placeholder; otherwise the placeholder goes INVISIBLE,
            // keeping its layout space, and the image is set.
            if (barcodeBitmap == null) {
                barcodeViewHolder.barcodeImageEmpty.setVisibility(View.VISIBLE);
            } else {
                barcodeViewHolder.barcodeImageEmpty.setVisibility(View.INVISIBLE);
                ImageView imageView = barcodeViewHolder.barcodeImageView;
                imageView.setImageBitmap(this.barcodeBitmap);
            }
            barcodeViewHolder.barcodeArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener must be a CouponFragment.CouponFragmentListener, or this cast
                    // fails on tap.
                    CouponFragment.reload(((CouponFragment.CouponFragmentListener) listener).fragment);
                }
            });
            barcodeViewHolder.barcodeArea.setVisibility(View.VISIBLE);
        } else if (CouponViewType.NO_COUPON_MESSAGE.getViewType() == holder.getItemViewType()) {
            ((NoCouponViewHolder) holder).message.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        if (CouponViewType.COUNT.getViewType() == viewType) {
            View view = layoutInflater.inflate(R.layout.coupon_count_area, viewGroup, false);
            viewHolder = new CountViewHolder(view);
        } else if (CouponViewType.BARCODE.getViewType() == viewType) {
            View view2 = layoutInflater.inflate(R.layout.coupon_barcode_area, viewGroup, false);
            viewHolder = new BarcodeViewHolder(view2);
        } else {
            View view3 = layoutInflater.inflate(R.layout.no_coupon_message_area, viewGroup, false);
            viewHolder = new NoCouponViewHolder(view3);
        }
        return viewHolder;
    }
}
