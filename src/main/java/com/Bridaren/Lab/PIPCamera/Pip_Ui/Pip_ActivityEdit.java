/*
 * Hosts a photo editor: it loads one image, shows it fitted in a centred stack of panels, and lets
 * the user run one tool at a time from a footer (filter, text, sticker, stretch, adjust, mosaic,
 * crop, rotate). showEditPanel opens a tool's option bar and the working view it needs. Done runs
 * saveEditedImage, which turns the open tool's view into the new currentBitmap. setEditedBitmap
 * then hands that bitmap to every working view, so the next tool starts from the committed result,
 * and resetEditorView closes the tool and brings the footer back. With no tool open, done writes
 * the image as a PNG on a background task and then opens the share screen; onCreate must set
 * screenSize and currentActivity before bindViews, because the layout sizing and list handlers
 * read them.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Bridaren.Lab.PIPCamera.R;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.BitmapTransforms;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.ColorAdapter;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.FilterAdapter;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.FilterAdjuster;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.FontAdapter;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.ImageStorage;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.PatternAdapter;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.Pip_Slider;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.SavedImage;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.StickerAdapter;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.StickerView;
import com.Bridaren.Lab.PIPCamera.Pip_Mix.TextOverlayView;
import com.Bridaren.Lab.PIPCamera.Pip_View.HorizontalListView;
import com.Bridaren.Lab.PIPCamera.Pip_View.Pip_DrawingView;
import com.Bridaren.Lab.PIPCamera.Pip_View.Pip_StretchImageView;
import com.Bridaren.Lab.PIPCamera.Pip_View.Pip_StretchVerticalImageView;
import com.edmodo.cropper.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import androidx.core.content.ContextCompat;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Acts as the single click listener for every footer, option and image-panel button wired in
 * setupClickListeners; list items and sliders get their own listeners.
 */
@SuppressLint("WrongConstant")
public class Pip_ActivityEdit extends Activity
		implements
			View.OnClickListener {

	/**
	 * Set in onCreate before bindViews; handlers use it as the Context for new overlays, dialogs
	 * and drawables.
	 */
	public static Activity	currentActivity;
	/**
	 * Adjust-tool items in the order highlightFooterButton walks them; the clicked one gets the
	 * selected colour and the rest get the selector drawable.
	 */
	public int[]			footerItemIds		= new int[]{
			R.id.ll_edit_brightness,
			R.id.ll_edit_contrast,
			R.id.ll_edit_sharpness,
			R.id.ll_edit_saturation,
			R.id.ll_edit_lomo,
			R.id.ll_edit_blur};
	/**
	 * Renders currentBitmap through the active GPUImage filter; its capture is what filter, adjust
	 * and the no-tool save commit.
	 */
	public GPUImageView		gpuImageView;
	/**
	 * Blur slider value 0..100; applyFilterChain passes three times this to the blur adjuster, so
	 * 40 becomes 120.
	 */
	public int				blurLevel			= 0;
	/**
	 * Brightness and contrast are kept in 20..80, the range mapSliderValue gives them; 50 is the
	 * neutral start that resetAdjustValues restores and that shows as slider position 50.
	 */
	public int				brightnessValue		= 50;
	public int				contrastValue		= 50;
	/**
	 * Saturation and sharpness hold the raw slider value 0..100.
	 */
	public int				saturationValue		= 50;
	public int				sharpnessValue		= 50;
	/**
	 * Lomo value in 1..75, mapped reversed from the slider; resetAdjustValues sets 75, which is
	 * slider 0, and the field holds 0 until that first reset.
	 */
	public int				lomoValue			= 0;
	/**
	 * Last filter set on gpuImageView: after applyFilterChain it is the whole group, after a
	 * filter click it is the lookup filter.
	 */
	public GPUImageFilter		currentFilter;
	/**
	 * Adjuster the lookup slider drives; applyFilterChain leaves it on its last filter, and a
	 * filter click or resetFilter replaces it.
	 */
	public FilterAdjuster	filterAdjuster;

	public ImageView		imageView,
			doneIcon;
	/**
	 * Id of the selected overlay, or of the image panel once the bare image is tapped; being
	 * static, it is shared by every instance. Colour and font clicks act on the view with this id
	 * only when that view is a text overlay.
	 */
	public static int		selectedViewId	= 0;
	/**
	 * Counter for ids given to new text and sticker overlays; it is incremented before each use,
	 * so the first overlay gets 1.
	 */
	public int				nextViewId;

	public CropImageView	cropImageView;

	/**
	 * Mosaic painting view; saveEditedImage captures its panel and lays the capture over
	 * currentBitmap.
	 */
	public Pip_DrawingView								mosaicView;

	/**
	 * Stretch views for long and wide mode; onClick replaces them with new instances on each
	 * stretch action, and only the visible one is read.
	 */
	public Pip_StretchImageView horizontalStretchView;
	public Pip_StretchVerticalImageView   verticalStretchView;
	/**
	 * Asset names last listed. loadFilters, loadPatterns and loadStickers each overwrite it before
	 * building their adapter, so after bindViews it holds the sticker names.
	 */
	public String[]			assetNames;
	public String[]			fontNames;

	/**
	 * Built once in the constructor; used for the initial image load and passed to each
	 * StickerView.
	 */
	public DisplayImageOptions		displayOptions;

	/**
	 * Ad object created in the constructor with this activity; back presses, pause and resume are
	 * forwarded to it.
	 */
	public StartAppAd							startAppAd;
	/**
	 * Shown only when hasNetworkConnection finds an active network during onCreate.
	 */
	public LinearLayout 										bannerLayout;
	public HorizontalListView									colorList,
			fontList,
			filterList,
			mosaicList,
			stickerList;
	/**
	 * Colour swatches as packed ARGB ints for the text colour list; a list position indexes this
	 * array directly.
	 */
	public int[]			colorList_original	= new int[]{
			-3323318, -3381658, -4432552, -44215, -172461, -164754, -148300, -37302, -24439, -1409443,
			-4954291, -5936817, -35528, -32951, -2255755, -32189, -23436, -6323856, -3304075, -1061448, -2717095,
			-2184568, -350356, -12373, -17016, -140875, -23741, -1057851, -18861, -1587561, -7702179, -333899, -12472,
			-202621, -989039, -1250626, -4540308, -103, -3808380, -5051299, -7886485, -5708640, -14812908, -8978566,
			-9589119, -6298945, -14898056, -12865393, -14888030, -15368072, -14692661, -12498356, -15098179, -14898743,
			-6631701, -15054730, -15108910, -13931324, -14715394, -3813146, -5195834, -10651957, -6115888, -6841686,
			-5394986, -9214275, -9157944, -8891991, -6454854, -7180626, -3300130, -7384931, -3971899, -232195, -7453307,
			-57906, -1660713, -4176753, -9547424, -2276206, -48220, -629585, -17191, -568428, -21812, -1890965, -141340,
			-3524761, -2204285, -556895, -3655590, -1171379, -46740, -1075030, -234363, -251833, -25686, -3456684,
			-1184275, -3291710, -6975092, -14474461};

	/**
	 * Builds image-loader options that cache in memory and on disk, honour EXIF orientation,
	 * decode to ARGB_8888 and show a loading drawable meanwhile.
	 */
	public Pip_ActivityEdit() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.showImageOnLoading(R.drawable.pip_icon_loading);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.ARGB_8888);
		this.displayOptions = builder.build();
		this.startAppAd = new StartAppAd(Pip_ActivityEdit.this);
	}
	/**
	 * Footer tool buttons, in the same order as panelIds and editTitleIds: index i opens panel i
	 * with title i, and index 0, the back button, pairs with the footer panel.
	 */
	public int				footerButtonIds[]	= new int[]{
			R.id.ll_edit_back,
			R.id.ll_edit_filter,
			R.id.ll_edit_text,
			R.id.ll_edit_sticker,
			R.id.ll_edit_stretch,
			R.id.ll_edit_adjust,
			R.id.ll_edit_mosaic,
			R.id.ll_edit_crop,
			R.id.ll_edit_rotate};

	/**
	 * Crop ratio buttons, walked by highlightCropRatio to mark the chosen one.
	 */
	public int[]			cropRatioIds		= new int[]{
			R.id.ll_edit_crop_free,
			R.id.ll_edit_crop_1_1,
			R.id.ll_edit_crop_3_2,
			R.id.ll_edit_crop_4_3,
			R.id.ll_edit_crop_4_6,
			R.id.ll_edit_crop_5_7,
			R.id.ll_edit_crop_8_10,
			R.id.ll_edit_crop_16_9};
	/**
	 * Lookup tables by filter list position; position 0 means no filter and returns before this
	 * array is read, so only indexes 1 and up are used.
	 */
	public int[]			lookupDrawableIds	= new int[]{
			R.drawable.lookup_00,
			R.drawable.lookup_00,
			R.drawable.lookup_01,
			R.drawable.lookup_02,
			R.drawable.lookup_03,
			R.drawable.lookup_04,
			R.drawable.lookup_05,
			R.drawable.lookup_06,
			R.drawable.lookup_07,
			R.drawable.lookup_08,
			R.drawable.lookup_09,
			R.drawable.lookup_10,
			R.drawable.lookup_11,
			R.drawable.lookup_12,
			R.drawable.lookup_13,
			R.drawable.lookup_14,
			R.drawable.lookup_15,
			R.drawable.lookup_16,
			R.drawable.lookup_17,
			R.drawable.lookup_18,
			R.drawable.lookup_19,
			R.drawable.lookup_20,
			R.drawable.lookup_21};
	/**
	 * Stacked views inside gpuContainer. updateImageLayout sizes gpuPanel, cropPanel, imagePanel
	 * and mosaicPanel to the fitted image size, and resetEditorView leaves only imagePanel
	 * visible.
	 */
	public RelativeLayout						gpuPanel,
			lookupPanel,
			adjustPanel,
			cropPanel,
			mosaicPanel,
			stretchPanel,
			imagePanel, gpuContainer;

	/**
	 * lookupSlider drives the lookup filter's strength, adjustSlider the current adjust value, and
	 * stretchSlider the visible stretch view.
	 */
	public Pip_Slider   lookupSlider,
			adjustSlider, stretchSlider;

	/**
	 * Fitted image size in pixels and the two aspects it came from, set by updateImageLayout; the
	 * crop view is laid out at displayWidth by viewHeight.
	 */
	public float			displayWidth,
			viewAspect,
			imageAspect,
			viewHeight;

	/**
	 * currentBitmap is the committed image every tool starts from; baseBitmap is the rotate tool's
	 * working copy, which flips and turns replace and done commits.
	 */
	public Bitmap		currentBitmap,
			baseBitmap;
	/**
	 * imageSaved blocks a second save of the same image until an edit or a failed save clears it;
	 * finishOnBack tells onBackPressed whether resetEditorView found no tool to close.
	 */
	public boolean			imageSaved,
			finishOnBack	= true;
	/**
	 * Set from ImageStorage in onCreate; bindViews gives each footer item a fifth of its first
	 * entry.
	 */
	public int				screenSize[];

	public TextView			headerText;
	public LinearLayout		backButton,
			doneButton,
			filterButton,
			textButton,
			stickerButton,
			stretchButton,
			adjustButton,
			mosaicButton,
			cropButton,
			rotateButton,
			brightnessButton,
			contrastButton,
			sharpnessButton,
			saturationButton,
			lomoButton,
			blurButton,
			cropFreeButton,
			crop1x1Button,
			crop3x2Button,
			crop4x3Button,
			crop4x6Button,
			crop5x7Button,
			crop8x10Button,
			crop16x9Button,
			flipHorizontalButton,
			flipVerticalButton,
			rotateLeftButton,
			rotateRightButton,
			filterPanelLayout,
			textPanelLayout,
			stickerPanelLayout,
			stretchPanelLayout,
			adjustPanelLayout,
			mosaicPanelLayout,
			cropPanelLayout,
			rotatePanelLayout,
			mosaicSize1Button,
			mosaicSize2Button,
			mosaicSize3Button,
			mosaicSize4Button,
			mosaicSize5Button,
			eraserButton,
			undoButton,
			stretchWideButton,
			stretchLongButton,
			stretchResetButton;

	/**
	 * Adapters are kept so their selection can be moved: resetFilter and filter clicks set the
	 * filter adapter's position, and pattern clicks and the eraser set the pattern adapter's.
	 */
	public FilterAdapter	filterAdapter;
	public PatternAdapter	patternAdapter;
	public StickerAdapter	stickerAdapter;

	/**
	 * Fills the colour and font lists and wires their clicks to the selected text overlay. A
	 * colour click only recolours a text overlay that is already selected. A font click also
	 * creates a text overlay when none is selected, so picking a font is how a new text item gets
	 * added.
	 */
	public final void setupColorAndFontLists() {
		colorList.setAdapter(new ColorAdapter(this, colorList_original));
		colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
				// If selectedViewId names the image panel or a sticker, the click does nothing.
				if (findViewById(selectedViewId) instanceof TextOverlayView) {
					((TextOverlayView) findViewById(selectedViewId)).setTextColor(colorList_original[i]);
				}
			}
		});
		try {
			// If listing fails the error is only printed and fontNames keeps its prior value,
			// which is null on the first call.
			this.fontNames = getAssets().list("pip_Font");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		fontList.setAdapter(new FontAdapter(this, fontNames));
		fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
				TextOverlayView	textView;
				// No text overlay is selected, so a new one is added with the next id and made the
				// selection, and the font then lands on it.
				if (!(findViewById(selectedViewId) instanceof TextOverlayView)) {
					nextViewId += 1;
					textView = new TextOverlayView(currentActivity);
					textView.setId(nextViewId);
					imagePanel.addView(textView);
					selectedViewId = nextViewId;
					// textView is assigned in both branches, so a final copy is needed for the
					// click listener to capture.
					final TextOverlayView textItem = textView;
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clicked) {
							Log.e("SelectId", "" + clicked.getId());
							// Every overlay is deselected first, which also drops empty text
							// overlays, and then this one is marked as selected.
							deselectOverlays();
							selectedViewId = textItem.getId();
						}
					});
				} else {
					textView = (TextOverlayView) findViewById(selectedViewId);
				}
				// The font file name is the tag stored on the list item's itemfont view, resolved
				// under the pip_Font asset folder.
				textView.setFont(Typeface.createFromAsset(getAssets(), "pip_Font/"
						+ v.findViewById(R.id.itemfont).getTag().toString()));
			}
		});
	}

	/**
	 * Looks up every view the editor uses, sizes the footer items and fills the lists, so it must
	 * run after setContentView and after screenSize is set. The list setup and the stretch
	 * listeners at the end need the views looked up before them.
	 */
	public final void bindViews() {
		this.backButton = (LinearLayout) findViewById(R.id.ll_edit_back);
		this.doneButton = (LinearLayout) findViewById(R.id.ll_edit_done);
		this.headerText = (TextView) findViewById(R.id.tv_edit_header);
		this.filterButton = (LinearLayout) findViewById(R.id.ll_edit_filter);
		this.textButton = (LinearLayout) findViewById(R.id.ll_edit_text);
		this.stickerButton = (LinearLayout) findViewById(R.id.ll_edit_sticker);
		this.stretchButton = (LinearLayout) findViewById(R.id.ll_edit_stretch);
		this.adjustButton = (LinearLayout) findViewById(R.id.ll_edit_adjust);
		this.mosaicButton = (LinearLayout) findViewById(R.id.ll_edit_mosaic);
		this.cropButton = (LinearLayout) findViewById(R.id.ll_edit_crop);
		this.rotateButton = (LinearLayout) findViewById(R.id.ll_edit_rotate);

		this.brightnessButton = (LinearLayout) findViewById(R.id.ll_edit_brightness);
		this.contrastButton = (LinearLayout) findViewById(R.id.ll_edit_contrast);
		this.sharpnessButton = (LinearLayout) findViewById(R.id.ll_edit_sharpness);
		this.saturationButton = (LinearLayout) findViewById(R.id.ll_edit_saturation);
		this.lomoButton = (LinearLayout) findViewById(R.id.ll_edit_lomo);
		this.blurButton = (LinearLayout) findViewById(R.id.ll_edit_blur);

		this.cropFreeButton = (LinearLayout) findViewById(R.id.ll_edit_crop_free);
		this.crop1x1Button = (LinearLayout) findViewById(R.id.ll_edit_crop_1_1);
		this.crop3x2Button = (LinearLayout) findViewById(R.id.ll_edit_crop_3_2);
		this.crop4x3Button = (LinearLayout) findViewById(R.id.ll_edit_crop_4_3);
		this.crop4x6Button = (LinearLayout) findViewById(R.id.ll_edit_crop_4_6);
		this.crop5x7Button = (LinearLayout) findViewById(R.id.ll_edit_crop_5_7);
		this.crop8x10Button = (LinearLayout) findViewById(R.id.ll_edit_crop_8_10);
		this.crop16x9Button = (LinearLayout) findViewById(R.id.ll_edit_crop_16_9);

		this.flipHorizontalButton = (LinearLayout) findViewById(R.id.ll_edit_flip_horizontal);
		this.flipVerticalButton = (LinearLayout) findViewById(R.id.ll_edit_flip_vertical);
		this.rotateLeftButton = (LinearLayout) findViewById(R.id.ll_edit_rotate_left);
		this.rotateRightButton = (LinearLayout) findViewById(R.id.ll_edit_rotate_right);

		// One shared layout params object: each item is a fifth of screenSize[0] wide and fills
		// the bar's height, so with 1080 each item is 216 wide.
		LinearLayout.LayoutParams footerItemLp = new LinearLayout.LayoutParams(this.screenSize[0] / 5,
				LinearLayout.LayoutParams.MATCH_PARENT);
		this.filterButton.setLayoutParams(footerItemLp);
		this.textButton.setLayoutParams(footerItemLp);
		this.stickerButton.setLayoutParams(footerItemLp);
		this.stretchButton.setLayoutParams(footerItemLp);
		this.adjustButton.setLayoutParams(footerItemLp);
		this.mosaicButton.setLayoutParams(footerItemLp);
		this.cropButton.setLayoutParams(footerItemLp);
		this.rotateButton.setLayoutParams(footerItemLp);

		this.brightnessButton.setLayoutParams(footerItemLp);
		this.contrastButton.setLayoutParams(footerItemLp);
		this.sharpnessButton.setLayoutParams(footerItemLp);
		this.saturationButton.setLayoutParams(footerItemLp);
		this.lomoButton.setLayoutParams(footerItemLp);
		this.blurButton.setLayoutParams(footerItemLp);

		this.cropFreeButton.setLayoutParams(footerItemLp);
		this.crop1x1Button.setLayoutParams(footerItemLp);
		this.crop3x2Button.setLayoutParams(footerItemLp);
		this.crop4x3Button.setLayoutParams(footerItemLp);
		this.crop4x6Button.setLayoutParams(footerItemLp);
		this.crop5x7Button.setLayoutParams(footerItemLp);
		this.crop8x10Button.setLayoutParams(footerItemLp);
		this.crop16x9Button.setLayoutParams(footerItemLp);

		this.filterPanelLayout = (LinearLayout) findViewById(R.id.ll_edit_panel_filter);
		this.textPanelLayout = (LinearLayout) findViewById(R.id.ll_edit_panel_text);
		this.stickerPanelLayout = (LinearLayout) findViewById(R.id.ll_edit_panel_sticker);
		this.stretchPanelLayout = (LinearLayout) findViewById(R.id.ll_edit_panel_stretch);
		this.adjustPanelLayout = (LinearLayout) findViewById(R.id.ll_edit_panel_adjust);
		this.mosaicPanelLayout = (LinearLayout) findViewById(R.id.ll_edit_panel_mosaic);
		this.cropPanelLayout = (LinearLayout) findViewById(R.id.ll_edit_panel_crop);
		this.rotatePanelLayout = (LinearLayout) findViewById(R.id.ll_edit_panel_rotate);

		this.mosaicSize1Button = (LinearLayout) findViewById(R.id.ll_edit_mosaic_size_1);
		this.mosaicSize2Button = (LinearLayout) findViewById(R.id.ll_edit_mosaic_size_2);
		this.mosaicSize3Button = (LinearLayout) findViewById(R.id.ll_edit_mosaic_size_3);
		this.mosaicSize4Button = (LinearLayout) findViewById(R.id.ll_edit_mosaic_size_4);
		this.mosaicSize5Button = (LinearLayout) findViewById(R.id.ll_edit_mosaic_size_5);
		this.eraserButton = (LinearLayout) findViewById(R.id.ll_edit_mosaic_eraser);
		this.undoButton = (LinearLayout) findViewById(R.id.ll_edit_mosaic_undo);

		this.stretchWideButton = (LinearLayout) findViewById(R.id.ll_edit_stretch_wide);
		this.stretchLongButton = (LinearLayout) findViewById(R.id.ll_edit_stretch_long);
		this.stretchResetButton = (LinearLayout) findViewById(R.id.ll_edit_stretch_reset);

		this.filterList = (HorizontalListView) findViewById(R.id.hl_edit_filter);
		this.colorList = (HorizontalListView) findViewById(R.id.hl_edit_color);
		this.fontList = (HorizontalListView) findViewById(R.id.hl_edit_font);
		this.stickerList = (HorizontalListView) findViewById(R.id.hl_edit_sticker);
		this.mosaicList = (HorizontalListView) findViewById(R.id.hl_edit_mosaic);
		// These calls need the list views above, and each loader overwrites assetNames.
		setupColorAndFontLists();
		loadFilters();
		loadPatterns();
		loadStickers();

		this.gpuContainer = (RelativeLayout) findViewById(R.id.rl_edit_image_gpu);
		this.imagePanel = (RelativeLayout) findViewById(R.id.rl_edit_imageView);
		this.gpuPanel = (RelativeLayout) findViewById(R.id.rl_edit_gpuView);
		this.cropPanel = (RelativeLayout) findViewById(R.id.rl_edit_cropView);
		this.mosaicPanel = (RelativeLayout) findViewById(R.id.rl_edit_mosaicView);
		this.lookupPanel = (RelativeLayout) findViewById(R.id.rl_edit_adjuster_lookup);
		this.adjustPanel = (RelativeLayout) findViewById(R.id.rl_edit_adjuster_adjust);
		this.stretchPanel = (RelativeLayout) findViewById(R.id.rl_edit_stretch);

		this.lookupSlider = (Pip_Slider) findViewById(R.id.sbAdjusterLookup);
		this.adjustSlider = (Pip_Slider) findViewById(R.id.sbAdjusterAdjust);
		this.stretchSlider = (Pip_Slider) findViewById(R.id.sbAdjusterStretch);
		// Sets the strength of whatever filterAdjuster holds, which setupFilterClicks points at
		// the chosen lookup filter, and then re-renders.
		this.lookupSlider
				.setOnValueChangedListener(new Pip_Slider.OnValueChangedListener() {
					@Override
					public void onValueChanged(int value) {
						filterAdjuster.adjust(value);
						gpuImageView.requestRender();
					}
				});

		this.imageView = (ImageView) findViewById(R.id.edit_imageView);
		this.gpuImageView = (GPUImageView) findViewById(R.id.edit_gpuimage);
		this.cropImageView = (CropImageView) findViewById(R.id.edit_cropImageView);
		this.mosaicView = (Pip_DrawingView) findViewById(R.id.edit_mosaicImage);
		this.horizontalStretchView = (Pip_StretchImageView) findViewById(R.id.edit_stretchable);
		this.verticalStretchView = (Pip_StretchVerticalImageView) findViewById(R.id.edit_stretchable_vertical);
		this.doneIcon = (ImageView) findViewById(R.id.ivEditDone);
		// Mode 0 starts stretch in long mode and attaches listeners to the stretch views just
		// looked up.
		setupStretchListeners(0);
	}

	/**
	 * Removes sticker and text overlays from imagePanel when the editor view resets after a commit
	 * or a cancel. Each child is looked up again by its id through findViewById before removal.
	 */
	public final void clearOverlays() {
		for (int i = 0; i < this.imagePanel.getChildCount(); i++) {
			if (this.imagePanel.getChildAt(i) instanceof StickerView) {
				this.imagePanel
						.removeView(findViewById(this.imagePanel
								.getChildAt(i).getId()));
			} else if (this.imagePanel.getChildAt(i) instanceof TextOverlayView) {
				TextOverlayView textView = (TextOverlayView) findViewById(this.imagePanel.getChildAt(
						i).getId());
				this.imagePanel.removeView(textView);
				if (textView.textField.getText().toString().isEmpty()) {
					this.imagePanel.removeView(textView);
				}
				hideKeyboard(this);
			}
			// From index 2 on, the index is set back to 1 so the increment revisits index 2,
			// because each removal shifts the next child into that slot. Example: with children
			// [a, b, s1, s2], s1 is removed at 2, then s2 slides to 2 and is removed on the next
			// pass.
			if (i >= 2) {
				i = 1;
			}
		}
	}

	/**
	 * Points adjustSlider at one adjust value. It records the mode, moves the slider to that
	 * value's position, and installs a listener that writes slider changes back to the same value
	 * and rebuilds the filter chain.
	 */
	public final void setupSliderForMode(int id) {
		int	i	= 0;
		this.currentEditMode = id;
		double	lomoScaled;
		switch (id) {
		case R.id.ll_edit_brightness:
			// Inverse of mapSliderValue(value, 20, 80): 50 gives (50 - 20) * 10 / 6 = 50 and 80
			// gives 100. Integer division rounds down, so slider 33 stores 39 and 39 shows back as
			// 31.
			i = (this.brightnessValue - this.sliderMinOffset) * 10 / 6;
			break;
		case R.id.ll_edit_contrast:
			i = (this.contrastValue - this.sliderMinOffset) * 10 / 6;
			break;
		case R.id.ll_edit_sharpness:
			// Sharpness, saturation and blur are stored as the raw slider value.
			i = this.sharpnessValue;
			break;
		case R.id.ll_edit_saturation:
			i = this.saturationValue;
			break;
		case R.id.ll_edit_blur:
			i = this.blurLevel;
			break;
		case R.id.ll_edit_lomo:
			lomoScaled = this.lomoValue * 10;
			// Inverse of mapSliderValue(value, 75, 1), which maps slider 0..100 onto 75..1.
			// Example: lomoValue 75 gives 0, 38 gives (750 - 380) / 7.4 = 50 and 1 gives 100.
			i = (int) Math.round((750 - lomoScaled) / 7.4);
			break;
		}
		this.adjustSlider.setValue(i);
		// The listener reads currentEditMode when it fires, so a later mode switch retargets it;
		// each change rebuilds all six filters from the stored values.
		this.adjustSlider
				.setOnValueChangedListener(new Pip_Slider.OnValueChangedListener() {
					@Override
					public void onValueChanged(int value) {
						switch (currentEditMode) {
						case R.id.ll_edit_brightness:
							// Slider 0..100 maps to 20..80 and is truncated: 75 gives 60 * 75 /
							// 100 + 20 = 65.
							brightnessValue = (int) mapSliderValue(value, 20.0f, 80.0f);
							break;
						case R.id.ll_edit_contrast:
							contrastValue = (int) mapSliderValue(value, 20.0f, 80.0f);
							break;
						case R.id.ll_edit_sharpness:
							sharpnessValue = value;
							break;
						case R.id.ll_edit_saturation:
							saturationValue = value;
							break;
						case R.id.ll_edit_blur:
							blurLevel = value;
							break;
						case R.id.ll_edit_lomo:
							// Reversed range: slider 0 gives 75, 50 gives 38 and 100 gives 1.
							lomoValue = (int) mapSliderValue(value, 75.0f, 1.0f);
							break;
						}
						applyFilterChain();
					}
				});
	}

	/**
	 * Linear map of a 0..100 slider value onto min..max; max may be below min for a reversed
	 * scale. Example: value 25 with 20 and 80 gives 60 * 25 / 100 + 20 = 35.
	 */
	public float mapSliderValue(int value, float min, float max) {
		return (max - min) * value / 100.0f + min;
	}

	/**
	 * Commits the open tool's result into currentBitmap. The checks run in priority order by which
	 * panel is visible. With no tool open, it saves to storage once until another edit clears
	 * imageSaved.
	 */
	public final void saveEditedImage() {

		// Filter and adjust both render on gpuImageView, so committing them is a capture of what
		// it shows, filter included.
		if (this.filterPanelLayout.getVisibility() == View.VISIBLE
				|| this.adjustPanelLayout.getVisibility() == View.VISIBLE) {
			try {
				this.currentBitmap = this.gpuImageView.capture();
			} catch (InterruptedException e) {
			}
			this.imageSaved = false;
		} else if (this.textPanelLayout.getVisibility() == View.VISIBLE || this.stickerPanelLayout.getVisibility() == View.VISIBLE) {
			// Overlays are deselected first so none is captured in a selected state; the panel is
			// drawn with the image and all its overlays baked in.
			deselectOverlays();
			this.currentBitmap = captureView(this.imagePanel);
			this.imageSaved = false;
		} else if (this.rotatePanelLayout.getVisibility() == View.VISIBLE) {
			// Flips and turns were applied to baseBitmap, which onClick seeded from currentBitmap
			// when rotate opened.
			this.currentBitmap = this.baseBitmap;
			this.imageSaved = false;
		} else if (this.mosaicPanelLayout.getVisibility() == View.VISIBLE) {
			// The mosaic panel's drawing is scaled to currentBitmap's size and drawn over it, so
			// the result keeps the image's full resolution.
			this.currentBitmap = overlayBitmaps(captureView(this.mosaicPanel), this.currentBitmap);
			this.imageSaved = false;
		} else if (this.cropPanelLayout.getVisibility() == View.VISIBLE) {
			// Keeps only the area inside the crop frame, at whatever ratio highlightCropRatio last
			// set.
			this.currentBitmap = this.cropImageView.getCroppedImage();
			this.imageSaved = false;
		} else if (this.stretchPanelLayout.getVisibility() == View.VISIBLE) {
			// The visible view is the mode in use; updateStretchViews keeps only one of the two
			// visible.
			if (this.horizontalStretchView.getVisibility() == View.VISIBLE) {
				this.currentBitmap = this.horizontalStretchView.getStretchedBitmap();
			} else {
				this.currentBitmap = this.verticalStretchView.getStretchedBitmap();
			}

			this.imageSaved = false;
			// The selection goes back to long, the mode the stretch tool opens in.
			this.stretchLongButton.setSelected(true);
			this.stretchWideButton.setSelected(false);
		} else if (!this.imageSaved) {
			try {
				this.currentBitmap = this.gpuImageView.capture();
				// The capture includes the GPU view's current filter, the plain one once every
				// panel is closed; the PNG is written off the UI thread, which tells whether it
				// saved.
				new SaveImageTask(this.currentBitmap).execute(new File[0]);
				// Set as soon as the task starts; onPostExecute clears it again if writing fails.
				this.imageSaved = true;

			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		} else {
			// Nothing has changed since the last save, so a toast is shown instead of writing a
			// second file.
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.toast_image_already_saved),
					Toast.LENGTH_LONG).show();
		}
		// Every path ends here: the committed bitmap goes to all working views, the tool closes,
		// and the panels are resized to the new shape, since crop and rotate can change it.
		setEditedBitmap(this.currentBitmap);
		resetEditorView();
		updateImageLayout();
	}

	/**
	 * Opens one tool by walking the parallel footerButtonIds, panelIds and editTitleIds arrays. It
	 * shows the matching option panel with its title, hides every other panel, then shows the
	 * working view the tool needs; text, sticker and rotate need no extra view and work on
	 * imagePanel. Example: crop sits at index 7, so panelIds[7] shows, and panelIds[0], the
	 * footer, is hidden because the back id is not the one passed.
	 */
	public final void showEditPanel(int id) {
		// The header icon switches to done while a tool is open; resetEditorView puts the save
		// icon back.
		this.doneIcon.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.pip_icon_done));
		int i = 0;
		while (i < this.footerButtonIds.length) {
			if (this.footerButtonIds[i] == id) {
				this.headerText.setText(getResources().getString(
						this.editTitleIds[i]));
				findViewById(this.panelIds[i])
						.setVisibility(View.VISIBLE);
				switch (id) {
				case R.id.ll_edit_filter:
					// The adapter is reattached and the no-filter item selected, so the tool opens
					// on the unfiltered image.
					this.filterList.setAdapter(this.filterAdapter);
					resetFilter();
					this.gpuPanel.setVisibility(View.VISIBLE);
					break;
				case R.id.ll_edit_crop:
					// The crop view takes the fitted image size computed by updateImageLayout and
					// sits centred.
					RelativeLayout.LayoutParams cpLp = new RelativeLayout.LayoutParams((int) this.displayWidth,
							(int) this.viewHeight);
					cpLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					this.cropImageView.setLayoutParams(cpLp);
					this.cropPanel.setVisibility(View.VISIBLE);
					break;
				case R.id.ll_edit_adjust:
					// Adjust starts from neutral values each time; this also selects brightness
					// and renders the neutral chain.
					resetAdjustValues();
					this.gpuPanel.setVisibility(View.VISIBLE);
					this.adjustPanel.setVisibility(View.VISIBLE);
					break;
				case R.id.ll_edit_mosaic:
					this.mosaicPanel.setVisibility(View.VISIBLE);
					this.mosaicView.resetDrawing();
					break;
				case R.id.ll_edit_stretch:
					// The image panel keeps its space while the stretch panel shows in its place.
					this.imagePanel.setVisibility(View.INVISIBLE);
					this.stretchPanel.setVisibility(View.VISIBLE);
					break;
				}
			} else {
				findViewById(this.panelIds[i]).setVisibility(View.GONE);
			}
			i++;
		}
	}

	/**
	 * Gives the eraser its unselected selector drawable back after a pattern is picked.
	 * setBackground needs API 16, so older versions use setBackgroundDrawable.
	 */
	public void resetEraserBackground() {
		Drawable selective_footer = ContextCompat.getDrawable(currentActivity, R.drawable.select_edit_footer_item);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.eraserButton.setBackgroundDrawable(selective_footer);
		} else {
			this.eraserButton.setBackground(selective_footer);
		}
	}

	/**
	 * Lists the filter thumbnails under pip_Filter and builds the filter list; a listing error is
	 * only printed, and the adapter then gets whatever assetNames held.
	 */
	public final void loadFilters() {
		try {
			this.assetNames = getAssets().list("pip_Filter");
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.filterAdapter = new FilterAdapter(this, this.assetNames);
		this.filterList.setAdapter(this.filterAdapter);
		setupFilterClicks();
	}

	/**
	 * Rebuilds the adjust look from the six stored values: brightness, contrast, sharpen,
	 * saturation, vignette and Gaussian blur, in that order, grouped into one filter on
	 * gpuImageView. Each filter gets a fresh FilterAdjuster fed its stored value, so the whole
	 * chain is rebuilt on every slider change.
	 */
	public void applyFilterChain() {
		List<GPUImageFilter> filterList = new LinkedList<GPUImageFilter>();

		// Each filter is built, handed to a new FilterAdjuster and adjusted with its stored value
		// before it joins the list.
		this.currentFilter = new GPUImageBrightnessFilter(1.5F);
		this.filterAdjuster = new FilterAdjuster(this.currentFilter);
		this.filterAdjuster.adjust(this.brightnessValue);
		filterList.add(this.currentFilter);

		this.currentFilter = new GPUImageContrastFilter(2.0F);
		this.filterAdjuster = new FilterAdjuster(this.currentFilter);
		this.filterAdjuster.adjust(this.contrastValue);
		filterList.add(this.currentFilter);

		this.currentFilter = new GPUImageSharpenFilter();
		((GPUImageSharpenFilter) this.currentFilter).setSharpness(2.0F);
		this.filterAdjuster = new FilterAdjuster(this.currentFilter);
		this.filterAdjuster.adjust(this.sharpnessValue);
		filterList.add(this.currentFilter);

		this.currentFilter = new GPUImageSaturationFilter(1.5F);
		this.filterAdjuster = new FilterAdjuster(this.currentFilter);
		this.filterAdjuster.adjust(this.saturationValue);
		filterList.add(this.currentFilter);

		PointF centerPoint = new PointF();
		centerPoint.x = 0.5f;
		centerPoint.y = 0.5f;
		// Vignette centred at 0.5, 0.5 with a black edge colour, starting at 0.3 and ending at
		// 0.75; lomoValue is applied through its adjuster.
		this.currentFilter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
		this.filterAdjuster = new FilterAdjuster(this.currentFilter);
		this.filterAdjuster.adjust(this.lomoValue);
		filterList.add(this.currentFilter);

		this.currentFilter = new GPUImageGaussianBlurFilter();
		this.filterAdjuster = new FilterAdjuster(this.currentFilter);
		// The blur gets three times the slider value, so 0..300.
		this.filterAdjuster.adjust(this.blurLevel * 3);
		filterList.add(this.currentFilter);

		GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filterList);
		this.gpuImageView.setFilter(filterGroup);
		this.gpuImageView.requestRender();
		// currentFilter ends as the whole group, while filterAdjuster is left on the blur filter.
		this.currentFilter = filterGroup;
	}

	/**
	 * Flips the rotate tool's working copy and shows it at once; currentBitmap stays unchanged
	 * until done.
	 */
	public final void flipHorizontal() {
		this.baseBitmap = BitmapTransforms.flipHorizontal(this.baseBitmap);
		this.imageView.setImageBitmap(this.baseBitmap);
	}

	public final void flipVertical() {
		this.baseBitmap = BitmapTransforms.flipVertical(this.baseBitmap);
		this.imageView.setImageBitmap(this.baseBitmap);
	}

	/**
	 * Marks one adjust item as selected and the others as unselected, then points the slider at
	 * that item's value.
	 */
	public final void highlightFooterButton(int id) {
		int	i	= 0;
		while (i < this.footerItemIds.length) {
			if (id == this.footerItemIds[i]) {
				findViewById(this.footerItemIds[i])
						.setBackgroundColor(ContextCompat.getColor(currentActivity, R.color.edit_footer_item_selector
						));
			} else {
				Drawable selective_footer = ContextCompat.getDrawable(
						currentActivity, R.drawable.select_edit_footer_item);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					findViewById(this.footerItemIds[i])
							.setBackgroundDrawable(selective_footer);
				} else {
					findViewById(this.footerItemIds[i])
							.setBackground(selective_footer);
				}
			}
			i++;
		}
		setupSliderForMode(id);
	}

	/**
	 * Marks one crop ratio button and sets the crop frame. Free lets the frame take any shape, and
	 * every other button fixes it to its width-to-height pair; 4:6 and 8:10 keep their written
	 * numbers, which give the same shapes as 2:3 and 4:5.
	 */
	public final void highlightCropRatio(int id) {
		int	i	= 0;
		while (i < this.cropRatioIds.length) {
			if (id == this.cropRatioIds[i]) {
				findViewById(this.cropRatioIds[i])
						.setBackgroundColor(ContextCompat
								.getColor(currentActivity, R.color.edit_footer_item_selector));
			} else {
				Drawable selective_footer = ContextCompat.getDrawable(
						currentActivity, R.drawable.select_edit_footer_item);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					findViewById(this.cropRatioIds[i])
							.setBackgroundDrawable(selective_footer);
				} else {
					findViewById(this.cropRatioIds[i])
							.setBackground(selective_footer);
				}
			}
			i++;
		}
		switch (id) {
		case R.id.ll_edit_crop_free:
			this.cropImageView.setFixedAspectRatio(false);
			return;
		case R.id.ll_edit_crop_1_1:
			this.cropImageView.setFixedAspectRatio(true);
			this.cropImageView.setAspectRatio(1, 1);
			return;
		case R.id.ll_edit_crop_3_2:
			this.cropImageView.setFixedAspectRatio(true);
			this.cropImageView.setAspectRatio(3, 2);
			return;
		case R.id.ll_edit_crop_4_3:
			this.cropImageView.setFixedAspectRatio(true);
			this.cropImageView.setAspectRatio(4, 3);
			return;
		case R.id.ll_edit_crop_4_6:
			this.cropImageView.setFixedAspectRatio(true);
			this.cropImageView.setAspectRatio(4, 6);
			return;
		case R.id.ll_edit_crop_5_7:
			this.cropImageView.setFixedAspectRatio(true);
			this.cropImageView.setAspectRatio(5, 7);
			return;
		case R.id.ll_edit_crop_8_10:
			this.cropImageView.setFixedAspectRatio(true);
			this.cropImageView.setAspectRatio(8, 10);
			return;
		case R.id.ll_edit_crop_16_9:
			this.cropImageView.setFixedAspectRatio(true);
			this.cropImageView.setAspectRatio(16, 9);
			return;
		default:
			return;
		}
	}

	/**
	 * Returns every adjust value to neutral, renders that chain and selects brightness; lomoValue
	 * 75 and blur 0 both sit at slider 0.
	 */
	public final void resetAdjustValues() {
		this.adjustSlider.setValue(50);
		this.brightnessValue = 50;
		this.contrastValue = 50;
		this.saturationValue = 50;
		this.sharpnessValue = 50;
		this.lomoValue = 75;
		this.blurLevel = 0;
		applyFilterChain();
		highlightFooterButton(R.id.ll_edit_brightness);
	}

	/**
	 * Uses the same selection marking for the mosaic brush buttons, then sets the brush: sizes 1
	 * through 5 give 5, 10, 15, 20 and 25.
	 */
	public final void highlightMosaicSize(int id) {
		int	i	= 0;
		while (i < this.mosaicSizeIds.length) {
			if (id == this.mosaicSizeIds[i]) {
				findViewById(this.mosaicSizeIds[i])
						.setBackgroundColor(ContextCompat
								.getColor(currentActivity, R.color.edit_footer_item_selector));
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				findViewById(this.mosaicSizeIds[i])
						.setBackgroundDrawable(ContextCompat.getDrawable(currentActivity,
								R.drawable.select_edit_footer_item));
			} else {
				findViewById(this.mosaicSizeIds[i])
						.setBackground(ContextCompat.getDrawable(currentActivity,
								R.drawable.select_edit_footer_item));
			}
			i++;
		}
		switch (id) {
		case R.id.ll_edit_mosaic_size_1:
			this.mosaicView.setBrushSize(5.0F);
			return;
		case R.id.ll_edit_mosaic_size_2:
			this.mosaicView.setBrushSize(10.0F);
			return;
		case R.id.ll_edit_mosaic_size_3:
			this.mosaicView.setBrushSize(15.0F);
			return;
		case R.id.ll_edit_mosaic_size_4:
			this.mosaicView.setBrushSize(20.0F);
			return;
		case R.id.ll_edit_mosaic_size_5:
			this.mosaicView.setBrushSize(25.0F);
			return;
		default:
			return;
		}
	}

	/**
	 * Back closes an open tool instead of leaving. finishOnBack is set true, resetEditorView
	 * clears it when it hides a tool panel, and the activity finishes only if it is still true.
	 */
	@Override
	public void onBackPressed() {
		finishOnBack = true;
		resetEditorView();
		if (finishOnBack) {
			finish();
		}
		// The ad object sees every back press, including ones that only close a tool.
		startAppAd.onBackPressed();
	}

	/**
	 * Dispatches every button wired in setupClickListeners by id: footer tools open panels, option
	 * buttons change settings in the open tool, and done commits it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_edit_imageView:
			// Tapping the bare image selects the panel itself, so colour clicks stop acting on
			// text and the next font click creates a new text overlay.
			selectedViewId = this.imagePanel.getId();
			deselectOverlays();
			hideKeyboard(currentActivity);
			return;
		case R.id.ll_edit_back:
			// Both stretch buttons are enabled again so neither stays disabled after the tool
			// closes.
			stretchLongButton.setEnabled(true);
			stretchWideButton.setEnabled(true);
			onBackPressed();
			return;
		case R.id.ll_edit_done:
			stretchLongButton.setEnabled(true);
			stretchWideButton.setEnabled(true);
			saveEditedImage();
			return;
		case R.id.ll_edit_filter:
			showEditPanel(v.getId());
			return;
		case R.id.ll_edit_text:
			showEditPanel(v.getId());
			return;
		case R.id.ll_edit_sticker:
			showEditPanel(v.getId());
			return;
		case R.id.ll_edit_stretch:
			// Each stretch session starts with a fresh long-mode view holding a capture of
			// imagePanel, so text and stickers are part of what gets stretched.
			stretchPanel.removeAllViews();
			horizontalStretchView = new Pip_StretchImageView(this);
			ViewGroup.LayoutParams slParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			horizontalStretchView.setLayoutParams(slParam);
			
			stretchPanel.addView(horizontalStretchView);
			// Listeners are attached after the new view exists, because setupStretchListeners
			// reads the field.
			setupStretchListeners(0);
			horizontalStretchView.setStretchImage(captureView(imagePanel));
			// The tool opens in long mode, so long is off until wide is chosen.
			stretchLongButton.setEnabled(false);

			showEditPanel(v.getId());
			return;
		case R.id.ll_edit_mosaic:
			// The image panel, overlays included, is baked into currentBitmap first, so the mosaic
			// paints over what the user sees.
			setEditedBitmap(captureView(this.imagePanel));
			showEditPanel(v.getId());
			highlightMosaicSize(R.id.ll_edit_mosaic_size_1);
			return;
		case R.id.ll_edit_crop:
			// Crop gets the same baking, so the frame crops the image together with its overlays.
			setEditedBitmap(captureView(this.imagePanel));
			showEditPanel(v.getId());
			this.cropImageView.setImageBitmap(this.currentBitmap);
			highlightCropRatio(R.id.ll_edit_crop_free);
			return;
		case R.id.ll_edit_rotate:
			showEditPanel(v.getId());
			// The panels fill the container while rotating, and baseBitmap starts as the committed
			// image so turns accumulate on it.
			resetImageLayoutFull();
			 this.baseBitmap = this.currentBitmap;
			return;
		case R.id.ll_edit_adjust:
			showEditPanel(v.getId());
			setupSliderForMode(R.id.ll_edit_brightness);
			return;
		case R.id.ll_edit_lomo:
			highlightFooterButton(v.getId());
			return;
		case R.id.ll_edit_sharpness:
			highlightFooterButton(v.getId());
			return;
		case R.id.ll_edit_saturation:
			highlightFooterButton(v.getId());
			return;
		case R.id.ll_edit_blur:
			highlightFooterButton(v.getId());
			return;
		case R.id.ll_edit_brightness:
			highlightFooterButton(v.getId());
			return;
		case R.id.ll_edit_contrast:
			highlightFooterButton(v.getId());
			return;
		case R.id.ll_edit_crop_free:
			highlightCropRatio(v.getId());
			return;
		case R.id.ll_edit_crop_1_1:
			highlightCropRatio(v.getId());
			return;
		case R.id.ll_edit_crop_3_2:
			highlightCropRatio(v.getId());
			return;
		case R.id.ll_edit_crop_4_3:
			highlightCropRatio(v.getId());
			return;
		case R.id.ll_edit_crop_4_6:
			highlightCropRatio(v.getId());
			return;
		case R.id.ll_edit_crop_5_7:
			highlightCropRatio(v.getId());
			return;
		case R.id.ll_edit_crop_8_10:
			highlightCropRatio(v.getId());
			return;
		case R.id.ll_edit_crop_16_9:
			highlightCropRatio(v.getId());
			return;
		case R.id.ll_edit_mosaic_size_1:
			highlightMosaicSize(v.getId());
			return;
		case R.id.ll_edit_mosaic_size_2:
			highlightMosaicSize(v.getId());
			return;
		case R.id.ll_edit_mosaic_size_3:
			highlightMosaicSize(v.getId());
			return;
		case R.id.ll_edit_mosaic_size_4:
			highlightMosaicSize(v.getId());
			return;
		case R.id.ll_edit_mosaic_size_5:
			highlightMosaicSize(v.getId());
			return;
		case R.id.ll_edit_mosaic_eraser:
			highlightEraserButton();
			// Eraser mode: the pattern list shows no selection and the mosaic view erases until a
			// pattern is picked again.
			this.patternAdapter.setSelectionEnabled(false);
			this.patternAdapter.notifyDataSetChanged();
			this.mosaicView.setErase(true);
			return;
		case R.id.ll_edit_mosaic_undo:
			this.mosaicView.setColor("BLUR");
			return;
		case R.id.ll_edit_stretch_wide:

			Log.e("Pip_ActivityEdit", "Horizontal");
			// Switching to wide makes the long view's current result the wide view's image, so the
			// two modes build on each other.
			Bitmap bmpWide = this.horizontalStretchView.getStretchedBitmap();

			stretchPanel.removeAllViews();
			stretchLongButton.setSelected(false);
			stretchWideButton.setSelected(true);
			verticalStretchView = new Pip_StretchVerticalImageView(this);
			ViewGroup.LayoutParams sSlParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.verticalStretchView.setLayoutParams(sSlParam);
			stretchPanel.addView(verticalStretchView);
			// Mode 1 keeps the button selection set just above.
			setupStretchListeners(1);
			verticalStretchView.setStretchImage(bmpWide);

			// Only the wide view is made visible, and that visibility is what saveEditedImage and
			// the stretch slider check.
			updateStretchViews(v.getId());
			stretchLongButton.setEnabled(true);
			// Wide is disabled while active, and long is enabled again.
			stretchWideButton.setEnabled(false);
			return;
		case R.id.ll_edit_stretch_long:
			Log.e("Pip_ActivityEdit", "Verticle");
			// Switching back to long uses the wide view's result to seed a new long view.
			Bitmap bmpLong = this.verticalStretchView.getStretchedBitmap();
			
			stretchPanel.removeAllViews();
			stretchLongButton.setSelected(true);
			stretchWideButton.setSelected(false);
			horizontalStretchView = new Pip_StretchImageView(this);
			ViewGroup.LayoutParams longParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.horizontalStretchView.setLayoutParams(longParam);
			stretchPanel.addView(horizontalStretchView);
			setupStretchListeners(1);
			horizontalStretchView.setStretchImage(bmpLong);

			updateStretchViews(v.getId());
			stretchLongButton.setEnabled(false);
			stretchWideButton.setEnabled(true);
			return;
		case R.id.ll_edit_stretch_reset:
			stretchPanel.removeAllViews();
			horizontalStretchView = new Pip_StretchImageView(this);
			ViewGroup.LayoutParams rsParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.horizontalStretchView.setLayoutParams(rsParam);
			stretchPanel.addView(horizontalStretchView);
			setupStretchListeners(0);
			// Reset goes back to currentBitmap and drops any stretch not yet committed. It is long
			// mode again, so long is off as after a long press; it would reload the wide view.
			horizontalStretchView.setStretchImage(this.currentBitmap);

			stretchLongButton.setEnabled(false);
			stretchWideButton.setEnabled(true);
			return;
		case R.id.ll_edit_flip_horizontal:
			flipHorizontal();
			return;
		case R.id.ll_edit_flip_vertical:
			flipVertical();
			return;
		case R.id.ll_edit_rotate_left:
			rotateLeft();
			return;
		case R.id.ll_edit_rotate_right:
			rotateRight();
			return;
		}
	}

	/**
	 * Turns the working copy left and shows it; currentBitmap is unchanged until done commits
	 * baseBitmap.
	 */
	public final void rotateLeft() {
		this.baseBitmap = BitmapTransforms.rotateLeft(this.baseBitmap);
		this.imageView.setImageBitmap(this.baseBitmap);
	}

	public final void rotateRight() {
		this.baseBitmap = BitmapTransforms.rotateRight(this.baseBitmap);
		this.imageView.setImageBitmap(this.baseBitmap);
	}

	/**
	 * Returns to the footer. It hides every tool panel and records in finishOnBack that one was
	 * open, restores the title and save icon, shows only imagePanel with currentBitmap, puts the
	 * plain filter on the GPU view and removes overlays.
	 */
	public final void resetEditorView() {
		// Starts at 1 because index 0 is the footer panel, which is shown below.
		int i = 1;
		while (i < this.panelIds.length) {
			if (findViewById(this.panelIds[i]).getVisibility() == View.VISIBLE) {
				findViewById(this.panelIds[i]).setVisibility(View.GONE);
				finishOnBack = false;
			}
			i++;
		}
		this.doneIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pip_icon_edit_save));
		this.headerText.setText(getResources().getString(this.editTitleIds[0]));
		findViewById(this.panelIds[0]).setVisibility(View.VISIBLE);
		this.imagePanel.setVisibility(View.VISIBLE);
		this.gpuPanel.setVisibility(View.INVISIBLE);
		this.cropPanel.setVisibility(View.INVISIBLE);
		this.lookupPanel.setVisibility(View.INVISIBLE);
		this.adjustPanel.setVisibility(View.INVISIBLE);
		this.mosaicPanel.setVisibility(View.INVISIBLE);
		this.stretchPanel.setVisibility(View.INVISIBLE);
		// A closed filter or adjust panel's filter is either committed into currentBitmap or
		// dropped, so the GPU view goes back to the plain filter for the save's capture.
		resetFilter();
		this.imageView.setImageBitmap(this.currentBitmap);
		// Text and sticker overlays are removed here; if done was pressed in those tools, they are
		// already part of currentBitmap.
		clearOverlays();
		clearOverlays();
		deselectOverlays();
		updateImageLayout();
	}

	/**
	 * Inflates the layout, shows the banner only when a network is available, binds views and
	 * listeners, then loads the image named by the IMAGEPATH extra. The intent must carry extras
	 * with FROM and IMAGEPATH, and the editor closes when loading fails or yields a null bitmap.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pip_activity_edit);

		bannerLayout = (LinearLayout) findViewById(R.id.baannnerbottom);
		if (hasNetworkConnection()) {
			bannerLayout.setVisibility(View.VISIBLE);
		} else {
			bannerLayout.setVisibility(View.GONE);
		}

		// Both must be set before bindViews: its footer sizing reads screenSize and its handlers
		// use currentActivity.
		currentActivity = this;
		this.screenSize = new ImageStorage(this).getScreenSize();
		bindViews();
		setupClickListeners();

		if (getIntent().getExtras().getInt("FROM") == 0) {
			ImageLoader.getInstance().loadImage(
					getIntent().getExtras().getString("IMAGEPATH"),
					this.displayOptions,
					new ImageLoadingListener() {
						// Created in onLoadingStarted and dismissed by the other callbacks.
						public ProgressDialog	progressDialog;

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The wait dialog is shown when loading starts and closed on success
							// or failure.
							this.progressDialog = ProgressDialog.show(
									currentActivity, "",
									getResources().getString(R.string.alt_please_wait),
									false);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// As with a null bitmap, the editor closes along with its dialog.
							this.progressDialog.dismiss();
							finish();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap bitmap) {
							// On success the bitmap becomes currentBitmap and is pushed to every
							// working view before the panels are sized.
							currentBitmap = bitmap;
							if (currentBitmap == null) {
								finish();
							} else {
								setEditedBitmap(currentBitmap);
								updateImageLayout();
							}
							// Dismissed after the null check, so a null bitmap still closes the
							// dialog as the activity finishes.
							if (this.progressDialog.isShowing()) {
								this.progressDialog.dismiss();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		} else {
			// This listener matches the one above; only the URI differs.
			ImageLoader.getInstance().loadImage(
					"file://" + getIntent().getExtras().getString("IMAGEPATH"),
					this.displayOptions,
					new ImageLoadingListener() {
						public ProgressDialog	progressDialog;

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							this.progressDialog = ProgressDialog.show(
									currentActivity, "",
									getResources().getString(R.string.alt_please_wait),
									false);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							this.progressDialog.dismiss();
							finish();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							currentBitmap = bitmap;
							if (currentBitmap == null) {
								finish();
							} else {
								setEditedBitmap(currentBitmap);
								updateImageLayout();
							}
							if (this.progressDialog.isShowing()) {
								this.progressDialog.dismiss();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}
		// Applies the bundled sans typeface to every header and label in headerTextIds.
		Typeface typeface = Typeface.createFromAsset(
				getAssets(), "pip_Font/LiberationSans.ttf");
		for (int id : this.headerTextIds) {
			((TextView) findViewById(id)).setTypeface(typeface);
		}
	}

	public final void loadStickers() {
		try {
			this.assetNames = getAssets().list("pip_Sticker");
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.stickerAdapter = new StickerAdapter(this, this.assetNames);
		this.stickerList.setAdapter(this.stickerAdapter);
		this.stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				final StickerView	sticker;
				String stName = view.findViewById(R.id.itmimg1).getTag().toString();
				// Existing overlays are deselected before the new sticker is added.
				deselectOverlays();
				nextViewId += 1;
				sticker = new StickerView(
						currentActivity, displayOptions,
						"assets://pip_Sticker/" + stName);
				sticker.setId(nextViewId);
				imagePanel.addView(sticker);
				sticker.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deselectOverlays();
						// A tapped sticker is raised above its siblings so it draws on top of the
						// others.
						sticker.bringToFront();
					}
				});
			}
		});
	}

	/**
	 * Lists the mosaic patterns under pip_Pattern, builds their adapter and wires their clicks.
	 */
	public final void loadPatterns() {
		try {
			this.assetNames = getAssets().list("pip_Pattern");
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.patternAdapter = new PatternAdapter(this, this.assetNames);
		this.mosaicList.setAdapter(this.patternAdapter);
		setupPatternClicks();
	}

	public final void highlightEraserButton() {
		this.eraserButton.setBackgroundColor(ContextCompat.getColor(currentActivity, R.color.edit_footer_item_selector));
	}

	/**
	 * A pattern click selects the pattern in the list, leaves erase mode and sets the mosaic
	 * view's fill from the chosen asset, whose name comes from the item's itmimg tag. The eraser
	 * then loses its selected look.
	 */
	public final void setupPatternClicks() {
		this.mosaicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				patternAdapter.setSelectedPosition(pos);
				patternAdapter.setSelectionEnabled(true);
				patternAdapter.notifyDataSetChanged();
				mosaicView.setErase(false);
				String fileName = view.findViewById(R.id.itmimg).getTag().toString();
				Log.e("FILENAME",fileName);
				mosaicView.setColor("assets://pip_Pattern/" + fileName);
				resetEraserBackground();
			}
		});
	}

	/**
	 * Position 0 is the plain filter. Other positions build a lookup filter from the matching
	 * table in lookupDrawableIds, show the strength slider and start at full strength, with slider
	 * and adjuster both at 100.
	 */
	public final void setupFilterClicks() {
		this.filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				filterAdapter.setSelectedPosition(pos);
				filterAdapter.notifyDataSetChanged();
				if (pos == 0) {
					resetFilter();
					return;
				}
				lookupPanel.setVisibility(View.VISIBLE);
				GPUImageTwoInputFilter filter = new GPUImageLookupFilter();
				filter.setBitmap(BitmapFactory.decodeResource(getResources(), lookupDrawableIds[pos]));
				gpuImageView.setFilter(filter);
				gpuImageView.requestRender();
				// filterAdjuster follows the new filter so the lookup slider's listener acts on
				// it.
				currentFilter = filter;
				filterAdjuster = new FilterAdjuster(currentFilter);
				lookupSlider.setValue(100);
				filterAdjuster.adjust(100);
			}
		});
	}

	/**
	 * Puts the plain pass-through filter on the GPU view, selects the no-filter item and hides the
	 * strength slider. It runs when the filter tool opens, when its first item is picked and
	 * whenever the editor view resets.
	 */
	public void resetFilter() {
		this.filterAdapter.setSelectedPosition(0);
		this.filterAdapter.notifyDataSetChanged();
		GPUImageFilter filter = new GPUImageFilter();
		this.gpuImageView.setFilter(filter);
		this.gpuImageView.requestRender();
		this.currentFilter = filter;
		this.filterAdjuster = new FilterAdjuster(this.currentFilter);
		this.lookupPanel.setVisibility(View.GONE);
	}

	/**
	 * False when there is no active network or it is neither connected nor connecting; only the
	 * banner's visibility depends on this.
	 */
	public boolean hasNetworkConnection() {
		NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
			return false;
		}
		return true;
	}

	/**
	 * Writes one bitmap as a PNG in a folder named after the app on external storage, then scans
	 * the file and opens the share screen. A null result is the failure signal from the background
	 * write to the UI step.
	 */
	public class SaveImageTask
			extends AsyncTask<File, String, File> {
		public ProgressDialog	progressDialog;
		public Bitmap			bitmap;

		public SaveImageTask(Bitmap editedBitmap) {
			this.bitmap = editedBitmap;
		}

		@Override
		public File doInBackground(File... params) {
			File sdCard = Environment.getExternalStorageDirectory();
			// mkdirs also returns false when the folder already exists; a folder that cannot be
			// made shows up as a failed write below.
			File dir = new File(sdCard.getAbsolutePath() + "/"
					+ Pip_ActivityEdit.this.getResources().getString(R.string.app_name));
			dir.mkdirs();
			// The file name is the current local time to the second plus .png, so two saves within
			// one second get the same name.
			String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date()) + ".png";
			File imageFile = new File(dir, fileName);
			// The full path is stored in SavedImage.path before the write.
			SavedImage.path = sdCard.getAbsolutePath() + "/"
					+ Pip_ActivityEdit.this.getResources().getString(R.string.app_name) + "/"
					+ fileName;
			// try-with-resources closes the stream on every path.
			try (OutputStream fout = new FileOutputStream(imageFile)) {
				// PNG is lossless, so the quality value 100 has no effect.
				this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
				fout.flush();
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				// null tells onPostExecute that nothing was saved.
				return null;
			}
			return imageFile;
		}

		@Override
		public void onPreExecute() {
			// A non-cancelable dialog blocks the editor while the file is written.
			this.progressDialog = new ProgressDialog(
					Pip_ActivityEdit.this);
			this.progressDialog.setTitle("Please wait...");
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}

		@Override
		public void onPostExecute(File result) {
			// The dialog closes before the result is checked, on both outcomes.
			this.progressDialog.dismiss();
			if (result == null) {
				// Not saved: the next save tries again, and no share screen opens.
				imageSaved = false;
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_image_not_saved), Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.toast_image_saved), Toast.LENGTH_LONG)
					.show();
			// Scanning adds the file to the media store so galleries can list it; the completion
			// callback does nothing.
			MediaScannerConnection.scanFile(
					Pip_ActivityEdit.this,
					new String[]{result.
							toString()},
					null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path,
								Uri uri) {
						}
					});
			startActivityForResult(new Intent(
					Pip_ActivityEdit.this,
					Pip_ShareActivity.class), 1);
		}
	}

	/**
	 * Fits the image into gpuContainer at its own aspect and gives that size to the four stacked
	 * panels. It is posted so it runs after layout, when the container has a size, and it reads
	 * currentBitmap only when it runs, so a call from setEditedBitmap made before the assignment
	 * still sizes for the new bitmap. Example: a 1080 by 1500 container (aspect 0.72) with a 4000
	 * by 3000 image (1.33) fills the width at 1080 by 810, while a 1000 by 2000 image (0.5) fills
	 * the height at 750 by 1500.
	 */
	public void updateImageLayout() {
		this.gpuContainer.post(new Runnable() {
			@Override
			public void run() {
				Pip_ActivityEdit.this.viewAspect = (float) gpuContainer.getWidth() / gpuContainer.getHeight();
				Pip_ActivityEdit.this.imageAspect = (float) currentBitmap.getWidth() / currentBitmap.getHeight();
				if (Pip_ActivityEdit.this.viewAspect > Pip_ActivityEdit.this.imageAspect) {
					Pip_ActivityEdit.this.viewHeight = gpuContainer.getHeight();
					Pip_ActivityEdit.this.displayWidth = Pip_ActivityEdit.this.viewHeight * currentBitmap.getWidth() / currentBitmap.getHeight();
				} else {
					Pip_ActivityEdit.this.displayWidth = gpuContainer.getWidth();
					Pip_ActivityEdit.this.viewHeight = Pip_ActivityEdit.this.displayWidth * currentBitmap.getHeight() / currentBitmap.getWidth();
				}
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) Pip_ActivityEdit.this.displayWidth, (int) Pip_ActivityEdit.this.viewHeight);
				// Every sized panel stays centred in the container.
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				gpuPanel.setLayoutParams(lp);
				cropPanel.setLayoutParams(lp);
				imagePanel.setLayoutParams(lp);
				mosaicPanel.setLayoutParams(lp);
			}
		});
	}

	/**
	 * Posted like updateImageLayout so it takes effect after pending layout; only gpuPanel and
	 * imagePanel are widened.
	 */
	public final void resetImageLayoutFull() {
		this.gpuPanel.post(new Runnable() {
			@Override
			public void run() {
				// Rotation gives the panels the whole container, since the image's shape can change.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				gpuPanel.setLayoutParams(lp);
				imagePanel.setLayoutParams(lp);
			}
		});
	}

	/**
	 * Routes every footer, option and stretch button, plus the image panel, to onClick; it must
	 * follow bindViews, which fills these fields.
	 */
	public final void setupClickListeners() {
		this.backButton.setOnClickListener(this);
		this.doneButton.setOnClickListener(this);
		this.filterButton.setOnClickListener(this);
		this.textButton.setOnClickListener(this);
		this.stickerButton.setOnClickListener(this);
		this.stretchButton.setOnClickListener(this);
		this.adjustButton.setOnClickListener(this);
		this.mosaicButton.setOnClickListener(this);
		this.cropButton.setOnClickListener(this);
		this.rotateButton.setOnClickListener(this);

		this.brightnessButton.setOnClickListener(this);
		this.contrastButton.setOnClickListener(this);
		this.sharpnessButton.setOnClickListener(this);
		this.saturationButton.setOnClickListener(this);
		this.lomoButton.setOnClickListener(this);
		this.blurButton.setOnClickListener(this);

		this.cropFreeButton.setOnClickListener(this);
		this.crop1x1Button.setOnClickListener(this);
		this.crop3x2Button.setOnClickListener(this);
		this.crop4x3Button.setOnClickListener(this);
		this.crop4x6Button.setOnClickListener(this);
		this.crop5x7Button.setOnClickListener(this);
		this.crop8x10Button.setOnClickListener(this);
		this.crop16x9Button.setOnClickListener(this);

		this.mosaicSize1Button.setOnClickListener(this);
		this.mosaicSize2Button.setOnClickListener(this);
		this.mosaicSize3Button.setOnClickListener(this);
		this.mosaicSize4Button.setOnClickListener(this);
		this.mosaicSize5Button.setOnClickListener(this);
		this.eraserButton.setOnClickListener(this);
		this.undoButton.setOnClickListener(this);

		this.imagePanel.setOnClickListener(this);
		
		this.stretchWideButton.setOnClickListener(this);
		this.stretchLongButton.setOnClickListener(this);
		this.stretchResetButton.setOnClickListener(this);

		this.flipHorizontalButton.setOnClickListener(this);
		this.flipVerticalButton.setOnClickListener(this);
		this.rotateLeftButton.setOnClickListener(this);
		this.rotateRightButton.setOnClickListener(this);
	}

	/**
	 * Shows the stretch view for the chosen mode and hides the other; ids other than wide and long
	 * change nothing.
	 */
	public final void updateStretchViews(int id) {
		if (id != R.id.ll_edit_stretch_long) {
			if (id != R.id.ll_edit_stretch_wide) {
				return;
			}
			this.horizontalStretchView.setVisibility(View.GONE);
			this.verticalStretchView.setVisibility(View.VISIBLE);
			return;
		}
		this.horizontalStretchView.setVisibility(View.VISIBLE);
		this.verticalStretchView.setVisibility(View.GONE);
	}

	/**
	 * Clears the selected state of every sticker and text overlay and removes text overlays left
	 * empty, hiding the keyboard when a text overlay is present.
	 */
	public void deselectOverlays() {
		for (int i = 0; i < this.imagePanel.getChildCount(); i++) {
			if (this.imagePanel.getChildAt(i) instanceof StickerView) {
				((StickerView) findViewById(this.imagePanel.getChildAt(i).getId())).deselect();
			} else if (this.imagePanel.getChildAt(i) instanceof TextOverlayView) {
				TextOverlayView textView = (TextOverlayView) findViewById(this.imagePanel.getChildAt(i).getId());
				textView.deselect();
				if (textView.textField.getText().toString().isEmpty()) {
					this.imagePanel.removeView(textView);
				}
				hideKeyboard(this);
			}
		}
	}

	/**
	 * Draws the view and its children into a new ARGB_8888 bitmap of its current size, so it works
	 * only once the view is laid out; Bitmap.createBitmap rejects a zero width or height.
	 */
	public final Bitmap captureView(View v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Hides the soft keyboard for the focused view. With no focused view the lookup throws, and
	 * that exception is ignored like any other.
	 */
	public static void hideKeyboard(Activity context) {
		try {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	// Scales the overlay to the base size and draws it on top of the base bitmap.
	public static Bitmap overlayBitmaps(Bitmap overlay, Bitmap base) {
		Bitmap scaled = Bitmap.createScaledBitmap(overlay, base.getWidth(), base.getHeight(), true);
		// The result uses the scaled overlay's config and the base's size; the base is drawn first
		// at the origin and the overlay over it.
		Bitmap result = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), scaled.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(base, new Matrix(), null);
		canvas.drawBitmap(scaled, new Matrix(), null);
		return result;
	}

	/**
	 * Makes newBitmap the committed image and loads it into the plain, GPU, crop, mosaic and both
	 * stretch views, so whichever tool opens next starts from it.
	 */
	public void setEditedBitmap(Bitmap newBitmap) {
		updateImageLayout();
		this.currentBitmap = newBitmap;
		this.imageView.setImageBitmap(this.currentBitmap);
		this.gpuImageView.setImage(this.currentBitmap);
		this.cropImageView.setImageBitmap(this.currentBitmap);
		this.mosaicView.setImageBitmap(this.currentBitmap);
		this.horizontalStretchView.setStretchImage(this.currentBitmap);
		this.verticalStretchView.setStretchImage(this.currentBitmap);
	}

	/**
	 * Resets stretchSlider to 0 and wires the stretch views and the slider. Model 0 also selects
	 * long mode, while other values keep the selection the caller set. The views' disable event
	 * zeroes and locks the slider, and their enable event unlocks it.
	 */
	public final void setupStretchListeners(int model) {
		this.stretchSlider.setValue(0);
		if( model == 0 )
		{
			this.stretchLongButton.setSelected(true);
			this.stretchWideButton.setSelected(false);
		}
		
		this.horizontalStretchView.setCustomEventListener(new Pip_StretchImageView.CustomEventListener() {
			@Override
			public void onStretchDisabled() {
				stretchSlider.setValue(0);
				stretchSlider.setEnabled(false);
			}
			
			@Override
			public void onStretchEnabled() {
				stretchSlider.setEnabled(true);
			}
		});
		
		this.verticalStretchView.setCustomEventListener(new Pip_StretchVerticalImageView.CustomEventListener() {
			
			@Override
			public void onStretchDisabled() {
				stretchSlider.setValue(0);
				stretchSlider.setEnabled(false);
			}
			
			@Override
			public void onStretchEnabled() {
				stretchSlider.setEnabled(true);
			}
		});
		// The slider value plus one goes to whichever stretch view is visible, so slider 0 sends
		// 1.
		stretchSlider.setOnValueChangedListener(new Pip_Slider.OnValueChangedListener() {
			@Override
			public void onValueChanged(int value) {
				if(horizontalStretchView.getVisibility() == View.VISIBLE )
				{
					horizontalStretchView.setStretchProgress(value + 1);
				}
				if(verticalStretchView.getVisibility() == View.VISIBLE )
				{
					verticalStretchView.setStretchProgress(value + 1);
				}
			}
		});
	}

	/**
	 * The ad object's pause and resume follow the activity's.
	 */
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
	 * Option panels in footerButtonIds order; index 0 is the footer bar, which resetEditorView
	 * shows and every tool hides.
	 */
	public int[]	panelIds	= new int[]{
			R.id.ll_edit_panel_footer,
			R.id.ll_edit_panel_filter,
			R.id.ll_edit_panel_text,
			R.id.ll_edit_panel_sticker,
			R.id.ll_edit_panel_stretch,
			R.id.ll_edit_panel_adjust,
			R.id.ll_edit_panel_mosaic,
			R.id.ll_edit_panel_crop,
			R.id.ll_edit_panel_rotate};
	/**
	 * Lower end of the brightness and contrast range, subtracted before scaling a stored value to
	 * a slider position.
	 */
	public int		sliderMinOffset	= 20;
	/**
	 * Adjust value the slider listener currently writes; set by setupSliderForMode.
	 */
	public int		currentEditMode	= R.id.ll_edit_brightness;

	/**
	 * Header titles by the same index as panelIds; index 0 is the title for the footer view.
	 */
	public int[]	editTitleIds	= new int[]{
			R.string.edit_edit,
			R.string.edit_filter,
			R.string.edit_text,
			R.string.edit_sticker,
			R.string.edit_stretch,
			R.string.edit_adjust,
			R.string.edit_mosaic,
			R.string.edit_crop,
			R.string.edit_rotate};
	/**
	 * Header and label views that onCreate sets to the bundled font.
	 */
	public int		headerTextIds[]	= new int[]{
			R.id.tv_edit_header,
			R.id.tvFilter,
			R.id.tvText,
			R.id.tvSticker,
			R.id.tvStretch,
			R.id.tvAdjust,
			R.id.tvMosaic,
			R.id.tvCrop,
			R.id.tvRotate,
			R.id.tvFlipHorizontal,
			R.id.tvFlipVertical,
			R.id.tvRotateLeft,
			R.id.tvRotateRight,
			R.id.tvBrightness,
			R.id.tvContrast,
			R.id.tvSharpness,
			R.id.tvSaturation,
			R.id.tvLomo,
			R.id.tvBlur};

	/**
	 * Brush size buttons, walked by highlightMosaicSize to mark the chosen one.
	 */
	public int[]	mosaicSizeIds	= new int[]{
			R.id.ll_edit_mosaic_size_1,
			R.id.ll_edit_mosaic_size_2,
			R.id.ll_edit_mosaic_size_3,
			R.id.ll_edit_mosaic_size_4,
			R.id.ll_edit_mosaic_size_5};
}
