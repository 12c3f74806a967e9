/*
 * Base for the app's dialogs: it locks the host activity to portrait when attached and shows at
 * most one dialog per tag. It uses one fixed tag unless a subclass overrides getDialogTag.
 */
package net.velnebex.passport.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base dialog fragment.
 */
public class BaseDialogFragment extends DialogFragment {

    // Change orientation to portrait.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // With a null manager, show quietly does nothing.
        if (manager == null) {
            return;
        }

        // Return if dialog is already showing.
        Fragment dialog = manager.findFragmentByTag(getDialogTag());
        // The tag argument is ignored, because both the lookup and the show use getDialogTag.
        // While any fragment with that tag is added, a second show call is skipped.
        if (dialog == null) {
            super.show(manager, getDialogTag());
        }
    }

    /**
     * Returns the dialog TAG.
     *
     * @return DialogTag.
     */
    public String getDialogTag() {
        return "DialogFragment";
    }
    public void display(FragmentManager manager) {
        show(manager, getDialogTag());
    }
}
