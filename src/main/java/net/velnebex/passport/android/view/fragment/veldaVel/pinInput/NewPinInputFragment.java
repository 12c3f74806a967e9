/*
 * First step of PIN setup: a completed PIN goes straight to ConfirmPinInputFragment.newInstance,
 * and the resulting screen replaces this one with no check made here. The keyboard opens on every
 * resume.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.pinInput;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.velnebex.passport.android.my.R;

public class NewPinInputFragment extends BasePinInputFragment{
    public View contentView;

    @Override
    public String getDescriptionText() {
        return getString(R.string.new_pin_input_description);
    }

    @Override
    public void onPinEntered(String pin) {
        // newInstance returns null when the PIN fails validation.
        ConfirmPinInputFragment next = ConfirmPinInputFragment.newInstance(pin);
        replaceContentFragment(next);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }
    @Override
    public void onResume() {
        super.onResume();
        showKeyboard();
    }
}
