/*
 * Lets the user delete their account after confirming. On view creation it fetches the account
 * info and keeps the parsed reply in deleteResponse; while the request runs it shows the host's
 * progress indicator, if the host is a ModalActivity. The agree checkbox enables the delete
 * button, and the button opens a confirmation dialog with code 900. A press in that dialog
 * launches AccountDeleteActivity through resultLauncher. An OK result sets 903 on the host and
 * closes it; any other result that carries data becomes an error dialog chosen by the apiError
 * extra and the result code.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import app.util.AppUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.button.MaterialButton;


import app.api.request.ResponseCallback;
import app.api.request.AccountApi;
import app.model.Account;

import net.velnebex.passport.android.AccountDeleteActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class AccountDeleteFragment extends MujiBaseFragment implements AlertDialogFragment.ResultListener {

    /**
     * 900 is also the confirmation dialog's code that onButtonClicked checks.
     */
    public static int deleteRequestCode = 900;
    /**
     * The same value the launcher sets on the host activity after an OK result.
     */
    public static int deletedResultCode = 903;

    public CheckBox agreeCheckBox;
    public MaterialButton deleteButton;

    /**
     * Created in onCreateView and reused by the fallback calls in the fetch callbacks.
     */
    public AccountApi apiClient;
    /**
     * Filled only when the account fetch succeeds; it stays unchanged after a failure or an error
     * code.
     */
    public Account deleteResponse;

    // Shows the error that matches the failed API call and its result code
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The result code doubles as the server's error code: RESULT_OK means the
                    // deletion went through, while, for example, 208 with apiError
                    // deleteMemberCheckMS1 shows the system-error title and the CheckMS1 208 text.
                    int errorCode = result.getResultCode();
                    if (errorCode == Activity.RESULT_OK) {
                        // 903 equals deletedResultCode; the host is then finished so its caller
                        // receives it.
                        AccountDeleteFragment.this.getActivity().setResult(903);
                        AccountDeleteFragment.this.getActivity().finish();
                    } else if (result.getData() != null) {
                        // Non-OK results carry data with an "apiError" extra; a cancel without
                        // data shows nothing. A value not matched below shows no dialog.
                        if (result.getData().getStringExtra("apiError").equals("deleteMemberCheckMS1")) {
                            // Codes 208, 209 and 200 each have their own text, 999 switches the
                            // title to the communication error, and any other code uses the
                            // other_error text.
                            if (errorCode == 208) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberCheckMS1_208));
                            } else if (errorCode == 209) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberCheckMS1_209));
                            } else if (errorCode == 200) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberCheckMS1_200));
                            } else if (errorCode == 999) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_communication_error), getString(R.string.account_delete_error_deleteMemberCheckMS1_time_out));
                            } else {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberCheckMS1_other_error));
                            }
                        } else if (result.getData().getStringExtra("apiError").equals("other")) {
                            // For apiError other, only a timeout (999) is told apart; every other
                            // code gets the generic system-error text.
                            if (errorCode == 999) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_communication_error), getString(R.string.account_delete_error_other_time_out));
                            } else {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_other_system_error));
                            }
                        } else if (result.getData().getStringExtra("apiError").equals("deleteMemberCheckMS2")) {
                            // The same code table as CheckMS1, with the CheckMS2 texts.
                            if (errorCode == 208) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberCheckMS2_208));
                            } else if (errorCode == 209) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberCheckMS2_209));
                            } else if (errorCode == 200) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberCheckMS2_200));
                            } else if (errorCode == 999) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_communication_error), getString(R.string.account_delete_error_deleteMemberCheckMS2_time_out));
                            } else {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberCheckMS2_other_error));
                            }
                        } else if (result.getData().getStringExtra("apiError").equals("deleteMemberAPMS")) {
                            // This table differs: 203 and 201 have their own texts in place of
                            // 209.
                            if (errorCode == 208) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberAPMS_208));
                            } else if (errorCode == 203) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberAPMS_203));
                            } else if (errorCode == 201) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberAPMS_201));
                            } else if (errorCode == 200) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberAPMS_200));
                            } else if (errorCode == 999) {
                                showAlertDialogWithTitle(getString(R.string.account_delete_communication_error), getString(R.string.account_delete_error_deleteMemberAPMS_time_out));
                            } else {
                                showAlertDialogWithTitle(getString(R.string.account_delete_system_error), getString(R.string.account_delete_error_deleteMemberAPMS_other_error));
                            }
                        }
                    }
                }
            });

    /**
     * Sets up the shared action bar: other views hidden, the delete title set and the back button
     * shown.
     */
    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.account_delete_title));
        showBackButton();
    }

    @Override
    public void onButtonClicked(int buttonLabel, int buttonPressed) {
        // 900 is the code the delete button's confirmation dialog is created with; which button
        // was pressed is not checked here.
        if (buttonLabel == 900) {
            Intent intent = new Intent(getContext(), AccountDeleteActivity.class);
            // The result comes back through resultLauncher's callback rather than through
            // onActivityResult.
            resultLauncher.launch(intent, null);
            // Zero animation resources turn off the enter and exit transition for the launched
            // activity.
            if (getActivity() != null) getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_account_delete, container, false);

        agreeCheckBox = view.findViewById(R.id.account_delete_checkBox);
        deleteButton = view.findViewById(R.id.account_delete_button);

        // Progress is shown only when the host is a ModalActivity; each callback below hides it
        // again under the same check.
        if (getActivity()!=null && getActivity() instanceof ModalActivity) {
            ((ModalActivity) getActivity()).setProgressVisible(true);
        }

        apiClient = new AccountApi(getContext());
        // Runs on each view creation, so coming back to this fragment fetches the account info
        // again.
        apiClient.fetchAccountInfo(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                AppUtils.log();
                deleteResponse = new Account(response);
                if (getActivity() != null && getActivity() instanceof ModalActivity) {
                    ((ModalActivity) getActivity()).setProgressVisible(false);
                }
            }

            @Override
            public void onFailure(String message) {
                AppUtils.log();
                // On a failure message the client's getAccountInfo is called in place of storing a
                // reply, and deleteResponse is left as it was.
                apiClient.getAccountInfo();
                if (getActivity() != null && getActivity() instanceof ModalActivity) {
                    ((ModalActivity) getActivity()).setProgressVisible(false);
                }
            }

            @Override
            public void onErrorCode(int code) {
                AppUtils.log();
                // An error code takes the same path as a failure.
                apiClient.getAccountInfo();
                if (getActivity() != null && getActivity() instanceof ModalActivity) {
                    ((ModalActivity) getActivity()).setProgressVisible(false);
                }
            }
        }, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On each click the button's enabled state is set to the box's checked state, so
                // unchecking disables it again.
                deleteButton.setEnabled(agreeCheckBox.isChecked());
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipped when the fragment is detached, since the dialog needs getString and the
                // parent fragment manager.
                if (getActivity() != null) {
                    // Dialog code 900 routes the confirmation back to onButtonClicked, which
                    // starts the deletion activity.
                    AlertDialogFragment alert = AlertDialogFragment.create(
                            AccountDeleteFragment.this,
                            900,
                            getString(R.string.ok),
                            getString(R.string.account_delete_dialog_title),
                            getString(R.string.account_delete_dialog_message),
                            true);
                    alert.display(getParentFragmentManager());
                }
            }
        });
        if (getActivity() != null) {
            // The back button lives in the host activity's layout; its click is forwarded to
            // onBackPressed, checking the activity again in case the fragment detached in between.
            View actionBarView = getActivity().findViewById(R.id.buttonBack);
            actionBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

}
