/*
 * Does the same scaling as CouponCardImageCallback, but to coupon_width_normal and tied to
 * CouponAreaAdapter. That adapter creates one for each card row with an image URL; the callback
 * scales the bitmap, shows it and hides the spinner.
 */
package app.coupon.list2;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.cache.ImageLoader;
import net.velnebex.passport.android.my.R;

public class CouponImageLoadCallback implements ImageLoader.BitmapCallback {
	
	public final ImageView imageView;
	public final ProgressBar progressBar;
	public final CouponAreaAdapter adapter;

	public CouponImageLoadCallback(CouponAreaAdapter adapter, ImageView imageView, ProgressBar progressBar) {
		this.adapter = adapter;
		this.imageView = imageView;
		this.progressBar = progressBar;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		if (bitmap != null) {
			// 画像サイズ取得
			int resizedWidth = adapter.context.getResources().getDimensionPixelSize(R.dimen.coupon_width_normal);
			// Integer division truncates: a 500×333 source with a 300 px width gives 333*300/500 =
			// 199 (199.8 cut down). A null bitmap leaves the spinner visible.
			int resizedHeight = bitmap.getHeight() * resizedWidth / bitmap.getWidth();

			// リサイズ
			Bitmap resizedBmp = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, true);

			// リサイズ済み画像をセット
			imageView.setImageBitmap(resizedBmp);
			progressBar.setVisibility(View.GONE);
		}
	}
}
