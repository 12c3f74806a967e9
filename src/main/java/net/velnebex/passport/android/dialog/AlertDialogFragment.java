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
public class AlertDialogFragment extends BaseDialogFragment {

    /**
     * Create dialog where the target fragment is set.
     *
     * @param regFragment  Target fragment.
     * @param requestCode  Request code.
     * @param valTitle     Title.
     * @param valMessage     Message.
     * @return A dialog.
     */
    static public AlertDialogFragment createWithTarget(Fragment regFragment, int requestCode, String valTitle, String valMessage) {
        // A null button title makes onCreateDialog fall back to the R.string.ok label.
        return AlertDialogFragment.create(regFragment, requestCode, null, valTitle, valMessage, false);
    }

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
    static public AlertDialogFragment create(Fragment regFragment, int requestCode, String positiveButtonTitle, String title, String message, boolean enableCancelButton) {
        Bundle args = new Bundle();
        // Values go into the arguments Bundle so they survive the fragment being recreated, which
        // plain fields would not.
        args.putInt("requestCode", requestCode);
        args.putString("positiveButtonTitle", positiveButtonTitle);
        args.putString("message", message);
        args.putBoolean("isEnableCancelButton", enableCancelButton);
        args.putString("title", title);

        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment(regFragment, requestCode);

        return dialogFragment;
    }

    /**
     * Create dialog with message.
     *
     * @param message  Message.
     * @return A dialog.
     */
    static public AlertDialogFragment createWithMessage(String message) {
        // Request code -1 with no target fragment: the click reaches the activity only if it
        // implements ResultListener.
        return AlertDialogFragment.create(null, -1, null, null, message, false);
    }

    /**
     * Create dialog with title.
     *
     * @param title  Title.
     * @param message  Message.
     * @return A dialog.
     */
    static public AlertDialogFragment createWithTitle(String title, String message) {
        return AlertDialogFragment.create(null, -1, null, title, message, false);
    }

    /**
     * Create dialog where the target fragment is set.
     *
     * @param regFragment  Target fragment.
     * @param requestCode  Request code.
     * @param message  Message.
     * @return A dialog.
     */
    static public AlertDialogFragment createWithTargetMessage(Fragment regFragment, int requestCode, String message) {
        return AlertDialogFragment.create(regFragment, requestCode, null, null, message, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString("message"));

        String title = getArguments().getString("title");
        if(title != null) {
            builder.setTitle(title);
        }

        String valPositiveButtonTitle = getArguments().getString("positiveButtonTitle");
        if (valPositiveButtonTitle == null) {
            valPositiveButtonTitle = getString(R.string.ok);
        }
        builder.setPositiveButton(valPositiveButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int reqCode = getArguments().getInt("requestCode");

                ResultListener listener = null;
                // The target fragment takes priority over the activity. If neither implements
                // ResultListener, the click only closes the dialog.
                if (getTargetFragment() != null && getTargetFragment() instanceof ResultListener) {
                    listener = (ResultListener) getTargetFragment();
                } else if (getActivity() != null && getActivity() instanceof ResultListener) {
                    listener = (ResultListener) getActivity();
                } else {
                    return;
                }
                // which is DialogInterface.BUTTON_POSITIVE here.
                listener.onButtonClicked(reqCode, which);
            }
        });
        if (getArguments().getBoolean("isEnableCancelButton")) {
            // The negative button has no listener. It only dismisses, and no callback is made.
            builder.setNegativeButton(R.string.cancel,null);
        }
        // Not cancelable, so back and outside taps do not close it; the user must press a button.
        this.setCancelable(false);

        return builder.create();
    }

    public interface ResultListener {
        public void onButtonClicked(int reqCode, int which);
    }
}
