/*
 * Robolectric tests for the screen that sets a photo inside a shaped window over a blurred copy,
 * covering its layers, styles, gestures, image picks and hand-off to the editor. openPicked opens
 * the screen on a 300 by 200 gallery picture. tapStyle selects a style through a real scroll and
 * tap. Both wait until the photo layer is visible again. pickFor answers the gallery request the
 * screen starts. The camera test sets static fields on Pip_Splash before building the screen, and
 * the screen then shows that bitmap.
 */
package com.Bridaren.Lab.PIPCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_ActivityEdit;
import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_ActivityGlass;
import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_Splash;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

public class GlassTest extends PipTest {

    /**
     * Reads the bitmap behind the view. The cast fails if the drawable is not a BitmapDrawable.
     */
    public static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    public Pip_ActivityGlass openPicked() throws Exception {
        Intent intent = new Intent().putExtra("IMAGEPATH", galleryUri(picture("photo.png", 300, 200)).toString());
        Pip_ActivityGlass glass = Robolectric.buildActivity(Pip_ActivityGlass.class, intent).setup().get();
        // Loading is not finished at setup, so this waits for both the bitmap and the visible
        // photo layer.
        waitFor(() -> glass.currentBitmap != null && glass.touchImageView.getVisibility() == View.VISIBLE);
        return glass;
    }

    public void tapStyle(Pip_ActivityGlass glass, int position) throws Exception {
        // The item width is taken from the first child, so every style item is treated as equally
        // wide.
        int item = glass.styleList.getChildAt(0).getWidth();
        // Scroll the list so that the item sits at its left edge, then tap it.
        drag(glass.styleList, glass.styleList.getWidth() - 1, 10, 1 - glass.styleList.getWidth(), 0);
        int scroll = glass.styleList.getScrollX();
        // Turns the item's content position into a screen x by subtracting the scroll and aiming
        // at the item's middle; a zero-length drag there is a tap. For item 20 with 100 px items
        // and a scroll of 1500, that is 2000 - 1500 + 50 = 550.
        drag(glass.styleList, position * item - scroll + item / 2f, 10, 0, 0);
        waitFor(() -> glass.selectedIndex == position && glass.touchImageView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void openFromGalleryShowsPhotoInEveryLayer() throws Exception {
        Pip_ActivityGlass glass = openPicked();
        assertEquals(300, glass.currentBitmap.getWidth());
        assertSame(glass.currentBitmap, shown(glass.touchImageView));
        assertSame(glass.currentBitmap, glass.gpuImageView.image);
        assertEquals(300, shown(glass.backBlurImage).getWidth());
        assertEquals(GPUImageGaussianBlurFilter.class, glass.gpuImageView.filter.getClass());
        assertEquals(3.0f, param(glass.gpuImageView.filter, "blurSize"), 0.001f);
        assertEquals(View.VISIBLE, glass.contentBorderLayout.getVisibility());
        // The window shows the photo only where the mask (an ellipse for style 0) is opaque.
        Bitmap window = Bitmap.createBitmap(glass.maskableFrame.getWidth(), glass.maskableFrame.getHeight(), Bitmap.Config.ARGB_8888);
        glass.maskableFrame.draw(new Canvas(window));
        assertEquals(0, Color.alpha(window.getPixel(1, 1)));
        assertEquals(255, Color.alpha(window.getPixel(window.getWidth() / 2, window.getHeight() / 2)));

        // An intent with FROM 0 and no image path leaves nothing to show, and the screen finishes.
        Pip_ActivityGlass nothing = Robolectric.buildActivity(Pip_ActivityGlass.class,
                new Intent().putExtra("FROM", 0)).setup().get();
        waitFor(nothing::isFinishing);
        // A picture that can't be loaded closes the screen and its wait dialog.
        Pip_ActivityGlass missing = Robolectric.buildActivity(Pip_ActivityGlass.class,
                new Intent().putExtra("IMAGEPATH", "file://" + new File(glass.getFilesDir(), "missing.png"))).setup().get();
        waitFor(missing::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openFromCameraUsesPendingBitmap() throws Exception {
        // choiceCode 200 makes the screen use Pip_Splash.pendingBitmap rather than a path. These
        // statics are not reset by this test.
        Pip_Splash.choiceCode = 200;
        Pip_Splash.pendingBitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Pip_ActivityGlass glass = Robolectric.buildActivity(Pip_ActivityGlass.class, new Intent()).setup().get();
        assertSame(Pip_Splash.pendingBitmap, shown(glass.touchImageView));
        assertSame(Pip_Splash.pendingBitmap, glass.gpuImageView.image);
    }

    @Test
    public void pickingStyleChangesFrameMaskAndWindow() throws Exception {
        Pip_ActivityGlass glass = openPicked();
        // Style 0 uses a frame 600 px tall. Style 20 is in the second set, whose frame is 800
        // tall, and its list item takes the selected colour.
        assertEquals(600, glass.frameBitmap.getHeight());
        tapStyle(glass, 20);
        assertTrue(glass.secondSet);
        assertEquals(glass.getColor(R.color.edit_footer_item_selector),
                ((ColorDrawable) glass.styleList.getChildAt(20).getBackground()).getColor());
        assertEquals(800, glass.frameBitmap.getHeight());
        assertEquals(800, shown(glass.frontFrameImage).getHeight());
        waitFor(() -> glass.contentLayout.getHeight() > glass.contentLayout.getWidth());
        // The mask's size and margins are frame coordinates scaled to the view: x by viewWidth /
        // 600 and y by viewHeight / 800, with integer division after the multiply.
        assertEquals(386 * glass.viewWidth / 600, glass.maskLayoutParams.width);
        assertEquals(270 * glass.viewHeight / 800, glass.maskLayoutParams.height);
        assertEquals(90 * glass.viewWidth / 600, glass.maskLayoutParams.leftMargin);
        assertEquals(170 * glass.viewHeight / 800, glass.maskLayoutParams.topMargin);

        tapStyle(glass, 40);
        assertTrue(glass.firstSet);
        assertEquals(600, glass.frameBitmap.getHeight());
        // Style 40 is in the first set, with a 600 px frame and a square content area.
        waitFor(() -> glass.contentLayout.getHeight() == glass.contentLayout.getWidth());
        assertEquals(509 * glass.viewWidth / 600, glass.maskLayoutParams.width);
    }

    @Test
    public void photoMovesAndZoomsInTheWindow() throws Exception {
        Pip_ActivityGlass glass = openPicked();
        float[] before = new float[9];
        glass.touchImageView.getImageMatrix().getValues(before);
        // A one-finger drag of (30, 20) moves the matrix translation by the same amount, within
        // half a pixel.
        drag(glass.touchImageView, 50, 50, 30, 20);
        float[] moved = new float[9];
        glass.touchImageView.getImageMatrix().getValues(moved);
        assertEquals(before[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.5f);
        assertEquals(before[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 0.5f);

        // Two fingers spread from 200 to 400 pixels apart; the zoom starts with the first move, at 300.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        float[][] steps = {{0, 0}, {100, 300}, {50, 350}, {0, 400}, {0, 400}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < steps.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = steps[i][0];
            at[1].x = steps[i][1];
            at[0].y = at[1].y = 100;
            // The first event carries one pointer and the rest carry two, each 20 ms after the one
            // before.
            glass.touchImageView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], i == 0 ? 1 : 2,
                    ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        float[] zoomed = new float[9];
        glass.touchImageView.getImageMatrix().getValues(zoomed);
        // The scale grows by the ratio of the spread to its value at the first move: 400 / 300,
        // about 1.333, times the scale after the drag.
        assertEquals(moved[Matrix.MSCALE_X] * 400 / 300, zoomed[Matrix.MSCALE_X], 0.01f);
    }

    public void pickFor(Pip_ActivityGlass glass, File photo) {
        // The screen must have asked the gallery with request code 100 and the external images
        // URI. The photo's URI is returned as the chosen item.
        ShadowActivity.IntentForResult pick = shadowOf(glass).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(glass).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryUri(photo)));
    }

    @Test
    public void changeImagePicksBackgroundForegroundOrBoth() throws Exception {
        Pip_ActivityGlass glass = openPicked();
        glass.galleryLayout.performClick();
        assertSame(glass.changeImageDialog, ShadowDialog.getLatestDialog());
        glass.changeImageDialog.findViewById(R.id.ll_ci_background).performClick();
        // A background pick changes only the blurred back layer.
        pickFor(glass, picture("back.png", 80, 60));
        assertEquals(80, shown(glass.backBlurImage).getWidth());
        assertEquals(300, shown(glass.touchImageView).getWidth());
        // A cancelled pick changes nothing.
        glass.galleryLayout.performClick();
        glass.changeImageDialog.findViewById(R.id.ll_ci_foreground).performClick();
        shadowOf(glass).receiveResult(shadowOf(glass).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(300, shown(glass.touchImageView).getWidth());

        glass.galleryLayout.performClick();
        glass.changeImageDialog.findViewById(R.id.ll_ci_foreground).performClick();
        pickFor(glass, picture("front.png", 70, 50));
        assertEquals(70, shown(glass.touchImageView).getWidth());
        assertEquals(80, shown(glass.backBlurImage).getWidth());

        // With style 40, the gallery tap opens no dialog and sets pickTarget to 2, so a single
        // pick replaces both layers.
        tapStyle(glass, 40);
        glass.changeImageDialog.dismiss();
        glass.galleryLayout.performClick();
        assertFalse(glass.changeImageDialog.isShowing());
        assertEquals(2, glass.pickTarget);
        pickFor(glass, picture("both.png", 50, 40));
        assertEquals(50, shown(glass.touchImageView).getWidth());
        assertEquals(50, shown(glass.backBlurImage).getWidth());
    }

    @Test
    public void doneSavesCompositeAndOpensEditor() throws Exception {
        Pip_ActivityGlass glass = openPicked();
        String uri = "file://" + new File(glass.getFilesDir(), "Temp.png").getAbsolutePath();
        // Seeds the image cache with a bitmap under the key for Temp.png, in the uri_WIDTHxHEIGHT
        // form the loader uses, so the check below can see done evict it.
        ImageLoader.getInstance().getMemoryCache().put(uri + "_300x200", glass.currentBitmap);
        glass.doneLayout.performClick();
        // Done saves the composite and starts the editor with FROM 1 and the saved file's path.
        Intent edit = shadowOf(glass).getNextStartedActivity();
        assertEquals(Pip_ActivityEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("FROM", 0));
        Bitmap saved = BitmapFactory.decodeFile(edit.getStringExtra("IMAGEPATH"));
        assertEquals(glass.contentLayout.getWidth(), saved.getWidth());
        // No cached bitmap for Temp.png remains, so a later load of that path reads the newly
        // saved file rather than the seeded bitmap.
        assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).isEmpty());
    }

    @Test
    public void backFinishes() throws Exception {
        Pip_ActivityGlass glass = openPicked();
        glass.backLayout.performClick();
        assertTrue(glass.isFinishing());
    }
}
