/*
 * Receives the response body as a string on success, or the error that ended the request.
 */
package app.cache;

public interface StringCallback {
  void onSuccess(String s);

  void onError(Throwable e);
}
