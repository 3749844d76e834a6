/*
 * Draws its children into an offscreen layer, then draws the mask into a second layer whose paint
 * uses DST_IN. When the layers are restored, only the children's pixels that lie under opaque mask
 * pixels survive, weighted by the mask's alpha.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children show only where its mask drawable, stretched over it, is opaque.
 */
public class Pip_MaskableFrameLayout extends FrameLayout {
    public Drawable mask;
    public Paint maskPaint = new Paint();

    public Pip_MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the destination, which is the children, multiplied by the source alpha,
        // which is the mask.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(Drawable mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Restoring to saved pops both layers in order: the mask layer composites onto the
        // children's layer, and then that layer composites onto the canvas.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
