/*
 * Asks the user whether to follow a shop they checked in to, and reports the answer to a listener
 * passed in through the fragment arguments. onCreate reads that listener from the
 * "key_dialog_click" entry, and onCreateDialog wires the two buttons to fixed listener fields.
 * When pressed, those buttons forward to onFollowConfirmed or onFollowDeclined.
 */
package net.velnebex.passport.android.view.fragment.shopSearch;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;


import net.velnebex.passport.android.dialog.BaseDialogFragment;
import net.velnebex.passport.android.my.R;

public class CheckInShopFollowDialogFragment extends BaseDialogFragment {

    /**
     * Extends Parcelable so a caller can store it in the arguments Bundle and it can be read back
     * after the fragment is recreated.
     */
    public interface OnClickListener extends Parcelable {
        void onFollowConfirmed();

        void onFollowDeclined();
    }

    public OnClickListener clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A caller must put the listener under this key before the fragment is created; the button
        // handlers below call it without a null check.
        clickListener = getArguments().getParcelable("key_dialog_click");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        builder.setMessage(getString(R.string.check_in_follow));

        // OK Button click and build a dialog
        builder.setPositiveButton(getString(R.string.positive_button_string2), positiveListener);
        builder.setNegativeButton(getString(R.string.negative_button_string2), negativeListener);
        return builder.create();
    }

    /**
     * Field initializers run when the fragment is constructed, so both listeners exist before
     * onCreateDialog passes them to the builder.
     */
    public DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            AppUtils.log();
            clickListener.onFollowConfirmed();
        }
    };

    public DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            AppUtils.log();
            clickListener.onFollowDeclined();
        }
    };
}
