/*
 * Deletes the member account as a chain of asynchronous API calls, where each callback starts the
 * next step. onCreate loads the stored account and sends a first member check. On success, the
 * chain unlinks each linked social login in a fixed order (Facebook, Twitter, Apple, Google) and
 * skips those not linked, then sends a second member check and the delete request. A failed step
 * stores a result code and an error name in shared fields, then refreshes account info so that
 * finishCallback can return both to the caller. A successful delete clears cookies, web storage,
 * file caches and preferences, and returns RESULT_OK.
 */
package net.velnebex.passport.android;

import app.util.AppUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;


import app.api.request.AccountApi;
import app.api.request.CheckMemberRequest;
import app.api.request.DeleteMemberRequest;
import app.api.request.ResponseCallback;
import app.api.request.SnsLinkApi;
import app.cache.FileCache;
import app.model.Account;
import app.prefs.PrefsHelper;

import java.io.File;
import java.util.Objects;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class AccountDeleteActivity extends AppCompatActivity {
    /**
     * Used to read the stored account in onCreate and to refresh it with fetchAccountInfo before
     * an error result is returned.
     */
    public AccountApi sessionManager;
    /**
     * Account snapshot taken once in onCreate. Every unlink step reads its provider checks and ids
     * from this object, so later server changes are not seen during the chain.
     */
    public Account accountInfo;
    /**
     * Result code that finishCallback passes to setResult. A failing step sets it to the server
     * error code, or to 999 when the request failed with no code.
     */
    public int resultCode;
    /**
     * Sent as the "apiError" extra by finishCallback to name the failed stage: "other" for any
     * unlink, "deleteMemberCheckMS2" for the second member check, "deleteMemberAPMS" for the
     * delete request.
     */
    public String apiErrorName;

    /**
     * Passing 0, 0 right after finishing turns off the exit animation, so the screen closes with
     * no transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Because super is not called, the back key cannot close the screen. The screen closes only
     * when a callback in the chain calls finish.
     */
    @Override
    public void onBackPressed() {
        // back navigation is ignored
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_delete);
        sessionManager = new AccountApi(getApplicationContext());
        // Read once here. The unlink steps and the second member check all rely on this value.
        accountInfo = sessionManager.getAccountInfo();
        ProgressBar loadingLayout = findViewById(R.id.account_deleting_loading);
        // Tints the indeterminate spinner white by multiplying its drawable with the colour.
        loadingLayout.getIndeterminateDrawable().setColorFilter(
            getResources().getColor(R.color.white, getTheme()), PorterDuff.Mode.MULTIPLY
        );

        // Starts the chain. The result arrives in socialCheckCallback.
        CheckMemberRequest socialCheck = new CheckMemberRequest(getApplicationContext());
        socialCheck.requestCheckMember(socialCheckCallback);
    }

    /**
     * First step of the chain. On success it unlinks the first linked provider, and each unlink
     * callback carries on down the same order. If no provider is linked, it writes the executing
     * flag and sends the delete request at once, with no second member check.
     */
    public ResponseCallback socialCheckCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            SnsLinkApi unlink;
            // Facebook is tested inline, so a null id or an empty string counts as not linked.
            boolean socialLink = accountInfo.facebookId != null && accountInfo.facebookId.length() > 0;
            if (socialLink) {
                unlink = new SnsLinkApi(getApplicationContext());
                unlink.requestUnlink(facebookUnlinkCallback, "facebook", accountInfo.facebookId);
                return;
            }
            if (accountInfo.hasTwitterId()) {
                unlink = new SnsLinkApi(getApplicationContext());
                unlink.requestUnlink(twitterUnlinkCallback, "twitter", accountInfo.twitterId);
                return;
            }
            if (accountInfo.hasAppleId()) {
                unlink = new SnsLinkApi(getApplicationContext());
                // The Apple and Google unlinks send an empty id string; only the provider name
                // tells them apart.
                unlink.requestUnlink(appleUnlinkCallback, "apple", "");
                return;
            }
            if (accountInfo.hasGoogleId()) {
                unlink = new SnsLinkApi(getApplicationContext());
                unlink.requestUnlink(googleUnlinkCallback, "google", "");
                return;
            }

            // delete member
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            // commit writes synchronously, so the flag is stored before the delete request below
            // is sent.
            editor.putBoolean("deleteMemberAPExecuting", true);
            editor.commit();
            DeleteMemberRequest deleteMember = new DeleteMemberRequest(getApplicationContext());
            deleteMember.requestDeleteMember(deleteMemberCallback);
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            final Intent intent = getIntent();
            intent.putExtra("apiError", "deleteMemberCheckMS1");
            setResult(errorCode, intent);
            finish();
        }
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            final Intent intent = getIntent();
            intent.putExtra("apiError", "deleteMemberCheckMS1");
            // 999 is the result code used in every onFailure in this class, where the request
            // failed with no server code.
            setResult(999, intent);
            finish();
        }
    };
    /**
     * Runs after Facebook is unlinked. It goes on to Twitter, then Apple, then Google. Once none
     * of them is left, it sends a second member check whose result goes to deleteCheckCallback.
     */
    public ResponseCallback facebookUnlinkCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            SnsLinkApi unlink;
            if (accountInfo.hasTwitterId()) {
                unlink = new SnsLinkApi(getApplicationContext());
                unlink.requestUnlink(twitterUnlinkCallback, "twitter", accountInfo.twitterId);
                return;
            }
            if (accountInfo.hasAppleId()) {
                unlink = new SnsLinkApi(getApplicationContext());
                unlink.requestUnlink(appleUnlinkCallback, "apple", "");
                return;
            }
            if (accountInfo.hasGoogleId()) {
                unlink = new SnsLinkApi(getApplicationContext());
                unlink.requestUnlink(googleUnlinkCallback, "google", "");
                return;
            }
            CheckMemberRequest deleteCheck = new CheckMemberRequest(getApplicationContext());
            accountInfo.getMemberId();
            deleteCheck.requestCheckMember(deleteCheckCallback);
        }

        @Override
        public void onErrorCode(int errorCode) {
            // Every unlink error records its code under the name "other" and refreshes account
            // info before the screen closes. The result reaches the caller only after that fetch
            // returns.
            AppUtils.log();
            resultCode = errorCode;
            apiErrorName = "other";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            resultCode = 999;
            apiErrorName = "other";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
    };
    /**
     * Runs after Twitter is unlinked. It goes on to Apple, then Google, or to the second member
     * check.
     */
    public ResponseCallback twitterUnlinkCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            SnsLinkApi unlink;
            if (accountInfo.hasAppleId()) {
                unlink = new SnsLinkApi(getApplicationContext());
                unlink.requestUnlink(appleUnlinkCallback, "apple", "");
                return;
            }
            if (accountInfo.hasGoogleId()) {
                unlink = new SnsLinkApi(getApplicationContext());
                unlink.requestUnlink(googleUnlinkCallback, "google", "");
                return;
            }
            CheckMemberRequest deleteCheck = new CheckMemberRequest(getApplicationContext());
            accountInfo.getMemberId();
            deleteCheck.requestCheckMember(deleteCheckCallback);
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            resultCode = errorCode;
            apiErrorName = "other";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            resultCode = 999;
            apiErrorName = "other";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
    };
    /**
     * Only Google can still be linked after Apple, so this callback has one branch before the
     * second member check.
     */
    public ResponseCallback appleUnlinkCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            SnsLinkApi unlink;
            if (accountInfo.hasGoogleId()) {
                unlink = new SnsLinkApi(getApplicationContext());
                unlink.requestUnlink(googleUnlinkCallback, "google", "");
                return;
            }
            CheckMemberRequest deleteCheck = new CheckMemberRequest(getApplicationContext());
            accountInfo.getMemberId();
            deleteCheck.requestCheckMember(deleteCheckCallback);
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            resultCode = errorCode;
            apiErrorName = "other";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            resultCode = 999;
            apiErrorName = "other";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
    };
    /**
     * Google is last in the order, so a successful unlink always moves on to the second member
     * check.
     */
    public ResponseCallback googleUnlinkCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            CheckMemberRequest deleteCheck = new CheckMemberRequest(getApplicationContext());
            accountInfo.getMemberId();
            deleteCheck.requestCheckMember(deleteCheckCallback);
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            resultCode = errorCode;
            apiErrorName = "other";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            resultCode = 999;
            apiErrorName = "other";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
    };

    /**
     * Second member check. It is reached only after at least one unlink succeeded. On success it
     * marks the delete as executing and sends the delete request, as the no-link path in
     * socialCheckCallback does.
     */
    public ResponseCallback deleteCheckCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putBoolean("deleteMemberAPExecuting", true);
            editor.commit();
            DeleteMemberRequest deleteMember = new DeleteMemberRequest(getApplicationContext());
            deleteMember.requestDeleteMember(deleteMemberCallback);
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            resultCode = errorCode;
            // This name is distinct from "deleteMemberCheckMS1", so the caller can tell which of
            // the two member checks failed.
            apiErrorName = "deleteMemberCheckMS2";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            resultCode = 999;
            apiErrorName = "deleteMemberCheckMS2";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
    };

    /**
     * Runs once the server has deleted the member, and clears the data stored on the device.
     */
    public ResponseCallback deleteMemberCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            try {
                Context context;
                FileCache.CacheType type;
                File dir;
                context = getApplicationContext();
                type = FileCache.CacheType.BARCODE;
                // BARCODE, CART and DEFAULT_USER_ICON live under the files directory and every
                // other type under the cache directory. For example, BARCODE resolves to new
                // File(getFilesDir(), "BARCODE" as given by toString()).
                dir = (type.equals(FileCache.CacheType.BARCODE)
                    || type.equals(FileCache.CacheType.CART)
                    || type.equals(FileCache.CacheType.DEFAULT_USER_ICON))
                    ? new File(context.getFilesDir(), type.toString())
                    : new File(context.getCacheDir(), type.toString());
                if (dir.exists()) { dir.delete(); }

                // A null callback means nothing is notified when the cookie removal finishes.
                CookieManager.getInstance().removeAllCookies(null);

                // WebStorage削除
                WebStorage.getInstance().deleteAllData();

                // キャッシュ
                AppUtils.log();
                context = getApplicationContext();
                type = FileCache.CacheType.API;
                // By the same files-or-cache rule, API resolves under the cache directory.
                dir = (type.equals(FileCache.CacheType.BARCODE)
                    || type.equals(FileCache.CacheType.CART)
                    || type.equals(FileCache.CacheType.DEFAULT_USER_ICON))
                    ? new File(context.getFilesDir(), type.toString())
                    : new File(context.getCacheDir(), type.toString());
                dir.getPath();
                AppUtils.log();
                // dir.list() returns null when the directory is missing or cannot be read. This
                // guard stops the loop from running on null, and the loop only logs once per
                // entry.
                if (dir.list() != null) {
                    for (String cacheName : Objects.requireNonNull(dir.list())) {
                        AppUtils.log();
                    }
                }
                context = getApplicationContext();
                type = FileCache.CacheType.BARCODE;
                dir = (type.equals(FileCache.CacheType.BARCODE)
                    || type.equals(FileCache.CacheType.CART)
                    || type.equals(FileCache.CacheType.DEFAULT_USER_ICON))
                    ? new File(context.getFilesDir(), type.toString())
                    : new File(context.getCacheDir(), type.toString());
                dir.getPath();
                AppUtils.log();
                if (dir.list() != null) {
                    for (String cacheName : Objects.requireNonNull(dir.list())) {
                        AppUtils.log();
                    }
                }
                context = getApplicationContext();
                // IMAGE is not one of the three file-backed types, so it resolves under the cache
                // directory.
                type = FileCache.CacheType.IMAGE;
                dir = (type.equals(FileCache.CacheType.BARCODE)
                    || type.equals(FileCache.CacheType.CART)
                    || type.equals(FileCache.CacheType.DEFAULT_USER_ICON))
                    ? new File(context.getFilesDir(), type.toString())
                    : new File(context.getCacheDir(), type.toString());
                dir.getPath();
                AppUtils.log();
                if (dir.list() != null) {
                    for (String cacheName : Objects.requireNonNull(dir.list())) {
                        AppUtils.log();
                    }
                }

                // The listings just above and just below this call walk the API, BARCODE and IMAGE
                // directories. They log what each directory holds before and after the clear.
                FileCache.clearAll(getApplicationContext(), true); // 全削除

                AppUtils.log();
                // Built directly with the cache directory, matching what the files-or-cache rule
                // gives for API. context still holds the application context set earlier.
                dir = new File(context.getCacheDir(), FileCache.CacheType.API.toString());
                dir.getPath();
                AppUtils.log();
                if (dir.list() != null) {
                    for (String cacheName : Objects.requireNonNull(dir.list())) {
                        AppUtils.log();
                    }
                }
                // BARCODE is built under the files directory, IMAGE below under the cache
                // directory, each matching the earlier rule.
                dir = new File(context.getFilesDir(), FileCache.CacheType.BARCODE.toString());
                dir.getPath();
                AppUtils.log();
                if (dir.list() != null) {
                    for (String cacheName : Objects.requireNonNull(dir.list())) {
                        AppUtils.log();
                    }
                }
                dir = new File(context.getCacheDir(), FileCache.CacheType.IMAGE.toString());
                dir.getPath();
                AppUtils.log();
                if (dir.list() != null) {
                    for (String cacheName : Objects.requireNonNull(dir.list())) {
                        AppUtils.log();
                    }
                }

                AppUtils.log();
                MujiApplication app = MujiApplication.instance;
                // The version-up flag on the shared application instance is reset before all
                // stored preferences are cleared.
                app.versionUpRequired = false;
                PrefsHelper.clearAll(getApplicationContext());

                // No intent is passed, so a successful delete returns no apiError extra.
                setResult(Activity.RESULT_OK);
                finish();

            } catch (Exception ex) {
                // Any exception in the cleanup above skips the steps that remain. The result is
                // still RESULT_OK after the same flag and preference reset.
                AppUtils.log();
                ex.getLocalizedMessage();
                // The member is gone on the server, so local state is reset here too.
                MujiApplication.instance.versionUpRequired = false;
                PrefsHelper.clearAll(getApplicationContext());
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            resultCode = errorCode;
            apiErrorName = "deleteMemberAPMS";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            resultCode = 999;
            apiErrorName = "deleteMemberAPMS";
            sessionManager.fetchAccountInfo(finishCallback, false);
        }
    };

    /**
     * Last step of every error path except the first member check. The success, error and failure
     * outcomes of the account refresh all do the same thing, so the fetch result never changes
     * what the caller gets. For example, if the Twitter unlink returns code 403, the caller gets
     * result 403 with apiError "other".
     */
    public ResponseCallback finishCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            // The intent that started this screen is reused as the result data, so its original
            // extras go back along with apiError.
            final Intent intent = getIntent();
            intent.putExtra("apiError", apiErrorName);
            setResult(resultCode, intent);
            finish();
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            final Intent intent = getIntent();
            intent.putExtra("apiError", apiErrorName);
            setResult(resultCode, intent);
            finish();
        }
        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            final Intent intent = getIntent();
            intent.putExtra("apiError", apiErrorName);
            setResult(resultCode, intent);
            finish();
        }
    };
}
