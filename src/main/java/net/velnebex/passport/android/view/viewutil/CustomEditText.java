/*
 * Text field that, when the back key is released before the input method handles it, moves focus
 * to its parent view so the field itself loses focus; the event then still goes on to the normal
 * handling.
 */
package net.velnebex.passport.android.view.viewutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public class CustomEditText extends TextInputEditText {
    public CustomEditText(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // The parent is made focusable first because requestFocus returns false on a view
                // that cannot take focus; the cast expects the parent to be a View.
                View parentView = (View) getParent();
                parentView.setFocusable(true);
                parentView.setFocusableInTouchMode(true);
                //This moves the focus to the parent view
                parentView.requestFocus();
            }
        }
        // Propagate event for further processing.
        return super.onKeyPreIme(keyCode, event);
    }
}
