package app.cache;

import android.graphics.Bitmap;

import lib.common.util.CommonUtils;

/**
 * Only traces success and error, for downloads whose result is not used.
 */
public class SilentImageCallback implements ImageCallback {

    @Override
    public void onSuccess(String requestId, Bitmap bitmap) { CommonUtils.logTrace(); }

    @Override
    public void onError(Throwable e) { CommonUtils.logTrace(); }
}
