/*
 * Runs an Apple sign-in in WebViewActivity and sends the returned token to SnsLinkApi.requestLink
 * with provider "apple". The login button stores a random state value in preferences before it
 * opens the sign-in page. A result code of 1004 carrying an "id_token" extra starts the link
 * request. LinkCallback hides the progress bar and shows a dialog whose id comes back to
 * onButtonClicked: 1 closes the activity after success, 2 is failure, and 3, for error code 201,
 * opens the help page.
 */
package net.velnebex.passport.android.view.fragment.apple;

import app.util.AppUtils;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import support.request.RequestFactory;


import app.api.request.ResponseCallback;
import app.api.request.SnsLinkApi;
import app.util.BuildFlavor;
import widget.ui.DebounceClickListener;

import java.security.SecureRandom;
import java.util.Random;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.AlertDialogNeutralButtonFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.webview.DisableAutoLoginWebViewFragment;

import org.json.JSONObject;

public class AppleLinkFragment extends Fragment implements AlertDialogFragment.ResultListener, AlertDialogNeutralButtonFragment.ButtonListener {
    /**
     * Both views are looked up in onViewCreated; loadingProgress is shown when the link request
     * starts and hidden by every LinkCallback outcome.
     */
    public ConstraintLayout loginButton;
    public ProgressBar loadingProgress;

    /**
     * This fragment is the dialog's target, so its button answer arrives in onButtonClicked with
     * the id passed here as i.
     */
    public static void showNeutralDialog(AppleLinkFragment fragment, String str, String str2, int i) {
        AlertDialogNeutralButtonFragment.createWithButtons(fragment, i, null, str, str2, false).display(fragment.getFragmentManager());
    }

    /**
     * Each outcome first hides the progress bar (visibility 8 is View.GONE) and then shows exactly
     * one dialog.
     */
    public class LinkCallback implements ResponseCallback {
        public LinkCallback() {
        }

        @Override
        public void onSuccess(JSONObject jSONObject) {
            AppleLinkFragment.this.loadingProgress.setVisibility(8);
            AppleLinkFragment appleLinkFragment = AppleLinkFragment.this;
            AppleLinkFragment.showNeutralDialog(appleLinkFragment, null, appleLinkFragment.getString(R.string.recovery_settings_success), 1);
        }

        @Override
        public void onFailure(String str) {
            AppleLinkFragment.this.loadingProgress.setVisibility(8);
            AppleLinkFragment appleLinkFragment = AppleLinkFragment.this;
            AppleLinkFragment.showNeutralDialog(appleLinkFragment, appleLinkFragment.getString(R.string.recovery_settings_error), AppleLinkFragment.this.getString(R.string.link_error_description), 2);
        }

        @Override
        public void onErrorCode(int i) {
            AppleLinkFragment.this.loadingProgress.setVisibility(8);
            // Error 201 gets its own dialog with id 3 and different texts; any other code gets the
            // same failure dialog as onFailure.
            if (i == 201) {
                Fragment appleLinkFragment = AppleLinkFragment.this;
                String string = appleLinkFragment.getString(R.string.settings_connect_already);
                String string2 = AppleLinkFragment.this.getString(R.string.settings_connect_already_show_help);
                AlertDialogNeutralButtonFragment.createWithButtons(appleLinkFragment, 3, string2, null, string, true).display(appleLinkFragment.getFragmentManager());
                return;
            }
            AppleLinkFragment appleLinkFragment3 = AppleLinkFragment.this;
            AppleLinkFragment.showNeutralDialog(appleLinkFragment3, appleLinkFragment3.getString(R.string.recovery_settings_error), AppleLinkFragment.this.getString(R.string.link_error_description), 2);
        }
    }

    @Override
    public void onButtonClicked(int i, int i2) {
        // Id 3 opens the help page, built from the non-dev corporate domain, in WebViewActivity,
        // which picks its fragment by page type; id 1 closes the hosting activity; id 2 does
        // nothing.
        if (i == 3) {
            getContext().startActivity(WebViewActivity.createIntent(getContext(), AppUtils.buildUrl(MujiApplication.appContext.getString(R.string.url_corporate_domain_non_dev), MujiApplication.appContext.getString(R.string.web_url_show_help), false), null, null));
        } else if (i == 1) {
            getActivity().finish();
        }
    }

    @Override
    public void onNeutralClicked(int i) {
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // Only result code 1004 is acted on, whatever the request code, so a cancelled sign-in
        // leaves the screen unchanged; visibility 0 is View.VISIBLE.
        if (i2 == 1004) {
            String stringExtra = intent.getStringExtra("id_token");
            this.loadingProgress.setVisibility(0);
            new SnsLinkApi(getActivity()).requestLink(new LinkCallback(), "apple", stringExtra);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The title view belongs to the activity's layout, so it can only be reached once the
        // activity has been created.
        TextView textView = (TextView) getActivity().findViewById(R.id.actionbar_main_title);
        textView.setText(R.string.apple_login_link_title);
        textView.setContentDescription(getString(R.string.accessibility_apple_login_link_title));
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
                String string = AppleLinkFragment.this.getString(R.string.third_party_web_url_apple_sign_in);
                // The develop sign-in URL replaces the standard one only when the PRODUCTION
                // flavor's name equals "develop".
                if ("develop".equals(BuildFlavor.PRODUCTION.getFlavor())) {
                    string = AppleLinkFragment.this.getString(R.string.web_url_sign_in_apple_develop);
                }
                Bundle bundle = new Bundle();
                // These become the sign-in request's query parameters; with response_mode
                // form_post the sign-in service posts its reply to redirect_uri, built from the
                // corporate domain and the sign-in path.
                bundle.putString("client_id", AppleLinkFragment.this.getString(R.string.apple_client_id));
                bundle.putString("redirect_uri", AppUtils.buildUrl(AppleLinkFragment.this.getString(R.string.url_corporate_domain), AppleLinkFragment.this.getString(R.string.web_url_sign_in_apple), true));
                bundle.putString("response_type", "code id_token");
                bundle.putString("scope", "name email");
                bundle.putString("response_mode", "form_post");
                // Sixteen SecureRandom draws of nextInt(26), each 0 to 25, pick letters a to z,
                // and they are upper-cased afterwards, so the token is always 16 characters from A
                // to Z.
                char[] charArray = "abcdefghijklmnopqrstuvwxyz".toCharArray();
                StringBuilder sb = new StringBuilder(16);
                Random random = new SecureRandom();
                for (int i = 0; i < 16; i++) {
                    sb.append(charArray[random.nextInt(charArray.length)]);
                }
                String upperCase = sb.toString().toUpperCase();
                StringBuilder sb2 = new StringBuilder();
                String string2 = PreferenceManager.getDefaultSharedPreferences(AppleLinkFragment.this.getContext()).getString("barcodeNo", "");
                String str = "";
                // A missing or empty stored barcode number leaves str empty before
                // RequestFactory.concat builds the state from it and the token.
                if (!(string2 == null || string2.equals(str))) {
                    str = string2;
                }
                String state = RequestFactory.concat(sb2, str, upperCase);
                // The state is committed synchronously under "appleState" before the web view
                // starts, so it is already stored when the sign-in reply arrives.
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(AppleLinkFragment.this.getContext()).edit();
                edit.putString("appleState", state);
                edit.commit();
                bundle.putString("state", state);
                Intent intent = new Intent(AppleLinkFragment.this.getContext(), WebViewActivity.class);
                // The sign-in URL, with every bundle entry appended as a query parameter, goes
                // under "WEB_VIEW_URL", and the fragment class is set directly; request code 1 is
                // not checked when the result returns.
                intent.putExtra("WEB_VIEW_URL", AppUtils.appendQueryParams(string, bundle));
                intent.putExtra("fragmentClass", DisableAutoLoginWebViewFragment.class);
                AppleLinkFragment.this.startActivityForResult(intent, 1);
            }
        });
    }
}
