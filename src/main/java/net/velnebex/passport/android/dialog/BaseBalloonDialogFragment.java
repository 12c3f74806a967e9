package net.velnebex.passport.android.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.velnebex.passport.android.view.viewutil.VoiceUIView;

/**
 * New balloon dialog fragment.
 */
public abstract class BaseBalloonDialogFragment extends DialogFragment {

    /**
     * A listener of events when the balloon have finished to dismiss.
     */
    public interface DismissListener {

        /**
         * Called when the balloon have finished to dismiss.
         *
         * @param reqCode  Request code that is set to arguments.
         */
        void onBalloonDismissed(int reqCode);
    }

    /**
     * Precondition: the instance must be a VoiceUIView.VoiceUITipsBalloonFragment, or the cast
     * throws. tipsView is shown only in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getDialog() != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((VoiceUIView.VoiceUITipsBalloonFragment)this).tipsView.setVisibility(View.VISIBLE);
            } else {
                ((VoiceUIView.VoiceUITipsBalloonFragment)this).tipsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null manager is ignored. commit() runs the add later and throws if the manager's state is
     * already saved.
     */
    @Override
    public void show(FragmentManager manager, String tag) {

        if (manager == null) {
            return;
        }

        // Return if dialog is already showing.
        Fragment dialog = manager.findFragmentByTag(tag);
        if (dialog == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the target fragment is told, never the activity. The arguments must hold
        // "requestCode" whenever the target implements DismissListener.
        super.onDismiss(dialog);

        // call dismiss listener method.
        if (this.getTargetFragment() != null && this.getTargetFragment() instanceof BaseBalloonDialogFragment.DismissListener) {
            int requestCode = this.getArguments().getInt("requestCode");
            BaseBalloonDialogFragment.DismissListener dismiss = (BaseBalloonDialogFragment.DismissListener)this.getTargetFragment();
            dismiss.onBalloonDismissed(requestCode);
        }
    }
}
