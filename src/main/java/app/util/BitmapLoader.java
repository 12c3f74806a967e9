/*
 * Shrinks an image so its shorter side becomes 200 pixels and turns it by a given orientation in
 * one pass. loadScaledBitmap reads the orientation and the pixels from the content URI in an
 * intent, then follows the same steps as rotateAndScale. Both build their transform with
 * createScaleMatrix.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
  private final static int SMALLER_SIZE_DP = 200;

  public Context context;

  public BitmapLoader(Context context) {
    // Only the application context is kept, so a loader does not hold on to an activity.
    this.context = context.getApplicationContext();
  }

  public Bitmap loadScaledBitmap(Intent data) throws IOException {
    String[] filePathColumn = {MediaStore.Images.Media.ORIENTATION};
    Cursor cursor = this.context.getContentResolver().query(data.getData(), filePathColumn, null, null, null);
    int orientation;
    try {
      cursor.moveToFirst();
      String orientationString = cursor.getString(0);
      // A missing orientation is read as 0 degrees, meaning no rotation.
      orientation = (orientationString != null) ? Integer.valueOf(orientationString) : 0;
    } finally {
      cursor.close();
    }

    InputStream input = this.context.getContentResolver().openInputStream(data.getData());
    Bitmap originBitmap = BitmapFactory.decodeStream(input);
    if (input != null) {
      input.close();
    }

    int originWidth = originBitmap.getWidth();
    int originHeight = originBitmap.getHeight();

    int targetWidth = originWidth;
    int targetHieght = originHeight;

    // The shorter side is cut to 200 and the longer one scaled in proportion, so 800x400 becomes
    // 400x200. A square image, or one whose shorter side is already 200 or less, keeps its size.
    if (originWidth > originHeight) {
      if (originHeight > SMALLER_SIZE_DP) {
        targetWidth = SMALLER_SIZE_DP * originWidth / originHeight;
        targetHieght = SMALLER_SIZE_DP;
      }
    } else if (originWidth < originHeight) {
      if (originWidth > SMALLER_SIZE_DP) {
        targetHieght = SMALLER_SIZE_DP * originHeight / originWidth;
        targetWidth = SMALLER_SIZE_DP;
      }
    }

    Matrix m = createScaleMatrix(orientation, originBitmap.getWidth(),
        originBitmap.getHeight(),
        targetWidth, targetHieght);

    // 回転済みBitmapを生成
    return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), m, true);
  }

  public Bitmap rotateAndScale(Bitmap originBitmap, int orientation) {
    int originWidth = originBitmap.getWidth();
    int originHeight = originBitmap.getHeight();

    int targetWidth = originWidth;
    int targetHieght = originHeight;

    if (originWidth > originHeight) {
      if (originHeight > SMALLER_SIZE_DP) {
        targetWidth = SMALLER_SIZE_DP * originWidth / originHeight;
        targetHieght = SMALLER_SIZE_DP;
      }
    } else if (originWidth < originHeight) {
      if (originWidth > SMALLER_SIZE_DP) {
        targetHieght = SMALLER_SIZE_DP * originHeight / originWidth;
        targetWidth = SMALLER_SIZE_DP;
      }
    }

    Matrix m = createScaleMatrix(orientation, originBitmap.getWidth(),
        originBitmap.getHeight(),
        targetWidth, targetHieght);

    // 回転済みBitmapを生成
    return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), m, true);
  }

  /**
   * The scale is the larger of the two axis ratios, so one uniform factor covers both axes; for
   * 800x400 to 400x200 both ratios are 0.5. Rotation comes before scaling, and since the scale is
   * uniform this order does not change the output size.
   */
  public final Matrix createScaleMatrix(int orientation, int intrinsicWidth, int intrinsicHeight, int destWidth, int destHeight) {
    float scale = Math.max((float) destWidth / (float) intrinsicWidth, (float) destHeight / (float) intrinsicHeight);
    Matrix m = new Matrix();
    m.postRotate(orientation);
    m.postScale(scale, scale);

    return m;
  }
}
