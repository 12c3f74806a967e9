/*
 * Offers account restore through Apple, Google or LINE sign-in, and ends the host activity with
 * result 410 once a restore succeeds. The Apple and Google buttons start their login activities
 * from this fragment with request codes 6 and 5. LINE restore is not tied to a button: when the
 * "restoreLine" argument read in onCreate is true, onActivityCreated launches it from the activity
 * with code 4. A successful LINE result passes the returned mid to restoreAccount with a
 * RestoreSnsCallback. Closing dialog 1 or receiving 410 from the other codes calls
 * dispatchResetIntent.
 */
package net.velnebex.passport.android.fragment.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;

import app.api.auth.IdType;
import app.api.request.AccountApi;
import app.login.RestoreSnsCallback;

import net.velnebex.passport.android.AppleLoginActivity;
import net.velnebex.passport.android.GoogleLoginActivity;
import net.velnebex.passport.android.LineLoginActivity;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

public class RestoreIDFragment extends MujiBaseFragment implements AlertDialogFragment.ResultListener {
    /** 上位ビュー */
    public View rootView = null;
    /**
     * Set in onCreate from the arguments and cleared in onActivityCreated before launching, so a
     * later onActivityCreated on the same instance does not start LINE login again.
     */
    public boolean restoreLineRequested;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (restoreLineRequested) {
            restoreLineRequested = false;
            if (getActivity() != null) {
                View progressView = getActivity().findViewById(R.id.mainProgressView);
                progressView.setVisibility(View.VISIBLE);
            }
            // Started from the activity with request code 4; ModalActivity hands the result back to
            // this fragment's onActivityResult.
            getActivity().startActivityForResult(new Intent(getActivity(), LineLoginActivity.class)
                    .putExtra("loginType", LineLoginActivity.LoginType.RESTORE), 4);
        }
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitleWithDescription(getString(R.string.restore_account_title), getString(R.string.accessibility_restore_account_title));
        showBackButton();
    }

    @Override
    public void onButtonClicked(int dialogId, int resultCode) {
        // Dialog 1 is the LINE restore's success dialog.
        if (dialogId == 1) {
            dispatchResetIntent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 6 is Apple, 5 is Google and 4 is LINE, whose mid is restored here; 2 is
        // not started in this class. Otherwise only result 410 is acted on.
        if (requestCode == 4) {
            // The progress view shown before the LINE launch is hidden whatever the result,
            // including cancellation.
            getActivity().findViewById(R.id.mainProgressView).setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                AccountApi api = new AccountApi(getActivity());
                // The LINE mid goes in the second argument with an empty third argument, and the
                // callback is given this fragment and the same api instance.
                api.restoreAccount(IdType.LINE, data.getStringExtra("mid"), "", new RestoreSnsCallback(this, api));
            }
        } else if (requestCode == 2) {
            if (resultCode == 410) {
                dispatchResetIntent();
            }
        } else if (requestCode == 5) {
            if (resultCode == 410) {
                dispatchResetIntent();
            }
        } else if (requestCode == 6) {
            if (resultCode == 410) {
                dispatchResetIntent();
            }
        }
    }

    private void dispatchResetIntent() {
        // Finishing with 410 is the success signal, the same one RestoreCardFragment sets.
        getActivity().setResult(410, new Intent());
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the key the flag keeps its default false, so no LINE login is launched.
        if (getArguments() != null && getArguments().containsKey("restoreLine")) {
            restoreLineRequested = getArguments().getBoolean("restoreLine");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The soft keyboard is kept hidden whenever this window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = getActivity().getLayoutInflater().inflate(R.layout.settings_restore_id, null);
        AppCompatButton restoreButton = (AppCompatButton) rootView.findViewById(R.id.apple_restore_button);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AppleLoginActivity.class);
                // Both the Apple and Google intents carry "googleProcessingType" 2.
                intent.putExtra("googleProcessingType", 2);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with code 6.
                startActivityForResult(intent, 6);
            }
        });
        AppCompatButton googleButton = (AppCompatButton) rootView.findViewById(R.id.google_restore_button);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GoogleLoginActivity.class);
                intent.putExtra("googleProcessingType", 2);
                startActivityForResult(intent, 5);
            }
        });

        // The back button is looked up in the activity's layout, not in rootView, and rebound to
        // the activity's back press.
        View backButton = getActivity().findViewById(R.id.buttonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }
}
