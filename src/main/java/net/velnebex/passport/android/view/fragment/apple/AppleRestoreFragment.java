/*
 * Restores an account from an Apple sign-in. Sign-in works as for linking: a random state is
 * stored, the sign-in page runs in WebViewActivity, and a 1004 result supplies an "id_token". That
 * token goes to AccountApi.restoreAccount. On success RestoreCallback writes the returned
 * identity, clears web data and local cached data, updates the account with the device token, and
 * then shows the success dialog, whose button returns result 410 and closes the activity. Failures
 * hide the progress bar and show an error dialog.
 */
package net.velnebex.passport.android.view.fragment.apple;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import support.request.RequestFactory;


import app.api.auth.IdType;
import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.cache.FileCache.CacheType;
import app.prefs.PrefsHelper;
import app.restore.apple.AppleRestoreListener;
import app.util.BuildFlavor;
import app.util.TrackingHelper;
import widget.ui.DebounceClickListener;

import java.io.File;
import java.security.SecureRandom;
import java.util.Random;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.webview.DisableAutoLoginWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AppleRestoreFragment extends Fragment implements AlertDialogFragment.ResultListener {
    /**
     * Set in onViewCreated; loadingProgress becomes visible when the restore request starts and is
     * hidden on failure or on an error code.
     */
    public ConstraintLayout loginButton;
    public ProgressBar loadingProgress;

    /**
     * This fragment is the dialog's target, so the button answer comes back to onButtonClicked
     * with id i.
     */
    public static void showAlertDialog(AppleRestoreFragment fragment, String str, String str2, int i) {
        AlertDialogFragment.createWithTarget(fragment, i, str, str2).display(fragment.getFragmentManager());
    }

    /**
     * Handles the restore response; on success the steps run in a fixed order, because later steps
     * read the barcode number written by earlier ones.
     */
    public class RestoreCallback implements ResponseCallback {
        /** The screen this restore reports to, read by the restore listeners. */
        public final AppleRestoreFragment fragment = AppleRestoreFragment.this;

        public RestoreCallback() {
        }

        @Override
        public void onSuccess(JSONObject jSONObject) {
            Context context = AppleRestoreFragment.this.getContext();
            try {
                // Cookies and stored web data are cleared before the new identity is written.
                CookieManager.getInstance().removeAllCookies(null);
                WebStorage.getInstance().deleteAllData();
                Context context2 = AppleRestoreFragment.this.getContext();
                // getString throws JSONException when the key is missing; the catch then skips the
                // rest of this block, but the file deletion and preference removals after it still
                // run.
                String string = jSONObject.getString("barcodeNo");
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context2).edit();
                edit.putString("barcodeNo", string);
                edit.commit();
                context2 = AppleRestoreFragment.this.getContext();
                String string2 = jSONObject.getString("app_auth_salt");
                SharedPreferences.Editor edit2 = PreferenceManager.getDefaultSharedPreferences(context2).edit();
                edit2.putString("app_auth_key", string2);
                edit2.commit();
                SharedPreferences.Editor edit3 = PreferenceManager.getDefaultSharedPreferences(MujiApplication.appContext).edit();
                // Putting null for a key in SharedPreferences removes it, so the last auto-login
                // date is cleared.
                edit3.putString("last_date_auto_login", null);
                edit3.commit();
                Context context3 = AppleRestoreFragment.this.getContext();
                TrackingHelper trackingHelper = new TrackingHelper(context3);
                // Reads back the barcode just committed, so the tracking visitor identifier is
                // synced to it, or to an empty string if none is stored.
                String string3 = PreferenceManager.getDefaultSharedPreferences(AppleRestoreFragment.this.getContext()).getString("barcodeNo", "");
                String str = "";
                if (string3 != null && !string3.equals(str)) {
                    str = string3;
                }
                trackingHelper.syncVisitorIdentifier(str);
            } catch (JSONException e2) {
                AppUtils.log();
                e2.getLocalizedMessage();
            }
            CacheType cacheType = CacheType.BARCODE;
            // cacheType is fixed to BARCODE, so this always resolves to a file named after it
            // under getFilesDir; context was captured at the start of onSuccess.
            File file = (cacheType.equals(CacheType.BARCODE) || cacheType.equals(CacheType.CART) || cacheType.equals(CacheType.DEFAULT_USER_ICON)) ? new File(context.getFilesDir(), cacheType.toString()) : new File(context.getCacheDir(), cacheType.toString());
            if (file.exists()) {
                file.delete();
            }
            // The stored check-in shops and the date of the last general-list fetch are removed
            // before PrefsHelper.clearPrefs runs.
            SharedPreferences.Editor edit4 = PreferenceManager.getDefaultSharedPreferences(AppleRestoreFragment.this.getContext()).edit();
            edit4.remove("checkinShops");
            edit4.commit();
            SharedPreferences.Editor edit5 = PreferenceManager.getDefaultSharedPreferences(AppleRestoreFragment.this.getContext()).edit();
            edit5.remove("last_date_get_general_list");
            edit5.commit();
            PrefsHelper.clearPrefs(AppleRestoreFragment.this.getActivity());
            // Shows the success dialog, id 1, once the account update has finished;
            // AppleRestoreListener receives it together with this callback.
            AccountApi.FinishListener finishListener = new AccountApi.FinishListener() {
                @Override
                public void onFinish() {
                    AppleRestoreFragment appleRestoreFragment = AppleRestoreFragment.this;
                    AppleRestoreFragment.showAlertDialog(appleRestoreFragment, null, appleRestoreFragment.getString(R.string.restore_success), 1);
                }
            };
            SharedPreferences.Editor edit6 = PreferenceManager.getDefaultSharedPreferences(AppleRestoreFragment.this.getContext()).edit();
            // Written after PrefsHelper.clearPrefs, so that call cannot reset it before the
            // device-token update runs.
            edit6.putBoolean("userGCM", true);
            edit6.commit();
            // The success dialog appears only when this update reports through
            // AppleRestoreListener to finishListener.
            new AccountApi(AppleRestoreFragment.this.getContext()).updateAccountWithDeviceToken(true, new AppleRestoreListener(this, finishListener));
        }

        @Override
        public void onFailure(String str) {
            // Visibility 8 is View.GONE; the failure dialog gets id 2, which onButtonClicked
            // ignores, so the user stays on this screen.
            AppleRestoreFragment.this.loadingProgress.setVisibility(8);
            AppleRestoreFragment appleRestoreFragment = AppleRestoreFragment.this;
            AppleRestoreFragment.showAlertDialog(appleRestoreFragment, appleRestoreFragment.getString(R.string.restore_error), AppleRestoreFragment.this.getString(R.string.restore_failed_description), 2);
        }

        @Override
        public void onErrorCode(int i) {
            String string = AppleRestoreFragment.this.getString(R.string.restore_error);
            String string2 = AppleRestoreFragment.this.getString(R.string.restore_failed_description);
            String string3;
            // Codes 201, 202, 203 and 205 switch both title and description to the account-error
            // texts; 204 or any other code keeps the generic restore-failed pair.
            if (i == 201 || i == 202 || i == 203 || i == 205) {
                string = AppleRestoreFragment.this.getString(R.string.restore_failed_account_error);
                string3 = AppleRestoreFragment.this.getString(R.string.restore_failed_account_error_description);
            } else {
                string3 = string2;
            }
            AppleRestoreFragment.this.loadingProgress.setVisibility(8);
            AppleRestoreFragment.showAlertDialog(AppleRestoreFragment.this, string, string3, 2);
        }
    }

    @Override
    public void onButtonClicked(int i, int i2) {
        // Only the success dialog, id 1, acts: result code 410 with an empty intent is returned to
        // the caller, then the activity finishes.
        if (i == 1) {
            getActivity().setResult(410, new Intent());
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // Acts on result code 1004 alone, whatever the request code; the token is sent with
        // IdType.APPLE and an empty third argument, after the progress bar is made visible (0 is
        // View.VISIBLE).
        if (i2 == 1004) {
            String stringExtra = intent.getStringExtra("id_token");
            this.loadingProgress.setVisibility(0);
            new AccountApi(getActivity()).restoreAccount(IdType.APPLE, stringExtra, "", new RestoreCallback());
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The title view belongs to the activity's layout and can only be reached once the
        // activity exists.
        TextView textView = (TextView) getActivity().findViewById(R.id.actionbar_main_title);
        textView.setText(R.string.apple_login_restore_title);
        textView.setContentDescription(getString(R.string.accessibility_apple_login_restore_title));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_apple_login, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.loadingProgress = (ProgressBar) view.findViewById(R.id.apple_login_loading);
        this.loginButton = (ConstraintLayout) view.findViewById(R.id.login_button);
        this.loginButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View view) {
                String string = AppleRestoreFragment.this.getString(R.string.third_party_web_url_apple_sign_in);
                // The develop sign-in URL is used only when the PRODUCTION flavor's name equals
                // "develop".
                if ("develop".equals(BuildFlavor.PRODUCTION.getFlavor())) {
                    string = AppleRestoreFragment.this.getString(R.string.web_url_sign_in_apple_develop);
                }
                Bundle bundle = new Bundle();
                bundle.putString("client_id", AppleRestoreFragment.this.getString(R.string.apple_client_id));
                // redirect_uri is built from the corporate domain and the sign-in path; with
                // response_mode form_post the sign-in service posts code and id_token there.
                bundle.putString("redirect_uri", AppUtils.buildUrl(AppleRestoreFragment.this.getString(R.string.url_corporate_domain), AppleRestoreFragment.this.getString(R.string.web_url_sign_in_apple), true));
                bundle.putString("response_type", "code id_token");
                bundle.putString("scope", "name email");
                bundle.putString("response_mode", "form_post");
                // Each of the 16 characters comes from nextInt(26) over a to z and is then
                // upper-cased, so the token always lies in A to Z.
                char[] charArray = "abcdefghijklmnopqrstuvwxyz".toCharArray();
                StringBuilder sb = new StringBuilder(16);
                Random random = new SecureRandom();
                for (int i = 0; i < 16; i++) {
                    sb.append(charArray[random.nextInt(charArray.length)]);
                }
                String upperCase = sb.toString().toUpperCase();
                StringBuilder sb2 = new StringBuilder();
                String string2 = PreferenceManager.getDefaultSharedPreferences(AppleRestoreFragment.this.getContext()).getString("barcodeNo", "");
                String str = "";
                // A null or empty stored barcode leaves str empty before RequestFactory.concat
                // builds the state.
                if (!(string2 == null || string2.equals(str))) {
                    str = string2;
                }
                String state = RequestFactory.concat(sb2, str, upperCase);
                // The state is committed under "appleState" before the sign-in page opens, so it
                // is stored by the time the reply arrives.
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(AppleRestoreFragment.this.getContext()).edit();
                edit.putString("appleState", state);
                edit.commit();
                bundle.putString("state", state);
                // The URL goes under "WEB_VIEW_URL" with every sign-in parameter appended as a
                // query string, and DisableAutoLoginWebViewFragment is named directly as the
                // fragment class.
                Intent intent = new Intent(AppleRestoreFragment.this.getContext(), WebViewActivity.class);
                intent.putExtra("WEB_VIEW_URL", AppUtils.appendQueryParams(string, bundle));
                intent.putExtra("fragmentClass", DisableAutoLoginWebViewFragment.class);
                AppleRestoreFragment.this.startActivityForResult(intent, 1);
            }
        });
    }
}
