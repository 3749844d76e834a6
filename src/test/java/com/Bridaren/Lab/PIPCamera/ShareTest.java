/*
 * Checks the share screen end to end: each test builds a fresh screen over a saved picture, acts
 * on it by clicks, back presses or looper time, and reads the outcome from the intents it started,
 * its toasts, its dialogs and whether it is finishing.
 */
package com.Bridaren.Lab.PIPCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.Bridaren.Lab.PIPCamera.Pip_Mix.SavedImage;
import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_ShareActivity;
import com.Bridaren.Lab.PIPCamera.Pip_Ui.Pip_Splash;
import com.varunest.sparkbutton.SparkButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends PipTest {

    /** The share screen as the editor opens it, right after a save. */
    public Pip_ShareActivity open() throws Exception {
        // The screen reads this static while it is created, so it must be set before the activity
        // is built; the file is a 40 by 30 PNG.
        SavedImage.path = picture("saved.png", 40, 30).getAbsolutePath();
        return Robolectric.buildActivity(Pip_ShareActivity.class).setup().get();
    }

    @Test
    public void openShowsSavedPictureAndPath() throws Exception {
        Pip_ShareActivity share = open();
        assertEquals(SavedImage.path, share.pathText.getText().toString());
        assertEquals(40, share.shareImage.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void shareSendsTextLinkAndPicture() throws Exception {
        Pip_ShareActivity share = open();
        share.shareButton.performClick();
        // The chooser is the first activity the click started; the send intent travels inside it
        // as EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Created by :- PIP Camera\nhttp://play.google.com/store/apps/details?id=com.Bridaren.Lab.PIPCamera",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(SavedImage.path), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void instagramFacebookAndWhatsappNeedTheirApp() throws Exception {
        Pip_ShareActivity share = open();
        ShadowPackageManager packages = shadowOf(share.getPackageManager());
        // Makes a start that no installed activity resolves fail instead of being recorded, so
        // each round's first click, before the app is registered, ends in the not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Each row holds the button's id, the package the share must target and the name shown in
        // the toast.
        Object[][] targets = {{R.id.instagram_btn, "com.instagram.android", "Instagram"},
                {R.id.fb_btn, "com.facebook.katana", "Facebook"}, {R.id.whatsapp_btn, "com.whatsapp", "WhatsApp"}};
        for (Object[] target : targets) {
            View button = share.findViewById((Integer) target[0]);
            button.performClick();
            assertEquals(target[2] + " is not installed in device.", ShadowToast.getTextOfLatestToast());

            // Registers a send activity for image types in that package, so the button's second
            // click resolves and is aimed at it.
            ComponentName app = new ComponentName((String) target[1], target[1] + ".Share");
            packages.addActivityIfNotPresent(app);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            packages.addIntentFilterForActivity(app, filter);
            button.performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(target[1], sent.getPackage());
        }
    }

    @Test
    public void homeReturnsToHomeScreen() throws Exception {
        Pip_ShareActivity share = open();
        share.homeLayout.performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(Pip_Splash.class.getName(), home.getComponent().getClassName());
        // The flag asks that activities above the home screen be cleared rather than a second home
        // screen be stacked.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(share.isFinishing());
    }

    @Test
    public void backAsksForRatingWithPlayingStars() throws Exception {
        Pip_ShareActivity share = open();
        share.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        SparkButton star = rate.findViewById(R.id.star_button3);
        assertTrue(star.isEnabled());
        // The stars start playing half a second later, and can't be tapped while they play.
        idle(600);
        assertFalse(star.isEnabled());
        // Rating closes the dialog and, as checked below, opens the store page through the market
        // scheme.
        rate.findViewById(R.id.rate).performClick();
        assertFalse(rate.isShowing());
        // The stars stop playing with their dialog.
        star.setEnabled(true);
        // Two and a half seconds later the star is still enabled, so no further play was scheduled
        // once the dialog closed.
        idle(2500);
        assertTrue(star.isEnabled());
        assertEquals("market://details?id=com.Bridaren.Lab.PIPCamera", shadowOf(share).getNextStartedActivity().getDataString());

        ConnectivityManager cm = (ConnectivityManager) share.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same rate button shows a toast instead of opening the store;
        // each back press opens a new dialog, hence getLatestDialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        share.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());

        share.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.remindlater).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void continueAndBackClose() throws Exception {
        Pip_ShareActivity share = open();
        share.findViewById(R.id.ctn).performClick();
        assertTrue(share.isFinishing());
        // A second screen is built because the first is already finishing; open() rewrites the
        // picture and the path.
        Pip_ShareActivity again = open();
        again.backLayout.performClick();
        assertTrue(again.isFinishing());
    }
}
