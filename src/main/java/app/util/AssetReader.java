package app.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;


public class AssetReader {
  /**
   * Line breaks are normalised to the platform separator.
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /**
   *  * Reads an asset and returns the content as a string
   *  *
   *  * @param fileName where the asset located
   *  *
   *  * @return the asset as a string
   *  * @throws IOException if an error occurs while accessing the asset
   *  
   */
  public static String readAsset(Context context, String fileName) throws IOException {
    // Decodes with the platform default charset.
    AssetManager assetManager = context.getResources().getAssets();
    StringBuilder returnString = new StringBuilder();

    try (InputStream inputStream = assetManager.open(fileName);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader)) {
      String line;
      while ((line = reader.readLine()) != null) {
        // Every line, including the last, is followed by LINE_SEPARATOR. An empty asset yields "".
        returnString.append(line);
        returnString.append(LINE_SEPARATOR);
      }
    } catch (IOException e) {
      // The exception is rethrown after logging, and try-with-resources still closes all three
      // streams.
      AppUtils.log();
      e.getLocalizedMessage();
      throw e;
    }

    return returnString.toString();
  }
}
