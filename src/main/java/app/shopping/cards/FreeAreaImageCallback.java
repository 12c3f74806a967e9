/*
 * Receives the loaded bitmap for one free-area row and replaces that row's spinner with the image.
 */
package app.shopping.cards;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.cache.ImageLoader;

public class FreeAreaImageCallback implements ImageLoader.BitmapCallback {
    public final ImageView imageView;
    public final ProgressBar progressBar;

    /**
     * @param freeAreaAdapter
     * @param imageView
     * @param progressBar
     */
    public FreeAreaImageCallback(FreeAreaAdapter freeAreaAdapter, ImageView imageView, ProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    /**
     * 画像読み込み後の処理定義
     *
     * @param bitmap 画像
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap returns early, so the spinner stays visible and the image view keeps its
        // previous content.
        if (bitmap == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
        progressBar.setVisibility(View.GONE);
    }
}
