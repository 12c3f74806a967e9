/*
 * Carries the response body text as the exception message.
 */
package app.cache;

public class ImageLoadException extends Exception {

	public ImageLoadException(int code, String message) {
		super(message);
	}

}
