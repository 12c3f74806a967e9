/*
 * Looks up strings through a static instance, which must be assigned before getString is called.
 */
package app.util;

import android.content.Context;

public class ResourceHelper {
  public static ResourceHelper instance;
  public Context context;

  public ResourceHelper(Context context) {
    this.context = context;
  }

  public static String getString(int resId) {
    return instance.context.getString(resId);
  }
}
