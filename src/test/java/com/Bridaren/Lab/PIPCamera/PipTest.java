package com.Bridaren.Lab.PIPCamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_Splash;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the screens' tests share: a gallery that also answers as the media store, pictures to
 * pick, and a main looper that runs until the image loader's threads have delivered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PipTest {
    /**
     * The provider's authority; galleryUri builds its Uris on it.
     */
    public static final String GALLERY = "pip.test.gallery";

    @Before
    public void installGallery() {
        // Robolectric drops registered providers between tests, so the gallery is set up before
        // each one.
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
    }

    @After
    public void resetStatics() {
        // ImageLoader is a process-wide singleton; destroying it lets the next test's app
        // initialise it again.
        ImageLoader.getInstance().destroy();
        // These statics outlive the activity, so one test's photo would otherwise reach the next.
        Pip_Splash.choiceCode = 0;
        Pip_Splash.pendingBitmap = null;
    }

    /** Runs the main looper, its clock going on, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 50 ms on the looper clock, 15 s in all; the real 10 ms sleep lets
        // loader threads post their results.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // This fails when the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    public static void idle(long millis) {
        // The looper clock moves on by millis and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A w by h PNG in the app's files: its left half red, its right half blue. */
    public static File picture(String name, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // Only the clipped left half is repainted; for w = 40, columns 0 to 19 are red and 20 to
        // 39 blue.
        canvas.clipRect(0, 0, w / 2, h);
        canvas.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The Uri the gallery hands back for a picked file. */
    public static Uri galleryUri(File file) {
        return Uri.parse("content://" + GALLERY + file.getAbsolutePath());
    }

    /** A finger pressed at x, y of the view, moved by dx, dy and lifted. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        // All four events share one down time, and their event times are 10 ms apart.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The halfway move makes the view see the drag in two steps.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The user slides the bar to value, by touch. */
    public static void slide(SeekBar bar, int value) {
        // This assumes a bar whose maximum is 100: width 120 with padding 10 on each side and
        // value 50 gives x = 10 + 100 * 50 / 100 = 60.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / 100f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** A GPUImage filter's parameter, which the library keeps private. */
    public static float param(Object filter, String name) {
        return ReflectionHelpers.<Float>getField(filter, name);
    }

    /** Stands in for the gallery and the media store: serves a file and its DATA column. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the projection or selection, the answer is one row with just the DATA
            // column, holding the path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is opened read-only whatever mode is asked; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/png.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is ever stored, so insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
