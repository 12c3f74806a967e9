/*
 * Restores an account from a Facebook login. After the SDK reports success, the Facebook user id,
 * the stored barcode number and a hashed auth key are posted to the restore endpoint through
 * AccountApi. RestoreCallback then clears web cookies and storage, saves the returned barcodeNo
 * and app_auth_salt, removes several cached files and preference keys, and asks for a device-token
 * update. ResultAdapter takes over from there and finally brings up the success dialog. Dialog
 * request codes drive onButtonClicked: 1 returns result 410 to the caller and finishes, 2 leaves
 * the user on the screen.
 */
package net.velnebex.passport.android.view.fragment.facebook;

import app.util.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;


import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import app.api.auth.AuthParams;
import app.api.auth.IdType;
import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.cache.FileCache;
import app.cache.RequestParams;
import app.prefs.PrefsHelper;
import app.util.TrackingHelper;

import java.io.File;
import java.util.Arrays;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookRestoreFragment extends Fragment
        implements AlertDialogFragment.ResultListener
{
    /**
     * Made in onCreate, then shared by registerCallback and logInWithReadPermissions so the login
     * result reaches the callback set in onViewCreated.
     */
    public CallbackManager callbackManager;
    /**
     * Shown when the restore request starts. On the success path it stays visible through the
     * token update and the account fetch, and it is hidden only when the fetch succeeds or an
     * error dialog appears.
     */
    public ProgressBar progressBar;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Writes into the host activity's action bar, so its layout must contain
        // actionbar_main_title.
        TextView textView = getActivity().findViewById(R.id.actionbar_main_title);
        textView.setText(R.string.face_book_login_restore_title);
        textView.setContentDescription(getString(R.string.accessibility_face_book_login_restore_title));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_face_book_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.face_book_login_loading);

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        progressBar.setVisibility(View.VISIBLE);

                        String uid = loginResult.getAccessToken().getUserId();
                        // Only the user id is kept; the SDK session is closed before the request
                        // is built.
                        LoginManager.getInstance().logOut();
                        AccountApi client = new AccountApi(getActivity());
                        RestoreCallback callback = new RestoreCallback();
                        new AuthParams(client.appContext);
                        RequestParams requestParams = new RequestParams();

                        // 保存済みのバーコード番号（未保存なら空文字）
                        String barcodeNo = "";
                        String savedBarcodeNo = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext)
                                .getString("barcodeNo", "");
                        if (savedBarcodeNo != null && !savedBarcodeNo.equals(""))
                        {
                            String currentBarcodeNo = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext)
                                    .getString("barcodeNo", "");
                            if (currentBarcodeNo != null && !currentBarcodeNo.equals(""))
                            {
                                barcodeNo = currentBarcodeNo;
                            }
                        }

                        // 保存済みの認証キーがなければ初期ソルトを使う
                        String authKey = "";
                        String savedAuthKey = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext)
                                .getString("app_auth_key", "");
                        if (savedAuthKey != null && !savedAuthKey.equals(""))
                        {
                            String currentAuthKey = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext)
                                    .getString("app_auth_key", "");
                            if (currentAuthKey != null && !currentAuthKey.equals(""))
                            {
                                authKey = currentAuthKey;
                            }
                        }
                        else
                        {
                            authKey = AuthParams.appContext.getString(R.string.first_salt);
                        }
                        // The same AuthParams.timestampSeconds value is hashed with the key here
                        // and sent as app_timestamp, so both fields carry one timestamp. The key
                        // is the app_auth_key saved by an earlier restore, or first_salt when none
                        // is stored.
                        String hashedAuthKey = AuthParams.hashAuthKey(authKey, AuthParams.timestampSeconds);

                        requestParams.map.put("barcodeNo", barcodeNo);
                        requestParams.map.put("app_auth_key", hashedAuthKey);
                        requestParams.map.put("app_timestamp", String.valueOf(AuthParams.timestampSeconds));
                        // The restore is identified by type FACE_BOOK, the Facebook user id as
                        // restoreId and the facebook_app_id string as restoreKey.
                        requestParams.map.put("restoreType", IdType.FACE_BOOK.getIdType());
                        requestParams.map.put("restoreId", uid);
                        requestParams.map.put("restoreKey", AuthParams.appContext.getString(R.string.facebook_app_id));
                        // The endpoint is the corporate domain joined with the api_restore_account
                        // path; the answer goes to RestoreCallback.
                        client.execute(AppUtils.buildUrl(
                                        MujiApplication.appContext.getString(R.string.url_corporate_domain),
                                        MujiApplication.appContext.getString(R.string.api_restore_account)),
                                callback, requestParams, false);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        AppUtils.log();
                        exception.getLocalizedMessage();

                        // SDK errors use request code 2, which onButtonClicked ignores, so the
                        // screen stays open for another try.
                        showDialog(FaceBookRestoreFragment.this, getString(R.string.restore_error),
                                getString(R.string.restore_error_description), 2);
                    }
                });

        LoginButton loginButton = view.findViewById(R.id.login_button);
        loginButton.setPermissions(Arrays.asList("email"));
        loginButton.setFragment(FaceBookRestoreFragment.this);
        loginButton.setOnClickListener(new View.OnClickListener()
        {
        @Override
        public void onClick(View v)
        {
            LoginManager.getInstance().logInWithReadPermissions(
                    FaceBookRestoreFragment.this,
                    callbackManager,
                    Arrays.asList("email"));
        }
    });
    }

    @Override
    public void onButtonClicked(int requestCode, int which)
    {
        // Only code 1, sent by the success dialog, sets result 410 with an empty intent and
        // finishes the activity. Error dialogs use code 2, which matches no case and has no
        // effect.
        switch (requestCode)
        {
            case 1:
                getActivity().setResult(410, new Intent());
                getActivity().finish();
                break;
        }
    }

    /**
     * アラートダイアログを表示する。<br>
     * @param fragment フラグメント
     * @param title タイトル
     * @param message メッセージ
     * @param requestCode リクエストコード
     */
    public static void showDialog(FaceBookRestoreFragment fragment, String title,
                                    String message, final int requestCode)
    {
        // The fragment is passed as target with the request code, and as a ResultListener it
        // receives that code in onButtonClicked.
        AlertDialogFragment dialog =
                AlertDialogFragment.createWithTarget(fragment, requestCode, title, message);
        dialog.display(fragment.getFragmentManager());
    }

    public class RestoreCallback implements ResponseCallback
    {
        @Override
        public void onSuccess(JSONObject result)
        {
            // Kept in a local before the try block because it is needed again below to locate the
            // files directory.
            Context context = getContext();
            try
            {
                // Every WebView cookie and all web storage data are dropped before the restored
                // account's keys are written.
                CookieManager.getInstance().removeAllCookies(null);
                WebStorage.getInstance().deleteAllData();

                SharedPreferences.Editor editor;
                editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                // The local named authKey holds the response's barcodeNo; it replaces the stored
                // barcode number, which the next restore request sends.
                String authKey = result.getString("barcodeNo");

                editor.putString("barcodeNo", authKey);
                editor.commit();

                editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                // The returned app_auth_salt is stored as app_auth_key, so a later restore request
                // hashes it instead of first_salt.
                editor.putString("app_auth_key", result.getString("app_auth_salt"));
                editor.commit();

                editor = PreferenceManager.getDefaultSharedPreferences(MujiApplication.appContext).edit();
                // Putting null removes the key, which clears the last auto-login date.
                editor.putString("last_date_auto_login", null);
                editor.commit();

                TrackingHelper barcodeStore = new TrackingHelper(getContext());
                // The barcode number just committed is read back, with empty as the fallback, and
                // passed to TrackingHelper.syncVisitorIdentifier.
                String barcodeNo =PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getString("barcodeNo", "");
                if(barcodeNo == null || barcodeNo.equals(""))
                {
                    barcodeNo = "";
                }
                barcodeStore.syncVisitorIdentifier(barcodeNo);
            }
            catch (JSONException e)
            {
                // If either field is missing, getString throws and the rest of the try is skipped.
                // For example, a missing app_auth_salt leaves the new barcodeNo saved but the old
                // key in place. The cleanup below runs either way.
                AppUtils.log();
                e.getLocalizedMessage();
            }

            FileCache.CacheType kind = FileCache.CacheType.BARCODE;
            File file;
            if(!kind.equals(FileCache.CacheType.BARCODE) && !kind.equals(FileCache.CacheType.CART)
                    && !kind.equals(FileCache.CacheType.DEFAULT_USER_ICON))
            {
                file = new File(context.getCacheDir(), kind.toString());
            }else
            {
                file = new File(context.getFilesDir(), kind.toString());
            }
            // The BARCODE cache file, resolved under the files directory, is deleted if present.
            if (file.exists())
            {
                file.delete();
            }
            SharedPreferences.Editor sharedPreferencesEditor =
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            // The checkinShops and last_date_get_general_list keys are removed in two separate
            // commits.
            sharedPreferencesEditor.remove("checkinShops");
            sharedPreferencesEditor.commit();
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.remove("last_date_get_general_list");
            editor.commit();

            PrefsHelper.clearPrefs(getActivity());

            // Runs only after the token update and the account fetch both succeed; it shows the
            // success dialog with code 1, whose button returns result 410.
            AccountApi.FinishListener finishCallback = new AccountApi.FinishListener()
            {
                @Override
                public void onFinish()
                {
                    String message = getString(R.string.restore_success);
                    FaceBookRestoreFragment.showDialog(FaceBookRestoreFragment.this, null, message,
                            1);
                }
            };
            SharedPreferences.Editor gcmEditor =
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            // userGCM is set to true just before the device-token update is sent with true as its
            // first argument.
            gcmEditor.putBoolean("userGCM", true);
            gcmEditor.commit();
            new AccountApi(getContext()).updateAccountWithDeviceToken(true, new ResultAdapter(finishCallback));
        }

        @Override
        public void onErrorCode(int statusCode)
        {
            String title = getString(R.string.restore_error);
            String message = getString(R.string.restore_failed_description);
            // Statuses 201 and 202 get their own texts; any other code keeps the defaults, e.g.
            // 500 shows restore_error with restore_failed_description. All of them use code 2.
            if (statusCode == 201)
            {
                title = getString(R.string.restore_failed_account_error);
                message = getString(R.string.restore_failed_account_error_description);
            }
            else if (statusCode == 202)
            {
                title = getString(R.string.restore_invalid_id_error);
                message = getString(R.string.restore_invalid_id_error_description);
            }

            progressBar.setVisibility(View.GONE);

            showDialog(FaceBookRestoreFragment.this, title,
                    message, 2);
        }

        @Override
        public void onFailure(String errorMessage)
        {
            progressBar.setVisibility(View.GONE);

            String title = getString(R.string.restore_error);
            // onFailure shows the same default texts as an unmatched status code.
            String message = getString(R.string.restore_failed_description);
            showDialog(FaceBookRestoreFragment.this, title,
                    message, 2);
        }
    }

    /**
     * After the device-token update: drops the cached files, reloads the account info and then
     * runs finishCallback; a failure shows the restore error.
     */
    public class ResultAdapter implements ResponseCallback
    {
        /**
         * Stored at construction and called only when the account fetch succeeds.
         */
        public final AccountApi.FinishListener finishCallback;

        public ResultAdapter(AccountApi.FinishListener finishCallback)
        {
            this.finishCallback = finishCallback;
        }

        @Override
        public void onSuccess(JSONObject result)
        {
            FileCache.clearAll(getContext(), true);
            // Both fetch errors end in ResultAdapter.onErrorCode, with a failure passed as code 0.
            // The code is not inspected, so every error shows the same restore_failed dialog with
            // code 2.
            new AccountApi(getContext()).fetchAccountInfo(new ResponseCallback()
            {
                @Override
                public void onSuccess(JSONObject account)
                {
                    progressBar.setVisibility(View.GONE);
                    finishCallback.onFinish();
                }

                @Override
                public void onErrorCode(int errorCode)
                {
                    ResultAdapter.this.onErrorCode(errorCode);
                }

                @Override
                public void onFailure(String errorMessage)
                {
                    ResultAdapter.this.onErrorCode(0);
                }
            }, false);
        }

        @Override
        public void onErrorCode(int errorCode)
        {
            progressBar.setVisibility(View.GONE);
            showDialog(FaceBookRestoreFragment.this, getString(R.string.restore_error),
                    getString(R.string.restore_failed_description), 2);
        }

        @Override
        public void onFailure(String errorMessage)
        {
            // Delegates with code 0, giving the same dialog as any error code.
            onErrorCode(0);
        }
    }
}
