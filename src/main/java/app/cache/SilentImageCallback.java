/*
 * An ImageCallback that only logs, for downloads whose outcome needs no handling.
 */
package app.cache;

import app.util.AppUtils;
import android.graphics.Bitmap;


public class SilentImageCallback implements ImageCallback {

    @Override
    public void onSuccess(String requestId, Bitmap bitmap) { AppUtils.log(); }

    @Override
    public void onError(Throwable e) { AppUtils.log(); }
}
