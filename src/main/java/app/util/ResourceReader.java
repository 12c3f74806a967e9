package app.util;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;


import net.velnebex.passport.android.common.MujiApplication;

public class ResourceReader {
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /**
   * Reads a resource and returns the content as a string
   *
   * @param resourceId the resource id
   * @return the resource as a string
   * @throws IOException if an error occurs while accessing the resource
   */
  public static String readRawResource(int resourceId) throws IOException {
    Resources resources = MujiApplication.appContext.getResources();
    StringBuilder returnString = new StringBuilder();

    try (InputStream inputStream = resources.openRawResource(resourceId);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader)) {
      String line;
      while ((line = reader.readLine()) != null) {
        returnString.append(line);
        returnString.append(LINE_SEPARATOR);
      }
      // Drop the trailing line separator
      if (returnString.length() > 0) {
        // Android's line separator is "\n", so one deleteCharAt removes it fully. Unlike
        // AssetReader.readAsset, the result has no trailing newline.
        returnString.deleteCharAt(returnString.length() - 1);
      }
    } catch (IOException e) {
      // Rethrown after logging; try-with-resources still closes all three streams.
      AppUtils.log();
      e.getLocalizedMessage();
      throw e;
    }

    return returnString.toString();
  }
}
