/*
 * Callback for an image load: a Bitmap on success, else a Throwable.
 */
package app.cache;

import android.graphics.Bitmap;

public interface ImageCallback {
  void onSuccess(String k, Bitmap v);

  void onError(Throwable e);
}
