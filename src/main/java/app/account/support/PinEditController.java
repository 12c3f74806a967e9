/*
 * Drives a six-box PIN entry in which the visible boxes only mirror one hidden text field that
 * receives all typing. Focus on any visible box moves focus to the hidden field and opens the soft
 * keyboard. Each change of the hidden text rewrites the box for the newest digit and clears the
 * boxes after it, and delete keys are handled on the hidden field. The listener is cast to
 * BasePinInputFragment to read and write its pin and skipNextPin fields and to call onPinEntered.
 */
package app.account.support;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.pinInput.BasePinInputFragment;

import app.validation.InputValidator;

public class PinEditController implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    /**
     * Must be a BasePinInputFragment; onKey and onTextChanged cast it without checking, so any
     * other implementation throws ClassCastException on the first input.
     */
    public PinInputListener listener;

    public Context context ;

    public AppCompatEditText firstEdit;
    public AppCompatEditText secondEdit;
    public AppCompatEditText thirdEdit;
    public AppCompatEditText fourthEdit;
    public AppCompatEditText fifthEdit;
    public AppCompatEditText sixthEdit;
    /**
     * The only field the keyboard writes to; its text is the whole PIN and the six boxes are
     * redrawn from it.
     */
    public AppCompatEditText hiddenEdit;

    public View view;


    /**
     * All seven fields are looked up in view, so its layout must contain every pin id. The hidden
     * field gets the text watcher, the six boxes the focus listener, and all seven the key
     * listener.
     */
    public PinEditController(View view, PinInputListener listener) {
        this.context = view.getContext();
        this.view = view ;
        this.listener = listener;

        firstEdit = view.findViewById(R.id.pin_first_edit);
        secondEdit = this.view.findViewById(R.id.pin_second_edit);
        thirdEdit = this.view.findViewById(R.id.pin_third_edit);
        fourthEdit = this.view.findViewById(R.id.pin_forth_edit);
        fifthEdit = this.view.findViewById(R.id.pin_fifth_edit);
        sixthEdit = this.view.findViewById(R.id.pin_sixth_edit);
        hiddenEdit = this.view.findViewById(R.id.pin_hidden_edit);
        hiddenEdit.addTextChangedListener(this);

        firstEdit.setOnFocusChangeListener(this);
        secondEdit.setOnFocusChangeListener(this);
        thirdEdit.setOnFocusChangeListener(this);
        fourthEdit.setOnFocusChangeListener(this);
        fifthEdit.setOnFocusChangeListener(this);
        sixthEdit.setOnFocusChangeListener(this);


        firstEdit.setOnKeyListener(this);
        secondEdit.setOnKeyListener(this);
        thirdEdit.setOnKeyListener(this);
        fourthEdit.setOnKeyListener(this);
        fifthEdit.setOnKeyListener(this);
        sixthEdit.setOnKeyListener(this);
        hiddenEdit.setOnKeyListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Every box reacts the same way: gaining focus hands it straight to the hidden field, so
        // no visible box is typed into directly.
        switch (v.getId()) {
            case R.id.pin_first_edit:
                if (hasFocus) {
                    focusInput();
                }
                break;
            case R.id.pin_second_edit:
                if (hasFocus) {
                    focusInput();
                }
                break;
            case R.id.pin_third_edit:
                if (hasFocus) {
                    focusInput();
                }
                break;
            case R.id.pin_forth_edit:
                if (hasFocus) {
                    focusInput();
                }
                break;
            case R.id.pin_fifth_edit:
                if (hasFocus) {
                    focusInput();
                }
                break;
            case R.id.pin_sixth_edit:
                if (hasFocus) {
                    focusInput();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The hidden field is made focusable before focus is requested, because focus cannot land on a
     * non-focusable view; then the input method is asked to show the keyboard for it.
     */
    private void focusInput() {
        EditText editText = null;
        if (hiddenEdit != null) {
            editText = hiddenEdit;
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
        if (editText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editText, 0);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events are handled, so each press acts once and not again on key-up.
        if (event.getAction()== KeyEvent.ACTION_DOWN){
            int id = v.getId();
            switch (id) {
                case R.id.pin_hidden_edit:
                    // Enter reports the PIN only at exactly six characters and only when it still
                    // matches the pin last stored by onTextChanged; returning false lets normal
                    // Enter handling continue.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if ( hiddenEdit.getText().length() == 6) {
                            String pin = hiddenEdit.getText().toString();
                            BasePinInputFragment fragment = (BasePinInputFragment) listener;
                            if (pin.equals(fragment.pin)) {
                                fragment.onPinEntered(fragment.pin);
                            }
                        }
                        return false;
                    } else {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DEL:
                                // Delete clears the box holding the last digit, then trims the
                                // hidden text by one. Example: hidden text 123 clears the third
                                // box and becomes 12, and the resulting onTextChanged rewrites the
                                // second box and clears boxes three to six.
                                if (hiddenEdit.getText().length() == 6) {
                                    sixthEdit.setText("");
                                } else if (hiddenEdit.getText().length() == 5) {
                                    fifthEdit.setText("");
                                } else if (hiddenEdit.getText().length() == 4) {
                                    fourthEdit.setText("");
                                } else if (hiddenEdit.getText().length() == 3) {
                                    thirdEdit.setText("");
                                } else if (hiddenEdit.getText().length() == 2) {
                                    secondEdit.setText("");
                                } else if (hiddenEdit.getText().length() == 1) {
                                    firstEdit.setText("");
                                }
                                // Guarded because an empty field has nothing to remove and
                                // subSequence(0, -1) would throw; moving the cursor to the end
                                // keeps later typing appended.
                                if (hiddenEdit.length() > 0) {
                                    hiddenEdit.setText(hiddenEdit.getText().subSequence(0, hiddenEdit.length() - 1).toString());
                                    hiddenEdit.setSelection(hiddenEdit.length());
                                }

                                // Returning true consumes the delete, so the hidden field does not
                                // remove a second character itself.
                                return true;
                        }
                    }
                    break;
            }
        }

        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Only the box for the newest length is written and every later box is cleared, so
        // shortened text also wipes stale digits; empty text clears only the first box.
        if (s.length() == 0) {
            firstEdit.setText("");
        } else if (s.length() == 1) {
            firstEdit.setText(s.charAt(0)+ "");
            secondEdit.setText("");
            thirdEdit.setText("");
            fourthEdit.setText("");
            fifthEdit.setText("");
            sixthEdit.setText("");
        } else if (s.length() == 2) {
            secondEdit.setText(s.charAt(1) + "");
            thirdEdit.setText("");
            fourthEdit.setText("");
            fifthEdit.setText("");
            sixthEdit.setText("");
        } else if (s.length() == 3) {
            thirdEdit.setText(s.charAt(2) + "");
            fourthEdit.setText("");
            fifthEdit.setText("");
            sixthEdit.setText("");
        } else if (s.length() == 4) {
            fourthEdit.setText(s.charAt(3) + "");
            fifthEdit.setText("");
            sixthEdit.setText("");
        } else if (s.length() == 5) {
            fifthEdit.setText(s.charAt(4) + "");
            sixthEdit.setText("");
        } else if (s.length() == 6) {
            sixthEdit.setText(s.charAt(5) + "");
            hideKeyboard(sixthEdit);
        }
        String pin = s.toString();
        BasePinInputFragment fragment = (BasePinInputFragment) listener;
        // Any non-empty text, even an incomplete one, is stored as the fragment's pin before it is
        // validated.
        if (!TextUtils.isEmpty(pin)) {
            fragment.pin = pin;
            // Only a PIN that passes validation is handed to the fragment
            boolean isValid = true;
            try {
                InputValidator.requirePinCode(pin);
            } catch (IllegalArgumentException e) {
                isValid = false;
            }
            if (isValid) {
                // skipNextPin suppresses exactly one valid PIN report and then resets itself, so
                // the next valid text is reported again.
                if (fragment.skipNextPin) {
                    fragment.skipNextPin = false;
                } else {
                    fragment.onPinEntered(fragment.pin);
                }
            }
        }
    }

    /**
     * Does nothing for a null field; otherwise hides the soft keyboard of the window that field
     * belongs to.
     */
    public void hideKeyboard(AppCompatEditText edit) {
        if (edit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
