/*
 * Shows a completion message with an OK button and reports through EditCompleteListener whenever
 * the dialog goes away. The listener call sits in onDismiss rather than in the button handler, so
 * it runs after the dialog is dismissed. Because cancelling is disabled, OK is the user's only way
 * out.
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
public class FavoriteEditCompleteDialogFragment extends BaseDialogFragment {

    /**
     * Create dialog where the target fragment is set.
     *
     * @param regFragment  Target fragment.
     * @param requestCode  Request code.
     * @param message  Message.
     * @return A dialog.
     */
    static public FavoriteEditCompleteDialogFragment create(Fragment regFragment, int requestCode, String message) {
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        args.putString("message", message);

        FavoriteEditCompleteDialogFragment dialogFragment = new FavoriteEditCompleteDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment(regFragment, requestCode);
        // Set before the fragment is shown, so back presses and taps outside the dialog cannot
        // close it.
        dialogFragment.setCancelable(false);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString("message"));
        // OK dismisses explicitly, which leads to onDismiss below, where the listener is told.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Dialogを閉じる
            	FavoriteEditCompleteDialogFragment.this.dismiss();
			}
		});
        return builder.create();
    }

    @Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The lookup tries the target fragment first and then the hosting activity; if neither
		// implements EditCompleteListener, the dismissal goes unreported.
		int reqCode = getArguments().getInt("requestCode");

		EditCompleteListener listener = null;
		if (getTargetFragment() != null && getTargetFragment() instanceof EditCompleteListener) {
			listener = (EditCompleteListener) getTargetFragment();
		} else if (getActivity() != null && getActivity() instanceof EditCompleteListener) {
			listener = (EditCompleteListener) getActivity();
		} else {
			return;
		}
        // Dialog非表示後処理
		listener.onEditCompleteDismissed(reqCode);
	}



	public interface EditCompleteListener {
        public void onEditCompleteDismissed(int requestCode);
    }
}
