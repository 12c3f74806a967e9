/*
 * Supplies the shared screen for entering a six-digit PIN. It inflates the PIN input layout and
 * creates a PinEditController over it once the view exists. Subclasses supply the description text
 * and act on a finished PIN through onPinEntered. The lifecycle callbacks keep the entry and the
 * keyboard in step: each resume empties every digit field, each pause hides the keyboard, and
 * subclasses call showKeyboard after resuming.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.pinInput;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.account.support.PinEditController;
import app.account.support.PinInputListener;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

public abstract class BasePinInputFragment extends MujiBaseFragment implements PinInputListener {
    /**
     * Created in onViewCreated, so clearPinFields and onPause only work once the view is built.
     * onResume always runs later, so its call to clearPinFields finds the controller already set.
     */
    public PinEditController binding;

    public AppCompatEditText hiddenEdit;
    public TextView annotationText;
    public TextView descriptionText;
    public String pin = null;
    public View rootView;
    /**
     * Set on stop only while the application's activity count is nonzero, and never cleared in
     * this class.
     */
    public boolean inBackground = false;
    /** When true, the next complete PIN typed is not submitted (PinEditController resets it). */
    public boolean skipNextPin = false;

    public void clearPinFields(){
        // Empties the hidden field, which the keyboard is shown for, as well as all six visible
        // digit boxes.
        binding.hiddenEdit.setText("");
        binding.sixthEdit.setText("");
        binding.fifthEdit.setText("");
        binding.fourthEdit.setText("");
        binding.thirdEdit.setText("");
        binding.secondEdit.setText("");
        binding.firstEdit.setText("");
    }
    public abstract void onPinEntered(String pin);
    public abstract String getDescriptionText();

    @Override
    public void onStop(){
        super.onStop();
        if (MujiApplication.instance.activityCount != 0) {
            inBackground = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pin_input, container, false);
        descriptionText = rootView.findViewById(R.id.pin_input_description);
        hiddenEdit = rootView.findViewById(R.id.pin_hidden_edit);
        annotationText = rootView.findViewById(R.id.pin_input_annotation);
        return rootView;
    }
    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        binding.hideKeyboard(hiddenEdit);
    }

    @Override
    public void onResume() {
        super.onResume();
        clearPinFields();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here rather than in onCreateView because it needs the inflated rootView. The
        // fragment itself is handed over as the PinInputListener.
        binding = new PinEditController(rootView, this);
        annotationText.setVisibility(View.VISIBLE);
        descriptionText.setText(getDescriptionText());
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.pin_input_title));
        showBackButton();
    }

    /**
     * ソフトウェアキーボードを表示する
     */
    public void showKeyboard() {
        // ソフトキーボードを自動的に表示する
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
        // Forces the soft keyboard open on the hidden field instead of waiting for the user to tap
        // a digit box.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hiddenEdit ,InputMethodManager.SHOW_FORCED);
    }
}
