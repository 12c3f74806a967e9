/*
 * Fills a product card's image once a bitmap arrives and hides the spinner. A null bitmap changes
 * nothing, so the spinner keeps showing.
 */
package app.delivery.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.cache.ImageLoader;

public class ProductImageCallback implements ImageLoader.BitmapCallback {

    public final ImageView imageView;
    public final ProgressBar progressBar;

    public ProductImageCallback(FavoriteProductAdapter favoriteProductAdapter, ImageView imageView,
                                ProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Only a real bitmap replaces the image and ends the loading state.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }
}
