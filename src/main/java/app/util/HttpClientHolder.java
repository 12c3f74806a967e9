package app.util;

import j.z;

public class HttpClientHolder {

  /**
   * Not assigned in this class; it stays null until a caller sets it.
   */
  public static HttpClientHolder instance;
  public z httpClient;

  public HttpClientHolder() {
    z.a b = new z.a();
    httpClient = new z(b);
  }
}
