/*
 * Reads the device advertising ID on a new background thread and hands the result to a callback on
 * the main thread.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;


public class AdvertisingIdFetcher {

  public Context context;

  public AdvertisingIdFetcher(Context context) {
    this.context = context;
  }

  public interface AdvertisingIdCallback {
    void onSuccess(String advertisingId, boolean isLimitAdTrackingEnabled);

    void onError();
  }

  /**
   * The handler is bound to the main looper, so the callback runs on the UI thread whichever
   * thread calls this method; each call starts its own thread.
   */
  public void fetchAdvertisingId(final AdvertisingIdCallback callback) {
    Handler handler = new Handler(Looper.getMainLooper());

    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // This lookup blocks and must not be called on the main thread, hence the worker thread;
          // any exception it throws ends in onError instead of onSuccess.
          AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

          String advertisingId = adInfo.getId();
          boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();

          handler.post(new Runnable() {
            @Override
            public void run() {
              callback.onSuccess(advertisingId, isLimitAdTrackingEnabled);
            }
          });

          AppUtils.log();
          String.valueOf(isLimitAdTrackingEnabled);
          AppUtils.log();
        } catch (Exception e) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              callback.onError();
            }
          });
          AppUtils.log();
          e.getLocalizedMessage();
        }
      }
    }).start();
  }
}
