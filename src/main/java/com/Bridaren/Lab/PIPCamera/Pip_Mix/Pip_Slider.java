/*
 * A SeekBar fixed to 0..100 whose listener wrapper passes on only the progress changes marked as
 * coming from the user. As a result setValue, which goes through setProgress, reaches no listener.
 * Setting a new listener replaces the previous one.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A 0-100 slider. setValue moves it without telling the listener, which hears the user's moves
 * only.
 */
public class Pip_Slider extends SeekBar {

    public Pip_Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Max is set after the XML attributes are applied, so an android:max given in the layout
        // is overridden.
        setMax(100);
    }

    public void setValue(int value) {
        setProgress(value);
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by setProgress arrive with fromUser false and are dropped here.
                if (fromUser) {
                    listener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
}
