/*
 * Shows a one-button alert for a failed barcode PIN check and reports its dismissal to a listener
 * supplied by the caller. onCreate reads that listener from the arguments under key_dialog_click,
 * so the arguments must be set before the dialog is shown, and onDismiss calls it once the
 * framework has dismissed the dialog.
 */
package net.velnebex.passport.android.view.fragment.splash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.velnebex.passport.android.my.R;

public class CheckBarcodePinErrorDialog extends DialogFragment {

    /**
     * The button only dismisses the dialog; the follow-up action runs from onDismiss, so any way
     * of closing the dialog, including back, reaches the listener.
     */
    public DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            CheckBarcodePinErrorDialog.this.dismiss();
        }
    };

    public OnDismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        dismissListener = args.getParcelable("key_dialog_click");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.check_barcode_pin_error_dialog_message));
        builder.setPositiveButton(getString(R.string.check_barcode_pin_error_dialog_positive),
                positiveClickListener);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        dismissListener.onDismiss();
    }

    public void showDialog(FragmentManager manager) {
        super.show(manager, "CheckBarcodePinErrorDialog");
    }

    /**
     * Extends Parcelable so that an instance can be put into the argument Bundle.
     */
    public interface OnDismissListener extends Parcelable {
        void onDismiss();
    }

}
