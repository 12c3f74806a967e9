/*
 * Button that wraps each click listener so that a click first disables the button and a handler
 * turns it back on after delayMillis. This blocks quick repeat clicks. The handler is created for
 * the looper of the thread that builds the button.
 */
package net.velnebex.passport.android.widget.doubleprevent;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class DoublePreventButton extends AppCompatButton {
    public DoublePreventButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final Runnable reenableRunnable = new Runnable() {
        @Override
        public void run() {
            setEnabled(true);
        }
    };

    public Handler handler = new Handler();
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        if(listener == null) {
            super.setOnClickListener(null); //removes the listener.
            return;
        }
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setEnabled(false);
                // Dropping any pending re-enable means only one is queued, so the delay counts
                // from the latest click.
                handler.removeCallbacks(reenableRunnable);
                handler.postDelayed(reenableRunnable, delayMillis);
                listener.onClick(v);
            }
        });
    }

    /**
     * Read on every click, so a change applies from the next click; the value is in milliseconds.
     */
    public int delayMillis = 500;
}
