package com.Bridaren.Lab.PIPCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.Bridaren.Lab.PIPCamera.Pip_Mix.PhotoUris;
import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_ActivityGlass;
import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_MyCreationActivity;
import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_Splash;
import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_Splash_screen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Tests of the home screen, Pip_Splash, and of the screens it opens; PipTest clears the statics it
 * leaves behind after each test.
 */
public class HomeTest extends PipTest {

    /**
     * Every call builds a new home through create, start and resume, so its choice dialog is
     * already showing.
     */
    public Pip_Splash home() {
        return Robolectric.buildActivity(Pip_Splash.class).setup().get();
    }

    @Test
    public void launcherOpensEntryThenHome() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so this fails if another activity
        // becomes the launcher.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Pip_Splash_screen.class.getName(), launcher.getComponent().getClassName());
        Pip_Splash_screen entry = Robolectric.buildActivity(Pip_Splash_screen.class, launcher).setup().get();
        // The entry screen must both start home and finish itself, or Back would return to it.
        entry.findViewById(R.id.bgo).performClick();
        assertEquals(Pip_Splash.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void galleryPickCopiesPhotoAndOpensGlass() throws Exception {
        Pip_Splash home = home();
        // The camera is tried first and cancelled: the pick still opens the picked photo.
        home.glassDialog.findViewById(R.id.ll_ci_foreground).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        home.findViewById(R.id.start).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Request code 2 is the gallery pick; 3 is the camera, as checked in takePhoto.
        assertEquals(2, pick.requestCode);
        File photo = picture("picked.png", 40, 30);
        Uri picked = galleryUri(photo);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked bytes are copied unchanged into tempPhotoFile.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(home.tempPhotoFile.toPath()));
        Intent glass = shadowOf(home).getNextStartedActivity();
        assertEquals(Pip_ActivityGlass.class.getName(), glass.getComponent().getClassName());
        // Glass gets the picked Uri itself as a string, not the path of the copy.
        assertEquals(picked.toString(), glass.getStringExtra("IMAGEPATH"));
        Pip_ActivityGlass opened = Robolectric.buildActivity(Pip_ActivityGlass.class, glass).setup().get();
        // The bitmap loads off the main thread, so the looper is run until it arrives; its width
        // of 40 matches the picture.
        waitFor(() -> opened.currentBitmap != null);
        assertEquals(40, opened.currentBitmap.getWidth());
        // A pick that can't be read opens nothing, and says so.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(galleryUri(new File(home.getFilesDir(), "missing.png"))));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Could not open the picked image.", ShadowToast.getTextOfLatestToast());

        // The choice dialog shown on start picks from the gallery the same way.
        Pip_Splash again = home();
        // The choice dialog is shown as soon as home starts.
        assertTrue(again.glassDialog.isShowing());
        again.glassDialog.findViewById(R.id.ll_ci_background).performClick();
        assertEquals(2, shadowOf(again).getNextStartedActivityForResult().requestCode);
        // Choosing from the dialog also closes it.
        assertFalse(again.glassDialog.isShowing());
    }

    /**
     * storageState decides where the camera is told to write; a null expectedOutput skips the
     * check on the Uri.
     */
    public void takePhoto(String storageState, Uri expectedOutput) throws Exception {
        ShadowEnvironment.setExternalStorageState(storageState);
        Pip_Splash home = home();
        home.glassDialog.findViewById(R.id.ll_ci_foreground).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(3, capture.requestCode);
        // "output" is the key of MediaStore.EXTRA_OUTPUT.
        Uri output = capture.intent.getParcelableExtra("output");
        if (expectedOutput != null) {
            assertEquals(expectedOutput, output);
        }
        // The camera writes its picture through the Uri it was given.
        OutputStream out = home.getContentResolver().openOutputStream(output);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // A camera given an output Uri returns no data, so home must read the picture back from
        // that Uri.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The choice and the decoded bitmap reach glass through statics; a width of 30 proves the
        // written JPEG was the one decoded.
        assertEquals(200, Pip_Splash.choiceCode);
        assertEquals(30, Pip_Splash.pendingBitmap.getWidth());
        assertEquals(Pip_ActivityGlass.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraPhotoReachesGlassInBothStorageStates() throws Exception {
        // With storage mounted, the photo goes to temp_photo.jpg under getExternalFilesDir.
        takePhoto(Environment.MEDIA_MOUNTED, null);
        // The app's own folder on shared storage, which needs no storage permission.
        File own = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "temp_photo.jpg");
        assertTrue(own.length() > 0);
        // With storage unmounted, the Uri is PhotoUris.fallbackUri and the file lands in
        // getFilesDir under the same name.
        takePhoto(Environment.MEDIA_UNMOUNTED, PhotoUris.fallbackUri);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp_photo.jpg").length() > 0);
    }

    @Test
    public void myCreationsListsSavedPictures() throws Exception {
        Pip_Splash home = home();
        home.findViewById(R.id.creation).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Pip_MyCreationActivity.class.getName(), open.getComponent().getClassName());
        GridView empty = Robolectric.buildActivity(Pip_MyCreationActivity.class, open).setup().get()
                .findViewById(R.id.gv_creation);
        // Before the folder exists, the grid is empty rather than failing.
        assertEquals(0, empty.getAdapter().getCount());

        // Where the editor's save puts its PNGs.
        File folder = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_name));
        folder.mkdirs();
        File saved = new File(folder, "20261212_101010.png");
        Files.copy(picture("saved.png", 20, 20).toPath(), saved.toPath());
        GridView grid = Robolectric.buildActivity(Pip_MyCreationActivity.class, open).setup().get()
                .findViewById(R.id.gv_creation);
        assertEquals(1, grid.getAdapter().getCount());
        // The adapter's items are the saved Files themselves.
        assertEquals(saved, grid.getAdapter().getItem(0));
    }

    @Test
    public void moreAndRateOpenTheStoreOnlyWithNetwork() {
        // A fake browser for http and https views: checkActivities(true) makes an intent that
        // nothing resolves throw.
        ComponentName browser = new ComponentName("test.browser", "test.browser.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        // With these granted, home asks for no permissions, as permissionsAreAskedUnlessGranted
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Pip_Splash home = home();
        // Robolectric starts with a connected network, so the banner is shown.
        assertEquals(View.VISIBLE, home.bannerLayout.getVisibility());
        home.findViewById(R.id.ivmore).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=" + home.getString(R.string.publication) + "&hl=en",
                shadowOf(home).getNextStartedActivity().getDataString());
        // No store app takes market:// here, so Rate falls back to the web page.
        home.findViewById(R.id.srate).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.Bridaren.Lab.PIPCamera",
                shadowOf(home).getNextStartedActivity().getDataString());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline; the check is made on a newly built home.
        shadowOf(cm).setActiveNetworkInfo(null);
        Pip_Splash offline = home();
        assertEquals(View.GONE, offline.bannerLayout.getVisibility());
        offline.findViewById(R.id.ivmore).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        offline.findViewById(R.id.srate).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        // Offline, neither button starts anything.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void permissionsAreAskedUnlessGranted() {
        Pip_Splash home = home();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Request code 1 asks for WRITE_EXTERNAL_STORAGE and CAMERA, in that order.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                request.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{granted, granted});
        assertEquals("Permission Granted.", ShadowToast.getTextOfLatestToast());
        // One denial among the results is enough for "Denied".
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{granted, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // With both granted beforehand, no request is made at all.
        assertNull(shadowOf(home()).getLastRequestedPermission());
    }

    @Test
    public void backTwiceLeaves() {
        Pip_Splash home = home();
        // The first Back only warns; a second one straight after leaves.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
