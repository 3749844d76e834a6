package com.Bridaren.Lab.PIPCamera.Pip_View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.Bridaren.Lab.PIPCamera.Pip_Mix.BitmapTransforms;

/**
 * The "long" stretch: Pip_StretchVerticalImageView turned a quarter. The picture is handed to it
 * turned a quarter to the left and drawn turned back, so its handles mark horizontal cut lines
 * and the band between them grows taller.
 */
public class Pip_StretchImageView extends Pip_StretchVerticalImageView {

    public Pip_StretchImageView(Context context) {
        super(context);
    }

    public Pip_StretchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setStretchImage(Bitmap bitmap) {
        // Turned left, the parent's vertical handles act along the picture's height once it is
        // drawn turned back.
        super.setStretchImage(BitmapTransforms.rotateLeft(bitmap));
    }

    @Override
    public Bitmap getStretchedBitmap() {
        // This undoes the left turn, so the result has the picture's own orientation.
        return BitmapTransforms.rotateRight(super.getStretchedBitmap());
    }

    /**
     * The turned view's width is this view's height and the other way round.
     */
    public void swapSides() {
        // The swap runs after the parent stores the sizes, so the parent works as if the view were
        // turned.
        int side = width;
        width = height;
        height = side;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        swapSides();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        swapSides();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Translate, then rotate 90: point (x, y) of the turned view lands at (getWidth() - y, x).
        canvas.translate(getWidth(), 0);
        canvas.rotate(90);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is the inverse of the draw turn: screen (sx, sy) maps to (sy, getWidth() - sx).
        Matrix toTurned = new Matrix();
        toTurned.setRotate(-90);
        toTurned.postTranslate(0, getWidth());
        // A copy is turned and recycled, so the caller's event is left unchanged.
        MotionEvent turned = MotionEvent.obtain(event);
        turned.transform(toTurned);
        boolean handled = super.onTouchEvent(turned);
        turned.recycle();
        return handled;
    }
}
