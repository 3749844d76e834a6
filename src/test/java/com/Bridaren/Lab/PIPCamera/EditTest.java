/*
 * Robolectric tests for the picture editor activity. They drive its buttons, lists and sliders the
 * way a user would, then read back its fields, views and GPU filter. The static helpers open, pick
 * and done are shared with EditToolsTest. open builds the activity and waits until the picture is
 * loaded and the panel is sized to it, pick taps a list row, and done presses the done button and
 * lets posted work run. Most tests open a tool, make a change, call done, and check that the
 * change was flattened into currentBitmap. The picture, the waits and the slider and parameter
 * helpers are inherited from PipTest.
 */
package com.Bridaren.Lab.PIPCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.Bridaren.Lab.PIPCamera.Pip_Mix.SavedImage;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.StickerView;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.TextOverlayView;
import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_ActivityEdit;
import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

public class EditTest extends PipTest {

    /**
     * Builds and resumes the editor with the given intent, then waits until the picture is decoded
     * and the image panel's width matches displayWidth. This way later taps and pixel reads act on
     * a laid-out panel rather than a zero-sized one.
     */
    public static Pip_ActivityEdit open(Intent intent) throws Exception {
        Pip_ActivityEdit edit = Robolectric.buildActivity(Pip_ActivityEdit.class, intent).setup().get();
        waitFor(() -> edit.currentBitmap != null && edit.displayWidth > 0
                && edit.imagePanel.getWidth() == (int) edit.displayWidth);
        return edit;
    }

    /** The editor as Pip_ActivityGlass opens it: FROM 1 with the path of a 300 by 200 picture. */
    public static Pip_ActivityEdit open() throws Exception {
        return open(new Intent().putExtra("FROM", 1).putExtra("IMAGEPATH", picture("photo.png", 300, 200).getAbsolutePath()));
    }

    /**
     * Taps a row by its child index, so it works only while the list is unscrolled and the
     * position is on screen. The position is also passed as the row id.
     */
    public static void pick(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * The idle of 100 lets work posted by the commit run before the caller checks the result.
     */
    public static void done(Pip_ActivityEdit edit) {
        edit.doneButton.performClick();
        idle(100);
    }

    @Test
    public void openFitsPictureToContainerFromPathOrUri() throws Exception {
        // Opens the same 300 by 200 picture two ways, by file path with FROM 1 and by gallery URI
        // with FROM 0, and each must give the same fitted layout.
        File photo = picture("photo.png", 300, 200);
        for (Intent intent : new Intent[]{new Intent().putExtra("FROM", 1).putExtra("IMAGEPATH", photo.getAbsolutePath()),
                new Intent().putExtra("FROM", 0).putExtra("IMAGEPATH", galleryUri(photo).toString())}) {
            Pip_ActivityEdit edit = open(intent);
            assertEquals(300, edit.currentBitmap.getWidth());
            assertSame(edit.currentBitmap, edit.gpuImageView.image);
            int width = edit.gpuContainer.getWidth();
            int height = edit.gpuContainer.getHeight();
            // The panel fills the container along one side. With a 3:2 picture, width / height
            // must stay within 0.02 of 1.5, which allows for rounding to whole pixels.
            assertTrue(edit.imagePanel.getWidth() == width || edit.imagePanel.getHeight() == height);
            assertEquals(1.5f, edit.imagePanel.getWidth() / (float) edit.imagePanel.getHeight(), 0.02f);
            assertEquals(edit.imagePanel.getWidth(), edit.gpuPanel.getWidth());
        }
        // A picture that can't be loaded closes the editor and its wait dialog.
        File missing = new File(photo.getParentFile(), "missing.png");
        for (Intent intent : new Intent[]{new Intent().putExtra("FROM", 1).putExtra("IMAGEPATH", missing.getAbsolutePath()),
                new Intent().putExtra("FROM", 0).putExtra("IMAGEPATH", galleryUri(missing).toString())}) {
            // Built without open(), which would wait for a bitmap that is never loaded.
            Pip_ActivityEdit edit = Robolectric.buildActivity(Pip_ActivityEdit.class, intent).setup().get();
            waitFor(edit::isFinishing);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void filterSetsLookupAtFullStrength() throws Exception {
        Pip_ActivityEdit edit = open();
        edit.filterButton.performClick();
        assertEquals(View.VISIBLE, edit.filterPanelLayout.getVisibility());
        // Row 3 must install a lookup filter whose table is the lookup_02 drawable, starting at
        // intensity 1.
        pick(edit.filterList, 3);
        GPUImageLookupFilter lookup = (GPUImageLookupFilter) edit.gpuImageView.filter;
        assertTrue(lookup.getBitmap().sameAs(BitmapFactory.decodeResource(edit.getResources(), R.drawable.lookup_02)));
        assertEquals(1.0f, param(lookup, "intensity"), 0.001f);
        assertEquals(View.VISIBLE, edit.lookupPanel.getVisibility());
        idle(100);
        // The slider runs to 100, so a position of 40 gives an intensity of 0.4.
        slide(edit.lookupSlider, 40);
        assertEquals(0.4f, param(lookup, "intensity"), 0.011f);

        // Row 0 is the plain pass-through filter and hides the strength slider.
        pick(edit.filterList, 0);
        assertEquals(GPUImageFilter.class, edit.gpuImageView.filter.getClass());
        assertEquals(View.GONE, edit.lookupPanel.getVisibility());

        // Done with row 5 renders a new bitmap rather than changing the old one in place. It also
        // closes the panel and marks the picture as unsaved.
        pick(edit.filterList, 5);
        Bitmap before = edit.currentBitmap;
        done(edit);
        assertNotSame(before, edit.currentBitmap);
        assertEquals(View.GONE, edit.filterPanelLayout.getVisibility());
        assertFalse(edit.imageSaved);
        // The committed picture carries the filter, so the save's capture doesn't apply it again.
        assertEquals(GPUImageFilter.class, edit.gpuImageView.filter.getClass());
    }

    @Test
    public void textBoxIsStyledColouredAndFlattened() throws Exception {
        Pip_ActivityEdit edit = open();
        edit.textButton.performClick();
        // Counts the panel's children before any box, so the checks below are relative to whatever
        // overlays the panel already holds.
        int overlays = edit.imagePanel.getChildCount();
        pick(edit.fontList, 1);
        // The box is found through the static selectedViewId, which the font pick points at the
        // box it just made.
        TextOverlayView box = (TextOverlayView) edit.findViewById(Pip_ActivityEdit.selectedViewId);
        assertEquals(overlays + 1, edit.imagePanel.getChildCount());
        // The new box is ready for typing: the keyboard opens without a tap on it.
        assertTrue(shadowOf((InputMethodManager) edit.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        box.textField.setText("Hello");
        // Colour row 5 must set exactly colorList_original[5] on the text.
        pick(edit.colorList, 5);
        assertEquals(edit.colorList_original[5], box.textField.getCurrentTextColor());
        Typeface first = box.textField.getTypeface();
        // A second font pick while a box is selected restyles that box instead of adding one.
        pick(edit.fontList, 2);
        assertEquals(overlays + 1, edit.imagePanel.getChildCount());
        assertNotSame(first, box.textField.getTypeface());

        // A box left empty is dropped when the picture is tapped.
        edit.imagePanel.performClick();
        pick(edit.fontList, 0);
        assertEquals(overlays + 2, edit.imagePanel.getChildCount());
        edit.imagePanel.performClick();
        assertEquals(overlays + 1, edit.imagePanel.getChildCount());

        idle(100);
        done(edit);
        // Counts pixels of the exact text colour. More than 20 shows the text was drawn into the
        // flattened bitmap and not just left as a view.
        int painted = 0;
        for (int x = 0; x < edit.currentBitmap.getWidth(); x++) {
            for (int y = 0; y < edit.currentBitmap.getHeight(); y++) {
                painted += edit.currentBitmap.getPixel(x, y) == edit.colorList_original[5] ? 1 : 0;
            }
        }
        assertTrue(painted > 20);
    }

    @Test
    public void stickerIsAddedAndFlattened() throws Exception {
        Pip_ActivityEdit edit = open();
        edit.stickerButton.performClick();
        pick(edit.stickerList, 0);
        // The new sticker is the panel's last child.
        StickerView sticker = (StickerView) edit.imagePanel.getChildAt(edit.imagePanel.getChildCount() - 1);
        Bitmap art = BitmapFactory.decodeStream(edit.getAssets().open("pip_Sticker/" + edit.stickerAdapter.getItem(0)));
        // Waits for the sticker view to reach the art's own width, so the flattening below sees it
        // at full size.
        waitFor(() -> sticker.getWidth() == art.getWidth());
        done(edit);
        Bitmap flat = edit.currentBitmap;
        // The sticker is expected at the picture's centre, where the flattened pixel must equal
        // the art's pixel at (64, 64).
        assertEquals(art.getPixel(64, 64), flat.getPixel(flat.getWidth() / 2, flat.getHeight() / 2));
    }

    /** The adjust chain, in its order: brightness, contrast, sharpness, saturation, vignette start, blur size. */
    public static void assertChain(Pip_ActivityEdit edit, float... values) {
        // values must hold at least six floats in the order of names. The cast fails if the adjust
        // tool has not installed a filter group.
        GPUImageFilterGroup group = (GPUImageFilterGroup) edit.gpuImageView.filter;
        // Each filter type has its own parameter name, so a filter out of place has no such field.
        String[] names = {"brightness", "contrast", "sharpness", "saturation", "vignetteStart", "blurSize"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(values[i], param(group.getFilters().get(i), names[i]), 0.001f);
        }
    }

    @Test
    public void adjustRebuildsTheChainOfSixFilters() throws Exception {
        Pip_ActivityEdit edit = open();
        edit.adjustButton.performClick();
        idle(100);
        // Each pair is a tool button id and the slider position set after selecting it. The values
        // checked below read brightness 0.6 at 100, contrast 0.4 at 0, sharpness 4 at 100,
        // saturation 0 at 0, vignette start 0.38 at 50 and blur size 1.5 at 50.
        int[][] moves = {{R.id.ll_edit_brightness, 100}, {R.id.ll_edit_contrast, 0}, {R.id.ll_edit_sharpness, 100},
                {R.id.ll_edit_saturation, 0}, {R.id.ll_edit_lomo, 50}, {R.id.ll_edit_blur, 50}};
        for (int[] move : moves) {
            edit.findViewById(move[0]).performClick();
            slide(edit.adjustSlider, move[1]);
        }
        assertChain(edit, 0.6f, 0.4f, 4.0f, 0.0f, 0.38f, 1.5f);
        // Back on brightness or lomo, the slider shows its stored value.
        edit.brightnessButton.performClick();
        assertEquals(100, edit.adjustSlider.getProgress());
        edit.lomoButton.performClick();
        assertEquals(50, edit.adjustSlider.getProgress());

        done(edit);
        assertEquals(View.GONE, edit.adjustPanelLayout.getVisibility());
        assertFalse(edit.imageSaved);
    }

    @Test
    public void adjustStartsNeutral() throws Exception {
        Pip_ActivityEdit edit = open();
        edit.adjustButton.performClick();
        // With no slider moved, brightness, sharpness and blur are 0 and contrast and saturation
        // are 1.
        assertChain(edit, 0.0f, 1.0f, 0.0f, 1.0f, 0.75f, 0.0f);
    }

    @Test
    public void cropGivesFreeOrFixedRatios() throws Exception {
        Pip_ActivityEdit edit = open();
        int[] ids = {R.id.ll_edit_crop_1_1, R.id.ll_edit_crop_3_2, R.id.ll_edit_crop_4_3, R.id.ll_edit_crop_4_6,
                R.id.ll_edit_crop_5_7, R.id.ll_edit_crop_8_10, R.id.ll_edit_crop_16_9, R.id.ll_edit_crop_free};
        // Free crop has ratio 0, which selects the other branch: it only checks that both sides
        // shrank. For fixed ratios, 4 / 6 is about 0.667 and 16 / 9 about 1.778, each allowed
        // 0.03.
        float[] ratios = {1f, 3 / 2f, 4 / 3f, 4 / 6f, 5 / 7f, 8 / 10f, 16 / 9f, 0};
        // Each pass reopens the crop tool on the picture left by the previous pass, so the crops
        // stack and whole is the last result.
        for (int i = 0; i < ids.length; i++) {
            edit.cropButton.performClick();
            idle(100);
            edit.findViewById(ids[i]).performClick();
            idle(100);
            Bitmap whole = edit.currentBitmap;
            done(edit);
            Bitmap cropped = edit.currentBitmap;
            if (ratios[i] > 0) {
                assertEquals(ratios[i], cropped.getWidth() / (float) cropped.getHeight(), 0.03f);
            } else {
                assertTrue(cropped.getWidth() < whole.getWidth() && cropped.getHeight() < whole.getHeight());
            }
        }
    }

    @Test
    public void rotateAndFlipAreCommittedOnDone() throws Exception {
        Pip_ActivityEdit edit = open();
        edit.rotateButton.performClick();
        edit.findViewById(R.id.ll_edit_rotate_right).performClick();
        assertEquals(200, edit.baseBitmap.getWidth());
        // The test picture is red on its left half and blue on its right. Turning right puts the
        // red half on top, so (100, 10) near the top edge is red.
        assertEquals(Color.RED, edit.baseBitmap.getPixel(100, 10));
        // The turned picture keeps its shape in the whole area that the tool gives it.
        idle(100);
        // Maps the drawable bounds through the view's image matrix to get the on-screen rectangle.
        // Its 200:300 shape shows the turned picture is scaled evenly.
        RectF shown = new RectF(edit.imageView.getDrawable().getBounds());
        edit.imageView.getImageMatrix().mapRect(shown);
        assertEquals(200 / 300f, shown.width() / shown.height(), 0.01f);
        edit.findViewById(R.id.ll_edit_flip_vertical).performClick();
        // Flipping vertically puts the blue half on top.
        assertEquals(Color.BLUE, edit.baseBitmap.getPixel(100, 10));
        edit.findViewById(R.id.ll_edit_rotate_left).performClick();
        // Turning left brings the width back to 300 and moves the top half to the left side, so
        // (10, 100) is blue. The horizontal flip then makes it red.
        assertEquals(300, edit.baseBitmap.getWidth());
        assertEquals(Color.BLUE, edit.baseBitmap.getPixel(10, 100));
        edit.findViewById(R.id.ll_edit_flip_horizontal).performClick();
        assertEquals(Color.RED, edit.baseBitmap.getPixel(10, 100));
        Bitmap turned = edit.baseBitmap;
        done(edit);
        // Done adopts the turned bitmap itself, with no new copy.
        assertSame(turned, edit.currentBitmap);
    }

    @Test
    public void saveWritesPngOnceAndOpensShare() throws Exception {
        Pip_ActivityEdit edit = open();
        // A file where the folder should be: the write fails, says so and opens nothing.
        File blocker = new File(Environment.getExternalStorageDirectory(), edit.getString(R.string.app_name));
        // createNewFile must succeed, so the folder does not exist before this test.
        assertTrue(blocker.createNewFile());
        done(edit);
        waitFor(() -> edit.getString(R.string.toast_image_not_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(edit).peekNextStartedActivityForResult());
        assertTrue(blocker.delete());

        // With the blocker gone the same done succeeds: it saves into the folder named after the
        // app and starts the share screen for a result.
        done(edit);
        waitFor(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        assertEquals(edit.getString(R.string.toast_image_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(Pip_ShareActivity.class.getName(),
                shadowOf(edit).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // SavedImage.path is the static record of the last written file.
        File saved = new File(SavedImage.path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), edit.getString(R.string.app_name)), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        // The file keeps the picture's full width of 300.
        assertEquals(300, BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());

        // A third done with no edits since the save only shows the already-saved toast.
        done(edit);
        assertEquals(edit.getString(R.string.toast_image_already_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesOpenToolFirst() throws Exception {
        Pip_ActivityEdit edit = open();
        edit.cropButton.performClick();
        // The first back only closes the open tool and shows the footer again. The second back
        // finishes the activity.
        edit.backButton.performClick();
        assertEquals(View.GONE, edit.cropPanelLayout.getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_edit_panel_footer).getVisibility());
        assertFalse(edit.isFinishing());
        edit.backButton.performClick();
        assertTrue(edit.isFinishing());
    }
}
