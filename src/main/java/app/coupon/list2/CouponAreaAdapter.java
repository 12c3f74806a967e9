/*
 * Builds one coupon screen list: row 0 shows the coupon count, row 1 shows the barcode, and every
 * later row shows one Gift as a card. The Gift for a card is looked up by the adapter position.
 * getItemViewType picks the row kind from the position alone, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. The barcode number is read from the default
 * SharedPreferences key "barcodeNo" on each bind, both for the spaced text and for the bitmap.
 * Card images load through ImageLoader with a CouponImageLoadCallback.
 */
package app.coupon.list2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cache.ImageLoader;
import app.model.Gift;
import widget.ui.DebounceClickListener;
import app.coupon.list.CouponItemListener;
import app.coupon.list.CouponViewType;
import app.coupon.list2.CouponCardAdapter.CouponCardViewHolder;
import app.ui.holder.coupon.BarcodeViewHolder;
import app.ui.holder.coupon.CountViewHolder;
import app.util.AppUtils;
import net.velnebex.passport.android.fragment.other.CouponFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;

public class CouponAreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Font read once in the constructor and applied to the barcode number on every barcode-row
	 * bind.
	 */
	public Typeface typeface;
	public Context context;
	public List<Gift> items;
	public CouponItemListener listener;
	/**
	 * Bitmap from the most recent barcode-row bind; it is overwritten on each bind and is null
	 * when AppUtils.createBarcodeBitmap returned null.
	 */
	public Bitmap barcodeBitmap;

	public CouponAreaAdapter(Context context, List<Gift> items, CouponItemListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		typeface = Typeface.createFromAsset(context.getAssets(), "MUJI FONT Light.otf");
	}

	@Override
	public int getItemCount() {
		// The count includes the two header rows, so items must hold two leading entries for rows
		// 0 and 1 that are never bound as cards; the count row subtracts them again.
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		CouponViewType viewType;
		if (position == 0) {
			viewType = CouponViewType.COUNT;
		} else if (position == 1) {
			viewType = CouponViewType.BARCODE;
		} else {
			viewType = CouponViewType.CARD;
		}

		return viewType.getViewType();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		LayoutInflater inflater = LayoutInflater.from(context);

		View view;
		if (CouponViewType.COUNT.getViewType() == viewType) {
			view = inflater.inflate(R.layout.coupon_count_area, parent, false);
			viewHolder = new CountViewHolder(view);

		} else if (CouponViewType.BARCODE.getViewType() == viewType) {
			view = inflater.inflate(R.layout.coupon_barcode_area, parent, false);
			viewHolder = new BarcodeViewHolder(view);

		} else if (CouponViewType.CARD.getViewType() == viewType) {
			view = inflater.inflate(R.layout.coupon_card_recycler, parent, false);
			viewHolder = new CouponCardViewHolder(view);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		int viewType = holder.getItemViewType();
		if (CouponViewType.COUNT.getViewType() == viewType) {

			CountViewHolder viewHolder = (CountViewHolder) holder;
			// クーポン数表示
			if (items.size() - 2 == 1) {
				// items.size() - 2 is the number of card rows; only exactly 1 takes the singular
				// strings, so 0 also gets the plural form, e.g. 5 items give 3 with the plural
				// strings.
				viewHolder.countText.setText(context.getString(R.string.coupon_count, items.size() - 2));
				viewHolder.countText.setContentDescription(context.getString(R.string.accessibility_coupon_count, items.size() - 2));
			} else {
				viewHolder.countText.setText(context.getString(R.string.coupon_count_plural_form, items.size() - 2));
				viewHolder.countText.setContentDescription(context.getString(R.string.accessibility_coupon_count_plural_form, items.size() - 2));
			}
			viewHolder.countArea.setVisibility(View.VISIBLE);
			
		} else if (CouponViewType.BARCODE.getViewType() == viewType) {

			BarcodeViewHolder viewHolder = (BarcodeViewHolder) holder;
			// バーコード表示
			viewHolder.barcodeNumberText.setTypeface(typeface);
			viewHolder.barcodeNumberText.setText(getFormattedBarcode());
			// The spoken text is the barcode-area label, then the spaced barcode passed through
			// AppUtils.separateCharacters, then the max-brightness message.
			viewHolder.barcodeNumberText.setContentDescription(context.getString(R.string.accessibility_barcode_no_area) + AppUtils.separateCharacters(context, getFormattedBarcode()) + context.getString(R.string.accessibility_screen_max_brightness));

			// バーコードイメージ表示
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// Same key that getFormattedBarcode reads, so the text and the image come from one
			// stored value.
			String barcodeStr = pref.getString("barcodeNo", "");
			if (barcodeStr == null || barcodeStr.equals("")) {
				barcodeStr = "";
			}
			barcodeBitmap = AppUtils.createBarcodeBitmap(barcodeStr, context.getResources().getDimensionPixelSize(R.dimen.barcode_image_width), context.getResources().getDimensionPixelSize(R.dimen.barcode_image_height));
			// The empty placeholder shows only when no bitmap was produced; otherwise it is made
			// INVISIBLE, so it keeps its space in the layout.
			if (barcodeBitmap == null) {
				viewHolder.barcodeImageEmpty.setVisibility(View.VISIBLE);
			} else {
				viewHolder.barcodeImageEmpty.setVisibility(View.INVISIBLE);
				viewHolder.barcodeImageView.setImageBitmap(barcodeBitmap);
			}

			viewHolder.barcodeArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener given to the constructor must be a
					// CouponFragment.CouponFragmentListener, or this cast throws when the barcode
					// area is tapped.
					CouponFragment.reload(((CouponFragment.CouponFragmentListener) listener).fragment);
				}
			});
			viewHolder.barcodeArea.setVisibility(View.VISIBLE);
			
		} else if (CouponViewType.CARD.getViewType() == viewType) {

			final CouponCardViewHolder viewHolder = (CouponCardViewHolder) holder;
			// 画像部分のサイズをセット
			ViewGroup.LayoutParams layoutParams =  viewHolder.couponCardView.getLayoutParams();
			// Card width is set from coupon_width_global on every bind, overriding the width the
			// layout gave.
			layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.coupon_width_global);
			viewHolder.couponCardView.setLayoutParams(layoutParams);

			if (!TextUtils.isEmpty(items.get(position).giftImageUrl)) {
				// 画像なしラベルを非表示
				viewHolder.noCouponImageLabel.setVisibility(View.GONE);

				// ImageViewを表示
				viewHolder.couponImage.setVisibility(View.VISIBLE);
				viewHolder.couponImage.setContentDescription(items.get(position).termsOfUse);
				viewHolder.couponImageLoading.setVisibility(View.VISIBLE);
				// The spinner stays visible until CouponImageLoadCallback receives a non-null
				// bitmap, scales it to coupon_width_normal and hides the spinner.
				ImageLoader.showImage(context, items.get(position).giftImageUrl, null, viewHolder.couponImage, null, -1, -1, new CouponImageLoadCallback(CouponAreaAdapter.this, viewHolder.couponImage, viewHolder.couponImageLoading), true);
				
			} else {
				// 画像なしラベルを表示
				viewHolder.noCouponImageLabel.setVisibility(View.VISIBLE);

				// ImageViewを非表示
				viewHolder.couponImage.setVisibility(View.GONE);
				viewHolder.couponImage.setContentDescription(items.get(position).termsOfUse);
				viewHolder.couponImageLoading.setVisibility(View.GONE);
			}
			// The else branch clears the listener because holders are recycled and would otherwise
			// keep the previous card's handler.
			if (!TextUtils.isEmpty(items.get(position).giftDetailUrl)) {
				viewHolder.couponCardBase.setOnClickListener(new DebounceClickListener() {

					@Override
					public void onClick(View v) {
						super.onClick(v);
						context.startActivity(WebViewActivity.createIntent(context, items.get(position).giftDetailUrl, items.get(position).giftName, items.get(position).giftDetailUrl));
					}
				});
			} else {
				viewHolder.couponCardBase.setOnClickListener(null);
			}
		}
	}

	/**
	 * Reads "barcodeNo" and inserts a space after every fourth character except after the last,
	 * e.g. "12345678" becomes "1234 5678" and "123456" becomes "1234 56"; a missing or empty value
	 * gives an empty string.
	 */
	public final String getFormattedBarcode() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String barcodeStr = pref.getString("barcodeNo", "");
		if (barcodeStr == null || barcodeStr.equals("")) {
			barcodeStr = "";
		}
		// 半角スペースを挿入する
		int count = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < barcodeStr.length(); i++) {
			sb.append(barcodeStr.charAt(i));
			count++;
			if (count % 4 == 0 && count != barcodeStr.length()) {
				sb.append(" ");
			}
		}
		return sb.toString();
	}
}
