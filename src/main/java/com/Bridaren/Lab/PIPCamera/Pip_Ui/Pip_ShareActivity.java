/*
 * Shows the last saved picture and sends it to other apps. onCreate binds the views, parses the
 * static SavedImage.path into imageUri and starts a media scan whose callback may replace imageUri
 * with the media store Uri. Each share button first rebuilds shareText, then sends an ACTION_SEND
 * intent carrying shareText and imageUri, either to a fixed package or through a chooser. The
 * system back key opens a full-window rating dialog whose star buttons replay their animation on a
 * Handler loop until the dialog closes. StartApp ad state follows the activity's pause, resume and
 * back events.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Bridaren.Lab.PIPCamera.R;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.BaseActivity;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.SavedImage;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.varunest.sparkbutton.SparkButton;

import java.io.File;

public class Pip_ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Written by loadShareImage and later by the scan callback; volatile, so the callback's write
     * is seen when a share button later reads it.
     */
    public volatile Uri imageUri;
    public ImageView whatsappButton,instagramButton, shareButton,facebookButton;
    public String shareSubject;
    public LinearLayout backLayout;
    public LinearLayout bannerLayout;
    public ImageView shareImage;
    public LinearLayout homeLayout;
    public TextView pathText;
    public Activity activity = this;
    /**
     * Empty until buildShareText runs; every share button calls it before sending.
     */
    public String shareText = "";
    /**
     * Created with the activity and given its pause, resume and back events.
     */
    public StartAppAd startAppAd = new StartAppAd(this);

    /**
     * getApplicationInfo throws NameNotFoundException when the Instagram package is absent, and
     * that case maps to false.
     */
    public final boolean isInstagramInstalled() {
        boolean installed = false;
        try {
            getPackageManager().getApplicationInfo("com.instagram.android", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Reposts itself every 2000 ms after a first delay of 500 ms while the dialog shows and the
     * screen is not finishing; then it stops and lets the dialog go.
     */
    public final void startStarAnimation(final Dialog dialog)
    {
        // Built on the calling thread's looper, here the main thread, since the runnable touches
        // dialog views.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The isShowing check is what ends the loop: once Rate or Remind later closes the
                // dialog, the runnable does not repost. The first check runs 500 ms after the
                // call, after showRateDialog has called show().
                if (dialog.isShowing() && !isFinishing()) {
                    animateStars(dialog);
                    h.postDelayed(this, 2000);
                }
            }
        }, 500);
    }

    public void animateStars(Dialog dialog) {
        // Disables all five stars so taps cannot toggle them, then plays each one's animation;
        // each id must be a SparkButton in dialog_rate for the casts below.
        dialog.findViewById(R.id.star_button1).setEnabled(false);
        dialog.findViewById(R.id.star_button2).setEnabled(false);
        dialog.findViewById(R.id.star_button3).setEnabled(false);
        dialog.findViewById(R.id.star_button4).setEnabled(false);
        dialog.findViewById(R.id.star_button5).setEnabled(false);

        ((SparkButton) dialog.findViewById(R.id.star_button1)).playAnimation();
        ((SparkButton) dialog.findViewById(R.id.star_button2)).playAnimation();
        ((SparkButton) dialog.findViewById(R.id.star_button3)).playAnimation();
        ((SparkButton) dialog.findViewById(R.id.star_button4)).playAnimation();
        ((SparkButton) dialog.findViewById(R.id.star_button5)).playAnimation();
    }


    public final void shareToFacebook() {
        // Checks for the app first and toasts instead of sending, whereas shareToWhatsapp relies
        // on catching ActivityNotFoundException.
        boolean installed = isFacebookInstalled();

        if (installed) {
            Intent share = new Intent(Intent.ACTION_SEND);
            // All four share paths send this same type string.
            share.setType("image/text");
            share.setPackage("com.facebook.katana");
            share.putExtra(Intent.EXTRA_TEXT, this.shareText);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            this.startActivity(share);
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    "Facebook is not installed in device.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The system back key never leaves directly: it opens the rating dialog, and the activity then
     * closes only through that dialog's Remind later button.
     */
    @Override
    public void onBackPressed() {
        Pip_ShareActivity.this.showRateDialog();
        startAppAd.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                Pip_ShareActivity.this.showRateDialog();
                break;

            case R.id.imgHome:
                Intent i = new Intent(getApplicationContext(),
                        Pip_Splash.class);
                // CLEAR_TOP removes any activities above an existing Pip_Splash in the task; this
                // activity finishes in any case.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;

            // Each share case rebuilds shareText first because the share methods only read the
            // field.
            case R.id.sharebtn:
                buildShareText();
                shareToChooser();
                break;

            case R.id.instagram_btn:
                buildShareText();
                shareToInstagram();
                break;

            case R.id.fb_btn:
                buildShareText();
                shareToFacebook();
                break;

            case R.id.whatsapp_btn:
                buildShareText();
                shareToWhatsapp();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_activity_share);

        /**************************Banner Ads*****************************/
        bannerLayout = (LinearLayout) findViewById(R.id.baannnerbottom);
        // The banner container is shown only if a network is connected or connecting at creation;
        // it is not rechecked later.
        if(isNetworkAvailable()){
            bannerLayout.setVisibility(View.VISIBLE);
        }
        else {
            bannerLayout.setVisibility(View.GONE);
        }

        // Order matters: loadShareImage writes to pathText and shareImage, and setupBackListener
        // uses backLayout, all of which bindViews assigns.
        bindViews();
        loadShareImage();
        setupBackListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    /**
     * The scan callback swaps imageUri for the media store Uri once scanning finishes, so shares
     * before that moment, or after a failed scan, still send the parsed path Uri.
     */
    public void scanSharedImage() {
        if (imageUri != null) {
            // getPathFromUri turns the Uri into a file path for the scanner; with no cursor it
            // falls back to the Uri's own path.
            MediaScannerConnection.scanFile(this,
                    new String[] { new File(getPathFromUri(this.imageUri))
                            .toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                imageUri = uri;
                            }
                        }
                    });
        }
    }

    public final void shareToInstagram() {
        boolean installed = isInstagramInstalled();

        if (!installed) {
            Toast.makeText(getApplicationContext(),"Instagram is not installed in device.",Toast.LENGTH_LONG).show();
        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/text");
            // On API 23 and above the receiving app gets read access to imageUri for this intent,
            // which matters once the scan has swapped in a content Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_TEXT, this.shareText);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.setPackage("com.instagram.android");
            startActivity(share);
        }
    }

    public final void shareToChooser() {
        Intent share = new Intent(Intent.ACTION_SEND);
        // loadShareImage sets shareSubject to the app name during onCreate, so it is set by the
        // time any button can be tapped; sms_body is read by messaging apps.
        if (this.shareSubject != null) {
            share.putExtra("sms_body", this.shareSubject);
            share.putExtra(Intent.EXTRA_SUBJECT, this.shareSubject);
        }
        share.setType("image/text");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_TEXT, this.shareText);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The chooser lists every app that accepts the intent, under a fixed title.
        startActivity(Intent.createChooser(share, "Share image by..."));
    }

    public final void shareToWhatsapp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/text");
        share.setPackage("com.whatsapp");
        share.putExtra(Intent.EXTRA_TEXT, this.shareText);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        // No install check here: a missing app surfaces as ActivityNotFoundException and becomes a
        // toast.
        try {
            startActivity(share);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(),
                    "WhatsApp is not installed in device.", Toast.LENGTH_LONG)
                    .show();
        }
    }

    public final void bindViews() {
        shareButton = (ImageView) findViewById(R.id.sharebtn);
        instagramButton = (ImageView) findViewById(R.id.instagram_btn);
        whatsappButton = (ImageView) findViewById(R.id.whatsapp_btn);
        facebookButton = (ImageView) findViewById(R.id.fb_btn);
        shareImage = (ImageView) findViewById(R.id.shareImg);

        // backLayout gets its listener later in setupBackListener, while homeLayout and the share
        // buttons route to this activity's onClick.
        backLayout = (LinearLayout) findViewById(R.id.imgBack);
        homeLayout = (LinearLayout) findViewById(R.id.imgHome);

        pathText = (TextView) findViewById(R.id.txtPath);
        shareButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        // The ctn view finishes the activity without showing the rating dialog.
        findViewById(R.id.ctn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pip_ShareActivity.this.finish();
            }
        });
    }

    public final void setupBackListener() {
        // Tapping the on-screen back layout finishes at once, unlike the system back key, which
        // opens the rating dialog.
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void buildShareText()
    {
        // Example: with package a.b and app name N, shareText becomes "Created by :- N", a
        // newline, then the store link ending in id=a.b.
        final String link = "http://play.google.com/store/apps/details?id="+activity.getPackageName();
        this.shareText = "Created by :- "
                + getResources().getString(R.string.app_name)
                +"\n"
                +link;
    }

    public final void loadShareImage() {
        // SavedImage.path is parsed as a Uri, so a plain path gives a Uri with no
        // scheme.
        imageUri = Uri.parse(SavedImage.path);
        // Must follow the parse, since the scan reads imageUri; the preview set below uses the
        // parsed Uri even if the scan later swaps it.
        scanSharedImage();
        pathText.setText(SavedImage.path);
        this.shareSubject = getString(R.string.app_name);
        shareImage.setImageURI(imageUri);


    }
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network gives false.
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }
    /**
     * The dialog fills the whole window and cannot be cancelled, so it closes only
     * through Rate or Remind later.
     */
    public void showRateDialog() {
        // Translucent theme; the window is then sized to the display's full pixel width and
        // height.
        final Dialog rateDialog = new Dialog(Pip_ShareActivity.this, android.R.style.Theme_Translucent);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

	DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

	rateDialog.setCancelable(false);
        rateDialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
        rateDialog.getWindow().setLayout(width, height);

        rateDialog.setContentView(R.layout.dialog_rate);

        // Starting the loop before show() works because its first check waits 500 ms.
        startStarAnimation(rateDialog);

        TextView rate,remindbtn;
        rate = (TextView) rateDialog.findViewById(R.id.rate);
        remindbtn = (TextView) rateDialog.findViewById(R.id.remindlater);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rate opens the store and closes the dialog but leaves this activity open.
                openPlayStore(Pip_ShareActivity.this);
                rateDialog.dismiss();
            }
        });
        remindbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.cancel();
                // Remind later sends the whole task to the background, then finishes this
                // activity.
                Pip_ShareActivity.this.moveTaskToBack(true);
                Pip_ShareActivity.this.finish();
            }
        });
        rateDialog.show();
    }

    public final boolean isFacebookInstalled() {
        boolean installed = false;
        try {
            // Same lookup as isInstagramInstalled, for the Facebook package.
            getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public void openPlayStore(Activity activity) {
        if(isNetworkAvailable()) {
            // Tries the market: scheme first; if no app handles it, the web store page is opened
            // instead. Without a connection only a toast is shown.
            Uri marketUri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // NEW_DOCUMENT with MULTIPLE_TASK opens the store in its own task rather than on top
            // of this one.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                activity.startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        }
        else {
            Toast.makeText(activity,"No Internet Connection..",Toast.LENGTH_SHORT).show();
        }
    }
    public final String getPathFromUri(Uri uri) {
        // Reads the DATA column of the cursor's first row as the file path; when the query returns
        // no cursor, the Uri's path component is returned instead.
        Cursor cursor = this.getContentResolver().query(uri, null, null, null,
                null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        cursor.close();
        return path;
    }


}
