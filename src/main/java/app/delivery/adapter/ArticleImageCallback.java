/*
 * Receives the bitmap from one favorite article card's image load: a non-null bitmap is placed in
 * the card's ImageView and the card's progress spinner is hidden.
 */
package app.delivery.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.cache.ImageLoader;

public class ArticleImageCallback implements ImageLoader.BitmapCallback {
    public final ImageView imageView;
    public final ProgressBar progressBar;

    @Override public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap leaves both the image and the spinner as they were.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }

    public ArticleImageCallback(FavoriteArticleAdapter fa, ImageView imageView, ProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }
}
