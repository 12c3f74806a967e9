/*
 * Shows a general two-button dialog with an optional title, a message and a values bundle, and
 * reports the chosen button to the target fragment through SelectionListener. newInstance stores
 * everything in the arguments and links the target with the requestCode. The positive title falls
 * back to R.string.ok, while the negative title is used as given. The dialog is non-cancelable, so
 * it closes only through a button. Whichever callback runs receives the values bundle unchanged,
 * and both callbacks are skipped when the target does not implement SelectionListener.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.my.R;

/**
 * ダイアログフラグメント（Yes/Noのアラートダイアログ）
 */
public class SelectDialogFragment extends BaseDialogFragment {

    // -------------------------------------------------------
    // ----- 定数、変数
    // -------------------------------------------------------

    // レスポンダ
    public interface SelectionListener {
        /**
         * which is the clicked button's id, and values is the bundle given to newInstance, which
         * may be null.
         */
        void onPositiveSelected(int requestCode, int which, Bundle values);

        void onNegativeSelected(int requestCode, int which, Bundle values);
    }

    // -------------------------------------------------------
    // ----- インスタンス化メソッド
    // -------------------------------------------------------

    public static SelectDialogFragment newInstance(Fragment targetFragment, int requestCode, String positiveTitle, String negativeTitle, String title, String message, Bundle values) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        bundle.putString("positiveButtonTitle", positiveTitle);
        bundle.putString("negativeButtonTitle", negativeTitle);
        bundle.putString("negativeButtonTitle", negativeTitle);
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putBundle("values", values);
        SelectDialogFragment instance = new SelectDialogFragment();
        instance.setArguments(bundle);
        // The request code is also stored in the arguments, and the click handlers read it from
        // there.
        instance.setTargetFragment(targetFragment, requestCode);
        return instance;
    }

    // -------------------------------------------------------
    // ----- イベントハンドラ
    // -------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A null title means the title is left unset; the message is set as given even when null.
        if (getArguments().getString("title") != null) {
            builder.setTitle(getArguments().getString("title"));
        }
        builder.setMessage(getArguments().getString("message"));

        // Read once when the dialog is built and captured by both click handlers.
        final Bundle values = getArguments().getBundle("values");

        String positiveString = getArguments().getString("positiveButtonTitle");
        if (positiveString == null) {
            // For example, newInstance called with a null positiveTitle shows the ok resource text
            // on that button.
            positiveString = getString(R.string.ok);
        }
        builder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a matching target the button only closes the dialog.
                if (getTargetFragment() != null && getTargetFragment() instanceof SelectionListener) {
                    int requestCode = getArguments().getInt("requestCode");
                    SelectionListener listener = (SelectionListener) getTargetFragment();
                    listener.onPositiveSelected(requestCode, which, values);
                }
            }
        });
        // Unlike the positive title, this title has no fallback and is passed to the builder as
        // stored.
        builder.setNegativeButton(getArguments().getString("negativeButtonTitle"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getTargetFragment() != null && getTargetFragment() instanceof SelectionListener) {
                    int requestCode = getArguments().getInt("requestCode");
                    SelectionListener listener = (SelectionListener) getTargetFragment();
                    listener.onNegativeSelected(requestCode, which, values);
                }
            }
        });

        // The dialog closes only through a button, so every close goes through one of the two
        // click handlers.
        setCancelable(false);

        Dialog dialog = builder.create();
        return dialog;
    }

}
