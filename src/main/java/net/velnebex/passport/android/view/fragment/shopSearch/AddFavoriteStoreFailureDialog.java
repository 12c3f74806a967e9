/*
 * Shows an alert whose message is the general API failure text; its one button has no action of
 * its own, so pressing it only closes the dialog.
 */
package net.velnebex.passport.android.view.fragment.shopSearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import net.velnebex.passport.android.dialog.BaseDialogFragment;
import net.velnebex.passport.android.my.R;

public class AddFavoriteStoreFailureDialog extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(getString(R.string.api_error_message_failed));

        // The empty listener is still needed for the positive button to be shown, and AlertDialog
        // dismisses itself after the press.
        builder.setPositiveButton(getString(R.string.positive_button_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder.create();
    }
}
