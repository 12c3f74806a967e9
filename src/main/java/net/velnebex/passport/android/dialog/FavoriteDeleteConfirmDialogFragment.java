/*
 * Asks the user to confirm deleting a favourite, using a message and caller-supplied positive
 * button text, and tells the target fragment through ResultListener when the user confirms.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.my.R;

/**
 * Alerts dialog fragment with confirm of delete favorite.
 */
public class FavoriteDeleteConfirmDialogFragment extends BaseDialogFragment {

	/**
	 * Copied from the arguments in onCreateDialog, so it holds the request code only after the
	 * dialog has been created.
	 */
	public int requestCode;


	public static FavoriteDeleteConfirmDialogFragment createConfirm(Fragment regFragment, int requestCode, String valMessage, String positiveButtonText) {
	    Bundle args = new Bundle();
	    args.putInt("requestCode", requestCode);
	    args.putString("message", valMessage);
	    args.putString("positive_button_text", positiveButtonText);

	    FavoriteDeleteConfirmDialogFragment dialogFragment = new FavoriteDeleteConfirmDialogFragment();
	    dialogFragment.setArguments(args);
	    dialogFragment.setTargetFragment(regFragment, requestCode);

	    return dialogFragment;
	}

	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		requestCode = getArguments().getInt("requestCode");

	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setMessage(getArguments().getString("message"));
	    builder.setPositiveButton(getArguments().getString("positive_button_text"), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            ResultListener listener = null;
	            // Only the target fragment is notified, with no fallback to the activity, so a
	            // confirmation is ignored when the target is not a ResultListener.
	            if (getTargetFragment() != null && getTargetFragment() instanceof ResultListener) {
	                listener = (ResultListener) getTargetFragment();
	                listener.onDeleteConfirmed(requestCode);
	            } 
	        }
	    });
	    // Cancel just dismisses, so the listener learns only of confirmations.
	    builder.setNegativeButton(R.string.cancel, null);
	    return builder.create();
	}

	public interface ResultListener {
	    public void onDeleteConfirmed(int reqCode);
	}
}
