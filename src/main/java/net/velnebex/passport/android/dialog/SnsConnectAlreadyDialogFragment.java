/*
 * Shows a non-cancelable alert with an already-connected message, a help button and a cancel
 * button. The request code is kept in the arguments and also set as the target request code. Each
 * button reads the code back from the arguments and passes it to the target fragment, but only
 * when that fragment implements AlreadyConnectListener.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.my.R;

public class SnsConnectAlreadyDialogFragment extends BaseDialogFragment {

    public interface AlreadyConnectListener {
        void onHelpRequested(int requestCode);

        void onCancelRequested(int requestCode);
    }

    /**
     * Setting the target fragment is what lets the button handlers reach the caller through
     * getTargetFragment. Without it, pressing either button only closes the alert.
     */
    public static SnsConnectAlreadyDialogFragment newInstance(final Fragment targetFragment, final int requestCode) {
        final Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        final SnsConnectAlreadyDialogFragment fragment = new SnsConnectAlreadyDialogFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, requestCode);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling closes the whole host activity, not only this dialog.
        getActivity().finish();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.settings_connect_already);
        builder.setPositiveButton(R.string.settings_connect_already_show_help, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                if (getTargetFragment() != null && getTargetFragment() instanceof AlreadyConnectListener) {
                    ((AlreadyConnectListener) getTargetFragment()).onHelpRequested(getArguments().getInt("requestCode"));
                }
            }
        });
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                if (getTargetFragment() != null && getTargetFragment() instanceof AlreadyConnectListener) {
                    ((AlreadyConnectListener) getTargetFragment()).onCancelRequested(getArguments().getInt("requestCode"));
                    dismiss();
                }
            }
        });
        // Both the builder and the fragment are made non-cancelable, so back presses and outside
        // touches leave the dialog open and the user must pick a button.
        builder.setCancelable(false);
        setCancelable(false);
        return builder.create();
    }
}
