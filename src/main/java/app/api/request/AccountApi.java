/*
 * Account endpoints built on BaseApiRequest: loading account info from the network and from the
 * response cache, posting account updates with a device token and an advertising ID, restoring an
 * account from an old barcode and PIN, and deleting one cached file. Each request URL joins the
 * url_corporate_domain string with an endpoint string resource. Each send goes through the
 * inherited execute, which adds the stored barcode number and routes the reply to a
 * ResponseCallback. fetchAccountInfo and getAccountInfo build their cache key from the same URL
 * and saved auth params, so getAccountInfo reads what a successful fetchAccountInfo wrote.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

import app.api.auth.AuthParams;
import app.api.auth.IdType;
import app.cache.FileCache;
import app.cache.RequestParams;
import app.model.Account;
import app.util.AdvertisingIdFetcher;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.my.R;
import support.request.RequestFactory;

import org.json.JSONObject;

public class AccountApi extends BaseApiRequest {
    /**
     * Kept alongside the inherited context field; the constructor sets both from the same
     * argument.
     */
    public Context appContext;

    /**
     * Receives the parsed Account; AccountResponseAdapter is the caller shown here.
     */
    public interface AccountListener {
        /** Called with the account info once it is loaded. */
        void onUserInfoLoaded(Account account);
    }

    public interface FinishListener {
        void onFinish();
    }

    /**
     * Deletes the BARCODE cache file from the directory chosen below. An absent file is a no-op,
     * and the boolean result of delete() is dropped.
     */
    public void clearCachedFiles() {
        Context applicationContext = this.appContext;
        String path;
        if (FileCache.CacheType.BARCODE.equals(FileCache.CacheType.BARCODE) || FileCache.CacheType.BARCODE.equals(FileCache.CacheType.CART) || FileCache.CacheType.BARCODE.equals(FileCache.CacheType.DEFAULT_USER_ICON)) {
            path = applicationContext.getFilesDir() + "/";
        } else {
            path = applicationContext.getCacheDir() + "/";
        }
        File targetFile = new File(path, FileCache.CacheType.BARCODE.toString());
        if (targetFile.exists()) {
            targetFile.delete();
        }
    }

    /**
     * Sends the account-info request with caching on. execute returns the JSON cached before this
     * call. When issueApiRequest is true and such a cache exists, the callback gets that copy at
     * once. A later reply with result code 0 rewrites the cache and calls the callback again, so
     * it can fire twice.
     */
    public void fetchAccountInfo(ResponseCallback callback, boolean issueApiRequest) {
        String url = AppUtils.buildUrl(this.appContext.getString(R.string.url_corporate_domain), this.appContext.getString(R.string.api_get_account_info));
        JSONObject json = execute(url, callback, new AuthParams(this.appContext).buildSavedParams(), true);
        if (json != null && callback != null && issueApiRequest) {
            callback.onSuccess(json);
        }
    }

    /**
     * Cache-only read: no request is sent, and null comes back when no readable cached JSON
     * exists. The barcodeNo that execute adds before writing the cache is among the keys
     * buildCacheKey skips, so leaving it out here still yields the same key.
     */
    public Account getAccountInfo() {
        String url = AppUtils.buildUrl(this.appContext.getString(R.string.url_corporate_domain), this.appContext.getString(R.string.api_get_account_info));
        JSONObject json = readCachedJson(buildCacheKey(url, new AuthParams(this.appContext).buildSavedParams()));
        if (json == null) {
            return null;
        }
        return new Account(json);
    }

    /**
     * Posts to the update-account endpoint without caching. appType is forced to "2" on the
     * caller's params, which are modified in place.
     */
    public final void postAccountUpdate(RequestParams request, ResponseCallback callback) {
        String url = AppUtils.buildUrl(this.appContext.getString(R.string.url_corporate_domain), this.appContext.getString(R.string.api_update_account));
        request.map.put("appType", "2");
        execute(url, callback, request, false);
    }

    /**
     * Reads the stored device token (empty if unset), then asks AdvertisingIdFetcher for the ad ID
     * and posts exactly one update from whichever callback runs. deviceToken carries the stored
     * token when clear is true and an empty string otherwise.
     */
    public void updateAccountWithDeviceToken(final boolean clear, final ResponseCallback callback) {
        String deviceToken = PreferenceManager.getDefaultSharedPreferences(this.appContext).getString("deviceTolen", "");
        if (deviceToken == null || deviceToken.equals("")) {
            deviceToken = "";
        }
        final String token = deviceToken;
        AppUtils.log("updateAccount deviceToken:" + token);
        new AdvertisingIdFetcher(MujiApplication.appContext).fetchAdvertisingId(new AdvertisingIdFetcher.AdvertisingIdCallback() {
            @Override
            public void onSuccess(String advertisingId, boolean isLimitAdTrackingEnabled) {
                RequestParams request;
                // adID is sent only when the lookup succeeded and limit-ad-tracking is off; the
                // other two paths send the same fields without it.
                if (!isLimitAdTrackingEnabled) {
                    request = RequestFactory.createParams(AccountApi.this.appContext);
                    request.map.put("deviceToken", clear ? token : "");
                    request.map.put("adID", advertisingId);
                    request.map.put("appType", "2");
                    AccountApi.this.postAccountUpdate(request, callback);
                    return;
                }
                request = RequestFactory.createParams(AccountApi.this.appContext);
                request.map.put("deviceToken", clear ? token : "");
                request.map.put("appType", "2");
                AccountApi.this.postAccountUpdate(request, callback);
            }

            @Override
            public void onError() {
                RequestParams request = RequestFactory.createParams(AccountApi.this.appContext);
                request.map.put("deviceToken", clear ? token : "");
                request.map.put("appType", "2");
                AccountApi.this.postAccountUpdate(request, callback);
            }
        });
    }

    /**
     * Posts only the given advertising ID plus appType through postAccountUpdate.
     */
    public void updateAdId(String advertisingId, ResponseCallback callback) {
        RequestParams request = RequestFactory.createParams(this.appContext);
        request.map.put("adID", advertisingId);
        request.map.put("appType", "2");
        postAccountUpdate(request, callback);
    }

    public AccountApi(Context applicationContext) {
        super(applicationContext);
        this.appContext = applicationContext;
    }

    /**
     * Builds the restore form directly rather than through RequestFactory. It holds the current
     * barcodeNo from preferences (empty if unset), app_auth_key hashed with
     * AuthParams.timestampSeconds, that same timestamp as app_timestamp, idType, the old barcode
     * and PIN, and appVer. A null idType throws IllegalArgumentException before any preference is
     * read.
     */
    public void restoreAccount(IdType idType, String oldBarcot, String oldPasswd, ResponseCallback callback) {
        new AuthParams(this.appContext);
        RequestParams form = new RequestParams();
        if (idType == null) {
            throw new IllegalArgumentException("復元タイプは必須パラメータです。");
        }
        String mAuthKey;
        String authKey = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext).getString("barcodeNo", "");
        if (authKey == null || authKey.equals("")) {
            authKey = "";
        }
        if (authKey.isEmpty()) {
            mAuthKey = "";
        } else {
            mAuthKey = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext).getString("barcodeNo", "");
            if (mAuthKey == null || mAuthKey.equals("")) {
                mAuthKey = "";
            }
        }
        authKey = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext).getString("app_auth_key", "");
        if (authKey == null || authKey.equals("")) {
            authKey = "";
        }
        // With no stored auth key, the first_salt string resource is hashed in its place, so
        // app_auth_key is always a hash.
        if (authKey.isEmpty()) {
            authKey = AuthParams.appContext.getString(R.string.first_salt);
        } else {
            authKey = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext).getString("app_auth_key", "");
            if (authKey == null || authKey.equals("")) {
                authKey = "";
            }
        }
        String hashedAuthKey = AuthParams.hashAuthKey(authKey, AuthParams.timestampSeconds);
        form.map.put("barcodeNo", mAuthKey);
        form.map.put("app_auth_key", hashedAuthKey);
        hashedAuthKey = String.valueOf(AuthParams.timestampSeconds);
        form.map.put("app_timestamp", hashedAuthKey);
        form.map.put("appType", "2");
        String idTypeString = idType.getIdType();
        form.map.put("idType", idTypeString);
        form.map.put("oldBarcodeNo", oldBarcot);
        form.map.put("oldBarcodePin", oldPasswd);
        String appVersion = AuthParams.getAppVersion(AuthParams.appContext);
        form.map.put("appVer", appVersion);
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        idType.getIdType();
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        AuthParams.getAppVersion(AuthParams.appContext);
        AppUtils.log();
        // The form already holds barcodeNo and oldBarcodeNo, so execute adds no barcode; the reply
        // is not cached.
        execute(AppUtils.buildUrl(MujiApplication.appContext.getString(R.string.url_corporate_domain), MujiApplication.appContext.getString(R.string.api_restore_account)), callback, form, false);
    }
}
