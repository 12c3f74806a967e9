/*
 * Puts a loaded thumbnail into a favorite-article card and hides its spinner. A null bitmap leaves
 * both views unchanged, so the spinner stays visible.
 */
package app.myshop.favorite;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.cache.ImageLoader;

public class ThumbnailBitmapCallback implements ImageLoader.BitmapCallback {

    public final ImageView imageView;
    public final ProgressBar progressBar;

    public ThumbnailBitmapCallback(FavoriteStoreAdapter adapter, final ImageView view, final ProgressBar spinner) {
        imageView = view;
        progressBar = spinner;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }
}
