/*
 * Downloads images into the file cache and binds them to ImageViews. showImage first decodes any
 * cached copy in a background loader and shows it. It then refreshes from the network through
 * loadIntoView, unless the cached file is under five minutes old. The view's tag holds a token for
 * its latest request, and results whose token no longer matches are dropped, so a reused view
 * never shows an older request's image. Decoding subsamples either to the display width or to a
 * requested width.
 */
package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.loader.content.AsyncTaskLoader;

import app.cache.FileCache.CacheType;
import app.util.AppUtils;
import okhttp3.Call;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class ImageLoader {

	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}

	public Call call;
	/**
	 * A random UUID per instance; download returns it, and ImageFetchCallback passes it to
	 * onSuccess for matching against a view tag.
	 */
	public String requestId;
	
	public ImageLoader() { requestId = UUID.randomUUID().toString(); }
	
	// A width of -1 scales the image down to the display width
	public static Bitmap decodeScaled(Context context, String cachePath, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// Query the dimension of the image
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight.
		BitmapFactory.decodeFile(cachePath, options);
		
		if (width == -1) {
			
			// Decode the image with down scaling if necessary
			Point size = AppUtils.getDisplaySize(context);
			int scale = 1;
			if (size.x < options.outWidth) {
				// Example: display width 1080 and image width 3000 give 3000/1080 = 2.78, which
				// rounds to 3, so scale = 4.
				scale += Math.round(options.outWidth / (float) size.x);
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;

		} else if (options.outWidth != 0 && options.outHeight != 0){
			
		    // If a width is provided, set the destination width to it
		    // and set the height accordingly
			int height = options.outHeight * width / options.outWidth;
			// Example: a 2000x1000 image at width 500 gives height 250 and an inSampleSize of 4.
			int sample = options.outWidth / Math.max(1, width);
			options = new BitmapFactory.Options();
			options.inSampleSize = Math.max(1, sample);
	        options.outWidth = width;
	        options.outHeight = height;
		}
		
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(cachePath, options);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the sample size is doubled, and decodeFileSafely keeps doubling
			// (4, 8, 16…) until a decode succeeds.
			options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
			bitmap = decodeFileSafely(cachePath, options);
		}

	    return bitmap;
	}
	
	public static void display(Context context, String url, ImageView target, View progressIndicator) {
		// Width -1 scales to the display; there is no error drawable, and loading is cache-first
		// and asynchronous.
		showImage(context, url, null, target, progressIndicator, -1, -1, null, true);
	}
	
	public static Bitmap loadBitmap(Context context, String url, int width, CacheType cacheType) {
		return decodeScaled(context, FileCache.getCachePath(context, url, cacheType), width);
	}
	
	public String download(final Context context, final String url, final ImageCallback callback, final int width, int timeout, CacheType type) {
		
		// A null url reports an error synchronously, and the id is still returned.
		if (url == null) {
			callback.onError(new Exception());
			return requestId;
		}
		
		try {
			// Zero or a negative timeout falls back to 30000 ms.
			if (timeout <= 0) timeout = 30000;
			call = AppUtils.createHttpCall(url, timeout);
			
			// Bound to the main looper so that success results reach the UI thread.
			final Handler handler = new Handler(Looper.getMainLooper());
			call.enqueue(new ImageFetchCallback(this, handler, callback, context, type, url, width));
			
		} catch (IllegalArgumentException e) {
			AppUtils.log();
			e.getLocalizedMessage();
			callback.onError(e);
		}
		
		return requestId;
	}
	
	public static Bitmap decodeFileSafely(String path, BitmapFactory.Options options) {
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			options.inSampleSize *= 2;
			return decodeFileSafely(path, options);
		}
	}
	
	public static void showImage(final Context context, final String url, 
			Drawable errorDrawable, final ImageView target, final View progressIndicator, 
			final int width, final int height, final BitmapCallback callback, boolean asyncLoad) {
		
		// Clearing the tag first makes any pending result for this view fail the tag check.
		target.setTag(null);
		
		if (url == null || url.length() == 0) {
			
			// An empty url shows the error drawable, hides progress and reports a null bitmap.
			target.setImageDrawable(errorDrawable);
			
			if (progressIndicator != null) {
				progressIndicator.setVisibility(View.GONE);
			}
			
			if (callback != null) {
				callback.onBitmapLoaded(null);
			}
			
			return;
		}
		
		if (asyncLoad) {

			// A fresh token for each call, stored on the view after the load starts.
			final String tag = UUID.randomUUID().toString();
			AsyncTaskLoader<Bitmap> loader = new AsyncTaskLoader<Bitmap>(context) {
				public Bitmap loadInBackground() { return loadBitmap(context, url, width, CacheType.IMAGE); };
				public void deliverResult(Bitmap bitmap) {
					super.deliverResult(bitmap);
					// A null tag means the view was reset, so the result is dropped too.
					if (!tag.equals(target.getTag())) return;

					if (bitmap != null) {
						if (width != -1) {
							// Example: an 800x600 bitmap at width 400 is laid out at 400x300.
							int h = bitmap.getHeight() * width / bitmap.getWidth();
							int w = width;
							target.getLayoutParams().width = w;
							target.getLayoutParams().height = h;
						}
						
						target.setImageBitmap(bitmap);
						if (callback != null) { callback.onBitmapLoaded(bitmap); }
						if (progressIndicator != null) progressIndicator.setVisibility(View.GONE);
						
			        	// Skip the download while the cached file is less than 5 minutes old
			        	String cachePath = FileCache.getCachePath(context, url, CacheType.IMAGE);
			        	File file = new File(cachePath);
						if (file.exists()) {
			        		long currentTime = new Date().getTime();
			        		String message = "cache" + file;
			        		AppUtils.log();
			        		long lastModifiedTime = file.lastModified();
			        		// 300000 ms is five minutes; an older file falls through to
			        		// loadIntoView, which downloads again and replaces the image.
			        		if ((currentTime - lastModifiedTime) <= 300000L) {
			        			return;
			        		}
			        	}
			        	
					} else {
						target.setImageDrawable(errorDrawable);
						// With nothing cached, the error drawable stays visible with progress
						// shown while the download runs.
						if (progressIndicator != null) progressIndicator.setVisibility(View.VISIBLE);
					}
					loadIntoView(context, url, target, progressIndicator, width, height, callback);
				};
			};
			loader.forceLoad();
			
			target.setTag(tag);

		} else {
			loadIntoView(context, url, target, progressIndicator, width, height, callback);
		}
	}
	
	public static void setImage(final Context context, final String url, 
			Drawable errorDrawable, final ImageView target, final View progressIndicator, 
			final int width, final int height, final BitmapCallback callback, boolean asyncLoad, boolean loadImage) {
		
		target.setTag(null);
		
		// When loadImage is false, the progress indicator is left untouched, and showImage is
		// called with none when loading.
		if (!loadImage) {
			// Just apply the error drawable and return
			target.setImageDrawable(errorDrawable);
			
			if (callback != null) {
				callback.onBitmapLoaded(null);
			}
			return;
		}

		showImage(context, url, errorDrawable, target, null, width, height, callback, asyncLoad);
	}
	
	public static void loadIntoView(final Context context, final String url, final ImageView target,
			final View progressIndicator, final int width, final int height,
			final BitmapCallback callback) {
		
		target.clearAnimation();
		
		// Bound to the calling thread's looper; onError posts its UI changes here because onError
		// can arrive off the main thread.
		final Handler handler = new Handler();
		
		// The view tag becomes this download's request id, replacing any showImage token; timeout
		// 0 means the 30 second default.
		target.setTag(new ImageLoader().download(context, url, new ImageCallback() {
			@Override
			public void onSuccess(String id, Bitmap bitmap) {
				// Only the latest request for this view is applied.
				if (id.equals(target.getTag())) {
					
					if (width != -1 && bitmap != null){
						int h = bitmap.getHeight() * width / bitmap.getWidth();
						int w = width;
						target.getLayoutParams().width = w;
						target.getLayoutParams().height = h;
					}
					target.setImageBitmap(bitmap);
					
					if (callback != null) { callback.onBitmapLoaded(bitmap); }
					if (progressIndicator != null) progressIndicator.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Throwable e) {
				if (progressIndicator != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressIndicator.setVisibility(View.GONE);
						}
					});
				}
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onBitmapLoaded(null);
						}
					});
				}
			}
		}, width, 0, CacheType.IMAGE));
	}
}
