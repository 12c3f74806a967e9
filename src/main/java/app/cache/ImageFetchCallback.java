/*
 * Receives the OkHttp result of an image download, writes a successful body into the file cache
 * and reports to the caller's ImageCallback. Successful results are posted to the handler. There
 * the cached file is decoded at the requested width and passed on with the owning loader's request
 * id. Before anything is posted, the loader's call is checked, and a canceled call produces no
 * callback at all. A non-success HTTP status reports an ImageLoadException holding the body text.
 * A transport failure reports a localized network error.
 */
package app.cache;

import app.util.AppUtils;
import android.content.Context;
import android.os.Handler;

import app.cache.FileCache.CacheType;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import net.velnebex.passport.android.my.R;

public class ImageFetchCallback implements Callback {

	public final Handler handler;
	public final ImageCallback callback;
	public final CacheType type;
	public final Context context;
	public final String url;
	public final int width;
	/**
	 * The loader whose call is checked for cancellation and whose request id is attached to a
	 * successful result.
	 */
	public final ImageLoader imageLoader;

	public ImageFetchCallback(ImageLoader imageLoader, Handler handler, ImageCallback callback, final Context context, CacheType type, String url, int width) {
		this.imageLoader = imageLoader;
		this.handler = handler;
		this.callback = callback;
		this.context = context;
		this.type = type;
		this.url = url;
		this.width = width;
	}

	@Override
	public void onResponse(Call call, final Response response) throws IOException {
		final int code = response.code();
		if (response.isSuccessful()) {
			// Final so the posted Runnable can capture it; false when writeCache reports failure,
			// which leads to onError(null).
			final boolean success;
			try {
				byte[] contents = response.body().bytes();
				// BARCODE and DEFAULT_USER_ICON keep their own cache type; any other value of type
				// is stored as IMAGE.
				if (type == CacheType.BARCODE) {
					success = FileCache.writeCache(context, url, CacheType.BARCODE, contents, false);
				} else if (type == CacheType.DEFAULT_USER_ICON) {
					success = FileCache.writeCache(context, url, CacheType.DEFAULT_USER_ICON, contents, false);
				} else {
					success = FileCache.writeCache(context, url, CacheType.IMAGE, contents, false);
				}
			} catch (final Exception e) {
				AppUtils.log();
				e.getLocalizedMessage();
				
				if (imageLoader.call.isCanceled()) return;
				
				handler.post(new Runnable() {
				    @Override
					public void run() {
				    	callback.onError(e);
				    }});
				return;
		    }

			if (imageLoader.call.isCanceled()) return;
	    
			handler.post(new Runnable() {
			    @Override
				public void run() {
			    	if (success) {
				    	// Decoding runs on the handler's thread and reads the file back from the
				    	// cache path, so the bitmap comes from the cache rather than from the
				    	// response bytes.
				    	callback.onSuccess(imageLoader.requestId, ImageLoader.decodeScaled(context, FileCache.getCachePath(context, url, type), width));
			    	} else {
			    		callback.onError(null);
			    	}
			    }});

		} else { 
	    	if (callback != null) {
	    		// This branch calls the callback directly on the OkHttp thread, with no handler
	    		// post and no cancellation check.
	    		callback.onError(new ImageLoadException(code, response.body().string()));
	    	}
	    	return;
		}
	}

	@Override
	public void onFailure(Call call, final IOException e) {
		
		// A canceled request ends silently.
		if (imageLoader.call.isCanceled()) return;
		
		handler.post(new Runnable() { @Override
		public void run() {
			if (callback != null) {
				callback.onError(new Exception(context.getString(R.string.network_error)));
			}
		}});
	}
}
