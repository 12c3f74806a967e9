/*
 * Lists the Gifts of one group as cards inside the nested RecyclerView that GlobalCouponAdapter
 * creates for each group. Every position uses the same card layout and CouponCardViewHolder, which
 * looks up the card views once when the holder is created. Binding fixes the card width. It then
 * either starts an image load through ImageLoader with a CouponCardImageCallback or shows the
 * no-image label. Only some usePlace values make the card open the gift detail page in
 * WebViewActivity.
 */
package app.coupon.list2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cache.ImageLoader;
import app.model.Gift;
import widget.ui.DebounceClickListener;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;

public class CouponCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public Context context;
	public List<Gift> items;

	public CouponCardAdapter(Context context, List<Gift> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.coupon_card_recycler, parent, false);
		CouponCardViewHolder viewHolder = new CouponCardViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final CouponCardViewHolder viewHolder = (CouponCardViewHolder) holder;
		// 画像部分のサイズをセット
		ViewGroup.LayoutParams layoutParams =  viewHolder.couponCardView.getLayoutParams();
		layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.coupon_width_global);
		viewHolder.couponCardView.setLayoutParams(layoutParams);
		
		// When giftImageUrl is non-empty, the spinner shows until CouponCardImageCallback gets a
		// non-null bitmap, scales it to coupon_width_global and hides the spinner.
		if (!TextUtils.isEmpty(items.get(position).giftImageUrl)) {
			// 画像なしラベルを非表示
			viewHolder.noCouponImageLabel.setVisibility(View.GONE);
			// ImageViewを表示
			viewHolder.couponImage.setVisibility(View.VISIBLE);
			viewHolder.couponImageLoading.setVisibility(View.VISIBLE);
			// 画像取得
			ImageLoader.showImage(context, items.get(position).giftImageUrl, null, viewHolder.couponImage, null, -1, -1, new CouponCardImageCallback(CouponCardAdapter.this, viewHolder.couponImage, viewHolder.couponImageLoading), true);
			viewHolder.couponImage.setContentDescription(items.get(position).termsOfUse);
		} else {
			// 画像なしラベルを表示
			viewHolder.noCouponImageLabel.setVisibility(View.VISIBLE);
			// ImageViewを非表示
			viewHolder.couponImage.setVisibility(View.GONE);
			viewHolder.couponImageLoading.setVisibility(View.GONE);
		}
		// Reset first because holders are recycled; a card that gets no new listener below must
		// not keep the previous card's handler or stay clickable.
		viewHolder.couponCardBase.setOnClickListener(null);
		viewHolder.couponCardBase.setClickable(false);
		// Only usePlace "0" or "2" with a non-empty giftDetailUrl gets a click handler, and
		// setOnClickListener makes the base clickable again; usePlace must not be null here.
		if (items.get(position).usePlace.equals("0") || items.get(position).usePlace.equals("2")) {
			if (!TextUtils.isEmpty(items.get(position).giftDetailUrl)) {
				viewHolder.couponCardBase.setOnClickListener(new DebounceClickListener() {

					@Override
					public void onClick(View v) {
						super.onClick(v);
						// Opens WebViewActivity with the detail URL, the gift name and the detail
						// URL again, using the position captured at bind time.
						context.startActivity(WebViewActivity.createIntent(context, items.get(position).giftDetailUrl, items.get(position).giftName, items.get(position).giftDetailUrl));
					}
				});
			}
		}
	}

	/**
	 * Holds the card views found by id in the coupon_card_recycler layout; CouponAreaAdapter also
	 * uses it for its card rows.
	 */
	public static class CouponCardViewHolder extends RecyclerView.ViewHolder {

		public ConstraintLayout noCouponImageLabel;
		public ImageView couponImage;
		public ProgressBar couponImageLoading;
		public LinearLayout couponCardBase;
		public CardView couponCardView;
		
		public CouponCardViewHolder(View view) {
			super(view);
			noCouponImageLabel = (ConstraintLayout) view.findViewById(R.id.no_coupon_image_label);
			couponImage = (ImageView) view.findViewById(R.id.coupon_image);
			couponImageLoading = (ProgressBar) view.findViewById(R.id.coupon_image_loading);
			couponCardBase = (LinearLayout) view.findViewById(R.id.coupon_card_base);
			couponCardView = (CardView) view.findViewById(R.id.coupon_card_view);
		}
	}
}
