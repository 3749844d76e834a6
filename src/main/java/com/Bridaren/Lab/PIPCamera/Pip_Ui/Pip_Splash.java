/*
 * Home screen that gets a picture from the gallery or the camera and hands it to
 * Pip_ActivityGlass. onCreate picks a temp file location, asks for storage and camera permissions,
 * and opens a choice dialog at once; its gallery option starts an ACTION_PICK request with code 2
 * and its camera option an ACTION_IMAGE_CAPTURE request with code 3 that writes into
 * tempPhotoFile. onActivityResult copies or decodes the result, shows a StartApp interstitial, and
 * opens the next screen with an IMAGEPATH extra from both the hidden and not-displayed callbacks.
 * Other buttons open saved creations, the developer page and the store listing.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Bridaren.Lab.PIPCamera.R;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.BaseActivity;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.ImageStorage;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.PhotoUris;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

public class Pip_Splash extends BaseActivity {

    /**
     * Stored in choiceCode when the camera option is chosen; the camera request itself uses code
     * 3.
     */
    protected static final int CAMERA_CODE = 200;
    /**
     * Static, so it outlives this activity: 0 once a gallery pick starts, CAMERA_CODE after the
     * camera option.
     */
    public static int choiceCode;
    /**
     * Static holder filled by decoding tempPhotoFile after a camera capture, just before
     * Pip_ActivityGlass starts.
     */
    public static Bitmap pendingBitmap;
    /**
     * Set in onCreate; the camera writes its output here and the gallery branch copies the picked
     * image into it.
     */
    public File tempPhotoFile;
    public Dialog glassDialog;
    /**
     * 0 for the gallery option and 1 for the camera option of the choice dialog.
     */
    public int choice;
    public WindowManager.LayoutParams dialogParams;
    public TextView titleText;
    public TextView albumText;
    public TextView likeText;
    public TextView moreText;
    public LinearLayout bannerLayout;
    public StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Set by the first back press; while true, each later press exits.
     */
    public boolean backPressedOnce = false;
    /**
     * FileProvider Uri for tempPhotoFile, set only when external storage is mounted.
     */
    public Uri photoUri;

    public static void openGallery(Pip_Splash splash) {
        splash.startGalleryIntent();
    }

    /**
     * Builds the gallery/camera choice dialog and shows it at the size held in dialogParams.
     */
    public final void showGlassDialog() {
        glassDialog = new Dialog(this);
        glassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        glassDialog.setContentView(R.layout.pip_dialog_glass_change_image1);
        TextView tvCiTitile = (TextView) glassDialog.findViewById(R.id.tvCiTitile);
        TextView tvBackground = (TextView) glassDialog.findViewById(R.id.tvBackground);
        TextView tvForeground = (TextView) glassDialog.findViewById(R.id.tvForeground);
        tvCiTitile.setTextSize(25);
        tvBackground.setTextSize(20);
        tvForeground.setTextSize(20);
        LinearLayout llCiBg = (LinearLayout) glassDialog.findViewById(R.id.ll_ci_background);
        LinearLayout llCiFg = (LinearLayout) glassDialog.findViewById(R.id.ll_ci_foreground);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "pip_Font/LiberationSans.ttf");
        tvCiTitile.setTypeface(typeface);
        tvBackground.setTypeface(typeface);
        tvForeground.setTypeface(typeface);
        llCiBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = 0;
                // Each option starts its request and then only dismisses the dialog with cancel().
                openGallery(Pip_Splash.this);
                glassDialog.cancel();
            }
        });
        llCiFg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = 1;
                startCameraCapture(Pip_Splash.this);
                choiceCode = CAMERA_CODE;
                glassDialog.cancel();
            }
        });

        dialogParams = new WindowManager.LayoutParams();
        // Copies the window's current attributes so only width and height change.
        dialogParams.copyFrom(glassDialog.getWindow().getAttributes());
        ImageStorage screenHelper = new ImageStorage(this);
        int[] dialogSize = screenHelper.getScreenSize();
        // Example: a screen 1080 pixels wide gives width 1080 - 270 = 810 and height 1080 / 2 =
        // 540; both come from index 0 of getScreenSize.
        dialogParams.width = dialogSize[0]
                - (int) (dialogSize[0] * (1.0f / 4));
        dialogParams.height = dialogSize[0] / 2;
        glassDialog.show();
        // Background and size are applied after show(), once the dialog window is set up.
        glassDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        glassDialog.getWindow().setAttributes(dialogParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results do nothing. Request 3 is the camera and 2 the gallery; any
        // other code is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode != 3) {
                if (requestCode == 2) {
                    // The picked image is copied into tempPhotoFile, but the next screen
                    // receives the original gallery Uri. Both streams close even if the copy
                    // throws; a failed copy skips the ad and navigation and says so.
                    try (InputStream inputStream = getContentResolver()
                                .openInputStream(intent.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(
                                tempPhotoFile)) {
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        // Held in a final local so the ad callbacks can capture it.
                        final Uri selectedUri = intent.getData();
                        // Navigation happens in both adHidden and adNotDisplayed, so the next
                        // screen opens whether or not the ad appears; adDisplayed and adClicked do
                        // nothing.
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad arg0) {
                                Intent i1 = new Intent(getApplicationContext(), Pip_ActivityGlass.class);
                                i1.putExtra("IMAGEPATH", selectedUri.toString());
                                startActivity(i1);
                            }

                            @Override
                            public void adNotDisplayed(Ad arg0) {
                                Intent i2 = new Intent(getApplicationContext(), Pip_ActivityGlass.class);
                                i2.putExtra("IMAGEPATH", selectedUri.toString());
                                startActivity(i2);
                            }

                            @Override
                            public void adDisplayed(Ad arg0) {
                            }

                            @Override
                            public void adClicked(Ad ad) {

                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(this, "Could not open the picked image.", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Camera branch: the photo was written to the file through EXTRA_OUTPUT, so it is
                // decoded from there into pendingBitmap and its absolute path is passed on.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad arg0) {
                        pendingBitmap = BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath());
                        Intent i = new Intent(Pip_Splash.this.getApplicationContext(), Pip_ActivityGlass.class);
                        i.putExtra("IMAGEPATH", tempPhotoFile.getAbsolutePath());
                        Pip_Splash.this.startActivity(i);
                    }

                    @Override
                    public void adNotDisplayed(Ad arg0) {
                        pendingBitmap = BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath());
                        Intent i = new Intent(Pip_Splash.this.getApplicationContext(), Pip_ActivityGlass.class);
                        i.putExtra("IMAGEPATH", tempPhotoFile.getAbsolutePath());
                        Pip_Splash.this.startActivity(i);
                    }

                    @Override
                    public void adDisplayed(Ad arg0) {
                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only warns; nothing in this class clears backPressedOnce, so every later
        // press exits. StartApp gets each press either way.
        if (!backPressedOnce) {
            Toast.makeText(Pip_Splash.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
        } else {
            super.onBackPressed();
        }
        startAppAd.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_activity_splash);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        bannerLayout = (LinearLayout) findViewById(R.id.baannnerbottom);
        // The banner container is shown only if a network is connected or connecting at creation.
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        // The temp file goes to the app's own folder on shared storage when it is mounted, which
        // needs no storage permission, otherwise to private app files.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(getExternalFilesDir(null), "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Medium.ttf");
        titleText = (TextView) findViewById(R.id.pip_text);
        titleText.setTypeface(typeface);
        albumText = (TextView) findViewById(R.id.album_txt);
        albumText.setTypeface(typeface);
        likeText = (TextView) findViewById(R.id.like_text);
        likeText.setTypeface(typeface);
        moreText = (TextView) findViewById(R.id.txt_more);
        moreText.setTypeface(typeface);

        // The choice dialog is shown on every creation without waiting for the permission result.
        requestPermissionsIfNeeded();
        showGlassDialog();
        // The start button goes straight to the gallery, skipping the dialog.
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pip_Splash.openGallery(Pip_Splash.this);
            }
        });
        findViewById(R.id.creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the creations list once the interstitial is hidden or could not be shown.
                Pip_Splash.getStartAppAd(Pip_Splash.this).showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        Intent intent = new Intent(Pip_Splash.this, Pip_MyCreationActivity.class);
                        Pip_Splash.this.startActivity(intent);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                    }

                    @Override
                    public void adClicked(Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        Intent intent = new Intent(Pip_Splash.this, Pip_MyCreationActivity.class);
                        Pip_Splash.this.startActivity(intent);
                    }
                });

            }
        });
        findViewById(R.id.ivmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeveloperPage(Pip_Splash.this);
            }
        });
        findViewById(R.id.srate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore(Pip_Splash.this);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Code 1 is the one requestStoragePermissions uses; index 0 holds the storage
                // result and index 1 the camera result, and both must be granted for the success
                // toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission Denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    public final void captureImage() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri outputUri;
            // When external storage is mounted, the camera writes to tempPhotoFile through a
            // FileProvider Uri whose authority must match the provider declared for the app;
            // otherwise the Uri held in PhotoUris is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                photoUri = FileProvider.getUriForFile(Pip_Splash.this,getApplicationContext().getPackageName() + ".my.package.name.provider", tempPhotoFile);
                outputUri = photoUri;

            }else {
                outputUri = PhotoUris.fallbackUri;
            }

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            cameraIntent.putExtra("return-data", true);
            // Request code 3 routes the result to the camera branch of onActivityResult.
            startActivityForResult(cameraIntent, 3);

        } catch (ActivityNotFoundException e) {
        }
    }

    public final void requestPermissionsIfNeeded() {
        // Runs only above API 21 and only when either permission is missing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !hasPermissions()) {
            requestStoragePermissions();
        }
    }

    public final boolean hasPermissions() {
        // True only when both read storage and camera are granted.
        int result = PermissionChecker.checkSelfPermission(Pip_Splash.this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = PermissionChecker.checkSelfPermission(Pip_Splash.this,
                Manifest.permission.CAMERA);
        return result == PermissionChecker.PERMISSION_GRANTED && result2 == PermissionChecker.PERMISSION_GRANTED;
    }

    public final void requestStoragePermissions() {
        // Write storage comes first and camera second, matching the indices read in
        // onRequestPermissionsResult.
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(Pip_Splash.this, permission, 1);

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public final void startGalleryIntent() {
        // Resets the static choiceCode; request code 2 routes the result to the gallery branch of
        // onActivityResult.
        choiceCode = 0;
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, 2);
    }

    public static void copyStream(InputStream source, OutputStream target)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1: a 2500-byte image takes writes of
        // 1024, 1024 and 452 bytes. Neither stream is closed here.
        byte[] buf = new byte[1024];
        while (true) {
            int len = source.read(buf);
            if (len == -1) {
                return;
            }
            target.write(buf, 0, len);
        }
    }

    public static void startCameraCapture(Pip_Splash splash) {
        splash.captureImage();
    }

    public static StartAppAd getStartAppAd(Pip_Splash splash) {
        return splash.startAppAd;
    }

    /**
     * Static counterpart of isNetworkAvailable for callers that hold only an Activity.
     */
    public static boolean isConnected(Activity activity) {

        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    public static void openDeveloperPage(Activity activity) {

        if (isConnected(activity)) {
            // The developer listing is looked up by the publication string; with no connection, or
            // no app to open the link, only a toast appears.
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id="
                    + activity.getString(R.string.publication)
                    + "&hl=en");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                Toast.makeText(activity,
                        "You don't have Google Play installed", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(activity, "No Internet Connection..",
                    Toast.LENGTH_SHORT).show();
        }

    }
    public void openPlayStore(Activity activity) {
        // Same store flow as the share screen, market: first and the web link on
        // ActivityNotFoundException, but connectivity is checked on this activity rather than the
        // argument.
        if(isConnected(Pip_Splash.this)) {
            Uri marketUri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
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
}
