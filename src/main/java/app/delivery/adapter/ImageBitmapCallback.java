/*
 * Puts a loaded bitmap into an event card's image view and hides its spinner. A null bitmap leaves
 * both untouched, so the spinner keeps showing.
 */
package app.delivery.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.cache.ImageLoader;

public class ImageBitmapCallback implements ImageLoader.BitmapCallback {

    public final ImageView imageView;
    public final ProgressBar progressBar;

    public ImageBitmapCallback(FavoriteEventAdapter favoriteEventAdapter, ImageView imageView, ProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }
}
