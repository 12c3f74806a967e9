/*
 * Handles the result of a stamp image load. It first hides the fragment's loading view, then hands
 * a bitmap to ShopSearchFragment.playStampAnimation together with the stored target, imageView and
 * shop. A loaded image is scaled first, and a missing one is replaced by a bundled error image.
 */
package app.shop.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.cache.ImageLoader;
import app.model.Stamp;

import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

/**
 * スタンプ画像読み込み後にスタンプアニメーションを再生するコールバック
 */
public class ShopImageLoadCallback implements ImageLoader.BitmapCallback {

    public final Stamp target;

    public final ImageView imageView;

    public final Shop shop;

    @NonNull
    public final ShopSearchFragment fragment;

    public ShopImageLoadCallback(@NonNull ShopSearchFragment fragment, @NonNull Stamp target, @NonNull ImageView imageView, @NonNull Shop shop) {
        this.fragment = fragment;
        this.target = target;
        this.imageView = imageView;
        this.shop = shop;
    }


    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Loading is hidden before either branch, so it is hidden whether or not the image
        // arrived.
        ShopSearchFragment.setLoadingVisible(fragment, fragment.getView(), false);
        if (null != bitmap) {
            int animationBitmapWidth = fragment.getResources().getDimensionPixelSize(R.dimen.animation_stamp_width);
            // Height keeps the image's aspect ratio at the fixed width. For example, a 200×300
            // image scaled to width 120 gives 120*300/200 = 180, and integer division truncates
            // any fraction.
            int animationBitmapHeight = animationBitmapWidth * bitmap.getHeight() / bitmap.getWidth();
            // The last argument false turns off filtering, so the scale uses nearest-neighbour
            // sampling.
            Bitmap bitm = Bitmap.createScaledBitmap(bitmap, animationBitmapWidth, animationBitmapHeight, false);
            ShopSearchFragment.playStampAnimation(fragment, target, bitm, imageView, shop);
        } else {
            // A null bitmap still plays the animation, using img_stamp_error, at that drawable's
            // decoded size with no scaling.
            Bitmap bitm = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.img_stamp_error);
            ShopSearchFragment.playStampAnimation(fragment, target, bitm, imageView, shop);
        }
    }
}
