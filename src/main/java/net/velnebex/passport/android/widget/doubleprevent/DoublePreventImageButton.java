/*
 * Image button that wraps any non-null click listener. Each click disables the button, then queues
 * a runnable on a handler that turns the button back on after delayMillis, so a rapid second tap
 * is ignored. The handler belongs to the looper of the thread that constructed the view.
 */
package net.velnebex.passport.android.widget.doubleprevent;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class DoublePreventImageButton extends ImageButton {
    public DoublePreventImageButton(Context context, AttributeSet attrs) {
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
                // Cancelling the earlier callback keeps a single pending re-enable, timed from
                // this click.
                handler.removeCallbacks(reenableRunnable);
                handler.postDelayed(reenableRunnable, delayMillis);
                listener.onClick(v);
            }
        });
    }

    /**
     * Delay in milliseconds, read on every click, so updates affect later clicks.
     */
    public int delayMillis = 500;
}
