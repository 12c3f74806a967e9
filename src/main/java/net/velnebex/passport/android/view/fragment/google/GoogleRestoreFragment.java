/*
 * Restores an account from a Google sign-in. A tap on the sign-in button builds a client that asks
 * for an ID token and email, then starts the sign-in activity with request code 0.
 * onActivityResult signs that client out and sends the token to AccountApi.restoreAccount with a
 * RestoreCallback. On success the callback wipes WebView data, stores the returned barcode and
 * auth salt, clears cached preferences and a cache file, and registers the device token; when that
 * finishes, a dialog with code 1 appears, and its button ends the activity with result 410.
 * Failures other than a cancelled sign-in show a dialog with code 2, which onButtonClicked
 * ignores.
 */
package net.velnebex.passport.android.view.fragment.google;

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

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Status;


import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.api.auth.IdType;
import app.restore.google.GoogleRestoreListener;
import app.util.TrackingHelper;
import app.cache.FileCache;
import app.prefs.PrefsHelper;

import java.io.File;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogs created with this fragment as target report their button presses back through
 * onButtonClicked, keyed by the dialog code given at creation.
 */
public class GoogleRestoreFragment extends Fragment implements AlertDialogFragment.ResultListener {
    /**
     * Set on each sign-in tap and read again when the result returns, so the client that started
     * sign-in is the one signed out.
     */
    public GoogleSignInClient googleSignInClient;

    public SignInButton signInButton;
    /**
     * Made visible when the restore request is sent, and hidden again in both RestoreCallback
     * failure paths.
     */
    public ProgressBar loadingBar;

    /**
     * Handles the Google sign-in result and restores the account with the received ID token.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one passed to startActivityForResult in the sign-in button's
        // listener; other codes are ignored here.
        if (requestCode == 0) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Status status = result.getStatus();
            status.toString();
            AppUtils.log();
            if (googleSignInClient == null) {
                // A recreated fragment gets the result without the client from the tap.
                googleSignInClient = GoogleSignIn.getClient(getContext(), GoogleSignInOptions.DEFAULT_SIGN_IN);
            }
            // The account data is read from the result intent rather than from the client, so the
            // sign-out can come before the token is used.
            googleSignInClient.signOut();
            if (result.isSuccess()) {
                String googleToken = result.getSignInAccount().getIdToken();
                loadingBar.setVisibility(View.VISIBLE);
                // The ID token is sent with the GOOGLE id type, and the server's reply arrives in
                // RestoreCallback.
                new AccountApi(getActivity()).restoreAccount(IdType.GOOGLE, googleToken, "", new RestoreCallback());
            }
            else {
                // A cancelled sign-in returns silently so the user can tap again; any other
                // failure code shows the generic restore error with dialog code 2.
                switch (status.getStatusCode()){
                    case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                        break;
                    default:
                        AlertDialogFragment alert = AlertDialogFragment.createWithTarget(this, 2, getString(R.string.restore_error), getString(R.string.restore_error_description));
                        alert.display(getFragmentManager());
                        break;
                }
            }
        }
    }

    /**
     * Static so callbacks can show a dialog on a given fragment; that fragment becomes the
     * dialog's target, so dialogCode comes back in its onButtonClicked.
     */
    public static void showErrorDialog(GoogleRestoreFragment fragment, String title, String message, int dialogCode) {
        AlertDialogFragment alert = AlertDialogFragment.createWithTarget(fragment, dialogCode, title, message);
        alert.display(fragment.getFragmentManager());
    }

    /**
     * An inner class, so getContext, getString and the loading bar all belong to the enclosing
     * fragment at the time the server replies.
     */
    public class RestoreCallback implements ResponseCallback{
        /** The screen this restore reports to, read by the restore listeners. */
        public final GoogleRestoreFragment fragment = GoogleRestoreFragment.this;
        @Override
        public void onSuccess(JSONObject response) {
            Context context = getContext();
            try {
                // Drop WebView session data before switching to the restored account
                CookieManager.getInstance().removeAllCookies(null);
                WebStorage.getInstance().deleteAllData();
                String newBarcode = response.getString("barcodeNo");
                SharedPreferences.Editor barcodeEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                barcodeEditor.putString("barcodeNo", newBarcode);
                // commit writes synchronously, so the read of barcodeNo a few lines down sees the
                // new value.
                barcodeEditor.commit();
                String authSalt = response.getString("app_auth_salt");
                SharedPreferences.Editor authEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                // The response's app_auth_salt value is stored under the preference key
                // app_auth_key.
                authEditor.putString("app_auth_key", authSalt);
                authEditor.commit();
                SharedPreferences.Editor autoLoginEditor = PreferenceManager.getDefaultSharedPreferences(MujiApplication.appContext).edit();
                // Putting null removes the key, so the stored auto-login date is cleared.
                autoLoginEditor.putString("last_date_auto_login", null);
                autoLoginEditor.commit();
                TrackingHelper handler = new TrackingHelper(getContext());
                String barcode = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("barcodeNo", "");
                // A missing or empty barcode is passed on as an empty string; a reply with
                // barcodeNo set is stored and then synced as that same value.
                handler.syncVisitorIdentifier(barcode != null && !barcode.equals("") ? barcode : "");
            } catch (JSONException e) {
                AppUtils.log();
                e.getLocalizedMessage();
            }
            FileCache.CacheType cacheType = FileCache.CacheType.BARCODE;
            File cacheFile;
            // Barcode, cart and default user icon are kept in the files directory, other types in the cache directory
            if (!cacheType.equals(FileCache.CacheType.BARCODE) && !cacheType.equals(FileCache.CacheType.CART) && !cacheType.equals(FileCache.CacheType.DEFAULT_USER_ICON)) {
                cacheFile = new File(context.getCacheDir(), cacheType.toString());
            } else {
                cacheFile = new File(context.getFilesDir(), cacheType.toString());
            }
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            // Both keys are removed so nothing cached under them carries over after the restore.
            SharedPreferences.Editor shopsEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            shopsEditor.remove("checkinShops");
            shopsEditor.commit();
            SharedPreferences.Editor generalListEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            generalListEditor.remove("last_date_get_general_list");
            generalListEditor.commit();
            PrefsHelper.clearPrefs(getActivity());

            // Handed to GoogleRestoreListener; when onFinish is called it shows the success text
            // with no title and dialog code 1, whose button closes the activity.
            AccountApi.FinishListener finishListener = new AccountApi.FinishListener() {
                @Override
                public void onFinish() {
                    showErrorDialog(GoogleRestoreFragment.this, null, getString(R.string.restore_success), 1);
                }
            };
            SharedPreferences.Editor gcmEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            gcmEditor.putBoolean("userGCM", true);
            gcmEditor.commit();
            new AccountApi(getContext()).updateAccountWithDeviceToken(true, new GoogleRestoreListener(this, finishListener));
        }

        @Override
        public void onFailure(String message) {
            loadingBar.setVisibility(View.GONE);
            AlertDialogFragment alert = AlertDialogFragment.createWithTarget(GoogleRestoreFragment.this, 2, getString(R.string.restore_error),
                    getString(R.string.restore_failed_description));
            alert.display(getFragmentManager());
        }

        @Override
        public void onErrorCode(int code) {
            String errorTitle = getString(R.string.restore_error);
            String errorDescription = getString(R.string.restore_failed_description);
            // Known codes swap in specific texts: 201 gives the account-error pair and 202 the
            // invalid-ID pair, while a code such as 500 keeps the generic restore_failed texts.
            if (code == 201) {
                errorTitle = getString(R.string.restore_failed_account_error);
                errorDescription = getString(R.string.restore_failed_account_error_description);
            } else if (code == 202) {
                errorTitle = getString(R.string.restore_invalid_id_error);
                errorDescription = getString(R.string.restore_invalid_id_error_description);
            }
            loadingBar.setVisibility(View.GONE);
            AlertDialogFragment alert = AlertDialogFragment.createWithTarget(GoogleRestoreFragment.this, 2, errorTitle,
                    errorDescription);
            alert.display(getFragmentManager());
        }
    }

    @Override
    public void onButtonClicked(int dialogCode, int buttonPressed) {
        // Only dialog code 1, the success dialog, acts here, whichever button was pressed; dialogs
        // with code 2 fall through. Result code 410 is set only on this path.
        switch (dialogCode) {
            case 1:
                getActivity().setResult(410, new Intent());
                getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title view belongs to the activity's layout, so it is looked up once the activity
        // exists rather than in the fragment's own view.
        TextView textView = getActivity().findViewById(R.id.actionbar_main_title);
        textView.setText(R.string.google_login_restore_title);
        textView.setContentDescription(getString(R.string.accessibility_google_login_restore_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_google_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingBar = view.findViewById(R.id.google_login_loading);
        signInButton = view.findViewById(R.id.login_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestIdToken with the web client ID makes the result carry the ID token read
                // in onActivityResult; email is requested as well.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();
                googleSignInClient = GoogleSignIn.getClient(getContext(), gso);
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, 0);
            }
        });
    }
}
