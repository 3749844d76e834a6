package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags an overlay on the picture by its translation; a touch that does not move is a tap. While
 * an overlay is selected it shows a frame.
 */
public class OverlayTouch {
    public float downX;
    public float downY;
    public boolean moved;

    /**
     * Moves the view with the finger and answers true when the touch ends as a tap.
     */
    public boolean isTap(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The finger position minus the current translation keeps the view's offset under
                // the finger, with no jump. A finger at 300 with translation 50 stores 250.
                downX = event.getRawX() - view.getTranslationX();
                downY = event.getRawY() - view.getTranslationY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(event.getRawX() - downX);
                view.setTranslationY(event.getRawY() - downY);
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                // Any move event between down and up makes the touch a drag.
                return !moved;
            default:
                break;
        }
        return false;
    }

    public static void showFrame(View view, boolean selected) {
        GradientDrawable frame = null;
        if (selected) {
            frame = new GradientDrawable();
            // The frame is a 3 px white dashed stroke, with 10 px dashes and 6 px gaps.
            frame.setStroke(3, Color.WHITE, 10, 6);
        }
        // Null clears the background, which hides the frame.
        view.setBackground(frame);
    }
}
