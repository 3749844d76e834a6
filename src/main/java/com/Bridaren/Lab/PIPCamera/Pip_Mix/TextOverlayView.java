package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A text box on the picture: a drag moves it, a tap selects it for typing, and a new box is
 * selected as it is added. deselect() hides its frame and cursor.
 */
public class TextOverlayView extends FrameLayout {
    public EditText textField;
    public OverlayTouch touch = new OverlayTouch();

    public TextOverlayView(Context context) {
        super(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lp);
        textField = new EditText(context);
        textField.setBackgroundColor(Color.TRANSPARENT);
        // setTextSize(float) takes sp, so this is 30 sp.
        textField.setTextSize(30);
        // This is 100 px, so an empty box stays wide enough to tap.
        textField.setMinWidth(100);
        addView(textField);
    }

    public void setTextColor(int color) {
        textField.setTextColor(color);
    }

    public void setFont(Typeface typeface) {
        textField.setTypeface(typeface);
    }

    public void deselect() {
        OverlayTouch.showFrame(this, false);
        // Clearing focus hides the cursor. The keyboard is not closed here.
        textField.clearFocus();
    }

    /** Shows the frame and opens the keyboard on the box, as a new box and a tap do. */
    public void select() {
        OverlayTouch.showFrame(this, true);
        textField.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(textField, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Selecting on attach makes each newly added box show its frame and open the keyboard.
        select();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The box takes every touch from the EditText, so a drag moves the box. The field gets
        // focus only through select().
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touch.isTap(this, event)) {
            performClick();
            select();
        }
        return true;
    }
}
