/*
 * Shows a picked photo inside a decorative glass frame: a blurred copy of the photo fills the
 * back, a frame image sits on top, and a movable touch image shows through a mask window placed
 * over the frame's opening. The photo arrives either as a shared bitmap from the splash screen or
 * as an IMAGEPATH extra loaded through Universal Image Loader. A tap on a style swaps the frame,
 * the mask and the window rectangle, while the gallery button replaces the background, the
 * foreground or both. Sizing waits for layout through View.post and one-second CountDownTimers,
 * and the steps share frameBitmap, initCount, pickTarget and the firstSet/secondSet flags. Done
 * draws the content layer into a PNG and opens the edit screen after a full-screen ad closes or
 * fails to show.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Bridaren.Lab.PIPCamera.R;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.FilterAdjuster;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.GlassStyleAdapter;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.ImageStorage;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.Pip_MaskableFrameLayout;
import com.Bridaren.Lab.PIPCamera.Pip_View.HorizontalListView;
import com.Bridaren.Lab.PIPCamera.Pip_View.Pip_TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/**
 * The activity is its own click listener, so the back, done and gallery layouts all reach onClick
 * and are told apart there by view id.
 */
@SuppressLint({"WrongConstant"})
public class Pip_ActivityGlass
        extends Activity implements View.OnClickListener {
    public LinearLayout bannerLayout;
    // Width-to-height ratio of frameBitmap, compared with containerAspect in resizeLayers to
    // decide which side of contentLayout limits the fitted size.
    public float imageAspect;
    public Pip_ActivityGlass activity;
    public GPUImageFilter filter;
    public FilterAdjuster filterAdjuster;
    public String[] frameNames;
    public String frameFolder = "pip_Frame";
    public String maskFolder = "pip_Frame_mask";
    // Largest size with frameBitmap's aspect that fits inside contentLayout, computed in
    // resizeLayers and then shrunk into the border and content sizes.
    public float actualWidth, actualHeight;
    // Built once in setupDialog and applied to the dialog window each time showChangeDialog runs.
    public WindowManager.LayoutParams dialogLayoutParams;
    public RelativeLayout contentBorderLayout;
    public float containerAspect;
    public HorizontalListView styleList;
    // Last tapped style position; onClick reads it to choose between the change dialog and picking
    // one image for both layers.
    public int selectedIndex = 0;
    public Pip_TouchImageView touchImageView;
    public ImageView frontFrameImage, backBlurImage;
    public String[] maskNames;
    public StartAppAd startAppAd = null;
    public Bitmap frameBitmap;
    public RelativeLayout contentLayout;
    public GPUImageView gpuImageView;
    // Record which style group frameBitmap was last loaded for: firstSet covers positions 0 to 15
    // and 32 up, secondSet covers 16 to 31. They start this way because setupStyleList loads frame
    // 0, which is in the first group.
    public boolean firstSet = true, secondSet = false;
    /**
     * change image dialog
     */
    public Dialog changeImageDialog;
    /**
     * bottom buttons
     */
    public LinearLayout backLayout, doneLayout, galleryLayout;
    // File path read from the MediaStore DATA column of the last gallery pick.
    public String selectedPath;
    /**
     * target {0: background, 1: foreground, 2: both }
     */
    public int pickTarget = 0;
    // Each row is {width, height, left, top} of the mask window in frame-bitmap pixels;
    // applyMaskRect scales them to the view. Row index equals the style position for styles 0 to
    // 50; later styles use row 49's full-frame window.
    public int[][] maskRects = {{286, 385, 251, 113}, {308, 374, 240, 180}, {354, 356, 44, 191}, {322, 327, 181, 246},
            {423, 441, 10, 159}, {351, 409, 74, 191}, {480, 420, 60, 180}, {402, 403, 100, 99}, {600, 600, 1, 1},
            {403, 411, 140, 80}, {420, 530, 90, 70}, {464, 525, 136, 75}, {294, 326, 240, 151}, {262, 560, 240, 40},
            {294, 291, 180, 275}, {441, 442, 60, 40}, {208, 162, 86, 500}, {403, 417, 171, 100}, {465, 487, 60, 311},
            {347, 539, 193, 91}, {386, 270, 90, 170}, {324, 277, 221, 424}, {332, 392, 262, 158}, {600, 800, 1, 1},
            {299, 559, 33, 241}, {201, 263, 190, 131}, {339, 348, 40, 200}, {472, 420, 56, 229}, {216, 213, 210, 360},
            {241, 231, 180, 451}, {426, 409, 120, 217}, {302, 290, 240, 249}, {375, 599, 129, 1}, {473, 490, 1, 1},
            {269, 302, 269, 178}, {468, 414, 72, 61}, {445, 270, 78, 148}, {293, 322, 240, 220}, {560, 479, 20, 71},
            {493, 511, 55, 37}, {509, 505, 43, 49}, {433, 437, 101, 57}, {305, 314, 231, 80}, {533, 519, 31, 55},
            {539, 419, 33, 117}, {259, 197, 175, 55}, {328, 337, 100, 99}, {366, 367, 38, 48}, {414, 426, 89, 92},
            {600, 600, 1, 1}, {500, 387, 100, 118}};
    // The view that setMask is called on for each style; it sits inside maskableLayout, which
    // applyMaskRect sizes and positions.
    public Pip_MaskableFrameLayout maskableFrame;
    // Width and height of frameBitmap, read again each time applyMaskRect's posted runnable runs,
    // so they follow any frame loaded after the post.
    public int bitmapHeight = 0, bitmapWidth = 0;
    // Holds the most recently loaded or captured image; on Done it is replaced by the capture of
    // contentLayout.
    public Bitmap currentBitmap;
    // initCount at 0 means setupFilter has not yet run for the current image; the image setters
    // reset it and applyMaskRect runs setupFilter and then counts it up. The view and scaled sizes
    // hold the results of the last applyMaskRect.
    public int initCount = 0, viewHeight = 0, viewWidth = 0, scaledWidth, scaledHeight = 0;
    /**
     * {@link GlassStyleAdapter}
     */
    public GlassStyleAdapter styleAdapter;
    /**
     * {@link ImageStorage}
     */
    public ImageStorage imageStorage;
    /**
     * resources from assets
     */
    public String[] thumbNames;
    // Replaced on every applyMaskRect; its margins place maskableLayout at the scaled window's
    // top-left corner.
    public FrameLayout.LayoutParams maskLayoutParams;
    public RelativeLayout maskableLayout;
    public DisplayImageOptions options;

    {
        // Instance initializer, run before onCreate: loads are cached in memory and on disk,
        // follow EXIF orientation and decode as ARGB_8888. The ad object is also created here with
        // the activity as its context.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.pip_icon_loading)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        scaledWidth = 0;
        startAppAd = new StartAppAd(this);
    }

    // Needs setContentView to have run first; it finds every view before setupStyleList, which
    // uses styleList, frontFrameImage and maskableFrame right away.
    public final void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ll_glass_back);
        doneLayout = (LinearLayout) findViewById(R.id.ll_glass_done);
        galleryLayout = (LinearLayout) findViewById(R.id.ll_glass_gallery);
        backLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        contentBorderLayout = (RelativeLayout) findViewById(R.id.rl_glass_content_border);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_glass_content);
        maskableLayout = (RelativeLayout) findViewById(R.id.rl_maskable);
        gpuImageView = (GPUImageView) findViewById(R.id.glass_gpuimage);
        backBlurImage = (ImageView) findViewById(R.id.ivGlassBackBlur);
        frontFrameImage = (ImageView) findViewById(R.id.ivGlassFrontFrame);
        styleList = (HorizontalListView) findViewById(R.id.hl_glass_style);
        maskableFrame = (Pip_MaskableFrameLayout) findViewById(R.id.glass_maskable);
        touchImageView = (Pip_TouchImageView) findViewById(R.id.glass_touch_image_view);
        // hide image on load
        touchImageView.setVisibility(View.INVISIBLE);
        // The touch image stays hidden until an applyRectDelayed timer finishes and shows it
        // again.
        setupStyleList();
    }

    // Lists the thumbnail, frame and mask asset folders, binds the thumbnails to the adapter,
    // applies style 0 as the starting look, then installs the tap handler that swaps styles.
    public final void setupStyleList() {
        AssetManager am = this.getAssets();
        try {
            thumbNames = am.list("pip_Glass_Thumb");
            frameNames = am.list(frameFolder);
            maskNames = am.list(maskFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        styleAdapter = new GlassStyleAdapter(this, thumbNames);
        styleList.setAdapter(styleAdapter);
        // frameBitmap has to be set before the applyMaskRect runnable below runs, because that
        // runnable reads its width and height to scale the window.
        frameBitmap = ImageLoader.getInstance().loadImageSync("assets://" + frameFolder + "/" + frameNames[0], options);
        frontFrameImage.setImageBitmap(frameBitmap);
        maskableFrame.setMask(new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync("assets://" + maskFolder + "/" + maskNames[0], options)));
        // Applied once on the next pass of the message queue, then again after one second by
        // applyRectDelayed, when resizeLayers may already have changed contentLayout's size; the
        // delayed pass also reveals the touch image.
        applyMaskRect(maskRects[0][0], maskRects[0][1], maskRects[0][2], maskRects[0][3]);
        applyRectDelayed(0);
        firstSet = true;
        secondSet = false;
        styleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap updates the highlight, the shown frame, the mask and the window;
                // frameBitmap itself is reloaded only by the group check further down.
                selectedIndex = position;
                styleAdapter.setSelectedPosition(position);
                styleAdapter.notifyDataSetChanged();
                // Positions 0 to 50 have their own frame file; from 51 up the shown frame is
                // always frame 51, so position 55 shows frameNames[51].
                if (position >= 0 && position < 51) {
                    frontFrameImage.setImageBitmap(ImageLoader.getInstance().loadImageSync("assets://" + frameFolder + "/" + frameNames[position], options));
                } else {
                    frontFrameImage.setImageBitmap(ImageLoader.getInstance().loadImageSync("assets://" + frameFolder + "/" + frameNames[51], options));
                }
                // Mask choice: positions 0 to 31 have their own mask, 32 to 50 share mask 32 but
                // keep their own window row, and from 51 up the style's own thumbnail is used as
                // the mask.
                if (position >= 0 && position < 32) {
                    maskableFrame.setMask(new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync("assets://" + maskFolder + "/" + maskNames[position], options)));
                    applyMaskRect(maskRects[position][0], maskRects[position][1], maskRects[position][2], maskRects[position][3]);
                    applyRectDelayed(position);
                } else if (position >= 32 && position < 51) {
                    maskableFrame.setMask(new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync("assets://" + maskFolder + "/" + maskNames[32], options)));
                    applyMaskRect(maskRects[position][0], maskRects[position][1], maskRects[position][2], maskRects[position][3]);
                    applyRectDelayed(position);
                } else {
                    maskableFrame.setMask(new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync("assets://pip_Glass_Thumb/" + thumbNames[position], options)));
                    // A 600x600 window at 1,1 matches rows such as index 8 and 49, so later styles
                    // get a near full-frame window, and row 49 applies it again after the delay.
                    applyMaskRect(600, 600, 1, 1);
                    applyRectDelayed(49);
                }
                // frameBitmap, which drives both resizeLayers and the window scaling, reloads only
                // when a tap moves into the other group. A tap on 5 after 0 keeps frame 0's bitmap
                // because firstSet is already true; a tap on 20 then hides the touch image, calls
                // loadFrame(20) and flips the flags. Since the posted applyMaskRect runnables read
                // frameBitmap only when they run, they scale against the frame loaded here.
                if ((position >= 0 && position < 16) || position >= 32) {
                    if (!firstSet) {
                        touchImageView.setVisibility(View.INVISIBLE);
                        loadFrame(position);
                    }
                    firstSet = true;
                    secondSet = false;
                } else if (position >= 16 && position < 32) {
                    if (!secondSet) {
                        touchImageView.setVisibility(View.INVISIBLE);
                        loadFrame(position);
                    }
                    firstSet = false;
                    secondSet = true;
                }
            }
        });
    }

    // Sets a Gaussian blur on the GPU view, with 300 passed to FilterAdjuster as the strength,
    // then captures the filtered render into backBlurImage. capture can be interrupted while
    // waiting for the render; that case is only logged, and the back image keeps whatever it
    // showed before.
    public void setupFilter() {
        filter = new GPUImageGaussianBlurFilter();
        filterAdjuster = new FilterAdjuster(filter);
        filterAdjuster.adjust(300);
        gpuImageView.setFilter(filter);
        try {
            backBlurImage.setImageBitmap(gpuImageView.capture());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * set the layout params of borderLayer, contentLayer in center
     */
    public final void centerLayers() {
        /**
         * border layer
         */
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both layers go back to WRAP_CONTENT and centered, clearing the fixed sizes set by an
        // earlier resizeLayers before loadFrame measures again for a new frame.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentBorderLayout.setLayoutParams(layoutParams);
        /**
         * content layer
         */
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentLayout.setLayoutParams(contentLayoutParams);
    }

    // Posted so that contentLayout has been laid out before its size is read. It fits the frame's
    // aspect inside it: for a 1000x800 content area (1.25) and a 600x800 frame (0.75) the
    // container is wider, so actualHeight is 800 and actualWidth is 800*600/800 = 600.
    public void resizeLayers() {
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                containerAspect = contentLayout.getWidth() * 1.0f / contentLayout.getHeight();
                imageAspect = frameBitmap.getWidth() * 1.0f / frameBitmap.getHeight();
                if (containerAspect > imageAspect) {
                    actualHeight = contentLayout.getHeight();
                    actualWidth = (actualHeight * frameBitmap.getWidth() / frameBitmap.getHeight());
                } else {
                    actualWidth = contentLayout.getWidth();
                    actualHeight = (actualWidth * frameBitmap.getHeight() / frameBitmap.getWidth());
                }
                Log.e("SetLayoutParams", "SetLayoutParams: " + "ActualWidth:" + actualWidth + " ActualHeight:" + actualHeight);
                /**
                 * border layer
                 */
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) actualWidth - 50, (int) actualHeight - 50);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                contentBorderLayout.setLayoutParams(layoutParams);
                /**
                 * content layer
                 */
                RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams((int) actualWidth - 70, (int) actualHeight - 70);
                contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                contentLayout.setLayoutParams(contentLayoutParams);
            }
        });
    }

    // Waits one second (ticks every 500 ms are ignored), then reapplies window row pos and shows
    // the touch image. pos must be a valid row of maskRects, 0 to 50. Each call starts its own
    // timer, so quick taps each schedule a separate reapply.
    public void applyRectDelayed(final int pos) {
        new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                applyMaskRect(
                        maskRects[pos][0],
                        maskRects[pos][1],
                        maskRects[pos][2],
                        maskRects[pos][3]
                );
                touchImageView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    // Arguments are one maskRects row in frame-bitmap pixels. The posted runnable scales them by
    // contentLayout's size over frameBitmap's size with integer division. For a 600x800 frame, a
    // 300x400 view and row 0 {286,385,251,113}, the window is 143x192 at left 125, top 56, each
    // value cut down from .5.
    public void applyMaskRect(final int imgw, final int imgh, final int tlx, final int tly) {
        // mask layout
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                bitmapWidth = frameBitmap.getWidth();
                bitmapHeight = frameBitmap.getHeight();
                Log.e("bwd : bhe  = ", bitmapWidth + " : " + bitmapHeight);
                // The blur runs only in the first such runnable after initCount was last zero,
                // which is after a layout pass, so the GPU view already has its size.
                if (initCount == 0) {
                    setupFilter();
                    initCount++;
                }
                viewWidth = contentLayout.getWidth();
                viewHeight = contentLayout.getHeight();
                Log.e("imgw : imgh  = ", viewWidth + " : " + viewHeight);
                scaledWidth = imgw * viewWidth / bitmapWidth;
                scaledHeight = imgh * viewHeight / bitmapHeight;
                Log.e("widht_p : height_p  = ", scaledWidth + " : " + scaledHeight);
                int scaledleft = tlx * viewWidth / bitmapWidth;
                int scaledtop = tly * viewHeight / bitmapHeight;
                maskLayoutParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
                maskLayoutParams.setMargins(scaledleft, scaledtop, 0, 0);
                maskableLayout.setLayoutParams(maskLayoutParams);
                /**
                 * refresh layout
                 */
                frontFrameImage.bringToFront();
                maskableLayout.invalidate();
                maskableFrame.invalidate();
                Log.e("glass_maskable = ", maskableFrame.getWidth() + " : " + maskableFrame.getHeight());
            }
        });
    }

    // Draws the view and its children onto a new ARGB_8888 bitmap the same size as the view;
    // Bitmap.createBitmap throws if the view has not been laid out and its width or height is
    // zero.
    public final Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.draw(c);
        return bitmap;
    }

    // Builds the change-image dialog once. Each option sets pickTarget before opening the gallery
    // with request code 100, which onActivityResult handles, and then closes the dialog.
    public final void setupDialog() {
        changeImageDialog = new Dialog(this);
        changeImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeImageDialog.setContentView(R.layout.pip_dialog_glass_change_image);
        TextView tvBackground = (TextView) changeImageDialog.findViewById(R.id.tvBackground);
        TextView tvForeground = (TextView) changeImageDialog.findViewById(R.id.tvForeground);
        TextView tvTitle = (TextView) changeImageDialog.findViewById(R.id.tvCiTitile);
        tvTitle.setTextSize(25.0f);
        tvBackground.setTextSize(20.0f);
        tvForeground.setTextSize(20.0f);
        LinearLayout llBackground = (LinearLayout) changeImageDialog.findViewById(R.id.ll_ci_background);
        LinearLayout llForeground = (LinearLayout) changeImageDialog.findViewById(R.id.ll_ci_foreground);
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "pip_Font/LiberationSans.ttf");
        for (int id : new int[]{R.id.tvCiTitile, R.id.tvBackground, R.id.tvForeground}) {
            ((TextView) changeImageDialog.findViewById(id))
                    .setTypeface(typeface);
        }
        llBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTarget = 0;
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                changeImageDialog.cancel();
            }
        });
        llForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTarget = 1;
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                changeImageDialog.cancel();
            }
        });
        // adjust dialog size
        dialogLayoutParams = new WindowManager.LayoutParams();
        dialogLayoutParams.copyFrom(changeImageDialog.getWindow().getAttributes());
        // activity is set in onCreate before setupDialog is called; without that, ImageStorage
        // would get null here.
        int[] screenSizes = new ImageStorage(activity)
                .getScreenSize();
        // Uses the first value from getScreenSize for both sides: width is three quarters and
        // height is half, so 1080 gives a dialog of 1080 - 270 = 810 by 540.
        dialogLayoutParams.width = screenSizes[0] - screenSizes[0] / 4;
        dialogLayoutParams.height = screenSizes[0] / 2;
    }

    // Relies on setupDialog having built the dialog and its params; the transparent background and
    // size are set on the window after show.
    public final void showChangeDialog() {
        changeImageDialog.show();
        changeImageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        changeImageDialog.getWindow().setAttributes(dialogLayoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout is inflated, activity and imageStorage are set, then views,
        // the style list and the dialog are prepared before any image is loaded into them.
        setContentView(R.layout.pip_activity_glass);
        /**
         * show/hide Banner Ads On Button
         */
        bannerLayout = (LinearLayout) findViewById(R.id.baannnerbottom);
        // Checked once at creation: the banner area shows only when a network is active and
        // connected or connecting.
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        activity = Pip_ActivityGlass.this;
        imageStorage = new ImageStorage(activity);
        initViews();
        setupDialog();
        TextView tv = (TextView) findViewById(R.id.tv_glass_header);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "pip_Font/LiberationSans.ttf");
        tv.setTypeface(typeface);
        // CAMERA_CODE from the splash screen means the image arrives as a shared static bitmap,
        // not as a path in the intent extras.
        if (Pip_Splash.choiceCode == Pip_Splash.CAMERA_CODE) {
            // The same bitmap goes to the back image, the touch image and the GPU view; no
            // progress dialog is shown on this path, and contentBorderLayout stays visible.
            backBlurImage.setImageBitmap(Pip_Splash.pendingBitmap);
            touchImageView.setImageBitmap(Pip_Splash.pendingBitmap);
            gpuImageView.setImage(Pip_Splash.pendingBitmap);
            resizeLayers();

        } else {
            // Otherwise the intent must carry an IMAGEPATH extra; without extras this call throws.
            ImageLoader.getInstance().loadImage(getIntent().getExtras().getString("IMAGEPATH"), options, new ImageLoadingListener() {
                ProgressDialog progressDialog;

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The framed area is hidden while loading and shown again in
                    // onLoadingComplete, even when loading returns no bitmap.
                    contentBorderLayout.setVisibility(View.INVISIBLE);
                    progressDialog = ProgressDialog.show(activity, "", getResources().getString(R.string.alt_please_wait), false);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // As with a null bitmap, the screen closes along with its dialog.
                    progressDialog.dismiss();
                    finish();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    currentBitmap = loadedImage;
                    if (currentBitmap != null) {
                        backBlurImage.setImageBitmap(currentBitmap);
                        touchImageView.setImageBitmap(currentBitmap);
                        gpuImageView.setImage(currentBitmap);
                        resizeLayers();
                    } else {
                        finish();
                    }
                    // progressDialog is created in the start callback onLoadingStarted, which the
                    // loader is expected to call before completion.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    contentBorderLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        }
    }

    public void cacheImageUri(String uri) {
        // Drops the saved file's URI from the loader's memory and disk caches, before the edit
        // screen opens it.
        MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
        // Every Done passes the same file name to saveBitmap, so removing the URI from both caches
        // keeps a load of that URI from returning a copy cached from an earlier save.
        DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());
    }

    public void loadFrame(int framepos) {
        // Every position that reaches loadFrame comes from a tap; from 51 up it is frame 51, the
        // frame that the tap shows.
        frameBitmap = ImageLoader.getInstance().loadImageSync("assets://" + frameFolder + "/" + frameNames[Math.min(framepos, 51)], options);
        // Center first to clear the old fixed sizes, then resize, which posts the measurement that
        // fits the newly loaded frameBitmap.
        centerLayers();
        resizeLayers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK && imageReturnedIntent != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(
                            imageReturnedIntent.getData(), filePathColumn, null, null, null);
                    // Reads only the first row of the query result for the picked item.
                    cursor.moveToFirst();
                    selectedPath = cursor.getString(cursor
                            .getColumnIndex(filePathColumn[0]));
                    cursor.close();
                    if (pickTarget == 0) {
                        setBackgroundFromFile(selectedPath);
                    } else if (pickTarget == 1) {
                        setTouchImageFromFile(selectedPath);
                    } else if (pickTarget == 2) {
                        setTouchImageFromFile(selectedPath);
                        setBackgroundFromFile(selectedPath);
                    }
                }
                break;
        }
    }

    // Resetting initCount makes the next applyMaskRect run setupFilter again. The file is decoded
    // synchronously on the calling thread.
    public final void setTouchImageFromFile(String path) {
        initCount = 0;
        currentBitmap = ImageLoader.getInstance().loadImageSync(
                "file://" + path, options);
        touchImageView.setImageBitmap(currentBitmap);
    }

    // The GPU view gets the new image right away, but the blurred capture into backBlurImage waits
    // one second, so it shows the unblurred image until setupFilter runs. When both layers change,
    // currentBitmap ends up as this load.
    public final void setBackgroundFromFile(String path) {
        initCount = 0;
        currentBitmap = ImageLoader.getInstance().loadImageSync(
                "file://" + path, options);
        backBlurImage.setImageBitmap(currentBitmap);
        gpuImageView.setImage(currentBitmap);
        new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                setupFilter();
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // The ad object is told about the back press after finish has been called on the screen.
        finish();
        startAppAd.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_glass_back:
                onBackPressed();
                break;
            case R.id.ll_glass_done:
                // The capture covers everything drawn inside contentLayout: the blurred back, the
                // masked touch image and the frame on top.
                currentBitmap = captureView(contentLayout);
                String path = imageStorage.saveBitmap(currentBitmap, "Temp.png");
                cacheImageUri("file://" + path);
            /**
             * show Ads Full Screen
             */
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        startActivity(new Intent(getApplicationContext(), Pip_ActivityEdit.class).putExtra("FROM", 1).putExtra("IMAGEPATH", path));
                    }

                    @Override
                    public void adClicked(Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        startActivity(new Intent(getApplicationContext(), Pip_ActivityEdit.class).putExtra("FROM", 1).putExtra("IMAGEPATH", path));
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                    }
                });
                break;
            case R.id.ll_glass_gallery:
                // Styles 0 to 31 let the user choose the background or the foreground through the
                // dialog; from 32 up a single pick sets both.
                if (selectedIndex >= 0 && selectedIndex < 32) {
                    showChangeDialog();
                } else {
                    pickTarget = 2;
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                }
                break;
            default:
                break;
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are passed on to the ad object along with the activity's own lifecycle.
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }
}
