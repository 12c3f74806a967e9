/*
 * Links the user's account to Google sign-in. Tapping the button builds a GoogleSignInClient that
 * asks for an ID token and email, then starts the sign-in activity with request code 0.
 * onActivityResult signs that client out straight away and, on success, sends the ID token to
 * SnsLinkApi under "google". LinkResultHandler turns the server reply into dialogs. Dialog request
 * codes route onButtonClicked: 1 (success) finishes the activity, 2 (error) does nothing, 3
 * (already linked) opens the help page in WebViewActivity.
 */
package net.velnebex.passport.android.view.fragment.google;

import app.util.AppUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.request.ResponseCallback;
import app.api.request.SnsLinkApi;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.SignInButton;


import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.AlertDialogNeutralButtonFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;

import org.json.JSONObject;

/**
 * Googleログイン連携画面
 */
public class GoogleLinkFragment extends Fragment implements
        AlertDialogFragment.ResultListener,
        AlertDialogNeutralButtonFragment.ButtonListener {
    // ローディングスピナ
    public ProgressBar loadingBar;
    public SignInButton signInButton;

    /**
     * Kept from the tap until the result arrives, so sign-out goes through the same client that
     * signed in.
     */
    public GoogleSignInClient signInClient;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 見出しの変更
        TextView title = (TextView)getActivity().findViewById(R.id.actionbar_main_title);
        // The title view belongs to the activity's action bar, so this needs the activity's views
        // to exist.
        title.setText(R.string.google_login_link_title);
        title.setContentDescription(getString(R.string.accessibility_google_login_link_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_google_login, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ローディングスピナーの取得
        loadingBar = (ProgressBar) view.findViewById(R.id.google_login_loading);

        signInButton = (SignInButton) view.findViewById(R.id.login_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Configure sign-in to request the user's ID, email address, and basic
                // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

                // Requesting an ID token with the web client ID is what lets getIdToken return the
                // token sent to the server. The client is rebuilt on each tap, and
                // onActivityResult signs out through it.
                signInClient = GoogleSignIn.getClient(getContext(), gso);
                
                Intent signInIntent = signInClient.getSignInIntent();
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(signInIntent, 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            result.getStatus().toString();
            AppUtils.log();
            // ログアウト
            if (signInClient == null) {
                // A recreated fragment gets the result without the client from the tap.
                signInClient = GoogleSignIn.getClient(getContext(), GoogleSignInOptions.DEFAULT_SIGN_IN);
            }
            // Sign-out runs before the result is checked, so it happens on success, failure and
            // cancel alike; the account data needed is already in result.
            signInClient.signOut();
            // トークンの取得
            if (result.isSuccess()) {
                // The ID token is there because the tap's options called requestIdToken; the
                // fallback client built with DEFAULT_SIGN_IN is used only to sign out.
                GoogleSignInAccount account = result.getSignInAccount();
                String snsToken = account.getIdToken();
                // ローディングスタート
                loadingBar.setVisibility(View.VISIBLE);
                SnsLinkApi api = new SnsLinkApi(getActivity());
                api.requestLink(new LinkResultHandler(), "google", snsToken);
            }
            else {
                // A user cancel shows nothing; every other failure code shows the error dialog
                // with request code 2.
                int errorCode = result.getStatus().getStatusCode();
                // エラーメッセージ
                if (errorCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    showErrorDialog(getString(R.string.recovery_settings_error), getString(R.string.link_error_description), 2);
                }
            }
        }
    }

    public final void showErrorDialog(String title, String msg, int requestCode) {
        // The fragment is passed as listener, so the chosen request code comes back in
        // onButtonClicked.
        AlertDialogNeutralButtonFragment.createWithButtons(this, requestCode, null, title, msg, false)
                .display(getFragmentManager());
    }

    @Override
    public void onButtonClicked(int requestCode, int which) {
        // Request code 2 matches neither branch, so closing an error dialog leaves the screen as
        // it is.
        if (requestCode == 3) {
            // The help URL is built from the corporate domain and help path resources through the
            // application context.
            String dataUrl = AppUtils.buildUrl(MujiApplication.appContext.getString(R.string.url_corporate_domain_non_dev), MujiApplication.appContext.getString(R.string.web_url_show_help), false);
            Intent intent = WebViewActivity.createIntent(getContext(), dataUrl, null, null);
            getContext().startActivity(intent);
        }
        else if (requestCode == 1) {
            getActivity().finish();
        }
    }

    @Override
    public void onNeutralClicked(int requestCode) {

    }

    /**
     * 連携処理のコールバック
     */
    public class LinkResultHandler implements ResponseCallback {
        @Override
        public void onSuccess(JSONObject response) {
            // The reply can arrive after the fragment has left its activity; then nothing is
            // shown, since getString and the dialog need it.
            if (getActivity() == null) {
                return;
            }
            // ローディング終了
            loadingBar.setVisibility(View.GONE);
            // 成功メッセージ
            showErrorDialog(null, getString(R.string.recovery_settings_success), 1);
        }

        @Override
        public void onFailure(String reason) {
            if (getActivity() == null) {
                return;
            }
            // ローディング終了
            loadingBar.setVisibility(View.GONE);
            // エラーメッセージ
            showErrorDialog(getString(R.string.recovery_settings_error), getString(R.string.link_error_description), 2);
        }

        @Override
        public void onErrorCode(int code) {
            if (getActivity() == null) {
                return;
            }
            // ローディング終了
            loadingBar.setVisibility(View.GONE);

            // すでに連携済み
            if (code == 201) {
                // Uses request code 3 and an extra button that opens help, unlike the plain error
                // dialog.
                String message = getString(R.string.settings_connect_already);
                String button = getString(R.string.settings_connect_already_show_help);
                AlertDialogNeutralButtonFragment.createWithButtons(GoogleLinkFragment.this, 3, button, null, message, true)
                        .display(getFragmentManager());
            }
            else {
                // エラーメッセージ
                showErrorDialog(getString(R.string.recovery_settings_error), getString(R.string.link_error_description), 2);
            }
        }
    }
}
