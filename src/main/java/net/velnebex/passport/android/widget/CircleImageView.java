/*
 * Draws the image clipped to the shape of a mask drawable. onSizeChanged stores the view's size as
 * the mask bounds and the layer area. onDraw then paints the mask into an offscreen layer and
 * draws the image into a nested SRC_ATOP layer, so only pixels over the mask show. In edit mode no
 * paints or mask are created and the plain image view drawing is used.
 */
package net.velnebex.passport.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.content.ContextCompat;

import net.velnebex.passport.android.my.R;

public class CircleImageView extends AppCompatImageView {

    public Drawable maskDrawable;
    public Rect bounds;
    public RectF layerRect;
    public Paint basePaint;
    /**
     * The constructor reads this once, so an override picks the mask that subclass uses.
     */
    public int getMaskId() {
        return R.drawable.circle_mask;
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            maskPaint = new Paint();
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

            basePaint = new Paint();

            maskDrawable = ContextCompat.getDrawable(context, getMaskId());
        }
    }

    public Paint maskPaint;

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        // Draw the mask first, then the image in a SRC_ATOP layer so it is clipped to the mask
        int i = canvas.saveLayer(layerRect, basePaint);
        // Bounds stay null until the first size change, and the mask then keeps its own bounds.
        if (bounds != null) {
            maskDrawable.setBounds(bounds);
        }

        maskDrawable.draw(canvas);
        canvas.saveLayer(layerRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);

        // Restoring to the outer count merges the image layer onto the mask and then the result
        // onto the canvas.
        canvas.restoreToCount(i);
    }

    @Override
    public void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        bounds = new Rect(0, 0, i, i2);
        layerRect = new RectF(bounds);
    }
}
