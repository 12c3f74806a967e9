/*
 * Shows a cancellable list of string choices with an optional plain title and reports the chosen
 * row's index and text to an ItemListener. It looks first at the target fragment and then at the
 * hosting activity. Choices, title and request code travel in the argument Bundle from createList
 * to onCreateDialog.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.my.R;

/**
 * List dialog fragment.
 */
public class ListDialogFragment extends BaseDialogFragment {

    public static ListDialogFragment createList(Fragment regFragment, int requestCode, String valTitle, String[] choices) {
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        args.putString("title", valTitle);
        args.putStringArray("choices", choices);

        ListDialogFragment dialogFragment = new ListDialogFragment();
        dialogFragment.setArguments(args);
        // Without a fragment no target is set, so the activity must implement ItemListener to hear
        // selections.
        if(regFragment != null) {
            dialogFragment.setTargetFragment(regFragment, requestCode);
        }

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String valTitle = getArguments().getString("title");
        if(valTitle != null) {
            builder.setTitle(valTitle);
        }

        // choices is final so the click listener can index it. which is the tapped row, so the
        // third row gives index 2 and the text choices[2].
        final String[] choices = getArguments().getStringArray("choices");
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int reqCode;
                ItemListener listener;

                if (getTargetFragment() != null && getTargetFragment() instanceof ItemListener) {
                    reqCode = getArguments().getInt("requestCode");
                    listener = (ItemListener) getTargetFragment();
                    listener.onItemSelected(reqCode, which, choices[which]);
                } else if (getActivity() != null && getActivity() instanceof ItemListener) {
                    reqCode = getArguments().getInt("requestCode");
                    listener = (ItemListener) getActivity();
                    listener.onItemSelected(reqCode, which, choices[which]);
                }
            }
        });

        // The cancel button closes the list without any callback.
        builder.setNegativeButton(R.string.cancel,null);
        return builder.create();
    }

    /**
     * CustomTitleListDialogFragment also reports through this interface.
     */
    public interface ItemListener {
        public void onItemSelected(int reqCode, int index, String itemName);
    }
}
