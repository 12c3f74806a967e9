/*
 * Applies a loaded profile bitmap to the given image view and hides the given progress bar once
 * the image is in place.
 */
package app.settings.hamburger;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.cache.ImageLoader;

import net.velnebex.passport.android.view.fragment.hamburger.MyPageFragment;

/**
 * プロフィールイメージ画像取得イベント
 */
public class ProfileImageCallback implements ImageLoader.BitmapCallback {

    public final ImageView imageView;
    public final ProgressBar progressBar;

    public ProfileImageCallback(MyPageFragment fragment, ImageView userImageView, ProgressBar loadingBar) {
        this.imageView = userImageView;
        this.progressBar = loadingBar;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // ロード完了後、イメージがちゃんと取得できている場合のみ、変更する
        if (bitmap != null) {
            // For a null bitmap nothing changes: the previous image stays, and the progress bar
            // keeps whatever visibility it already had.
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }
}
