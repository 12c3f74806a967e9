/*
 * Asks the user to confirm resetting the phone number used for SMS authentication, then tells the
 * target fragment through whichever of two listener interfaces it implements. Cancel closes the
 * dialog without a callback. The target must be set with setTargetFragment before the dialog is
 * shown.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import net.velnebex.passport.android.my.R;

/**
 * SMS認証の電話番号リセットを確認するダイアログフラグメント
 */
public class SmsTelResetConfirmDialogFragment extends BaseDialogFragment {

    /**
     * Told when the user confirms the reset, as the settings screen names it.
     */
    public interface ResetConfirmListener {
        /**
         * Checked first, so a target that implements both interfaces gets only onResetConfirm.
         */
        void onResetConfirm();
    }

    /**
     * The same confirmation, as the SMS input screen names it.
     */
    public interface SmsTelResetListener {
        void onRetryRequested();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sms_authentication_tel_reset_dialog_title);
        builder.setMessage(R.string.sms_authentication_tel_reset_dialog_message);

        builder.setPositiveButton(R.string.sms_authentication_tel_reset_dialog_reset_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The target is read at click time; a missing target, or one that implements
                // neither interface, makes the button only close the dialog.
                if (getTargetFragment() instanceof ResetConfirmListener) {
                    ((ResetConfirmListener) getTargetFragment()).onResetConfirm();
                } else if (getTargetFragment() instanceof SmsTelResetListener) {
                    ((SmsTelResetListener) getTargetFragment()).onRetryRequested();
                }
            }
        });
        // A null listener closes the dialog with no callback.
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
