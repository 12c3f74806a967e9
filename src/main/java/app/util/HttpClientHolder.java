/*
 * Holds one default OkHttpClient; AppUtils creates the shared instance lazily and derives clients
 * with other timeouts from it.
 */
package app.util;

import okhttp3.OkHttpClient;

public class HttpClientHolder {

  public static HttpClientHolder instance;
  public OkHttpClient httpClient;

  public HttpClientHolder() {
    OkHttpClient.Builder b = new OkHttpClient.Builder();
    httpClient = b.build();
  }
}
