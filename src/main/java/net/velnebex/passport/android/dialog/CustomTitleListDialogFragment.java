/*
 * Shows a list of string choices under a custom TextView title and reports the tapped choice's
 * index and text to an ItemListener. It extends ListDialogFragment but replaces its
 * onCreateDialog, reusing only the ItemListener interface and BaseDialogFragment's show and
 * orientation handling.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.my.R;

/**
 * List dialog fragment with custom title.
 */
public class CustomTitleListDialogFragment extends ListDialogFragment {

    public static CustomTitleListDialogFragment createTitledList(Fragment regFragment, int requestCode, String valTitle, String[] choices) {
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        args.putString("title", valTitle);
        args.putStringArray("choices", choices);

        CustomTitleListDialogFragment dialogFragment = new CustomTitleListDialogFragment();
        dialogFragment.setArguments(args);
        // A target is set only when a fragment is given; otherwise selections go to the activity.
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
            TextView titleTextView = new TextView(getActivity());
            titleTextView.setText(valTitle);
            // setTextSize(18) is in scaled pixels, but the padding of 60 on the left, top and
            // right is in raw pixels, so its visible size varies with screen density.
            titleTextView.setTextSize(18);
            titleTextView.setPadding(60, 60, 60, 0);
            builder.setCustomTitle(titleTextView);
        }

        final String[] choices = getArguments().getStringArray("choices");
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int reqCode;
                ItemListener listener;

                if (getTargetFragment() != null && getTargetFragment() instanceof ItemListener) {
                    reqCode = getArguments().getInt("requestCode");
                    listener = (ItemListener) getTargetFragment();
                    // which is the tapped row, so tapping the second row gives 1 and choices[1]. A
                    // tap is ignored when neither the target nor the activity implements
                    // ItemListener.
                    listener.onItemSelected(reqCode, which, choices[which]);
                } else if (getActivity() != null && getActivity() instanceof ItemListener) {
                    reqCode = getArguments().getInt("requestCode");
                    listener = (ItemListener) getActivity();
                    listener.onItemSelected(reqCode, which, choices[which]);
                }
            }
        });

        // Cancel has no listener, so it dismisses the dialog without notifying anyone.
        builder.setNegativeButton(R.string.cancel,null);
        return builder.create();
    }
}
