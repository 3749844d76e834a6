/*
 * Robolectric tests for the editor's mosaic and stretch tools, reusing open, pick and done from
 * EditTest. The mosaic test paints strokes with drag and reads the drawing view's layer bitmap.
 * The stretch tests first render a stretch view with drawn, then move its handles with raw
 * MotionEvents and compare the stretched bitmap's size with the slider position. Single-finger
 * events are built inline, and touch builds events for several fingers. Handle rectangles and
 * stretched sizes are read only after drawn has run.
 */
package com.Bridaren.Lab.PIPCamera;

import static com.Bridaren.Lab.PIPCamera.EditTest.done;
import static com.Bridaren.Lab.PIPCamera.EditTest.open;
import static com.Bridaren.Lab.PIPCamera.EditTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_ActivityEdit;
import com.Bridaren.Lab.PIPCamera.Pip_View.Pip_DrawingView;
import com.Bridaren.Lab.PIPCamera.Pip_View.Pip_StretchVerticalImageView;

import org.junit.Test;

/**
 * The editor's mosaic and stretch tools.
 */
public class EditToolsTest extends PipTest {

    @Test
    public void mosaicPaintsPatternAndBlocksErasesAndDoneKeepsStrokes() throws Exception {
        Pip_ActivityEdit edit = open();
        edit.mosaicButton.performClick();
        idle(100);
        Pip_DrawingView view = edit.mosaicView;
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap pattern = BitmapFactory.decodeStream(edit.getAssets().open("pip_Pattern/" + edit.patternAdapter.getItem(0)));
        pick(edit.mosaicList, 0);
        // A horizontal drag from x 10 across w - 20 pixels, at a quarter of the height.
        drag(view, 10, h / 4, w - 20, 0);
        // The pattern is tiled from the view's origin, so the painted pixel at (w/2, h/4) equals
        // the pattern pixel at those coordinates modulo the pattern's size. At the default size,
        // nothing is painted 5 px below the stroke's line.
        assertEquals(pattern.getPixel(w / 2 % pattern.getWidth(), h / 4 % pattern.getHeight()), view.layer.getPixel(w / 2, h / 4));
        assertEquals(0, view.layer.getPixel(w / 2, h / 4 + 5));

        // Brush size 5 widens the stroke enough that 10 px below its line is painted.
        edit.findViewById(R.id.ll_edit_mosaic_size_5).performClick();
        drag(view, 10, h / 2, w - 20, 0);
        assertEquals(pattern.getPixel(w / 2 % pattern.getWidth(), (h / 2 + 10) % pattern.getHeight()),
                view.layer.getPixel(w / 2, h / 2 + 10));

        // BLUR paints blocks of the picture itself: red on its left half, blue on its right.
        edit.findViewById(R.id.ll_edit_mosaic_undo).performClick();
        drag(view, 10, h * 3 / 4, w - 20, 0);
        assertEquals(Color.RED, view.layer.getPixel(w / 4, h * 3 / 4));
        assertEquals(Color.BLUE, view.layer.getPixel(w * 3 / 4, h * 3 / 4));

        edit.findViewById(R.id.ll_edit_mosaic_eraser).performClick();
        drag(view, 10, h / 4, w - 20, 0);
        // The eraser, run along the first stroke, leaves those pixels fully transparent.
        assertEquals(0, view.layer.getPixel(w / 2, h / 4));

        done(edit);
        Bitmap flat = edit.currentBitmap;
        // After done, the mid-height stroke stays in the flattened picture, so its right-hand
        // pixel is no longer plain blue. A row near the top that no remaining stroke crosses keeps
        // the picture's blue.
        assertNotEquals(Color.BLUE, flat.getPixel(flat.getWidth() * 3 / 4, flat.getHeight() / 2));
        assertEquals(Color.BLUE, flat.getPixel(flat.getWidth() * 3 / 4, flat.getHeight() / 10));
    }

    /** Lays out and draws the view as the screen would, then lets its handles appear. */
    public static <V extends Pip_StretchVerticalImageView> V drawn(V view) {
        // The off-screen bitmap needs a laid-out view, since createBitmap throws on a zero width
        // or height; hence the idle first.
        idle(100);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(400);
        return view;
    }

    @Test
    public void stretchLongGrowsTheBandAndHandlesMoveIt() throws Exception {
        Pip_ActivityEdit edit = open();
        edit.stretchButton.performClick();
        Pip_StretchVerticalImageView view = drawn(edit.horizontalStretchView);
        // band is the width of the stretchable middle slice before any handle moves.
        int band = view.middleBitmap.getWidth();
        Bitmap before = view.getStretchedBitmap();

        // The view is turned a quarter: the turned picture's point (x, y) shows at (width - y, x).
        Rect handle = view.stretchRects.get(0);
        // Applies the quarter-turn mapping to the first handle's centre, shifted a quarter pixel
        // each way.
        float x = view.getWidth() - handle.exactCenterY() - 0.25f;
        float y = handle.exactCenterX() + 0.25f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding a handle disables the slider until the finger lifts.
        assertFalse(edit.stretchSlider.isEnabled());
        // A 20 px move down the screen is a 20 px move along the turned picture's x. It narrows
        // the band by 20, within 1.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + 20, 0));
        assertTrue(edit.stretchSlider.isEnabled());
        assertEquals(band - 20, view.middleBitmap.getWidth(), 1);

        slide(edit.stretchSlider, 40);
        Bitmap after = view.getStretchedBitmap();
        assertEquals(before.getWidth(), after.getWidth());
        // At slider 40 the picture grows by the middle width times 41 / 100. With a 100 px band
        // that adds 41 px to the height, and the width does not change.
        assertEquals(before.getHeight() + view.middleBitmap.getWidth() * 41 / 100, after.getHeight(), 1);
    }

    @Test
    public void stretchWideBuildsOnLongResetAndDone() throws Exception {
        Pip_ActivityEdit edit = open();
        edit.stretchButton.performClick();
        drawn(edit.horizontalStretchView);
        slide(edit.stretchSlider, 30);
        Bitmap tall = edit.horizontalStretchView.getStretchedBitmap();

        edit.findViewById(R.id.ll_edit_stretch_wide).performClick();
        assertEquals(View.GONE, edit.horizontalStretchView.getVisibility());
        Pip_StretchVerticalImageView wide = drawn(edit.verticalStretchView);
        Bitmap before = wide.getStretchedBitmap();
        // The wide view starts from the long result, so its shape matches tall's within 0.02.
        assertEquals(tall.getWidth() / (float) tall.getHeight(), before.getWidth() / (float) before.getHeight(), 0.02f);
        slide(edit.stretchSlider, 20);
        Bitmap after = wide.getStretchedBitmap();
        assertEquals(before.getHeight(), after.getHeight());
        // Wide stretching adds to the width instead. Slider 20 adds the middle width times 21 /
        // 100, with integer division, and the result is compared exactly.
        assertEquals(before.getWidth() + wide.middleBitmap.getWidth() * 21 / 100, after.getWidth());

        done(edit);
        // Done commits the wide result's size as the new picture.
        assertEquals(after.getWidth(), edit.currentBitmap.getWidth());
        assertEquals(after.getHeight(), edit.currentBitmap.getHeight());

        edit.stretchButton.performClick();
        drawn(edit.horizontalStretchView);
        slide(edit.stretchSlider, 50);
        // In long mode a tap on long keeps the long view; it would reload the stale wide view.
        Pip_StretchVerticalImageView longView = edit.horizontalStretchView;
        drag(edit.stretchLongButton, 1, 1, 0, 0);
        idle(100);
        assertSame(longView, edit.horizontalStretchView);
        edit.findViewById(R.id.ll_edit_stretch_wide).performClick();
        drawn(edit.verticalStretchView);
        slide(edit.stretchSlider, 50);
        // Reset drops both the long and the wide stretch: the long view again gives the committed
        // picture's size.
        edit.findViewById(R.id.ll_edit_stretch_reset).performClick();
        assertEquals(edit.currentBitmap.getWidth(), edit.horizontalStretchView.getStretchedBitmap().getWidth());
        assertEquals(edit.currentBitmap.getHeight(), edit.horizontalStretchView.getStretchedBitmap().getHeight());
        Pip_StretchVerticalImageView reset = edit.horizontalStretchView;
        // Reset leaves the tool in long mode, so a tap on long must not replace the view here
        // either.
        drag(edit.stretchLongButton, 1, 1, 0, 0);
        idle(100);
        assertSame(reset, edit.horizontalStretchView);
    }

    /** One event of a gesture whose fingers, ids 0 and up, stand at at[i] = {x, y}. */
    public static void touch(View view, int action, float[]... at) {
        // Pointer ids follow array order, so at[0] is id 0 and at[1] is id 1. The caller puts any
        // pointer index into action itself.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[at.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[at.length];
        for (int i = 0; i < at.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now. The trailing arguments give no meta or button
        // state, precision 1, and zero for device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.length, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void wideHandlesFollowTheirFingerAndSeamsAndANewPictureIsCutAgain() throws Exception {
        Pip_ActivityEdit edit = open();
        edit.stretchButton.performClick();
        drawn(edit.horizontalStretchView);
        edit.findViewById(R.id.ll_edit_stretch_wide).performClick();
        Pip_StretchVerticalImageView wide = drawn(edit.verticalStretchView);

        // A first finger off the handles, then a second that takes the left handle 10 px right.
        Rect handle = wide.stretchRects.get(0);
        // handle is the view's own Rect, so reading its fields later shows where the view moved
        // it.
        int left = handle.left;
        float[] off = {5, 5};
        float[] on = {handle.exactCenterX(), handle.exactCenterY()};
        touch(wide, MotionEvent.ACTION_DOWN, off);
        // Pointer index 1 in the action marks the second finger as the one going down.
        touch(wide, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), off, on);
        touch(wide, MotionEvent.ACTION_MOVE, off, new float[]{on[0] + 10, on[1]});
        touch(wide, MotionEvent.ACTION_UP, off);
        assertEquals(left + 10, handle.left);

        // After a stretch the handles stand on the seams of the picture as it is drawn.
        slide(edit.stretchSlider, 20);
        drawn(wide);
        // The handle's right edge minus stretchWidth sits where the left slice ends on screen,
        // that is offsetX plus the slice's width.
        assertEquals(wide.offsetX + wide.leftBitmap.getWidth(), handle.right - wide.stretchWidth);

        Bitmap green = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // A 120 by 80 green picture replaces the image. Once drawn and stretched wide, its height
        // stays 80 and its pixels come from the new picture, not from the earlier cut.
        wide.setStretchImage(green);
        drawn(wide);
        slide(edit.stretchSlider, 30);
        assertEquals(80, wide.getStretchedBitmap().getHeight());
        assertEquals(Color.GREEN, wide.getStretchedBitmap().getPixel(0, 0));
    }
}
