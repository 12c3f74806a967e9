/*
 * Asks the user to confirm resending the SMS authentication code and passes the confirmation to
 * the target fragment through whichever of two listener interfaces it implements. Cancel only
 * closes the dialog. The target must be set with setTargetFragment before the dialog is shown; a
 * target that implements neither interface gets no call.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import net.velnebex.passport.android.my.R;

/**
 * SMS認証コードの再送を確認するダイアログフラグメント
 */
public class SmsCodeReSendDialogFragment extends BaseDialogFragment {

    /**
     * Told when the user confirms the resend. The target fragment must implement it.
     */
    public interface SmsResendListener {
        /**
         * Called from the positive button and checked before ResendListener, so a target that
         * implements both gets only this call.
         */
        void onResendConfirmed();
    }

    /**
     * The same confirmation, as the registration screen names it.
     */
    public interface ResendListener {
        void onResendRequested();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sms_authentication_re_send_dialog_title);
        builder.setMessage(R.string.sms_authentication_re_send_dialog_message);

        builder.setPositiveButton(R.string.sms_authentication_re_send_dialog_send_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The target is read when the button is clicked; with no target neither instanceof
                // holds, and the click just closes the dialog.
                if (getTargetFragment() instanceof SmsResendListener) {
                    ((SmsResendListener) getTargetFragment()).onResendConfirmed();
                } else if (getTargetFragment() instanceof ResendListener) {
                    ((ResendListener) getTargetFragment()).onResendRequested();
                }
            }
        });
        // A null listener lets the dialog close with no callback.
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
