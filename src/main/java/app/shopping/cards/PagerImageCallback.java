/*
 * Shows a loaded article image in its pager page and hides that page's loading view. loadingView
 * is a plain View, so any view type can serve as the indicator.
 */
package app.shopping.cards;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.cache.ImageLoader;

public class PagerImageCallback implements ImageLoader.BitmapCallback {
    public final ImageView imageView;
    public final View loadingView;

    /**
     * @param specialArticlePagerAdapter
     * @param imageView
     * @param loadingView
     */
    public PagerImageCallback(SpecialArticlePagerAdapter specialArticlePagerAdapter, ImageView imageView, View loadingView) {
        this.imageView = imageView;
        this.loadingView = loadingView;
    }

    /**
     * 画像読み込み後の処理定義
     *
     * @param bitmap 画像
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap returns early, leaving the loading view shown and the image unchanged.
        if (bitmap == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
        loadingView.setVisibility(View.GONE);
    }
}
