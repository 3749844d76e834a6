/*
 * An ImageView in MATRIX scale type with a single matrix that holds fitImage's starting scale and
 * offset, the pinch changes and the one-finger drags. Changes are applied with post calls, so they
 * act in view coordinates. fitImage resets the matrix whenever a new bitmap arrives or the view's
 * size changes, which discards any zoom or pan.
 */
package com.Bridaren.Lab.PIPCamera.Pip_View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The photo in the PIP window: it starts filling the view, one finger drags it and two fingers
 * pinch-zoom it.
 */
public class Pip_TouchImageView extends ImageView {
    public Matrix matrix = new Matrix();
    public PointF last = new PointF();
    public ScaleGestureDetector scaleDetector;

    public Pip_TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling around the focus keeps the point between the fingers still, e.g. factor
                // 1.1 at focus (200, 300) moves a point 100 px to its right out to 110 px. The
                // zoom has no lower or upper limit.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Before the first layout getWidth is 0, so the scale comes out 0 until onSizeChanged fits
        // the image again.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the picture to cover the view and centres it.
     */
    public void fitImage() {
        if (getDrawable() == null) {
            return;
        }
        float dw = getDrawable().getIntrinsicWidth();
        float dh = getDrawable().getIntrinsicHeight();
        // Taking the larger ratio covers the view and crops the other side, e.g. a 1000x500
        // picture in a 400x400 view gives max(0.4, 0.8) = 0.8, which makes it 800x400, shifted
        // left by 200.
        float scale = Math.max(getWidth() / dw, getHeight() / dh);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, and drags are applied only while exactly one
        // finger is down.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                // last is updated during pinches too, so a drag that carries on does not jump.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking continues from a pointer that stays down: index 1
                // if the lifting one is index 0, otherwise index 0.
                int kept = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(kept), event.getY(kept));
                break;
            default:
                break;
        }
        return true;
    }
}
