package app.cache;

import android.graphics.Bitmap;

public interface BitmapCallback {
  void onSuccess(String k, Bitmap v);

  void onError(Throwable e);
}
