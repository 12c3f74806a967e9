/*
 * Receives the thumbnail bitmap for an article card and replaces the loading spinner with the
 * image.
 */
package app.myshop.favorite;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.cache.ImageLoader;

public class ArticleImageCallback implements ImageLoader.BitmapCallback {

    public final ImageView imageView;
    public final ProgressBar progressBar;

    public ArticleImageCallback(NewsListAdapter adapter, ImageView imageView, ProgressBar bar) {
        this.imageView = imageView;
        this.progressBar = bar;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap changes nothing, so the spinner stays visible and the image view keeps
        // whatever it showed.
        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }
}
