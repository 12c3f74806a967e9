/*
 * Receives the result of an ImageLoader request for one card and shows it in that card's image
 * view, hiding its progress bar.
 */
package app.shop.checkin;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.cache.ImageLoader;

public class ShopImageLoadCallback implements ImageLoader.BitmapCallback {

    public final ImageView imageView;
    public final ProgressBar progressBar;

    public ShopImageLoadCallback(final FollowingShopAdapter adapter, final ImageView imageView, final ProgressBar progressBar){
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap changes nothing, so the progress bar stays visible.
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }
}
