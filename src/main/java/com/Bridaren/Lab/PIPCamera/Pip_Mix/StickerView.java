/*
 * An ImageView centred in a RelativeLayout whose picture the image loader fetches from a URI. It
 * starts framed as selected. Its own OverlayTouch moves it by translation, and a touch that ends
 * without moving fires its click listener and shows the frame again.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A sticker on the picture, loaded through the image loader: a drag moves it, a tap selects it.
 * deselect() hides its frame.
 */
public class StickerView extends ImageView {
    public OverlayTouch touch = new OverlayTouch();

    public StickerView(Context context, DisplayImageOptions options, String uri) {
        super(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lp);
        // The load runs asynchronously, so the view can be empty for a moment, and it requires
        // ImageLoader to have been initialised in Pip_Application.
        ImageLoader.getInstance().displayImage(uri, this, options);
        OverlayTouch.showFrame(this, true);
    }

    public void deselect() {
        OverlayTouch.showFrame(this, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touch.isTap(this, event)) {
            performClick();
            OverlayTouch.showFrame(this, true);
        }
        // Consuming every event, the down included, keeps the later move and up events coming to
        // this view.
        return true;
    }
}
