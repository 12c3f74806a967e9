/*
 * Builds the parameter set that signs API calls: appType "2", the saved barcode number, a
 * timestamp in seconds, the app version, and an auth key made by hashing a secret together with
 * that timestamp. buildCommonParams takes the current time and hashes the saved key. The instance
 * builders read the Context and timestamp from static fields that every constructor call
 * overwrites, so they only work after construction, and all instances share the newest values.
 * buildFirstSaltParams always hashes the first_salt resource, while buildSavedParams hashes the
 * saved key and falls back to that salt when none is saved.
 */
package app.api.auth;

import app.util.AppUtils;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import app.cache.RequestParams;

import java.math.BigInteger;
import java.security.MessageDigest;

import net.velnebex.passport.android.my.R;

/**
 * Provides auth parameters for API requests.
 */
public class AuthParams {

 /**
  * Both static fields are written by the constructor and read by the instance builders, so a
  * builder called on an older instance uses the latest Context and timestamp.
  */
 public static   Context appContext;
  public static   long timestampSeconds;

    /**
     * Builds params for secured requests.
     */
    public static RequestParams buildCommonParams(Context context) {
        // The value is in seconds, and the same value is both hashed and sent as app_timestamp, so
        // the two always match.
        long timestamp = System.currentTimeMillis() / 1000;

        String str = PreferenceManager.getDefaultSharedPreferences(context).getString("app_auth_key", "");
        if(str == null || str.equals("")){
            str = "";
        }
        String app_auth_key = hashAuthKey(str, timestamp);

        RequestParams requestParams = new RequestParams();

        requestParams.map.put("appType", "2");

        str = PreferenceManager.getDefaultSharedPreferences(context).getString("barcodeNo", "");
        if(str == null || str.equals("")){
            str = "";
        }
        String barcodeNo= str;

        requestParams.map.put("barcodeNo", barcodeNo);

        requestParams.map.put("app_auth_key", app_auth_key);

        String app_timestamp = String.valueOf(timestamp);

        requestParams.map.put("app_timestamp", app_timestamp);

        String appVer = getAppVersion(context);
        requestParams.map.put("appVer", appVer);

        return requestParams;


    }

    /**
     * Hashes the key together with the timestamp (SHA-256, last 16 hex digits).
     */
    public static String hashAuthKey(String key, long timestamp) {
        // The key and the decimal timestamp are joined with no separator; for example, key "abc"
        // with timestamp 1000 hashes the text "abc1000".
        String stringToHash = key;
        stringToHash +=String.valueOf(timestamp);
        String hashText = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(stringToHash.getBytes());
            // A signum of 1 makes BigInteger read the digest as unsigned, and %040x pads to at
            // least 40 hex digits, so the 16-character substring below is always in range and only
            // leading zeros can be lost.
            hashText=  String.format("%040x", new BigInteger(1, hash));
            AppUtils.log();
        } catch (Exception e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        int hashLength = hashText.length();
        // Only the last 16 hex characters are returned, which are the low 64 bits of the digest.
        String hashFour = hashText.substring(hashLength - 16, hashLength);
        return hashFour;
    }


    /**
     * Gets current app version from package manager.
     */
    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            // Flag 0 requests no extra package data; if the package is not found, the empty
            // default is returned.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        return versionName;
    }

    /**
     * Builds request params hashed with the first salt.
     */
    public final RequestParams buildFirstSaltParams() {
        // The secret is the first_salt string resource and barcodeNo is always sent empty, so this
        // set does not depend on saved preferences.
        String key = "";
        key = appContext.getString(R.string.first_salt);
        String app_auth_key = hashAuthKey(key, timestampSeconds);
        RequestParams requestParams = new RequestParams();
        requestParams.map.put("appType", "2");
        String barcodeNo = "";
        requestParams.map.put("barcodeNo", barcodeNo);
        requestParams.map.put("app_auth_key", app_auth_key);

        String app_timestamp = String.valueOf(timestampSeconds);
        requestParams.map.put("app_timestamp", app_timestamp);
        String appVer = AuthParams.getAppVersion(appContext);
        requestParams.map.put("appVer", appVer);
        return requestParams;
    }

    /**
     * The time is captured once, so repeated builds from this instance send the same app_timestamp
     * and auth key until another AuthParams is constructed.
     */
    public AuthParams(Context context) {
        appContext=context;
        timestampSeconds =System.currentTimeMillis()/1000;
    }

    /**
     * Build params which use saved key and time to hash instead of using new time.
     */
    public final RequestParams buildSavedParams() {
        // This uses the construction-time timestamp rather than the current time.
        long timestamp = timestampSeconds;
        String str = PreferenceManager.getDefaultSharedPreferences(appContext).getString("app_auth_key", "");
        if(str == null || str.equals("")){
            str = "";
        }
        String key = str;
        // The stored value is already normalised to "", so only an empty key falls back to the
        // salt; the else branch rereads the same preference and ends with the same key.
        if (key == null || key.isEmpty()) {
            key = appContext.getString(R.string.first_salt);
        } else {
            str = PreferenceManager.getDefaultSharedPreferences(appContext).getString("app_auth_key", "");
            if(str == null || str.equals("")){
                str = "";
            }
            key = str;
        }

        String app_auth_key = hashAuthKey(key, timestamp);

        RequestParams requestParams = new RequestParams();

        requestParams.map.put("appType", "2");

        str = PreferenceManager.getDefaultSharedPreferences(appContext).getString("barcodeNo", "");
        if(str == null || str.equals("")){
            str = "";
        }
        String barcodeNo = str;
        requestParams.map.put("barcodeNo", barcodeNo);

        requestParams.map.put("app_auth_key", app_auth_key);

        String app_timestamp = String.valueOf(timestamp);

        requestParams.map.put("app_timestamp", app_timestamp);

        String appVer = getAppVersion(appContext);
        requestParams.map.put("appVer", appVer);


        str = PreferenceManager.getDefaultSharedPreferences(appContext).getString("barcodeNo", "");
        if(str == null || str.equals("")){
            str = "";
        }
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        return requestParams;
    }

}
