/*
 * Handles the reply to a request made during splash. Every outcome ends in
 * SplashFragment.proceedAfterPermission. Only error code 201 with the "isAgree" preference true
 * first wipes local state, in this order: the barcode file, WebView cookies and web storage,
 * FileCache entries, the application's versionUpRequired flag, and the app's preferences. The API,
 * BARCODE and IMAGE directories are each listed and logged before FileCache.clearAll and again
 * after it. Any exception during the wipe is caught, so the wipe may stop part way but navigation
 * still continues.
 */
package app.splash.callbacks;

import app.util.AppUtils;
import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import app.api.request.ResponseCallback;
import app.cache.FileCache;
import app.prefs.PrefsHelper;

import java.io.File;
import java.util.Objects;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.view.fragment.splash.SplashFragment;

import org.json.JSONObject;


public class LocalDataClearCallback implements ResponseCallback
{
    public final SplashFragment splashFragment;

    public LocalDataClearCallback(SplashFragment splashFragment)
    {
        this.splashFragment = splashFragment;
    }

    @Override
    public void onErrorCode(final int error)
    {
        AppUtils.log();
        boolean isAgree = PreferenceManager.getDefaultSharedPreferences(splashFragment.getContext()).getBoolean("isAgree", false);
        if(error == 201 && isAgree) {
            AppUtils.log();
            // Clear stored files, web data and preferences
            try {
                // BARCODE, CART and DEFAULT_USER_ICON live in the files dir, the rest in the cache dir
                Context context = splashFragment.getContext();
                // BARCODE is one of the three types matched in the condition below, so the else
                // branch runs and the path resolves under getFilesDir().
                FileCache.CacheType barcodeType = FileCache.CacheType.BARCODE;
                File barcodeFile;
                if(!barcodeType.equals(FileCache.CacheType.BARCODE) && !barcodeType.equals(FileCache.CacheType.CART) && !barcodeType.equals(FileCache.CacheType.DEFAULT_USER_ICON)) {
                    barcodeFile = new File(context.getCacheDir(), barcodeType.toString());
                } else {
                    barcodeFile = new File(context.getFilesDir(), barcodeType.toString());
                }
                // File.delete removes a plain file or an empty directory only; it does not recurse
                // into a directory's contents.
                if(barcodeFile.exists()) {
                    barcodeFile.delete();
                }

                // With a null callback the cookie removal runs without reporting when it has
                // finished.
                CookieManager.getInstance().removeAllCookies(null);
                WebStorage.getInstance().deleteAllData();

                AppUtils.log();
                Context apiContext = splashFragment.getContext();
                FileCache.CacheType apiType = FileCache.CacheType.API;
                File api;
                // API matches none of the three types, so this resolves under getCacheDir().
                if(!apiType.equals(FileCache.CacheType.BARCODE) && !apiType.equals(FileCache.CacheType.CART) && !apiType.equals(FileCache.CacheType.DEFAULT_USER_ICON)) {
                    api = new File(apiContext.getCacheDir(), apiType.toString());
                } else {
                    api = new File(apiContext.getFilesDir(), apiType.toString());
                }
                api.getPath();
                AppUtils.log();
                // File.list returns null when the path is not a directory or cannot be read, so
                // the loop runs only for an existing, readable directory.
                if(null != api.list()) {
                    for (String n : Objects.requireNonNull(api.list())) {
                        AppUtils.log();
                    }
                }

                Context barcodeContext = splashFragment.getContext();
                FileCache.CacheType barcodeListType = FileCache.CacheType.BARCODE;
                File barcode;
                // Same rule as above: BARCODE selects the files directory.
                if(!barcodeListType.equals(FileCache.CacheType.BARCODE) && !barcodeListType.equals(FileCache.CacheType.CART) && !barcodeListType.equals(FileCache.CacheType.DEFAULT_USER_ICON)) {
                    barcode = new File(barcodeContext.getCacheDir(), barcodeListType.toString());
                } else {
                    barcode = new File(barcodeContext.getFilesDir(), barcodeListType.toString());
                }
                barcode.getPath();
                AppUtils.log();
                if(null != barcode.list()) {
                    for (String n : Objects.requireNonNull(barcode.list())) {
                        AppUtils.log();
                    }
                }

                Context imageContext = splashFragment.getContext();
                FileCache.CacheType imageType = FileCache.CacheType.IMAGE;
                File image;
                // IMAGE matches none of the three types, so this resolves under the cache
                // directory.
                if(!imageType.equals(FileCache.CacheType.BARCODE) && !imageType.equals(FileCache.CacheType.CART) && !imageType.equals(FileCache.CacheType.DEFAULT_USER_ICON)) {
                    image = new File(imageContext.getCacheDir(), imageType.toString());
                } else {
                    image = new File(imageContext.getFilesDir(), imageType.toString());
                }
                image.getPath();
                AppUtils.log();
                if(null != image.list()) {
                    for (String n : Objects.requireNonNull(image.list())) {
                        AppUtils.log();
                    }
                }

                // The listings just before and just after this call show each directory's contents
                // on both sides of the clear.
                FileCache.clearAll(splashFragment.getContext(), true);

                AppUtils.log();
                // The same File objects are reused, so this second pass lists exactly the paths
                // that were listed before the clear.
                api.getPath();
                AppUtils.log();
                if(null != api.list()) {
                    for (String n : Objects.requireNonNull(api.list())) {
                        AppUtils.log();
                    }
                }

                barcode.getPath();
                AppUtils.log();
                if(null != barcode.list()) {
                    for (String n : Objects.requireNonNull(barcode.list())) {
                        AppUtils.log();
                    }
                }

                image.getPath();
                AppUtils.log();
                if(null != image.list()) {
                    for (String n : Objects.requireNonNull(image.list())) {
                        AppUtils.log();
                    }
                }

                AppUtils.log();
                // Reset before the preferences are cleared, so the flag no longer asks for a
                // version update once the wipe has reached this point.
                MujiApplication.instance.versionUpRequired = false;
                PrefsHelper.clearAll(splashFragment.getContext());
            } catch(Exception e) {
                AppUtils.log();
                e.getLocalizedMessage();
            }
        }
        // Reached for every error code, not only 201, and whether or not the wipe finished.
        SplashFragment.proceedAfterPermission(splashFragment);
    }

    @Override
    public void onFailure(String message)
    {
        AppUtils.log();
        // A transport failure skips the wipe entirely and simply continues.
        SplashFragment.proceedAfterPermission(splashFragment);
    }

    @Override
    public void onSuccess(JSONObject response)
    {
        AppUtils.log();
        // A successful response likewise skips the wipe.
        SplashFragment.proceedAfterPermission(splashFragment);
    }
}
