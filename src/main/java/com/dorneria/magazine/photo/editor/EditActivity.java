/*
 * Runs the photo editing screen: it loads the photo named by the launching intent's data, shows it
 * in a GPU image view, and lets the user add frames, stickers, captions and typed text as overlay
 * views, blur a touched region, pick a lookup effect and set seven slider adjustments, then save
 * and move on to a share screen. Two integers drive most behavior: each tool button sets panelMode
 * (and editMode for adjustments) and swaps the visible panels, and the toolbar Done and back
 * handlers and the hardware back key read them to commit or discard the open tool before returning
 * to mode 0. Adjustments and the chosen effect live only in fields and are rebuilt into a fresh
 * filter group by applyFilters on every change, while a blur replaces the GPU view's image only
 * when Done is pressed. Saving copies the filtered bitmap into a plain image view, captures the
 * photo layout with all overlays as a JPEG, registers it with the media store and starts the share
 * activity.
 */
package com.dorneria.magazine.photo.editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import blur.FastBlur;

import adapter.ColorAdapter;
import adapter.ColorSwatchAdapter;
import adapter.EffectAdapter;
import adapter.FontAdapter;
import adapter.ThumbAdapter;

import bitmap.BitmapLoader;
import bitmap.BitmapUtils;

import util.DisplayUtils;
import util.PassthroughFilter;
import util.TextStickerView;
import util.ViewUtils;

import com.dorneria.magazine.photo.editor.My_Activity.Activity.daniskaapps_ShareActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import me.grantland.widget.AutofitTextView;

/**
 * The three-argument requestPermissions call in startSave is not an Activity method, so it
 * resolves to this base class.
 */
public class EditActivity extends BaseCropActivity {

    /**
     * Cached in onCreateOptionsMenu; tool listeners swap its icon between doneIcon while a panel
     * is open and saveIcon once the panel closes, so those listeners rely on the menu having been
     * created first.
     */
    private MenuItem cropItem;

    /**
     * Starts true so onPrepareOptionsMenu shows the loader instead of the save item; setupToolbar
     * clears it at the end of setup, SaveTask sets it again for the duration of a save and
     * shareSavedPhoto clears it afterwards.
     */
    private boolean busy = true;
    private Drawable doneIcon;
    private Drawable saveIcon;

    /**
     * Set true only when save is chosen from the main mode and false on every exit path; no code
     * in this class reads it back.
     */
    private boolean shareRequested;

    /**
     * The unfiltered working photo, bounded to 1440 by 1440 on load and then shrunk to the screen
     * width. Blur always starts from this bitmap, and the page layout, blur clamping and
     * image-to-view ratios are all computed from its dimensions.
     */
    private Bitmap sourceBitmap;
    /**
     * Holds the latest blur result from BlurTask; reset to null each time the blur panel opens, so
     * pressing Done without touching the photo leaves the GPU view's image unchanged.
     */
    private Bitmap filteredBitmap;
    /**
     * Square mask, screenWidth * 2 / 5 pixels on a side, that marks the region kept sharp around
     * the blur touch point; its half-size is used to center that region on the finger.
     */
    private Bitmap maskBitmap;
    private GPUImageView gpuView;
    /**
     * Gate for applyBlur: BlurTask.onPreExecute clears it synchronously inside execute(), and
     * showBlurred sets it again, so touches that arrive while a blur is running start no new task.
     */
    private boolean photoReady;
    private ImageView photoImage;
    private ImageView frameImage;
    private ImageView blurImage;
    private RelativeLayout backLayout;
    private RelativeLayout photoLayout;
    private RelativeLayout textLayout;
    private RelativeLayout blurLayout;
    private RelativeLayout sliderLayout;

    /**
     * Blur touch point in blurImage coordinates; applyBlur rewrites these in place into the mask's
     * clamped top-left corner before handing them to BlurTask.
     */
    private int touchX, touchY;
    /**
     * Screen width in pixels, the base for the photo's maximum width, the mask and sticker sizes,
     * and the slider geometry.
     */
    private int screenWidth;

    /**
     * Slider thumb edge in pixels (30dp); also sets the tick dot size and the label's horizontal
     * offset in updateSlider.
     */
    private int thumbSize;
    private LinearLayout changeLayout;
    private LinearLayout controlLayout;

    private RecyclerView selectList, textList;

    private TextView titleView;
    private String[] assetNames;
    private ThumbAdapter thumbAdapter;
    private ColorAdapter colorAdapter;
    private EffectAdapter effectAdapter;

    private TextView sliderValue;
    private SeekBar sliderBar;
    /**
     * Pixel spacing between slider ticks and the slider's horizontal center, both computed once in
     * setupSlider and reused by updateSlider to place the value label.
     */
    private int sliderStep, sliderCenter;

    private ImageView frameIcon, effectIcon, stickerIcon, captionIcon, textIcon, blurIcon, adjustIcon;
    private ImageView exposureIcon, contrastIcon, sharpenIcon, highlightIcon, shadowIcon, temperatureIcon, vignetteIcon;
    /**
     * The effect thumbnail name treated as no effect; applyFilters adds a lookup filter only when
     * selectedEffect does not contain this string.
     */
    private String selectedEffect = "thumb_effect_00001";

    /**
     * Set during ACTION_DOWN when a sticker claims the touch; on ACTION_UP a false value unfocuses
     * all stickers.
     */
    private boolean touchHandled;
    /**
     * Time of the first tap on a sticker's body, in milliseconds; a second tap within 300 ms of it
     * counts as a double tap.
     */
    private long lastTapTime;
    /**
     * True after a first tap on a sticker body, waiting for the second; cleared when a double tap
     * is recognized.
     */
    private boolean doubleTapPending = false;

    /**
     * Hex color strings shared by the text color swatches and the sticker color list; each is
     * passed to Color.parseColor, which accepts the #rrggbb form used here.
     */
    private String[] colorOptions = new String[] {
            "#ffffff","#000000","#e60012","#499157","#f44444","#d38f23",
            "#0099cc","#f9d1fa","#c3e2cc","#50e3c2","#f24c4c","#ffa0f5",
            "#3ebde0","#f8d9f7","#e3ac55","#00cc9e","#cc5200","#8b00cc",
            "#cc008b","#a3cc00"
    };

    private String[] fontNames;

    private EditText textInput;
    /**
     * Text attributes of the caption being edited, filled by applyTextStyle and by the Done
     * handler, then copied onto a new or edited TextStickerView so it can be reopened with the
     * same settings.
     */
    private String textContent;
    private String textColor;
    private String fontPath;

    private ImageView alignIcon;
    private AutofitTextView textPreview;

    private ImageView circleIcon;

    private int widgetColor;
    private String savedPath;

    private String titleText;
    private int toolbarColor;
    private int toolbarHeight;

    /**
     * Adjustment values as slider positions. Exposure and temperature are neutral at 6 and shown
     * as value minus 6; the others are neutral at 0. applyFilters skips any adjustment at its
     * neutral value.
     */
    private int contrast = 0;
    private int exposure = 6;
    private int highlight = 0;
    private int shadow = 0;
    private int sharpen = 0;
    private int temperature = 6;
    private int vignette = 0;

    // 0 none, 1 text, 2 blur, 3 adjust
    private int panelMode = 0;
    // 0 none, 1 exposure, 2 contrast, 3 sharpen, 4 highlight, 5 shadow, 6 temperature, 7 vignette
    private int editMode = 0;

    /**
     * Snapshot of the adjustment values taken when the adjust panel is confirmed; cancel or back
     * copies these back, so leaving the panel any other way restores the last confirmed state.
     */
    private int savedContrast = 0;
    private int savedExposure = 6;
    private int savedHighlight = 0;
    private int savedShadow = 0;
    private int savedSharpen = 0;
    private int savedTemperature = 6;
    private int savedVignette = 0;

    /**
     * Interstitial loaded at startup by loadInterstitialAd, whose listener shows it or falls back
     * to the other ad call.
     */
    private InterstitialAd interstitialAd;
    /**
     * Shown as soon as the screen opens and dismissed by whichever comes first: the 5-second timer
     * below, a loaded ad, or the error path's 2-second timer.
     */
    private ProgressDialog loadingDialog;

    /**
     * Builds the whole screen in one pass. The order matters: readIntentExtras must run before the
     * icons are tinted because it sets widgetColor, and it also creates titleView, which every
     * tool listener writes. If the photo cannot be decoded the activity shows a toast and finishes
     * before any view is looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daniskaapps_activity_edit);
        // Loading dialog with a fixed 5-second dismissal, so the screen is never blocked longer
        // than that even if the ad listener never fires.
        loadingDialog = new ProgressDialog(EditActivity.this, R.style.FbAdDialogStyle);
        loadingDialog.setMessage("Loading Ads..");
        loadingDialog.show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 5000);
        loadInterstitialAd();
        // The photo path comes from the intent data URI's path, so the intent must carry a
        // file-path URI; a null data value would fail here before the null-bitmap check below.
        Intent extras = getIntent();
        readIntentExtras(extras);
        shareRequested = false;
        // get screen width
        screenWidth = DisplayUtils.getScreenWidth(this);
        // load the bitmap
        sourceBitmap = BitmapLoader.loadFromFile(this, new int[]{1440, 1440}, new File(extras.getData().getPath()).getAbsolutePath());
        // A null result from the loader (decode failure) ends the activity; the toast is wrapped
        // in its own try so finish() still runs if showing it throws.
        if(sourceBitmap == null) {
            try{
                Toast.makeText(this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            finish();
            return;
        }
        // scale bitmap if needed
        if(sourceBitmap.getWidth() > screenWidth) {
            // Scales down to the screen width, keeping the aspect ratio with integer math; for
            // example a 1440x1080 bitmap on a 1080-pixel screen becomes 1080x810. Narrower bitmaps
            // are left as loaded.
            sourceBitmap = BitmapUtils.scale(sourceBitmap, screenWidth, (screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth()));
        }
        // load icons
        doneIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_done);
        // mutate() gives this drawable its own state, so the color filter below does not tint
        // other users of the same resource.
        doneIcon.mutate();
        doneIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
        saveIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_save);
        saveIcon.mutate();
        saveIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
        // get background layout
        backLayout = findViewById(com.dorneria.magazine.photo.editor.R.id.rlback);
        // get photo layout & view
        photoLayout = findViewById(com.dorneria.magazine.photo.editor.R.id.rlphoto);
        // The GPU view holds the displayed image; filters from applyFilters are applied on top of
        // it, and blur Done replaces its image with the blurred bitmap.
        gpuView = findViewById(com.dorneria.magazine.photo.editor.R.id.gpuview);
        gpuView.setImage(sourceBitmap);
        photoImage = findViewById(com.dorneria.magazine.photo.editor.R.id.ivphoto);
        // load the mask
        maskBitmap = BitmapLoader.loadFromResource(this, new int[]{300, 300}, R.drawable.mask);
        // The mask is first decoded within a 300x300 bound, then forced to a square of two fifths
        // of the screen width, e.g. 432x432 on a 1080-pixel screen.
        maskBitmap = BitmapUtils.scale(maskBitmap, screenWidth * 2 / 5, screenWidth * 2 / 5);
        photoReady = true;
        // list & frame
        selectList = findViewById(com.dorneria.magazine.photo.editor.R.id.rvselect);
        frameImage = findViewById(com.dorneria.magazine.photo.editor.R.id.ivframe);
        // set layout manager
        selectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // init tools view
        frameIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.icframe);
        // Tool buttons only switch the bottom list or open a panel; setToolsClickable(false) in
        // the panel-opening tools keeps a second tool from opening until the panel is closed.
        frameIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.frames));
                showFrames();
            }
        });
        adjustIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.icadjust);
        adjustIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the adjust panel on exposure (editMode 1): the tool row and thumbnail list
                // are hidden and replaced by the adjustment icons and the slider. The panel stays
                // until Done, back or the back key in onOptionsItemSelected or onKeyDown returns
                // to mode 0.
                panelMode = 3;
                editMode = 1;
                updateSlider(exposure);
                updateEditTitle();
                controlLayout.setVisibility(View.GONE);
                selectList.setVisibility(View.GONE);
                changeLayout.setVisibility(View.VISIBLE);
                sliderLayout.setVisibility(View.VISIBLE);
                cropItem.setIcon(doneIcon);
                setToolsClickable(false);
            }
        });
        effectIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.iceffect);
        effectIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears editMode so a stale adjustment mode cannot affect slider handling while
                // the effect list is shown.
                editMode = 0;
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.effects));
                showEffects();
            }
        });
        stickerIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.icsnap);
        stickerIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.stickers));
                showStickers();
            }
        });
        captionIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.icabc);
        captionIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.captions));
                showCaptions();
            }
        });
        textIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ictext);
        textIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a fresh text panel: input and preview are emptied and alignment and
                // outline state reset to centered (tag 1) and off (tag 0). These tags must be set
                // before toggleAlignment or toggleCircle run, since both call getTag().equals.
                panelMode = 1;
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.addtext));
                textLayout.setVisibility(View.VISIBLE);
                textList.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                textPreview.setText("");
                textInput.setText("");
                alignIcon.setTag(1);
                alignIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.iccentertextalignment);
                circleIcon.setTag(0);
                circleIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.iccircle);
                textPreview.setShadowLayer(0F, 0F, 0F, Color.WHITE);
                setToolsClickable(false);
                // Resets color to white and font to the default; the empty text argument leaves
                // the text alone, which was already cleared above.
                applyTextStyle("#ffffff", ViewUtils.FONT_PATH, "");
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                cropItem.setIcon(doneIcon);
            }
        });
        blurIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.icblur);
        blurIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                panelMode = 2;
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.blurphoto));
                // Lays the blur image exactly over the photo layout by copying its size and
                // on-screen position, so touch coordinates on blurImage correspond to positions on
                // the photo.
                RelativeLayout.LayoutParams blurParams = new RelativeLayout.LayoutParams(photoLayout.getWidth(), photoLayout.getHeight());
                blurParams.setMargins(ViewUtils.getViewX(photoLayout), ViewUtils.getViewY(photoLayout), 0, 0);
                blurImage.setLayoutParams(blurParams);
                blurLayout.setVisibility(View.VISIBLE);
                blurImage.setVisibility(View.VISIBLE);
                blurImage.setImageBitmap(sourceBitmap);
                // Clears any earlier blur result so Done only applies a blur made in this session.
                filteredBitmap = null;
                setToolsClickable(false);
                cropItem.setIcon(doneIcon);
            }
        });
        // text
        textLayout = findViewById(com.dorneria.magazine.photo.editor.R.id.rltext);
        textList = findViewById(com.dorneria.magazine.photo.editor.R.id.rvtext);
        textPreview = findViewById(com.dorneria.magazine.photo.editor.R.id.afltext);
        // input, color, font, align etc
        textInput = findViewById(com.dorneria.magazine.photo.editor.R.id.edtext);
        ImageView textChange = findViewById(com.dorneria.magazine.photo.editor.R.id.ivchangetext);
        // Returns from the font or color list to the text input and brings the keyboard back.
        textChange.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                textList.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }});
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        // Mirrors every keystroke into the preview; the preview, not the input, is what Done reads
        // and captures as the caption bitmap.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                textPreview.setText(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ImageView fontIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ivchangefont);
        // Replaces the keyboard with a horizontal font list in textList; a new layout manager is
        // set on each click because the same list also hosts the color swatches.
        fontIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textList.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                textList.setLayoutManager(new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                showFonts();
            }
        });
        ImageView colorIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ivchangecolor);
        colorIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textList.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                textList.setLayoutManager(new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                // Swatch picks only change color: applyTextStyle treats the empty font and text
                // arguments as leave unchanged.
                final ColorSwatchAdapter colorAdapter = new ColorSwatchAdapter(colorOptions,EditActivity.this);
                textList.setAdapter(colorAdapter);
                colorAdapter.setOnSwatchClickListener(new ColorSwatchAdapter.OnSwatchClickListener() {

                    @Override
                    public void onItemClick(View view, String colorPicked) {
                        applyTextStyle(colorPicked, "","");
                    }
                });
            }
        });
        alignIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ivalign);
        // Alignment and outline state are kept in these icons' tags and read back as Integers when
        // the caption is committed to a sticker.
        alignIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleAlignment();
            }
        });
        circleIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ivcircle);
        circleIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleCircle();
            }
        });
        // blur
        blurLayout = findViewById(com.dorneria.magazine.photo.editor.R.id.rlblur);
        blurImage = findViewById(com.dorneria.magazine.photo.editor.R.id.ivblur);
        // Every touch event, including moves, updates the touch point and calls applyBlur; while a
        // blur is running, photoReady makes those calls do nothing.
        blurImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int)event.getX();
                touchY = (int)event.getY();
                applyBlur();
                return true;
            }
        });
        // adjust
        exposureIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ivchangeexposure);
        contrastIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ivchangecontrast);
        sharpenIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ivchangesharpen);
        temperatureIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ivchangetemperature);
        highlightIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ivchangehighlight);
        shadowIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ivchangeshadow);
        vignetteIcon = findViewById(com.dorneria.magazine.photo.editor.R.id.ivchangevignette);
        controlLayout = findViewById(com.dorneria.magazine.photo.editor.R.id.llcontrol);
        changeLayout = findViewById(com.dorneria.magazine.photo.editor.R.id.llchange);
        sliderLayout = findViewById(com.dorneria.magazine.photo.editor.R.id.rlslider);
        sliderBar = findViewById(com.dorneria.magazine.photo.editor.R.id.sbslider);
        sliderValue = findViewById(com.dorneria.magazine.photo.editor.R.id.tvslider);
        // Must run after sliderLayout, sliderBar and sliderValue are looked up, since it adds tick
        // views to the layout and attaches the seek listener.
        setupSlider();
        // Each adjustment icon switches editMode and moves the slider to that adjustment's current
        // value; the value itself changes only when the user releases the slider.
        exposureIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = 1;
                updateSlider(exposure);
                updateEditTitle();
            }
        });
        contrastIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = 2;
                updateSlider(contrast);
                updateEditTitle();
            }
        });
        sharpenIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = 3;
                updateSlider(sharpen);
                updateEditTitle();
            }
        });
        highlightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = 4;
                updateSlider(highlight);
                updateEditTitle();
            }
        });
        shadowIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = 5;
                updateSlider(shadow);
                updateEditTitle();
            }
        });
        temperatureIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = 6;
                updateSlider(temperature);
                updateEditTitle();
            }
        });
        vignetteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = 7;
                updateSlider(vignette);
                updateEditTitle();
            }
        });
        // show frames to begin with
        showFrames();
        // set photo layout size
        backLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Sizes the page after the first layout pass, when backLayout has measured
                // dimensions. The listener removes itself first so the relayout caused by
                // setLayoutParams does not run it again. The photo layout is then fitted inside
                // the available area with its aspect ratio preserved, and any exception is only
                // logged.
                try {

                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        backLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        backLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(backLayout.getMeasuredWidth(), backLayout.getMeasuredHeight());
                    // Tall photos give up 10dp at the top of the back layout: its height shrinks
                    // by that amount and it gets an equal top margin.
                    int padd = DisplayUtils.dpToPx(EditActivity.this, 10.0F);
                    if(sourceBitmap.getHeight() > sourceBitmap.getWidth()) {
                        backParams = new RelativeLayout.LayoutParams(backLayout.getMeasuredWidth(), backLayout.getMeasuredHeight() - padd);
                        backParams.setMargins(0, padd, 0, 0);
                    }
                    backParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    backParams.addRule(RelativeLayout.BELOW, com.dorneria.magazine.photo.editor.R.id.toolbar);
                    backLayout.setLayoutParams(backParams);
                    // Wide or square photos try the full screen width first. With 1080 pixels and
                    // a 1080x810 bitmap, adjHeight is 810; if that fits under the back height the
                    // layout is 1080x810 and centered vertically, otherwise the height is capped
                    // and the width shrinks to match.
                    if(sourceBitmap.getWidth() >= sourceBitmap.getHeight()) {
                        //wide photo, set photo width equal screen width
                        int adjHeight = (screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth());
                        if(adjHeight > backParams.height) {
                            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams((backParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight()), backParams.height);
                            photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            photoLayout.setLayoutParams(photoParams);
                        }
                        else {
                            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(screenWidth, (screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth()));
                            photoParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            photoLayout.setLayoutParams(photoParams);
                        }
                    }
                    else {
                        //tall photo, set photo height equal back view height
                        int adjWidth = (backParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight());

                        // Tall photos try the full back height first. With a 720x1280 bitmap and a
                        // 1370-pixel height, adjWidth is 1370 * 720 / 1280 = 770, which fits the
                        // screen, so the layout becomes 770x1370 and is centered horizontally; a
                        // result wider than the screen falls back to full width.
                        if(adjWidth > screenWidth) {
                            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(screenWidth, (screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth()));
                            photoParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            photoLayout.setLayoutParams(photoParams);
                        }
                        else {
                            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams((backParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight()), backParams.height);
                            photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            photoLayout.setLayoutParams(photoParams);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Cycles the alignment tag 1, 2, 3 and back to 1, meaning center, left and right. The gravity
     * and icon set in each branch are those of the new tag, and any other tag value leaves
     * everything unchanged.
     */
    private void toggleAlignment(){
        if(alignIcon.getTag().equals(1)){
            textPreview.setGravity(Gravity.LEFT);
            alignIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.icalignleft);
            alignIcon.setTag(2);
        }
        else if(alignIcon.getTag().equals(2)){
            textPreview.setGravity(Gravity.RIGHT);
            alignIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.icalignright);
            alignIcon.setTag(3);
        }
        else if(alignIcon.getTag().equals(3)){
            textPreview.setGravity(Gravity.CENTER);
            alignIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.iccentertextalignment);
            alignIcon.setTag(1);
        }
    }

    /**
     * Toggles the outline tag between 0 and 1. When on, the preview gets a white shadow layer with
     * radius 1.6 and offset 4,4; when off, a zero-radius layer clears it.
     */
    private void toggleCircle(){
        if(circleIcon.getTag().equals(0)){
            circleIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.iccirclepressed);
            circleIcon.setTag(1);
            textPreview.setShadowLayer(1.6F, 4.0F, 4.0F, Color.WHITE);
        }
        else if(circleIcon.getTag().equals(1)){
            circleIcon.setTag(0);
            circleIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.iccircle);
            textPreview.setShadowLayer(0F, 0F, 0F, Color.WHITE);
        }
    }

    /**
     * One listener serves the frame, caption and sticker lists because they share ThumbAdapter.
     * Picks are ignored while any panel is visible, then routed by substring of the asset path.
     * Frames are tested first; sticker and snap paths are told apart by "sticker_" versus "snap_"
     * in the file name.
     */
    private void bindFrameListener() {
        thumbAdapter.setOnItemClickListener(new ThumbAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, String pathPicked) {

                //don't allow selection if adding text or using other tools
                if(textLayout.getVisibility() != View.GONE || blurLayout.getVisibility() != View.GONE || changeLayout.getVisibility() != View.GONE) return;
                if(pathPicked.contains("thumb_frame_")) {
                    showFrame(pathPicked);
                }
                else if(pathPicked.contains("sticker_")) {
                    addSticker(pathPicked);
                }
                else if(pathPicked.contains("text_")){
                    addTextSticker(pathPicked);
                }
                else if(pathPicked.contains("snap_")){
                    addSnap(pathPicked);
                }
            }
        });
    }

    /**
     * Storing the pick and rebuilding all filters means an effect change keeps the current
     * adjustments, since applyFilters always reads every adjustment field.
     */
    private void bindEffectListener() {
        effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, String pathPicked) {

                //don't allow selection if adding text or using other tools
                if(textLayout.getVisibility() != View.GONE || blurLayout.getVisibility() != View.GONE || changeLayout.getVisibility() != View.GONE) return;
                // list item selected
                if(pathPicked.contains("thumb_effect_")) {

                    selectedEffect = pathPicked;
                    applyFilters();
                }
            }
        });
    }

    /**
     * Inflates the save and loader items; onPrepareOptionsMenu then decides which of the two is
     * visible from busy.
     */
    @SuppressLint("PrivateResource")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.dorneria.magazine.photo.editor.R.menu.ucrop_menu_activity, menu);

        // Change loader menu icon color to match the rest of the UI colors

        MenuItem menuItemLoader = menu.findItem(com.dorneria.magazine.photo.editor.R.id.menu_loader);
        // The loader icon is tinted to match the toolbar widgets and, being animatable, started so
        // it spins while visible; a failure to mutate is only logged and the animation still
        // starts.
        Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
        if (menuItemLoaderIcon != null) {
            try {
                menuItemLoaderIcon.mutate();
                menuItemLoaderIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItemLoader.setIcon(menuItemLoaderIcon);
            } catch (IllegalStateException e) {
                Log.i("Photos to Collage", e.getMessage());
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }

        // The save item doubles as the Done button while a panel is open; the icon is swapped in
        // the listeners and reset to saveIcon at the end of onOptionsItemSelected.
        cropItem = menu.findItem(com.dorneria.magazine.photo.editor.R.id.menu_crop);
        cropItem.setIcon(saveIcon);

        return true;
    }

    /**
     * Shows exactly one of save or loader, so save cannot be tapped while busy is set.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(com.dorneria.magazine.photo.editor.R.id.menu_crop).setVisible(!busy);
        menu.findItem(com.dorneria.magazine.photo.editor.R.id.menu_loader).setVisible(busy);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Interprets the save and home items according to panelMode: in mode 0 they save or leave the
     * screen; in modes 1 to 3 they commit or discard the open tool and return to mode 0. In mode 3
     * any item other than save counts as discard. Every path ends by restoring the save icon.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(panelMode == 0){

            if (item.getItemId() == com.dorneria.magazine.photo.editor.R.id.menu_crop) {
                // done
                shareRequested = true;
                startSave();
            } else if (item.getItemId() == android.R.id.home) {
                // back
                shareRequested = false;
                finish();
            }

        }
        else if(panelMode == 1){

            // Done on the text panel. An empty preview commits nothing but still closes the panel
            // below.
            if (item.getItemId() == com.dorneria.magazine.photo.editor.R.id.menu_crop) {
                // get text input
                textContent = textPreview.getText().toString();

                if (!textContent.equals("")) {
                    //save text overlay
                    textPreview.setDrawingCacheEnabled(true);
                    // The drawing cache is copied with createBitmap because disabling the cache on
                    // the next line releases the cached bitmap.
                    textPreview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    Bitmap textBitmap = Bitmap.createBitmap(textPreview.getDrawingCache());
                    textPreview.setDrawingCacheEnabled(false);
                    // text item may exist
                    boolean textItem = false;
                    // At most one sticker should be in edit mode, the one opened from the touch
                    // handler; the loop updates the first such sticker, takes it out of edit mode
                    // and stops. If none is found, the caption becomes a new overlay.
                    for (int t = 0; t < photoLayout.getChildCount(); t++) {
                        try {
                            if (photoLayout.getChildAt(t) instanceof TextStickerView) {
                                TextStickerView otherItem = (TextStickerView) photoLayout.getChildAt(t);
                                // update existing item
                                if (otherItem.isEditing()) {
                                    // we're already editing this one
                                    textItem = true;
                                    otherItem.setEdit(false);
                                    // update attributes
                                    otherItem.setText(textContent);
                                    otherItem.setColor(textColor);
                                    otherItem.setFont(fontPath);
                                    otherItem.setAlign((Integer) alignIcon.getTag());
                                    otherItem.setCircle((Integer) circleIcon.getTag());
                                    // The false argument differs from the true used for new
                                    // stickers; setBitmap's handling of that flag is not shown
                                    // here.
                                    otherItem.setBitmap(textBitmap, false);
                                    textItem = true;
                                    break;
                                }
                            }
                        } catch (Exception textException) {

                            Log.i("Photos to Collage", textException.getMessage());
                        }
                    }
                    if (!textItem) {
                        //add text item overlay
                        addTextOverlay(textBitmap);
                    }
                }
            } else if (item.getItemId() == android.R.id.home) {
                // back
                deselectStickers();
            }
            // The panel teardown runs for both Done and home, so text mode is always left after
            // either item.
            textLayout.setVisibility(View.GONE);
            panelMode = 0;
            titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.editphoto));
            setToolsClickable(true);
            hideKeyboard();
        }
        else if(panelMode == 2){

            // Only Done pushes the blurred bitmap to the GPU view; home just closes the panel and
            // the blur is discarded.
            if (item.getItemId() == com.dorneria.magazine.photo.editor.R.id.menu_crop) {
                // set the blurred image, if one is shown
                if (filteredBitmap != null) gpuView.setImage(filteredBitmap);
            }
            blurLayout.setVisibility(View.GONE);
            blurImage.setVisibility(View.GONE);
            panelMode = 0;
            titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.editphoto));
            setToolsClickable(true);
        }
        else if(panelMode == 3){

            // Done copies the live adjustment values into the saved snapshot; the filters are
            // already showing them, so nothing is re-applied.
            if (item.getItemId() == com.dorneria.magazine.photo.editor.R.id.menu_crop) {
                // save edits
                savedExposure = exposure;
                savedContrast = contrast;
                savedHighlight = highlight;
                savedShadow = shadow;
                savedSharpen = sharpen;
                savedTemperature = temperature;
                savedVignette = vignette;

            } else {
                // discard edits
                exposure = savedExposure;
                contrast = savedContrast;
                highlight = savedHighlight;
                shadow = savedShadow;
                sharpen = savedSharpen;
                temperature = savedTemperature;
                vignette = savedVignette;
                // Re-applying is needed because the live filters still show the discarded slider
                // values.
                applyFilters();
            }
            controlLayout.setVisibility(View.VISIBLE);
            selectList.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            sliderLayout.setVisibility(View.GONE);
            panelMode = 0;
            editMode = 0;
            titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.editphoto));
            setToolsClickable(true);
        }

        cropItem.setIcon(saveIcon);
        return super.onOptionsItemSelected(item);
    }

    /**
     * The hardware back key mirrors home for each panelMode. In the panel modes it returns without
     * calling super, so the key closes only the panel and not the activity. In mode 0 it finishes
     * and then still passes the event to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(panelMode == 0){

                // back
                shareRequested = false;
                finish();
            }
            else if(panelMode == 1){

                // back
                deselectStickers();
                // Unlike the toolbar home item, this path does not hide the keyboard.
                panelMode = 0;
                textLayout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.editphoto));
                setToolsClickable(true);
                cropItem.setIcon(saveIcon);
                return false;
            }
            else if(panelMode == 2){

                // Back from blur discards the blurred result; the GPU view keeps its previous
                // image.
                panelMode = 0;
                blurLayout.setVisibility(View.GONE);
                blurImage.setVisibility(View.GONE);
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.editphoto));
                setToolsClickable(true);
                cropItem.setIcon(saveIcon);
                return false;
            }
            else if(panelMode == 3){

                // discard edits
                exposure = savedExposure;
                // Same discard as the home item: restore the snapshot, re-apply filters, restore
                // the tool row and reset both modes.
                contrast = savedContrast;
                highlight = savedHighlight;
                shadow = savedShadow;
                sharpen = savedSharpen;
                temperature = savedTemperature;
                vignette = savedVignette;
                applyFilters();
                panelMode = 0;
                editMode = 0;
                controlLayout.setVisibility(View.VISIBLE);
                selectList.setVisibility(View.VISIBLE);
                changeLayout.setVisibility(View.GONE);
                sliderLayout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.editphoto));
                setToolsClickable(true);
                cropItem.setIcon(saveIcon);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads toolbar styling from the intent extras with resource defaults, and uses the default
     * edit title when the title extra is missing or empty. It finishes by building the toolbar,
     * which creates titleView and clears busy.
     */
    @SuppressLint("PrivateResource")
    private void readIntentExtras(Intent intent) {

        // 50dp converted to pixels, e.g. 150 on a 3x-density screen; stored in toolbarHeight,
        // which this class does not read again.
        toolbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getResources().getDisplayMetrics());
        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, com.dorneria.magazine.photo.editor.R.color.ucrop_color_toolbar));
        widgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, com.dorneria.magazine.photo.editor.R.color.ucrop_color_toolbar_widget));
        titleText = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        titleText = !TextUtils.isEmpty(titleText) ? titleText : getResources().getString(com.dorneria.magazine.photo.editor.R.string.editphoto);
        setupToolbar();
    }

    /**
     * Styles the toolbar with the intent colors and installs the tinted cross as the navigation
     * icon, which the system reports as android.R.id.home in onOptionsItemSelected.
     */
    private void setupToolbar() {

        Toolbar toolbar = findViewById(com.dorneria.magazine.photo.editor.R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(widgetColor);
        // title view
        titleView = toolbar.findViewById(com.dorneria.magazine.photo.editor.R.id.toolbar_title);
        titleView.setTextColor(widgetColor);
        titleView.setText(titleText);
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), ViewUtils.FONT_PATH));
        // cancel button
        Drawable backArrow = ContextCompat.getDrawable(this, com.dorneria.magazine.photo.editor.R.drawable.ucrop_ic_cross).mutate();
        backArrow.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(backArrow);

        // The built-in title is hidden because the custom titleView inside the toolbar shows the
        // title that the tool listeners change.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // ready to edit
        busy = false;
    }

    /**
     * Saving requires write access to external storage. Without it the permission is requested
     * with request code 102, and onRequestPermissionsResult calls this method again when the first
     * result is granted; a denial ends the save silently.
     */
    private void startSave() {

        int writePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            // ask for permission
            requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(com.dorneria.magazine.photo.editor.R.string.permission_write_storage_rationale),
                    102);
        } else {
            new SaveTask().execute();
        }
    }

    /**
     * Returns the absolute path of the written JPEG, or "" on any failure, which the caller treats
     * as an error. It reads and changes views, so it must run on the UI thread; SaveTask calls it
     * from onPostExecute.
     */
    private String saveImage() {

        try {

            // update photo view
            photoImage.setImageBitmap(gpuView.getGPUImage().getBitmapWithFilterApplied());
            // save the photo

            String savedImageURL = "";
            // create bitmap screen capture
            photoLayout.setDrawingCacheEnabled(true);
            // The drawing cache captures photoLayout with everything drawn inside it: the photo
            // copy, the frame and all stickers. GPU-rendered content is not part of a view's
            // drawing cache, so the filtered bitmap has to be copied into photoImage first.
            photoLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            Bitmap bm = photoLayout.getDrawingCache();
            String timeStamp = new SimpleDateFormat("yyyyMMdd")
                    .format(new Date());
            // Name is the day in yyyyMMdd form followed by the current milliseconds, so two saves
            // in the same millisecond are the only way to get the same name.
            String imagename = timeStamp + String.valueOf( System.currentTimeMillis() ) + ".jpg";
            File sdDir = new File(getSaveDirectory());
            // Creates missing parent folders; the mkdirs result is not checked, and a failure
            // surfaces later as an exception from createNewFile or the stream.
            if(!sdDir.exists()) sdDir.mkdirs();
            try {
                //compress
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Quality 100 is the JPEG maximum; the whole image is encoded into memory first
                // and then written to the file in one call.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                //write to file
                File file = new File(sdDir.getAbsolutePath() +  File.separator + imagename);
                file.createNewFile();
                try (FileOutputStream fo = new FileOutputStream(file)) {
                    fo.write(bytes.toByteArray());
                    fo.flush();
                }
                // The path is assigned only after the write succeeds, so an exception above leaves
                // it empty and the method returns "".
                savedImageURL = sdDir.getAbsolutePath() +  File.separator + imagename;

                // A failed media store insert is only logged; the file still counts as saved and
                // the path is returned.
                try {
                    addToMediaStore(savedImageURL);
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }

            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            } finally {
                // clear the bitmap drawing cache
                photoLayout.setDrawingCacheEnabled(false);
                // clear view
                photoImage.setImageBitmap(null);
            }

            // The finally block above has already turned off the cache and cleared photoImage, so
            // the screen goes back to showing the GPU view alone.
            return savedImageURL;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Registers the file by its absolute path in the DATA column with a JPEG MIME type so gallery
     * apps can list it.
     */
    private void addToMediaStore(String newImage) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, newImage);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Chooses Pictures/SAVE_FOLDER on external storage when it is mounted, falling back to
     * SAVE_FOLDER at the storage root if building that path throws, and to the app's private files
     * directory when storage is not mounted.
     */
    private String getSaveDirectory() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + ViewUtils.SAVE_FOLDER;
            } catch(Exception e) {
                return Environment.getExternalStorageDirectory() + File.separator + ViewUtils.SAVE_FOLDER;
            }
        } else {
            return getFilesDir() + File.separator + ViewUtils.SAVE_FOLDER;
        }
    }

    /**
     * Handles only request code 102 from startSave; every other code goes to the base class. Only
     * the first result is checked, matching the single permission requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode != 102) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            startSave();
        }
    }

    /**
     * Adds an image sticker on top of all existing overlays, sized so its longer side is half the
     * screen width. The full-size asset is the thumbnail path with "thumb_" removed.
     */
    private void addSticker(String file){

        //create sticker on the photo
        TextStickerView newSticker = new TextStickerView(this, false);
        // MATCH_PARENT lets the sticker view cover the whole photo layout, so it can be dragged
        // anywhere over the photo; the align rules tie it to the view with id image.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, com.dorneria.magazine.photo.editor.R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, com.dorneria.magazine.photo.editor.R.id.image);
        photoLayout.addView(newSticker, params);
        // load the sticker
        Bitmap stickerBitmap = BitmapLoader.loadFromAsset(this, new int[]{512, 512}, file.replace("thumb_", ""));

        Bitmap stickerScaled;
        // Keeps the aspect ratio with integer math: on a 1080-pixel screen a 512x256 bitmap
        // becomes 540x270 and a 256x512 one becomes 270x540.
        if(stickerBitmap.getWidth() >= stickerBitmap.getHeight()) {
            stickerScaled = BitmapUtils.scale(stickerBitmap, screenWidth/2, (screenWidth/2 * stickerBitmap.getHeight() / stickerBitmap.getWidth()));
        } else {
            stickerScaled = BitmapUtils.scale(stickerBitmap, (screenWidth/2 * stickerBitmap.getWidth() / stickerBitmap.getHeight()), screenWidth/2);
        }
        newSticker.setBitmap(stickerScaled, true);
        // The tag keeps the source asset path on the sticker view.
        newSticker.setTag(file);
    }

    /**
     * The frame_00000 entry means no frame and clears the overlay; any other pick loads the
     * full-size frame, bounded to 1440x1440, from the thumbnail name without "thumb_".
     */
    private void showFrame(String frame){

        //add frame over photo
        if(frame.contains("frame_00000")) frameImage.setImageBitmap(null);
        else frameImage.setImageBitmap(BitmapLoader.loadFromAsset(this, new int[]{1440, 1440}, frame.replace("thumb_", "")));
    }

    /**
     * Same as addSticker but constructs the view with true as the second argument and decodes the
     * asset within a 720x720 bound.
     */
    private void addTextSticker(String file){

        //create sticker on the photo
        TextStickerView newSticker = new TextStickerView(this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, com.dorneria.magazine.photo.editor.R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, com.dorneria.magazine.photo.editor.R.id.image);
        photoLayout.addView(newSticker, params);
        // load the sticker
        Bitmap stickerBitmap = BitmapLoader.loadFromAsset(this, new int[]{720, 720}, file.replace("thumb_", ""));

        Bitmap stickerScaled;
        if(stickerBitmap.getWidth() >= stickerBitmap.getHeight()) {
            stickerScaled = BitmapUtils.scale(stickerBitmap, screenWidth/2, (screenWidth/2 * stickerBitmap.getHeight() / stickerBitmap.getWidth()));
        } else {
            stickerScaled = BitmapUtils.scale(stickerBitmap, (screenWidth/2 * stickerBitmap.getWidth() / stickerBitmap.getHeight()), screenWidth/2);
        }
        newSticker.setBitmap(stickerScaled, true);
        newSticker.setTag(file);
    }

    /**
     * Same as addSticker, except the asset path is used exactly as listed, without removing
     * "thumb_".
     */
    private void addSnap(String file){

        //create sticker on the photo
        TextStickerView newSticker = new TextStickerView(this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, com.dorneria.magazine.photo.editor.R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, com.dorneria.magazine.photo.editor.R.id.image);
        photoLayout.addView(newSticker, params);
        // load the sticker
        Bitmap stickerBitmap = BitmapLoader.loadFromAsset(this, new int[]{512, 512}, file);

        Bitmap stickerScaled;
        if(stickerBitmap.getWidth() >= stickerBitmap.getHeight()) {
            stickerScaled = BitmapUtils.scale(stickerBitmap, screenWidth/2, (screenWidth/2 * stickerBitmap.getHeight() / stickerBitmap.getWidth()));
        } else {
            stickerScaled = BitmapUtils.scale(stickerBitmap, (screenWidth/2 * stickerBitmap.getWidth() / stickerBitmap.getHeight()), screenWidth/2);
        }
        newSticker.setBitmap(stickerScaled, true);
        newSticker.setTag(file);
    }

    /**
     * Wraps the captured caption bitmap in a new sticker and stores the text, color, font,
     * alignment and outline on it, so a later edit tap can reload them into the text panel.
     */
    private void addTextOverlay(Bitmap textBitmap){

        //add text sticker
        TextStickerView newSticker = new TextStickerView(this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, com.dorneria.magazine.photo.editor.R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, com.dorneria.magazine.photo.editor.R.id.image);
        photoLayout.addView(newSticker, params);
        newSticker.setBitmap(textBitmap, true);
        //pass text settings for editing
        newSticker.setTag("text");
        newSticker.setColor(textColor);
        newSticker.setFont(fontPath);
        newSticker.setText(textContent);
        newSticker.setAlign((Integer)alignIcon.getTag());
        newSticker.setCircle((Integer) circleIcon.getTag());
    }

    /**
     * Removes focus from every sticker so none shows its controls; the touch handler calls this
     * before focusing the one tapped.
     */
    private void unfocusStickers() {
        //loop over stickers and unfocus them all
        for (int s = 0; s < photoLayout.getChildCount(); s++) {
            try {
                if (photoLayout.getChildAt(s) instanceof TextStickerView) {
                    photoLayout.getChildAt(s).setFocusable(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Ends edit mode on every sticker, so cancelling the text panel leaves none marked as being
     * edited.
     */
    private void deselectStickers() {
        //loop over stickers and end editing on them all
        for (int s = 0; s < photoLayout.getChildCount(); s++) {
            try {
                if (photoLayout.getChildAt(s) instanceof TextStickerView) {
                    ((TextStickerView)photoLayout.getChildAt(s)).setEdit(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /*
     * listen to touches
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        //handle sticker touches only while no text, blur or adjust panel is open
        if(textLayout.getVisibility() == View.GONE && blurLayout.getVisibility() == View.GONE && changeLayout.getVisibility() == View.GONE) {

            // Handles sticker taps only while no panel is open. On ACTION_DOWN the touch is
            // converted to photoLayout coordinates and stickers are tested from the last child
            // down, so the topmost sticker wins. A focused sticker's close, resize and rotate
            // handles just claim the touch; the edit area opens the color list or text editor; the
            // body focuses the sticker and starts or completes a double tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                touchHandled = false;
                //respond to touches and listen for double-tap to allow user to edit
                int touchX = (int)event.getX()-ViewUtils.getViewX(photoLayout);
                // Subtracting the photo layout's position gives coordinates in the stickers'
                // space, e.g. a touch at (500,600) over a layout at (0,180) becomes (500,420).
                int touchY = (int)event.getY()-ViewUtils.getViewY(photoLayout);
                //check stickers from top to bottom
                for (int s = photoLayout.getChildCount()-1; s >= 0; s--) {
                    try {
                        if (photoLayout.getChildAt(s) instanceof TextStickerView) {
                            TextStickerView sticker = (TextStickerView) photoLayout.getChildAt(s);
                            //handle touches if tapped close or resize controls
                            if (sticker.hitsCloseButton(touchX, touchY) && sticker.isFocusable()) {
                                touchHandled = true;
                                break;
                            }
                            if (sticker.hitsResizeHandle(touchX, touchY) && sticker.isFocusable()) {
                                touchHandled = true;
                                break;
                            }
                            if (sticker.hitsEditArea(touchX, touchY) && sticker.isFocusable()) {
                                // For text-type stickers, touchHandled stays true even when the
                                // edit branch changes nothing, so the following up event will not
                                // unfocus the sticker.
                                touchHandled = true;
                                //edit text
                                boolean emptySticker = sticker.getText().equals("");
                                //text-based stickers only - if text is blank show color picker
                                if (emptySticker) {
                                    // A sticker with empty text is tinted instead of edited: the
                                    // bottom list switches to color entries sized to its own
                                    // height, and a pick tints the first sticker that is both
                                    // focused and colorable.
                                    colorAdapter = new ColorAdapter(colorOptions, this, selectList.getHeight());
                                    selectList.setAdapter(colorAdapter);
                                    colorAdapter.setOnColorClickListener(new ColorAdapter.OnColorClickListener() {

                                        @Override
                                        public void onItemClick(View view, String colorPicked) {

                                            for (int t = 0; t < photoLayout.getChildCount(); t++) {
                                                try {
                                                    if (photoLayout.getChildAt(t) instanceof TextStickerView) {
                                                        //get the currently selected item
                                                        TextStickerView editSticker = (TextStickerView) photoLayout.getChildAt(t);
                                                        // Only one sticker should be focusable at a time
                                                        // because focusing one unfocuses the rest, so the
                                                        // first match is the selected sticker.
                                                        if (editSticker.isFocusable() && editSticker.isColorable()) {
                                                            editSticker.applyColor(Color.parseColor(colorPicked));
                                                            break;
                                                        }
                                                    }
                                                } catch (Exception textException) { }
                                            }
                                        }
                                    });
                                } else {
                                    //not blank - edit text attributes
                                    titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.edittext));
                                    // Opening a non-empty text sticker sets it to edit mode, so
                                    // Done in onOptionsItemSelected updates this sticker instead
                                    // of adding a new one.
                                    panelMode = 1;
                                    sticker.setEdit(true);
                                    cropItem.setIcon(doneIcon);
                                    textLayout.setVisibility(View.VISIBLE);
                                    textList.setVisibility(View.GONE);
                                    textInput.setVisibility(View.VISIBLE);
                                    // The stored alignment tag is turned back into preview gravity
                                    // and icon using the same encoding as toggleAlignment: 1
                                    // center, 2 left, 3 right.
                                    alignIcon.setTag(sticker.getAlign());
                                    textInput.requestFocus();
                                    if (alignIcon.getTag().equals(1)) {
                                        textPreview.setGravity(Gravity.CENTER);
                                        alignIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.iccentertextalignment);
                                    } else if (alignIcon.getTag().equals(2)) {
                                        textPreview.setGravity(Gravity.LEFT);
                                        alignIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.icalignleft);
                                    } else if (alignIcon.getTag().equals(3)) {
                                        textPreview.setGravity(Gravity.RIGHT);
                                        alignIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.icalignright);
                                    }
                                    circleIcon.setTag(sticker.getCircle());
                                    if (circleIcon.getTag().equals(0)) {
                                        circleIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.iccircle);
                                        textPreview.setShadowLayer(0F, 0F, 0F, Color.WHITE);
                                    } else if (circleIcon.getTag().equals(1)) {
                                        circleIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.iccirclepressed);
                                        textPreview.setShadowLayer(1.6F, 4.0F, 4.0F, Color.WHITE);
                                    }
                                    // Loads the sticker's own color, font and text; empty values
                                    // count as unchanged in applyTextStyle, so the preview keeps
                                    // its previous setting for any attribute the sticker lacks.
                                    applyTextStyle(sticker.getColor(), sticker.getFont(), sticker.getText());
                                    InputMethodManager inputManager = (InputMethodManager)
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                                }
                                break;
                            } else {
                                if (sticker.hitsRotateHandle(touchX, touchY) && sticker.isFocusable()) {
                                    touchHandled = true;
                                    break;
                                }
                                // A tap inside the sticker's content rectangle selects it: other
                                // stickers lose focus and this one gets focus and moves to the
                                // front of the layout, so it is drawn and hit-tested first.
                                if (sticker.getContentRect().contains(touchX, touchY)) {
                                    touchHandled = true;
                                    if (!sticker.isFocusable()) {
                                        unfocusStickers();
                                        sticker.setFocusable(true);
                                        sticker.bringToFront();
                                    }
                                    if (doubleTapPending) {
                                        // Second tap within 300 ms of the first: for example taps
                                        // 250 ms apart open the editor, while taps 400 ms apart
                                        // simply restart the wait with the new time. Empty-text
                                        // stickers are never opened this way.
                                        if (System.currentTimeMillis() - lastTapTime <= 300) {
                                            //edit (double-tap) allowed for text stickers only
                                            doubleTapPending = false;
                                            //allow editing for captions already added
                                            boolean emptySticker = sticker.getText().equals("");
                                            //not blank - edit text attributes
                                            if (!emptySticker) {
                                                //edit
                                                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.edittext));
                                                panelMode = 1;
                                                sticker.setEdit(true);
                                                cropItem.setIcon(doneIcon);
                                                textLayout.setVisibility(View.VISIBLE);
                                                textList.setVisibility(View.GONE);
                                                textInput.setVisibility(View.VISIBLE);
                                                alignIcon.setTag(sticker.getAlign());
                                                textInput.requestFocus();
                                                if (alignIcon.getTag().equals(1)) {
                                                    textPreview.setGravity(Gravity.CENTER);
                                                    alignIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.iccentertextalignment);
                                                } else if (alignIcon.getTag().equals(2)) {
                                                    textPreview.setGravity(Gravity.LEFT);
                                                    alignIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.icalignleft);
                                                } else if (alignIcon.getTag().equals(3)) {
                                                    textPreview.setGravity(Gravity.RIGHT);
                                                    alignIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.icalignright);
                                                }
                                                circleIcon.setTag(sticker.getCircle());
                                                if (circleIcon.getTag().equals(0)) {
                                                    circleIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.iccircle);
                                                    textPreview.setShadowLayer(0F, 0F, 0F, Color.WHITE);
                                                } else if (circleIcon.getTag().equals(1)) {
                                                    circleIcon.setImageResource(com.dorneria.magazine.photo.editor.R.drawable.iccirclepressed);
                                                    textPreview.setShadowLayer(1.6F, 4.0F, 4.0F, Color.WHITE);
                                                }
                                                applyTextStyle(sticker.getColor(), sticker.getFont(), sticker.getText());
                                                InputMethodManager inputManager = (InputMethodManager)
                                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                                            }
                                        }
                                        else {
                                            //wait for double-tap
                                            doubleTapPending = true;
                                            lastTapTime = System.currentTimeMillis();
                                        }
                                    } else {
                                        //allow double-tap
                                        doubleTapPending = true;
                                        lastTapTime = System.currentTimeMillis();
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.i("Photos to Collage", e.getMessage());
                    }
                }
            }

            // On release, an unclaimed touch unfocuses all stickers, except when the color list is
            // showing and the finger lifts inside the list's horizontal band, so picking a color
            // keeps the sticker selected.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                Rect colorRect = new Rect(1, selectList.getTop(), screenWidth, selectList.getTop() + selectList.getHeight());
                if(!touchHandled) {
                    /*
                     * keep the focus while a color is picked from the list
                     */
                    if (selectList.getAdapter() != colorAdapter) {
                        unfocusStickers();
                    } else {
                        if (!colorRect.contains((int) event.getX(), (int) event.getY())) unfocusStickers();
                    }
                }
            }
        }

        // Exceptions from normal dispatch are swallowed and the event is reported as not consumed.
        boolean onTouch=false;
        try {
            onTouch = super.dispatchTouchEvent(event);
        }
        catch (Exception e){

        }
        return onTouch;
    }

    /**
     * Builds the adjustment slider once: scales the thumb, places 13 tick dots for positions 0 to
     * 12, and attaches the listener that writes the released value into the field chosen by
     * editMode. Any exception leaves the slider partly built and is ignored.
     */
    private void setupSlider() {

        try {
            Bitmap sliderDot = BitmapFactory.decodeResource(getResources(), com.dorneria.magazine.photo.editor.R.drawable.slidersmall);
            thumbSize = DisplayUtils.dpToPx(this, 30.0F);
            sliderBar.setThumb(new BitmapDrawable(getResources(), BitmapUtils.scale(sliderDot, thumbSize, thumbSize)));
            //equal spacing for 0-12 slider contents
            int smallSize = (thumbSize / 3);
            // Worked layout on a 1080-pixel screen with a 90-pixel thumb: tick size is 30, ticks
            // sit 120 pixels down, the step is (1080 - 180) / 12 = 75, and the 13 ticks start at x
            // = 75 and end at 975.
            int marginTop = thumbSize + smallSize;
            sliderCenter = screenWidth / 2;
            sliderStep = (screenWidth - 2 * thumbSize) / 12;
            int marginLeft = thumbSize - (smallSize/2);

            for(int i=0; i<13; i++) {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(smallSize, smallSize);
                params.setMargins(marginLeft, marginTop, 0, 0);
                ImageView slideDot = new ImageView(this);
                slideDot.setLayoutParams(params);
                slideDot.setImageBitmap(sliderDot);
                sliderLayout.addView(slideDot);
                marginLeft += sliderStep;
            }
            sliderBar.bringToFront();
            // Values are committed only on release, so the expensive filter rebuild runs once per
            // drag; while dragging, only the label moves.
            sliderBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar sb) {
                    if(editMode == 1) {
                        exposure = sb.getProgress();
                    }
                    else if(editMode == 2) {
                        contrast = sb.getProgress();
                    }
                    else if(editMode == 3) {
                        sharpen = sb.getProgress();
                    }
                    else if(editMode == 4) {
                        highlight = sb.getProgress();
                    }
                    else if(editMode == 5) {
                        shadow = sb.getProgress();
                    }
                    else if(editMode == 6) {
                        temperature = sb.getProgress();
                    }
                    else if(editMode == 7) {
                        vignette = sb.getProgress();
                    }
                    // Snaps the label to the final progress and then rebuilds the filter group
                    // with the new value.
                    updateSlider(sb.getProgress());
                    applyFilters();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        updateSlider(progress);
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Sets the slider position and places the value label above it. Exposure and temperature
     * labels show value minus 6 so their neutral point reads 0; the others show the raw value. The
     * label x is sliderCenter - thumbSize + (value - 6) * sliderStep, e.g. 450, 0 and 900 for
     * values 6, 0 and 12 on a 1080-pixel screen with a 90-pixel thumb.
     */
    private void updateSlider(int value) {

        try {
            sliderBar.setProgress(value);
            if(editMode == 1) {
                sliderValue.setText(String.valueOf(value-6));
            }
            else if(editMode == 2) {
                sliderValue.setText(String.valueOf(value));
            }
            else if(editMode == 3) {
                sliderValue.setText(String.valueOf(value));
            }
            else if(editMode == 4) {
                sliderValue.setText(String.valueOf(value));
            }
            else if(editMode == 5) {
                sliderValue.setText(String.valueOf(value));
            }
            else if(editMode == 6) {
                sliderValue.setText(String.valueOf(value-6));
            }
            else if(editMode == 7) {
                sliderValue.setText(String.valueOf(value));
            }

            RelativeLayout.LayoutParams sliderParams = (RelativeLayout.LayoutParams)sliderValue.getLayoutParams();
            sliderParams.setMargins(sliderCenter - thumbSize + ((value-6)*sliderStep), DisplayUtils.dpToPx(this, 5.0F), 0, 0);
            sliderValue.setLayoutParams(sliderParams);
        } catch (Exception e) {
        }
    }

    /**
     * Lists the "frames" asset folder, keeps only names containing "thumb_", prefixes the folder,
     * and shows them in the shared thumbnail list with the routing listener. If listing fails,
     * assetNames keeps its old value.
     */
    private void showFrames() {

        try {
            assetNames = getAssets().list("frames");
        } catch (IOException e) {

            e.printStackTrace();
        }
        // assetNames is shared by all the show methods and overwritten each time; a failed list
        // here can leave a previous list in it.
        if(assetNames != null) {
            // add to list
            List<String> listFiles = new ArrayList<String>();
            for(String file:assetNames) {
                if(file.contains("thumb_")) {
                    // add item
                    listFiles.add("frames/" + file);
                }
            }
            assetNames = new String[listFiles.size()];
            listFiles.toArray(assetNames);

            thumbAdapter = new ThumbAdapter(assetNames, this);
            selectList.setAdapter(thumbAdapter);
            bindFrameListener();
        }
    }

    /**
     * Same listing as showFrames for the "texts" folder; picks are routed by bindFrameListener to
     * addTextSticker.
     */
    private void showCaptions() {

        try {
            assetNames = getAssets().list("texts");
        } catch (IOException e) {

            e.printStackTrace();
        }
        if(assetNames != null) {
            // add to list
            List<String> listFiles = new ArrayList<String>();
            for(String file:assetNames) {
                if(file.contains("thumb_")) {
                    listFiles.add("texts/" + file);
                }
            }
            assetNames = new String[listFiles.size()];
            listFiles.toArray(assetNames);

            thumbAdapter = new ThumbAdapter(assetNames, this);
            selectList.setAdapter(thumbAdapter);
            bindFrameListener();
        }
    }

    /**
     * Same listing for the "stickers" folder; picks go to addSticker or addSnap depending on the
     * file name.
     */
    private void showStickers() {

        try {
            assetNames = getAssets().list("stickers");
        } catch (IOException e) {

            e.printStackTrace();
        }
        if(assetNames != null) {
            // add to list
            List<String> listFiles = new ArrayList<String>();
            for(String file:assetNames) {
                if(file.contains("thumb_")) {
                    listFiles.add("stickers/" + file);
                }
            }
            assetNames = new String[listFiles.size()];
            listFiles.toArray(assetNames);

            thumbAdapter = new ThumbAdapter(assetNames, this);
            selectList.setAdapter(thumbAdapter);
            bindFrameListener();
        }
    }

    /**
     * Same listing for the "effects" folder, but the adapter is created on selectList's next
     * global layout, because EffectAdapter takes the list's height to size its thumbnails and the
     * height is only known after layout.
     */
    private void showEffects() {

        try {
            assetNames = getAssets().list("effects");
        } catch (IOException e) {

            e.printStackTrace();
        }
        if(assetNames != null) {
            // add to list
            List<String> listFiles = new ArrayList<String>();
            for(String file:assetNames) {
                if(file.contains("thumb_")) {
                    listFiles.add("effects/" + file);
                }
            }
            assetNames = new String[listFiles.size()];
            listFiles.toArray(assetNames);
            // set up after view is visible
            selectList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        selectList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    else {
                        selectList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // scaled thumbs for effect
                    effectAdapter = new EffectAdapter(assetNames, EditActivity.this, selectList.getHeight());
                    selectList.setAdapter(effectAdapter);
                    bindEffectListener();
                }
            });
        }
    }

    /**
     * Lists the fonts asset folder and shows each entry, with its folder prefix, in textList. The
     * array is re-listed on every call, so the prefix is never added twice. A pick passes only the
     * font path to applyTextStyle.
     */
    private void showFonts() {

        try {
            fontNames = getAssets().list("fonts");
        } catch (IOException e) {

            e.printStackTrace();
        }
        if(fontNames != null) {
            // add to list
            for(int f=0; f<fontNames.length; f++) {
                fontNames[f] = "fonts/" + fontNames[f];
            }
            FontAdapter fontAdapter = new FontAdapter(fontNames, this);
            textList.setAdapter(fontAdapter);

            fontAdapter.setOnFontClickListener(new FontAdapter.OnFontClickListener() {

                @Override
                public void onItemClick(View view, String fontChosen) {

                    applyTextStyle("", fontChosen, "");
                }
            });
        }
    }

    /**
     * Applies any non-empty argument to the preview and records it; an empty string means leave
     * that attribute as it is. Setting the input's text also fires its watcher, which writes the
     * same text to the preview again.
     */
    private void applyTextStyle(String color, String font, String text){

        if(!text.equals("")) {
            textPreview.setText(text);
            textInput.setText(text);
            textContent = text;
        }

        if(!color.equals("")) {
            // set the text color
            textPreview.setTextColor(Color.parseColor(color));
            textColor = color;
        }

        if(!font.equals("")) {
            // set the text font
            textPreview.setTypeface(Typeface.createFromAsset(getAssets(), font));
            fontPath = font;
        }
    }

    /*
     * hide keyboard after entering text
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // Only a focused view's window token can close the keyboard, so nothing happens when no
        // view has focus.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    /*
     * disable tools during text add / edit / other tools where applicable
     */
    private void setToolsClickable(boolean clickTools){
        // Turns every tool button and the photo layout clickable or not together, so panel
        // handlers only need to call this once when opening or closing.
        frameIcon.setClickable(clickTools);
        effectIcon.setClickable(clickTools);
        stickerIcon.setClickable(clickTools);
        textIcon.setClickable(clickTools);
        captionIcon.setClickable(clickTools);
        blurIcon.setClickable(clickTools);
        adjustIcon.setClickable(clickTools);
        photoLayout.setClickable(clickTools);
    }

    /*
     * blur around the touched point
     */
    private void applyBlur() {

        // Starts a blur only with a real touch point and no blur running. The touch is shifted so
        // the mask is centered on it, then negative coordinates are clamped to 0. With a 432-pixel
        // mask, a touch at (300,200) becomes (84,-16) and then (84,0).
        if(touchX != -1 && touchY != -1 && photoReady) {
            // center the mask on the touch
            touchX = touchX - (maskBitmap.getWidth()/2);
            touchY = touchY - (maskBitmap.getHeight()/2);
            //check for boundaries
            if(touchX < 0) touchX = 0;
            if(touchY < 0) touchY = 0;
            if(touchX > sourceBitmap.getWidth()) touchX = sourceBitmap.getWidth() - 10;
            if(touchY > sourceBitmap.getHeight()) touchY = sourceBitmap.getHeight() - 10;

            // execute() runs onPreExecute at once on this thread, clearing photoReady before the
            // next touch event is handled.
            new BlurTask(touchX, touchY).execute();
        }
    }

    /**
     * Rebuilds the whole filter chain from the adjustment fields and selectedEffect, adding a
     * filter only for non-neutral values, in a fixed order: exposure, contrast, sharpen, highlight
     * and shadow, temperature, vignette, then lookup. With nothing to apply, the view gets a
     * pass-through filter. Exceptions are ignored and leave the previous filter in place.
     */
    private void applyFilters() {

        try {
            // check we need to create a filter and apply it

            Boolean applyFilter = false;
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

            // EXPOSURE
            if (exposure != 6) {
                applyFilter = true;
                // Simplifies to 1 - (exposure - 6) * 0.1, so position 8 gives 0.8 and position 4
                // gives 1.2.
                float exposureVal = 2.0F - ((exposure - 6) * 0.1F + 1.0F);
                GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                exposureFilter.setExposure(exposureVal);
                filterGroup.addFilter(exposureFilter);
            }
            // CONTRAST
            if (contrast != 0) {
                applyFilter = true;
                // Position 0 is skipped and higher positions raise contrast above 1.0, e.g.
                // position 5 gives 1.5.
                float contrastVal = contrast * 0.1F + 1.0F;
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                contrastFilter.setContrast(contrastVal);
                filterGroup.addFilter(contrastFilter);
            }

            // SHARPEN
            if (sharpen != 0) {
                applyFilter = true;
                // Sharpness is one tenth of the position, so position 12 gives 1.2.
                float sharpenVal = sharpen * 0.1F;
                GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                sharpenFilter.setSharpness(sharpenVal);
                filterGroup.addFilter(sharpenFilter);
            }
            // HIGHLIGHT & SHADOW
            if (highlight != 0 || shadow != 0) {
                applyFilter = true;
                // Highlight and shadow share one filter, added when either is non-zero. Highlight
                // position 5 gives 0.6 and shadow position 5 gives 0.4; the untouched side stays
                // at its neutral value of 1.0 or 0.0.
                float highlightVal = 1.0F - highlight * 0.08F;
                float shadowVal = shadow * 0.08F;
                GPUImageHighlightShadowFilter shadowFilter = new GPUImageHighlightShadowFilter();
                shadowFilter.setHighlights(highlightVal);
                shadowFilter.setShadows(shadowVal);
                filterGroup.addFilter(shadowFilter);
            }
            // TEMPERATURE
            if (temperature != 6) {
                applyFilter = true;
                // Steps below neutral move 200 units and steps above move 400: position 3 gives
                // 5000 - 600 = 4400 and position 9 gives 5000 + 1200 = 6200, for a full span of
                // 3800 to 7400.
                int tempFactor = temperature < 6 ? 200 : 400;
                float temp = (temperature - 6) * tempFactor + 5000.0F;
                GPUImageWhiteBalanceFilter temperatureFilter = new GPUImageWhiteBalanceFilter();
                temperatureFilter.setTemperature(temp);
                filterGroup.addFilter(temperatureFilter);
            }
            // VIGNETTE
            if (vignette != 0) {
                applyFilter = true;
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5F;
                centerPoint.y = 0.5F;
                // Centered vignette in black starting at 0.3, whose end moves inward by 0.01 per
                // position, e.g. 0.88 at position 12.
                GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0F, 0.0F, 0.0F}, 0.3F, 1.0F - vignette * 0.01F);
                filterGroup.addFilter(vignetteFilter);
            }
            // EFFECT
            if(!selectedEffect.contains("thumb_effect_00001")) {
                // get the effect corresponding to this one
                applyFilter = true;
                GPUImageLookupFilter effectFilter = new GPUImageLookupFilter();
                // load filter effect bitmap from assets
                Bitmap filterBitmap = BitmapLoader.loadFromAsset(this, new int[]{512, 512}, selectedEffect.replace("thumb_","").replace("jpg","png"));
                effectFilter.setBitmap(filterBitmap);
                filterGroup.addFilter(effectFilter);
            }

            //apply
            if (applyFilter) {

                // requestRender asks the GPU view to draw again with the new filter.
                gpuView.setFilter(filterGroup);
                gpuView.requestRender();
            } else {

                // reset
                gpuView.setFilter(new PassthroughFilter());
                gpuView.requestRender();
            }
        } catch (Exception fe) {

        }
    }

    /*
     * update edit dialog title to show type of value being changed
     */
    private void updateEditTitle(){
        // Shows the name of the adjustment selected by editMode; mode 0 or any other value leaves
        // the title unchanged. Errors, including out-of-memory, are ignored.
        try {
            if (editMode == 1) {
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.editexposure));
            } else if (editMode == 2) {
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.editcontrast));
            } else if (editMode == 3) {
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.editsharpen));
            } else if (editMode == 4) {
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.edithightlightsave));
            } else if (editMode == 5) {
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.editshadowsave));
            } else if (editMode == 6) {
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.edittemperature));
            } else if (editMode == 7) {
                titleView.setText(getResources().getString(com.dorneria.magazine.photo.editor.R.string.editvignette));
            }
        }catch (Exception ex){

        }catch (OutOfMemoryError err){

        }
    }

    /**
     * Computes one blur in the background from sourceBitmap at the touch position given to the
     * constructor. photoReady is cleared before it runs and set again when the result is shown, so
     * at most one blur runs at a time.
     */
    class BlurTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Top-left corner where the sharp mask cut-out is drawn, already centered and clamped by
         * applyBlur.
         */
        private int blurX, blurY;

        public BlurTask(int x, int y) {

            this.blurX = x;
            this.blurY = y;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            return blurInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            showBlurred(result);
        }

        @Override
        protected void onPreExecute() {

            photoReady = false;
        }

        /**
         * Blurs the full source at radius 8, then paints the unblurred masked cut-out back at
         * (blurX, blurY). showBlurred keeps the result in filteredBitmap so that Done can push it to
         * the GPU view. Returns null on any exception.
         */
        protected Bitmap blurInBackground(Void... params) {

            try {
                // cut the masked region of the photo at the touch point
                Bitmap inputMask = BitmapUtils.applyMaskedBlur(sourceBitmap, maskBitmap, blurX, blurY);
                // blur the whole photo
                Bitmap blurred = FastBlur.blur(sourceBitmap, 8);
                // draw the masked region over it
                Canvas blurCanvas = new Canvas(blurred);
                // Drawing the sharp cut-out at the same corner it was taken from keeps the touched
                // area in focus over the blurred photo. The cut-out is recycled right after
                // drawing because nothing else holds it.
                blurCanvas.drawBitmap(inputMask, blurX, blurY, new Paint());
                inputMask.recycle();
                return blurred;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread via onPostExecute. A null result from a failed blur clears the
         * preview and filteredBitmap, and photoReady is restored either way so new touches can
         * start another blur.
         */
        protected void showBlurred(Bitmap blurred) {

            // update the image
            blurImage.setImageBitmap(blurred);
            filteredBitmap = blurred;
            photoReady = true;
        }

    }

    /**
     * Save runs in two phases: onPreExecute sets busy, doInBackground returns an empty string, and
     * the real capture and write happen in onPostExecute through shareSavedPhoto, because
     * saveImage reads and changes views.
     */
    class SaveTask extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute(){

            // Setting busy disables save in onPrepareOptionsMenu, which is called again only when
            // the menu is invalidated or reopened.
            busy = true;
        }
        @Override
        protected String doInBackground(Void... params) {

            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {

            // The result string from doInBackground is not used by shareSavedPhoto; it captures
            // and saves on its own.
            shareSavedPhoto(result);
        }

        protected String saveInBackground(Void... params) {
            return "";
        }
        /**
         * Saves the capture and then either shows an error toast (empty path) or opens the share
         * screen with the saved path as both the intent data and the "link_photo_es" extra,
         * finishing this activity so back does not return to the editor.
         */
        protected void shareSavedPhoto(String result) {

            // create bitmap screen capture and save it
            savedPath = saveImage();
            // ready to edit
            busy = false;
            if(savedPath.equals("")) {
                Toast unsavedToast = Toast.makeText(EditActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT);
                unsavedToast.show();
            }
            else {
                Intent shareIntent = new Intent().setClass(EditActivity.this, daniskaapps_ShareActivity.class);
                shareIntent.setData(Uri.parse(savedPath));
                shareIntent.putExtra("link_photo_es",savedPath);
                startActivity(shareIntent);
                EditActivity.this.finish();
            }
        }
    }

    /**
     * Creates the interstitial with the placement id from resources and starts loading it. Both
     * the loaded and error callbacks close the loading dialog and show an ad: the interstitial
     * when it is ready, otherwise StartAppAd.showAd.
     */
    private void loadInterstitialAd() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(EditActivity.this, getString(R.string.main_fbint));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On a load error the fallback ad is shown after a 2-second delay, dismissing the
                // loading dialog at the same moment.
                Log.i("ok", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        StartAppAd.showAd(EditActivity.this);
                    }
                }, 2000);
            }

            // Loaded callback: shows the interstitial only when it reports itself loaded,
            // otherwise calls the fallback directly.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    StartAppAd.showAd(EditActivity.this);
                } else {
                    loadingDialog.dismiss();
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

        });

        // Loading starts after the listener is attached, so no callback is missed.
        interstitialAd.loadAd();
    }

}
