/*
 * Links a Facebook account to the app account. The fragment creates a CallbackManager in onCreate
 * and registers a login callback with it in onViewCreated; its button then starts an "email"
 * read-permission login with that same manager. On success only the Facebook user id is kept: the
 * SDK session is logged out and the id goes to SnsLinkApi with the type "facebook". LinkCallback
 * hides the progress bar and reports the result in neutral-button dialogs, and their request codes
 * come back to onButtonClicked: 1 closes the activity, 3 opens a help page and 2 does nothing
 * more.
 */
package net.velnebex.passport.android.view.fragment.facebook;

import app.util.AppUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import app.api.request.ResponseCallback;
import app.api.request.SnsLinkApi;

import java.util.Arrays;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.AlertDialogNeutralButtonFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;

import org.json.JSONObject;

public class FaceBookLinkFragment extends Fragment
        implements AlertDialogNeutralButtonFragment.ButtonListener
{
    /**
     * Made in onCreate and handed to both registerCallback and logInWithReadPermissions, so the
     * login result reaches the callback set up in onViewCreated.
     */
    public CallbackManager callbackManager;
    /**
     * Shown when the link request starts; every LinkCallback method hides it again.
     */
    public ProgressBar progressBar;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Writes into the host activity's action bar, so the activity's layout must contain
        // actionbar_main_title.
        TextView textView = getActivity().findViewById(R.id.actionbar_main_title);
        textView.setText(R.string.face_book_login_link_title);
        textView.setContentDescription(getString(R.string.accessibility_face_book_login_link_title));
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

                        // The SDK session is closed as soon as the user id is read; nothing else
                        // from the login result is used.
                        LoginManager.getInstance().logOut();

                        SnsLinkApi linker = new SnsLinkApi(getActivity());
                        linker.requestLink(new LinkCallback(), "facebook", uid);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        // A login error shows the generic link error with code 2, which
                        // onButtonClicked ignores, so the user stays on this screen and can try
                        // again.
                        AppUtils.log();
                        exception.getLocalizedMessage();

                        showNeutralDialog(FaceBookLinkFragment.this, getString(R.string.recovery_settings_error),
                                getString(R.string.link_error_description), 2);
                    }
                });

        LoginButton loginButton = view.findViewById(R.id.login_button);
        loginButton.setPermissions(Arrays.asList("email"));
        loginButton.setFragment(FaceBookLinkFragment.this);
        // The click goes through LoginManager with this fragment and callbackManager, so the
        // result is delivered to the callback registered above.
        loginButton.setOnClickListener(new View.OnClickListener()
        {
        @Override
        public void onClick(View v)
        {
            LoginManager.getInstance().logInWithReadPermissions(
                    FaceBookLinkFragment.this,
                    callbackManager,
                    Arrays.asList("email"));
        }
    });
    }

    @Override
    public void onButtonClicked(int requestCode, int which)
    {
        // Code 1 follows a successful link and closes the host activity before running on into the
        // empty default; code 2 and any unlisted code do nothing.
        switch (requestCode)
        {
            case 3:
            {
                // Code 3 comes only from the status 201 dialog. It builds the help URL from the
                // non-dev corporate domain and the help path, then opens it in WebViewActivity
                // with no other extras.
                String url = AppUtils.buildUrl(
                        MujiApplication.appContext.getString(R.string.url_corporate_domain_non_dev),
                        MujiApplication.appContext.getString(R.string.web_url_show_help),
                        false);
                Intent intent = WebViewActivity.createIntent(
                        getContext(), url, null, null);
                getContext().startActivity(intent);
            }
            break;
            case 1:{
                getActivity().finish();
            }
            //noinspection fallthrough
            default:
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
    public static void showNeutralDialog(FaceBookLinkFragment fragment,String title,
                                    String message, final int requestCode)
    {
        // The fragment is passed with the request code, and as a ButtonListener it receives that
        // code in onButtonClicked; the neutral-button callback onNeutralClicked does nothing.
        AlertDialogNeutralButtonFragment dialog =
                AlertDialogNeutralButtonFragment.createWithButtons(fragment, requestCode, null, title, message, false);
        dialog.display(fragment.getFragmentManager());
    }

    @Override
    public void onNeutralClicked(int requestCode) {

    }

    public class LinkCallback implements ResponseCallback
    {
        @Override
        public void onSuccess(JSONObject result)
        {
            progressBar.setVisibility(View.GONE);

            // Success uses request code 1, so pressing the dialog's button finishes the activity.
            String message = getString(R.string.recovery_settings_success);
            showNeutralDialog(FaceBookLinkFragment.this, null,
                    message, 1);
        }

        @Override
        public void onErrorCode(int statusCode)
        {
            progressBar.setVisibility(View.GONE);

            String title;
            String message;
            // Status 201 builds a dialog directly with request code 3 and the
            // settings_connect_already texts, with the arguments in a different order than in
            // showNeutralDialog. Any other status, e.g. 500, gets the generic link error with code
            // 2.
            if (statusCode == 201)
            {
                title = getString(R.string.settings_connect_already);
                message = getString(R.string.settings_connect_already_show_help);

                AlertDialogNeutralButtonFragment.createWithButtons(
                        FaceBookLinkFragment.this, 3, message,
                        null, title, true).display(getFragmentManager());
            }
            else
            {
                title = getString(R.string.recovery_settings_error);
                message = getString(R.string.link_error_description);
                showNeutralDialog(FaceBookLinkFragment.this, title,
                        message, 2);
            }

        }

        @Override
        public void onFailure(String errorMessage)
        {
            progressBar.setVisibility(View.GONE);

            String title = getString(R.string.recovery_settings_error);
            // onFailure shows restore_error_description rather than link_error_description, still
            // with code 2.
            String message = getString(R.string.restore_error_description);
            showNeutralDialog(FaceBookLinkFragment.this, title,
                    message, 2);
        }
    }
}
