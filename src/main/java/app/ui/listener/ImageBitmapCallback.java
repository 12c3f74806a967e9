/*
 * Receives a bitmap from the image loader, shows it in the given image view, and hides the
 * progress bar that stood in for it.
 */
package app.ui.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.cache.ImageLoader;

import net.velnebex.passport.android.fragment.common.SideMenuFragment;

public class ImageBitmapCallback implements ImageLoader.BitmapCallback {
    public final ImageView imageView;
    public final ProgressBar progressBar;

    public ImageBitmapCallback(SideMenuFragment sideMenuFragment, ImageView imageView2, ProgressBar progressBar2) {
        this.imageView = imageView2;
        this.progressBar = progressBar2;
    }

    @Override public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap leaves the image view unchanged and the progress bar visible, so a failed
        // load keeps showing progress.
        if (bitmap != null) {
            this.imageView.setImageBitmap(bitmap);
            this.progressBar.setVisibility(View.GONE);
        }
    }
}
