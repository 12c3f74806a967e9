/*
 * Shows a non-cancelable notice that SMS code sending is currently limited. The detail button
 * casts the target fragment to SmsLimitListener without a check and calls onDetailRequested, so
 * the target must be set and implement it. The close button passes the current dialog to this
 * fragment's onCancel.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import net.velnebex.passport.android.my.R;

/**
 * SMS認証だが送信制限中を知らせるダイアログフラグメント
 */
public class SmsCodeSendLimitDialogFragment extends BaseDialogFragment {

    // -------------------------------------------------------
    // ----- 定数、変数
    // -------------------------------------------------------

    public interface SmsLimitListener {
        void onDetailRequested();
    }

    // -------------------------------------------------------
    // ----- イベントハンドラ
    // -------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sms_authentication_send_limit_dialog_title);
        builder.setMessage(R.string.sms_authentication_send_limit_dialog_message);

        // A null target or one that does not implement SmsLimitListener makes this click throw.
        builder.setPositiveButton(R.string.sms_authentication_send_limit_dialog_detail_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((SmsLimitListener) getTargetFragment()).onDetailRequested();
            }
        });

        builder.setNeutralButton(R.string.sms_authentication_send_limit_dialog_close_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing is routed through onCancel, so any cancel handling in this fragment's
                // hierarchy runs as if the dialog had been cancelled.
                onCancel(SmsCodeSendLimitDialogFragment.this.getDialog());
            }
        });
        builder.setCancelable(false);
        // Both the builder and the fragment are set non-cancelable, so back press and outside
        // touches do not close the notice.
        setCancelable(false);
        return builder.create();
    }

}
