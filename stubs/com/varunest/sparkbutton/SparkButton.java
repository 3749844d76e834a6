package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the SparkButton library (not served): an image button whose animation is a short
 * scale pulse.
 */
public class SparkButton extends ImageView {
    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only scales, unlike SparkButton's burst of dots.
     */
    public void playAnimation() {
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
            }
        });
    }
}
