/*
 * Scales a loaded card image to the coupon_width_global width while keeping its aspect ratio, then
 * shows it and hides the loading spinner; CouponCardAdapter creates one for each bound card with
 * an image URL.
 */
package app.coupon.list2;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.cache.ImageLoader;
import net.velnebex.passport.android.my.R;

public class CouponCardImageCallback implements ImageLoader.BitmapCallback {
	
	public final ImageView imageView;
	public final ProgressBar progressBar;
	public final CouponCardAdapter adapter;

	public CouponCardImageCallback(CouponCardAdapter adapter, ImageView imageView, ProgressBar progressBar) {
		this.adapter = adapter;
		this.imageView = imageView;
		this.progressBar = progressBar;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		if (bitmap != null) {
			// 画像サイズ取得
			int resizedWidth = adapter.context.getResources().getDimensionPixelSize(R.dimen.coupon_width_global);
			// Height keeps the ratio with integer math, e.g. a 600×300 source and a 900 px target
			// width give 300*900/600 = 450; a null bitmap changes nothing and leaves the spinner
			// shown.
			int resizedHeight = bitmap.getHeight() * resizedWidth / bitmap.getWidth();

			// リサイズ
			Bitmap resizedBmp = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, true);

			// リサイズ済み画像をセット
			imageView.setImageBitmap(resizedBmp);
			progressBar.setVisibility(View.GONE);
		}
	}
}
