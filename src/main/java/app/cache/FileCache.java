/*
 * Maps string keys to files in per-type folders, and writes and expires cached bytes there.
 * getDirectory puts BARCODE, CART and DEFAULT_USER_ICON under the app's files directory and API
 * and IMAGE under its cache directory, each in a subfolder named by the type's code. getCachePath
 * names a file by the MD5 hex of its key and creates the folder when needed, and writeCache writes
 * to that path. clearAll walks the IMAGE, API and BARCODE folders and deletes either every file or
 * only those not modified for over thirty days.
 */
package app.cache;

import app.util.AppUtils;
import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;


public class FileCache {

public enum CacheType {
  API("apis"), IMAGE("images"), BARCODE("barcode"), CART("cart"), DEFAULT_USER_ICON(
      "default_user_icon");

  public final String mCode;

  CacheType(String code) {
    mCode = code;
  }

  @Override public String toString() {
    return mCode;
  }
}

/**
 * This value is in seconds; it is multiplied by 1000 where it is compared with millisecond
 * timestamps.
 */
private static final long TERM_OF_VALIDITY = 60 * 60 * 24 * 30; // 30日

public static String getCachePath(Context c, String key, CacheType type) {
  // A null key gives an empty path, which writeCache cannot open, so it returns false.
  if (key == null) return "";

  File cacheDir = getDirectory(c, type);
  if (!cacheDir.exists()) {
    cacheDir.mkdirs();
  }
  StringBuilder sb = new StringBuilder(cacheDir.getPath());
  sb.append("/");
  String message = "cache : " + sb + key;
  AppUtils.log();

  StringBuffer hexString = new StringBuffer();
  try {
    byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes());

    for (byte b : hash) {
      // Each byte is written high nibble first, then low nibble, so the 16-byte MD5 gives 32
      // lowercase hex characters; byte 0x0A becomes "0a".
      hexString.append(Integer.toHexString(0xF & (b >> 4)));
      hexString.append(Integer.toHexString(0xF & b));
    }
  } catch (NoSuchAlgorithmException ignored) {
  }

  sb.append(hexString.toString());
  return sb.toString();
}

public static void clearAll(Context c, boolean isAllFlag) {
  clearType(c, CacheType.IMAGE, isAllFlag);
  clearType(c, CacheType.API, isAllFlag);
  clearType(c, CacheType.BARCODE, isAllFlag);
}

public static void clearFiles(File[] files, boolean isAllFlag) {
  // The walk recurses into subdirectories but deletes only files, so the directories themselves
  // remain.
  for (File f : files) {
    if (f.isDirectory()) {
      clearFiles(f.listFiles(), isAllFlag);
    } else {
      if (isAllFlag) {
        f.delete();
      } else {
        long now = new Date().getTime();
        String message = "cache" + f;
        AppUtils.log();
        long i = now - f.lastModified();
        // For example, 30 days is 2,592,000 s, or 2,592,000,000 ms, so a file last modified 31
        // days ago is deleted.
        if (i > TERM_OF_VALIDITY * 1000 /* ミリ秒 */) { // 有効期限が切れていたら削除
          AppUtils.log();
          f.delete();
        }
      }
    }
  }
}

public static final void clearType(Context c, CacheType type, boolean isAllFlag) {
  File cacheDir = getDirectory(c, type);
  if (cacheDir.exists()) {
    clearFiles(cacheDir.listFiles(), isAllFlag);
  }
}

public static File getDirectory(Context c, CacheType type) {
  File cacheDir;
  if (type.equals(CacheType.BARCODE) || type.equals(CacheType.CART) || type.equals(
      CacheType.DEFAULT_USER_ICON)) {
    cacheDir = new File(c.getFilesDir(), type.toString());
  } else {
    cacheDir = new File(c.getCacheDir(), type.toString());
  }
  return cacheDir;
}

public static boolean writeApiCache(Context c, String key, byte[] bytes) {
  return writeCache(c, key, CacheType.API, bytes, false);
}

/**
 * With append true, bytes are added to an existing file instead of replacing it. The method
 * returns true only after the write succeeds and false on any open or write failure, and the
 * finally block closes the stream in both cases.
 */
public static boolean writeCache(Context c, String key, CacheType type, byte[] bytes,
    boolean append) {
  FileOutputStream os = null;
  try {
    String cacheFile = getCachePath(c, key, type);
    os = new FileOutputStream(cacheFile, append);
    os.write(bytes);
    return true;
  } catch (FileNotFoundException ignored) {
  } catch (IOException e) {
  } finally {
    if (os != null) {
      try {
        os.close();
      } catch (IOException e) {
        AppUtils.log();
        e.getLocalizedMessage();
      }
    }
  }
  return false;
}
}
