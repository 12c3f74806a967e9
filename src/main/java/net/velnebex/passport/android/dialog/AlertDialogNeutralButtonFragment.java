/*
 * Builds an alert with a message, an optional title, a positive button and a neutral button, and
 * routes each press to a ButtonListener. A press goes to the target fragment if it implements
 * ButtonListener, otherwise to the hosting activity if that does, and is dropped when neither
 * does.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.my.R;

/**
 * Alerts dialog fragment.
 */
public class AlertDialogNeutralButtonFragment extends BaseDialogFragment {

    /**
     * Create dialog.
     *
     * @param regFragment  Target fragment.
     * @param requestCode  Request code.
     * @param positiveButtonTitle  Positive button title.
     * @param title  Title.
     * @param message  Message.
     * @param enableCancelButton  Enable cancel button.
     * @return A dialog.
     */
    static public AlertDialogNeutralButtonFragment createWithButtons(Fragment regFragment, int requestCode, String positiveButtonTitle, String title, String message, boolean enableCancelButton) {
        // Settings go into the argument Bundle rather than fields, so the framework restores them
        // when it recreates the fragment, and onCreateDialog reads them back from there.
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        args.putString("positiveButtonTitle", positiveButtonTitle);
        args.putString("message", message);
        args.putBoolean("isEnableCancelButton", enableCancelButton);
        args.putString("title", title);

        AlertDialogNeutralButtonFragment dialogFragment = new AlertDialogNeutralButtonFragment();
        dialogFragment.setArguments(args);
        // A null regFragment leaves no target, so presses fall back to the activity.
        dialogFragment.setTargetFragment(regFragment, requestCode);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString("message"));
        String title = getArguments().getString("title");
        if(title != null) {
            builder.setTitle(title);
        }
        String valPositiveButtonTitle = getArguments().getString("positiveButtonTitle");
        // With no title given, the localized R.string.ok text is used.
        if (valPositiveButtonTitle == null) {
            valPositiveButtonTitle = getString(R.string.ok);
        }
        builder.setPositiveButton(valPositiveButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int reqCode = getArguments().getInt("requestCode");

                ButtonListener listener = null;
                if (getTargetFragment() != null && getTargetFragment() instanceof ButtonListener) {
                    listener = (ButtonListener) getTargetFragment();
                } else if (getActivity() != null && getActivity() instanceof ButtonListener) {
                    listener = (ButtonListener) getActivity();
                } else {
                    return;
                }
                // Here which is DialogInterface.BUTTON_POSITIVE, because this handler belongs to
                // the positive button.
                listener.onButtonClicked(reqCode, which);
            }
        });
        // createWithButtons never stores "cancelButtonTitle", so this starts as null for dialogs
        // built by that factory. With cancel enabled it falls back to R.string.cancel; with cancel
        // disabled the neutral button is given a null title.
        String cancelButtonTitle = getArguments().getString("cancelButtonTitle");
        if (getArguments().getBoolean("isEnableCancelButton")) {
            cancelButtonTitle = (cancelButtonTitle == null) ? getString(R.string.cancel) : cancelButtonTitle;
        }

        // The cancel action is a neutral button, not a negative one. It reports through
        // onNeutralClicked with only the request code and uses the same target-then-activity
        // lookup as the positive button.
        builder.setNeutralButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int reqCode = getArguments().getInt("requestCode");

                ButtonListener listener = null;
                if (getTargetFragment() != null && getTargetFragment() instanceof ButtonListener) {
                    listener = (ButtonListener) getTargetFragment();
                } else if (getActivity() != null && getActivity() instanceof ButtonListener) {
                    listener = (ButtonListener) getActivity();
                } else {
                    return;
                }
                listener.onNeutralClicked(reqCode);
            }
        });
        return builder.create();
    }

    public interface ButtonListener {
        public void onButtonClicked(int requestCode, int which);
        public void onNeutralClicked(int requestCode);
    }
}
