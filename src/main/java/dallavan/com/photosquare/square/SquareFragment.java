/*
 * Edits one photo on a square canvas. The photo sits over a blurred, tiled or plain background and
 * can be panned, pinched and rotated. It can take shadow, cascade and faded-edge effects and a
 * frame, and it gets stickers and text before it is exported on save. LoadPhotoTask decodes the
 * photo and only then builds the inner SquareView, so every handler that uses squareView relies on
 * that load. Menus are child fragments on the back stack that call back through the listener
 * interfaces implemented here. defaultBitmap is the base image and currentBitmap the drawn one.
 * The three Off flags say which effects are rebuilt on the base, and stickers and text stay in the
 * CollageView until renderExport merges them.
 */
package dallavan.com.photosquare.square;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_scrapbook.blur.BlurUtil;
import dallavan.com.lib_scrapbook.customview.dialog.ExitDialog;
import dallavan.com.lib_scrapbook.customview.indicators.LoadingIndicator;
import dallavan.com.lib_scrapbook.customview.layout.ScaleUtil;
import dallavan.com.lib_scrapbook.util.BitmapLoader;
import dallavan.com.lib_scrapbook.util.ScreenUtil;
import dallavan.com.lib_scrapbook.util.UriUtil;
import dallavan.com.photosquare.activity.HomeActivity;
import dallavan.com.photosquare.adapter.square.BackgroundAdapter;
import dallavan.com.photosquare.adapter.square.ColorAdapter;
import dallavan.com.photosquare.adapter.square.FrameAdapter;
import dallavan.com.photosquare.adapter.square.PatternAdapter;
import dallavan.com.photosquare.adapter.sticker.StickerAdapter;
import dallavan.com.photosquare.adapter.sticker.StickerGroupAdapter;
import dallavan.com.photosquare.adapter.text.FontAdapter;
import dallavan.com.photosquare.custtom.square.RotationGestureDetector;
import dallavan.com.photosquare.custtom.square.SquareBuilder;
import dallavan.com.photosquare.custtom.text.CollageItem;
import dallavan.com.photosquare.custtom.text.CollageView;
import dallavan.com.photosquare.custtom.text.ItemList;
import dallavan.com.photosquare.custtom.text.StickerItem;
import dallavan.com.photosquare.custtom.text.TextItem;
import dallavan.com.photosquare.fragment.BaseFragment;
import dallavan.com.photosquare.fragment.edit.AdjustFragment;
import dallavan.com.photosquare.fragment.effect.FlaresFragment;
import dallavan.com.photosquare.fragment.effect.OverlayFragment;
import dallavan.com.photosquare.fragment.sticker.StickerAdjustFragment;
import dallavan.com.photosquare.fragment.sticker.StickerEditFragment;
import dallavan.com.photosquare.fragment.sticker.StickerListFragment;
import dallavan.com.photosquare.fragment.sticker.StickerMenuFragment;
import dallavan.com.photosquare.fragment.text.TextFragment;
import dallavan.com.photosquare.fragment.text.TextStyleFragment;
import dallavan.com.photosquare.model.BitmapState;
import dallavan.com.photosquare.model.TextureState;
import dallavan.com.photosquare.ultility.BitmapHolder;
import dallavan.com.photosquare.ultility.ImageSizeHelper;
import dallavan.com.photosquare.ultility.Logger;
import dallavan.com.photosquare.ultility.SaveImageTask;
import dallavan.com.photosquare.ultility.config.AppConfig;
import dallavan.com.photosquare.ultility.config.ExtraKeys;
import dallavan.com.photosquare.ultility.config.SquareAssets;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.me.hoavt.photo.pip.utils.BitmapUtils;
import com.photomix.photosquare.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the listener for every menu fragment it opens, because each newInstance
 * call below receives this. Changes in a menu therefore arrive here as callbacks and are forwarded
 * to squareView or collageView. Most callbacks assume the photo has loaded, since squareView only
 * exists after LoadPhotoTask finishes.
 */
public class SquareFragment extends BaseFragment implements View.OnClickListener
        , FilterFragment.OnFilterListener, ExitDialog.OnExitListener, ColorAdapter.OnColorClickListener,
        BackgroundAdapter.OnBackgroundClickListener, FrameAdapter.OnFrameClickListener, PatternAdapter.OnPatternClickListener,
        StickerAdapter.OnStickerClickListener, StickerGroupAdapter.OnGroupClickListener, FontAdapter.OnFontClickListener,
        AdjustFragment.AdjustListener, FlaresFragment.OnFlaresListener, OverlayFragment.OnOverlayListener,
        CascadeFragment.OnCascadeListener, PopularFragment.OnPopularListener, BackgroundFragment.OnBackgroundListener,
        BlurFragment.OnBlurListener, FrameFragment.OnFrameListener, ToolsFragment.OnToolsListener,
        StickerAdjustFragment.OnStickerAdjustListener, TextStyleFragment.OnTextStyleListener, CollageItem.OnItemListener {
    public static final int MODE_SINGLE = 1, MODE_TRIPLE = 3, MODE_QUAD = 4;
    /**
     * Divisor in computeSampleSize: the free-memory estimate is divided by this factor times the
     * row count before the square root is taken.
     */
    private static final float MEMORY_FACTOR = 30.0f;
    /**
     * Number of sticker groups. The sticker button reads the keys sticker1 up to this value.
     */
    public static final int MAX_STICKER_INDEX = 6;
    /**
     * REQUEST_PICK_CODE tags the gallery chooser and is matched again in onActivityResult.
     * REQUEST_PERMISSION_CODE tags the storage permission request made by openImagePicker.
     */
    private final int REQUEST_PICK_CODE = 1888, REQUEST_PERMISSION_CODE = 101;
    public static final int MAX_CASCADE_COUNT = 5, DEFAULT_CANVAS_SIZE = 200;
    private static final int STATE_ONE = 1, STATE_TWO = 2, STATE_THREE = 3;
    /**
     * Static blur radius for createSquare, shared by every instance. Reset, undo and
     * onExitConfirmed set it back to 15.
     */
    public static int blurRadius = 15;

    private RelativeLayout topBar;
    private Matrix transformMatrix = new Matrix();
    /**
     * Both stay 1 in this file, which makes SquareView.computeFit choose a centred square of the
     * shorter side of the square bitmap.
     */
    private float scaleX = 1.0f, scaleY = 1.0f;
    private ImageView adsImage, bgImage;
    private HorizontalScrollView scrollView;
    /**
     * Height of the option scroller. It is measured in a post after layout, so it stays 0 until
     * that runnable runs. The text button stores it in preferences.
     */
    private int scrollHeight;
    /**
     * True while the photo is shown covering the square through applyTransform(1). The original
     * button flips it along with the button's icon and label.
     */
    private boolean hasOriginal = false;
    /**
     * The bitmap SquareView draws as the photo. Each effect replaces it with a new bitmap built
     * from its current value, so effects stack, while defaultBitmap keeps the base they are
     * rebuilt from.
     */
    private Bitmap currentBitmap;
    private ProgressDialog progressDialog;
    private SquareView squareView;
    private RelativeLayout menuLayout;
    private RelativeLayout contentLayout;
    private String photoPath;
    private DisplayMetrics displayMetrics;
    /**
     * Source of the square background, which loadSquare passes to SquareBuilder.createSquare. A
     * gallery pick or an undo replaces it without touching currentBitmap.
     */
    private Bitmap photoBitmap;
    private TextView originalLabel;
    private ImageView originalImage;
    private Bitmap blurBackground;
    private Callback callback;
    /**
     * An Off flag set to true means that effect is not applied. onLayerOptionSelected flips the
     * flags, and restoreCurrentBitmap re-applies every effect whose flag is false. hasFrame makes
     * onDraw draw frameBitmap.
     */
    private boolean shadowOff = true, cascadeOff = true, fadeOff = true, hasFrame = false;
    private FrameLayout squareContainer;
    /**
     * pickedBitmap is non-null after a successful gallery pick until undo, reset or a failed pick
     * clears it, and that is how undo knows to restore galleryPrevious first. frameBitmap is the
     * frame stretched to currentBitmap's size.
     */
    private Bitmap pickedBitmap, defaultBitmap, frameBitmap;
    /**
     * After initViews both hold the same value, the side of the square container in pixels. That
     * value is passed to SquareView as both width and height.
     */
    private int viewWidth, viewHeightPx;
    private CollageView collageView;
    private int activeState;
    private ArrayList<Bitmap> cachedBitmaps = new ArrayList<>();
    /**
     * SquareView reads offsetTop and offsetBottom. offsetTop shifts the drawing area down and
     * offsetBottom shortens its usable height. Nothing in this file assigns them, so both are 0.
     */
    private float touchStartX, touchStartY, offsetTop, offsetBottom;
    private ScaleGestureDetector scaleDetector;
    /**
     * When true, SquareView ignores gestures so that touches reach the stickers and text in
     * collageView. SquareView sets it on every ACTION_DOWN according to which menus are open, and
     * the menu buttons and back handling clear it.
     */
    private boolean textMode = false;
    private ArrayList<TextItem> textItems = new ArrayList<>();
    private HorizontalScrollView optionsScroll;
    /**
     * Snapshots that fillTextItems builds each time renderExport runs. They are cleared first, so
     * a second save does not draw the items twice.
     */
    private ArrayList<TextureState> textDrawItems = new ArrayList<>();
    private ArrayList<BitmapState> stickerDrawItems = new ArrayList<>();
    /**
     * The first photo loaded by LoadPhotoTask. Reset returns to it and does nothing while it is
     * null.
     */
    private Bitmap emptyBitmap = null;
    private StickerItem textEditor;
    private String simpleName = SquareFragment.class.getSimpleName();
    private Animation shakeAnimation;
    /**
     * True once a filter, overlay or adjust result has been applied. Undo then restores
     * previousBitmap instead of stepping back a background.
     */
    private boolean hasOverlay = false;
    /**
     * previousBitmap and overlayBitmap form a one-step history: each new result moves the old
     * overlayBitmap into previousBitmap before replacing it.
     */
    private Bitmap previousBitmap = null;
    private Bitmap overlayBitmap = null;
    /**
     * previousBackground and backupBitmap form a one-step history of the tiled background assets
     * picked in onAssetPicked.
     */
    private Bitmap previousBackground = null;
    private Bitmap backupBitmap = null;
    private boolean hasStickers = false;
    private int selectionIndex = 0;
    /**
     * Set by onBlurChanged when no overlay exists. Undo then re-applies backupBitmap as the tile
     * instead of stepping the other histories.
     */
    private boolean useBackground = false;
    private int defaultCascade = 3;
    /**
     * Holds one of the three action strings below. onItemUnselected skips its work when it equals
     * actionSticker, the value that onItemClicked sets.
     */
    private String lastAction = null;
    private String actionSticker = "CLICK_ITEM_STICKER";
    private String actionTouch = "CLICK_ON_TOUCH";
    private String actionUnselect = "CLICK_UN_SELECT";
    /**
     * The item whose menu is open. onItemClicked only opens a menu when a different item is
     * clicked, so this field is cleared wherever menus close, which lets the same item open them
     * again.
     */
    private CollageItem selectedItem = null;
    /**
     * galleryBitmap is the latest background source. galleryPrevious keeps the source from before
     * the last gallery pick, for undo.
     */
    private Bitmap galleryBitmap = null;
    private Bitmap galleryPrevious = null;
    /**
     * Result of the last shadow pass. applyShadow also makes it the new currentBitmap.
     */
    private Bitmap lastBitmap;
    private AdView adView;
    private int defaultPadding = 30;

    private Handler handler = new Handler();

    /**
     * extras should carry ExtraKeys.IMAGE_PATH. Without it photoPath stays null, and LoadPhotoTask
     * shows an error toast and finishes the activity.
     */
    public static SquareFragment newInstance(Bundle extras) {
        SquareFragment fragment = new SquareFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks at three menu containers in a fixed order: the bottom bar, then the text container,
     * then the content area. Only the first one that holds a fragment is handled. With none open
     * it shows the exit dialog, which cannot be cancelled by tapping outside and calls
     * onExitConfirmed when accepted.
     */
    public void handleBack() {
        Fragment iconFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.menu_square_bottombar);
        Fragment contentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_square);
        Fragment menuFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_text);

        if (iconFragment != null) {
            if (iconFragment instanceof PopularFragment) {
                hideMenuAndShowTopbar();
            } else if (iconFragment instanceof BlurFragment) {
                hideMenuAndShowTopbar();
            } else if (iconFragment instanceof BackgroundFragment) {
                // A background category's detail list first goes back to the category list. Only a
                // second back press closes the menu.
                if (((BackgroundFragment) iconFragment).isDetailShown) {
                    ((BackgroundFragment) iconFragment).loadCategory(AppConfig.currentCategory, true);
                    ((BackgroundFragment) iconFragment).isDetailShown = false;
                } else {
                    hideMenuAndShowTopbar();
                }
            } else if (iconFragment instanceof CascadeFragment) {
                hideMenuAndShowTopbar();
            } else if (iconFragment instanceof FrameFragment) {
                hideMenuAndShowTopbar();
            } else if (iconFragment instanceof StickerMenuFragment) {
                // Clearing textMode hands gestures back to SquareView. popBackStack removes only
                // the topmost entry, and the top bar stays as it is.
                textMode = false;
                dismissTextEditor();
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (iconFragment instanceof StickerEditFragment) {
                // Clearing lastAction and selectedItem lets the next click on the same item open
                // its menu again.
                lastAction = actionTouch;
                selectedItem = null;
                textMode = false;
                dismissTextEditor();
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (iconFragment instanceof TextFragment) {
                lastAction = actionTouch;
                selectedItem = null;
                textMode = false;
                dismissTextEditor();
                getActivity().getSupportFragmentManager().popBackStack();
                Logger.log("onTouchEvent " + textMode);
            } else if (iconFragment instanceof StickerAdjustFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (menuFragment != null) {
            if (menuFragment instanceof TextFragment) {
                lastAction = actionTouch;
                selectedItem = null;
                textMode = false;
                dismissTextEditor();
                getActivity().getSupportFragmentManager().popBackStack();
                Logger.log("onTouchEvent " + textMode);
            } else if (menuFragment instanceof StickerAdjustFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (contentFragment != null && contentFragment instanceof FilterFragment) {
            // The filter screen sits in content_square and is closed with one pop. Its result, if
            // any, has already arrived through onFilterSelected.
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // Nothing is open, so back means leaving the editor. ExitDialog calls onExitConfirmed
            // on this fragment.
            ExitDialog dialog = new ExitDialog(getActivity(), this);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the soft keyboard closed on entry. The text tool opens it explicitly later.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs here rather than in initViews, and it can use getView because the view has already
        // been created.
        loadAds();
        AppConfig.editMode = 3;
    }

    @Override
    protected void initData() {
        // BaseFragment runs initData before initViews. readArguments must run before initViews,
        // because initViews starts LoadPhotoTask, which reads photoPath and displayMetrics.
        // shakeAnimation must exist before initViews starts it on adsImage.
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        readArguments();
    }

    @Override
    protected void initViews() {
        // menuLayout and topBar look up the same view id, so both names refer to one top bar.
        // adjustContainerLayout measures it, and the menu buttons hide and show it.
        menuLayout = (RelativeLayout) getView().findViewById(R.id.square_topbar);
        scrollView = (HorizontalScrollView) getView().findViewById(R.id.square_scroll);
        contentLayout = (RelativeLayout) getView().findViewById(R.id.content_square);
        originalImage = (ImageView) getView().findViewById(R.id.img_square_original);
        originalLabel = (TextView) getView().findViewById(R.id.tv_square);
        topBar = (RelativeLayout) getView().findViewById(R.id.square_topbar);
        collageView = (CollageView) getView().findViewById(R.id.collageview_square);
        getView().findViewById(R.id.btn_undo).setOnClickListener(this);
        getView().findViewById(R.id.btn_reset).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_original).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_popular).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_blur).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_bg).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_cascade).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_frame).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_tools).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_sticker).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_text).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_save).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_exit).setOnClickListener(this);
        getView().findViewById(R.id.square_btn_ads).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_filter).setOnClickListener(this);

        adsImage = (ImageView) getView().findViewById(R.id.square_img_ads);
        adsImage.startAnimation(shakeAnimation);
        squareContainer = (FrameLayout) getView().findViewById(R.id.container_square);

        // The scroller has no height before its first layout, so it is read in a posted runnable.
        // Until that runs, scrollHeight is 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollHeight = scrollView.getHeight();
            }
        });

        // First sizing pass: the screen height in dp minus 210 (minus 160 before API 9), converted
        // to pixels. The container becomes a square of the smaller of that and the screen width,
        // and the lines below overwrite these layout values.
        viewWidth = ScreenUtil.dpToPx(getActivity(), ScreenUtil.getScreenHeightDp(getActivity()) - 210);
        if (!isSdkAtLeast9()) {
            viewWidth = ScreenUtil.dpToPx(getActivity(), ScreenUtil.getScreenHeightDp(getActivity()) - 160);
        }
        viewHeightPx = ScreenUtil.getScreenWidth(getActivity());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) squareContainer.getLayoutParams();
        if (viewWidth > viewHeightPx) {
            layoutParams.width = viewHeightPx;
            layoutParams.height = viewHeightPx;
        } else {
            layoutParams.width = viewWidth;
            layoutParams.height = viewWidth;
        }
        // Second pass, the one that stays: four sevenths of the screen height, capped by the
        // screen width. On a 1080 x 1920 screen, 1920 * 4 / 7 = 1097, so both sides become 1080.
        viewWidth = ScreenUtil.getScreenHeight(getActivity()) * 4 / 7;
        viewHeightPx = ScreenUtil.getScreenWidth(getActivity());
        viewHeightPx = viewWidth = Math.min(viewWidth, viewHeightPx);

        // viewHeightPx and viewWidth are equal here, so the container is square.
        layoutParams.width = viewHeightPx;
        layoutParams.height = viewWidth;
        squareContainer.requestLayout();

        // Must run after the container is sized, because onPostExecute builds SquareView with
        // viewHeightPx and adds it to squareContainer.
        new LoadPhotoTask(getActivity()).execute();
    }

    /**
     * Sizes collageView to the space left under the top bar and ad and above the option scroller.
     * It posts so that all heights are measured first. For example, an 1800 px content area with a
     * 150 px top bar, a 150 px ad and a 200 px scroller leaves 1300 px.
     */
    private void adjustContainerLayout() {
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                int heightTopbar = menuLayout.getHeight() + adView.getHeight();
                Logger.log("setContainerView " + scrollHeight + "__" + heightTopbar);
                int heightView = contentLayout.getHeight() -
                        (heightTopbar + scrollHeight);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightView);
                collageView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Reads the photo path and the display size that LoadPhotoTask needs to load a bitmap about as
     * wide as the screen. Without arguments both stay null and no photo is loaded.
     */
    private void readArguments() {
        if (getArguments() != null) {
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            photoPath = getArguments().getString(ExtraKeys.IMAGE_PATH, null);
        }
    }

    /**
     * Requests an ad for the banner in this layout. adjustContainerLayout later subtracts the
     * banner's height.
     */
    private void loadAds() {
        adView = (AdView) getView().findViewById(R.id.square_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onLayerOptionSelected(int index) {
        // Index 0 fills the square with white and index 1 shows the blurred square background.
        // Indexes 2, 3 and 4 toggle shadow, cascade and faded edges. Each toggle starts again from
        // defaultBitmap and re-applies the other effects that are still on, because every effect
        // builds its bitmap from whatever currentBitmap holds at that moment.
        switch (index) {
            case 0:
                // MODE_NONE makes onDraw paint the square with shaderPaint, which setSolidColor
                // turns into a plain white fill.
                squareView.renderMode = SquareView.MODE_NONE;
                squareView.setSolidColor(Color.WHITE);
                squareView.invalidate();
                break;
            case 1:
                // Mode 0 with removeGradient false gives renderMode 1: the square bitmap alone,
                // without nested cells, at the current blurRadius.
                squareView.loadSquare(0, false, blurRadius);
                break;
            case 2:
                // Switching the shadow on: the shadow is built on the base first, then cascade and
                // fade run on the shadowed result, so they wrap it.
                if (shadowOff) {
                    currentBitmap = defaultBitmap;
                    squareView.applyShadow(15, false);
                    if (!cascadeOff) {
                        squareView.applyCascade(currentBitmap, false);
                    }
                    if (!fadeOff) {
                        squareView.applyFadeEdges(200, false);
                    }
                    shadowOff = false;
                } else {
                    // Switching it off: applyShadow with isNone resets currentBitmap to
                    // defaultBitmap. Any cascade and fade are then rebuilt on the plain base.
                    squareView.applyShadow(0, true);
                    if (!cascadeOff) {
                        currentBitmap = defaultBitmap;
                        squareView.applyCascade(currentBitmap, false);
                    }
                    if (!fadeOff) {
                        squareView.applyFadeEdges(200, false);
                    }
                    shadowOff = true;
                }
                break;
            case 3:
                // Switching cascade on: shadow and fade are rebuilt first and cascade runs last.
                // It receives the already shadowed and faded bitmap, because the argument is read
                // after those calls.
                if (cascadeOff) {
                    currentBitmap = defaultBitmap;
                    if (!shadowOff) {
                        squareView.applyShadow(15, false);
                    }
                    if (!fadeOff) {
                        squareView.applyFadeEdges(200, false);
                    }
                    squareView.applyCascade(currentBitmap, false);
                    cascadeOff = false;
                } else {
                    // Switching cascade off resets to the base through restoreOriginal, then
                    // rebuilds shadow and fade.
                    currentBitmap = defaultBitmap;
                    squareView.applyCascade(currentBitmap, true);
                    if (!shadowOff) {
                        squareView.applyShadow(15, false);
                    }
                    if (!fadeOff) {
                        squareView.applyFadeEdges(200, false);
                    }
                    cascadeOff = true;
                }
                break;

            case 4:
                // Switching fade on: cascade and shadow are rebuilt first and the fade is applied
                // last, to their combined result.
                if (fadeOff) {
                    currentBitmap = defaultBitmap;
                    if (!cascadeOff) {
                        squareView.applyCascade(currentBitmap, false);
                    }
                    if (!shadowOff) {
                        squareView.applyShadow(15, false);
                    }
                    squareView.applyFadeEdges(200, false);
                    fadeOff = false;
                } else {
                    currentBitmap = defaultBitmap;
                    squareView.applyFadeEdges(200, true);
                    if (!cascadeOff) {
                        squareView.applyCascade(currentBitmap, false);
                    }
                    if (!shadowOff) {
                        squareView.applyShadow(15, false);
                    }
                    fadeOff = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMenuClosed() {
        hideMenuAndShowTopbar();
    }

    @Override
    public void onBlurChanged(int size) {
        // A size of 0 becomes 1, so createSquare never receives a zero blur radius.
        blurRadius = (size == 0) ? size + 1 : size;
        squareView.loadSquare(0, false, blurRadius);
        // Undo only steps back the tile history through this flag when no filter or overlay result
        // exists. Otherwise undo goes to the overlay history.
        useBackground = !hasOverlay;
    }

    @Override
    public void onPickImageRequested() {
        openImagePicker();
    }

    @Override
    public void onAssetPicked(String asset) {
        // In MODE_NONE onDraw fills the square with shaderPaint, and setShader below gives that
        // paint the tiled asset.
        squareView.renderMode = SquareView.MODE_NONE;
        // computeSampleSize with one row and 400 gives a target side of at most 400 px for the
        // decoded asset.
        Bitmap bitmap = decodeSampledAsset(getActivity().getResources(), asset, computeSampleSize(getActivity(), 1, 400.0f));
        Logger.log("bitmap " + bitmap);
        squareView.setShader(0, bitmap);
        hasOverlay = false;
        useBackground = false;
        // Shifts the one-step history so that undo can return to the previous tile.
        previousBackground = backupBitmap;
        backupBitmap = bitmap;
    }

    /**
     * Returns a target longest side in pixels: the square root of free memory divided by
     * MEMORY_FACTOR times rows, capped at computeMaxSide. With 120 MiB free, 125829120 / 30 =
     * 4194304, whose root is 2048. So rows 1 and maxSide 400 give 400.
     */
    private int computeSampleSize(Context context, int rows, float maxSide) {
        int sampleSize = (int) Math.sqrt(availableMemory()
                / (MEMORY_FACTOR * rows));
        // A negative estimate has a NaN square root, which casts to 0, and a zero estimate also
        // gives 0. In both cases the cap is used instead.
        if (sampleSize <= 0) sampleSize = computeMaxSide(rows, maxSide);
        sampleSize = Math.min(sampleSize, computeMaxSide(rows, maxSide));
        return sampleSize;
    }

    /**
     * Estimates free memory in bytes: the heap limit, minus the Java heap in use (total minus
     * free), minus the native heap already allocated. A 256 MiB limit with 100 MiB in use and 20
     * MiB native gives 136 MiB.
     */
    private double availableMemory() {
        double maxMemory = Double.valueOf(Runtime.getRuntime().maxMemory());
        double allocatedMemory = Double.valueOf(Runtime.getRuntime()
                .totalMemory());
        double nativeHeap = Double.valueOf(Debug.getNativeHeapAllocatedSize());
        double freeMemory = Double.valueOf(Runtime.getRuntime().freeMemory());
        double actualFreeMemory = maxMemory - (allocatedMemory - freeMemory);
        return actualFreeMemory - nativeHeap;
    }

    /**
     * Splits maxSide over the given count: 400 with 4 gives 400 / 2 = 200.
     */
    private int computeMaxSide(int cols, float maxSide) {
        return (int) (maxSide / (Math.sqrt(cols)));
    }

    /**
     * Decodes an asset in two passes, and each pass opens a fresh stream because the first one is
     * consumed. The first pass reads only the size. The loop then halves the size and doubles
     * inSampleSize while half the longer side is still above reqSize. A 1600 x 1200 asset with
     * reqSize 400 halves once to 800 x 600, stops because 800 / 2 is not above 400, and decodes
     * with inSampleSize 2.
     */
    private Bitmap decodeSampledAsset(Resources res, String asset, int reqSize) {
        int inSampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = res.getAssets().open(asset);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int widthTile = options.outWidth, heightTile = options.outHeight;
        while (Math.max(widthTile, heightTile) / 2 > reqSize) {
            widthTile /= 2;
            heightTile /= 2;
            inSampleSize *= 2;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The second decode returns null if the asset cannot be opened or read.
        opts.inSampleSize = inSampleSize;
        Bitmap bitmap = null;
        try {
            InputStream in = res.getAssets().open(asset);
            bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    @Override
    public void onFrameItemClick(int itemFrameClickPanel) {
        // onDraw draws frameBitmap whenever hasFrame is true and does not check it for null.
        // frameBitmap must therefore be built before the next draw. Reset clears both together.
        hasFrame = true;

        ArrayList<String> arr = new ArrayList<>();
        // The list for square_frame must exist in SquareAssets and the index must fall inside it,
        // otherwise get throws.
        List<String> listFrame = SquareAssets.assets.get("square_frame");
        for (int i = 0; i < listFrame.size(); i++) {
            arr.add(listFrame.get(i));
        }
        Logger.log("onItemSFrameClick  " + arr.get(itemFrameClickPanel));
        // The chosen frame is loaded at full size and handed to setBorderBitmap, which scales it
        // to the photo.
        Bitmap bitmap = BitmapUtils.loadAssetBitmap(getActivity(), arr.get(itemFrameClickPanel));
        Logger.logWithTag("onItemSFrameClick  ", "1111111 " + bitmap);
        setBorderBitmap(bitmap);
    }

    /**
     * Draws the frame into a new transparent bitmap the size of currentBitmap, stretched
     * separately on each axis so it covers the photo exactly. A 500 x 500 frame over a 1000 x 800
     * photo scales by 2.0 and 1.6. onDraw maps it with imageMatrix like the photo, so it follows
     * panning, zoom and rotation. currentBitmap must be loaded before this runs.
     */
    public void setBorderBitmap(Bitmap bitmap) {
        frameBitmap = Bitmap.createBitmap(currentBitmap.getWidth(),
                currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint newPaint = new Paint();
        Matrix newMatrix = new Matrix();
        float widthScale = (float) (currentBitmap.getWidth()) / (float) (bitmap.getWidth());
        float heightScale = (float) (currentBitmap.getHeight()) / (float) (bitmap.getHeight());
        Log.d("setBorderBitmap ", " " + widthScale + "__" + heightScale);
        newMatrix.reset();
        newMatrix.postScale(widthScale, heightScale);
        Canvas newCanvas = new Canvas(frameBitmap);
        newCanvas.drawBitmap(bitmap, newMatrix, newPaint);
        squareView.postInvalidate();
    }

    @Override
    public void onSquareClosed() {
        hideMenuAndShowTopbar();
    }

    @Override
    public void onSquareCancelled() {
        hideMenuAndShowTopbar();
    }

    @Override
    public void onCascadeBlurChanged(int progress) {
        // A progress of 0 becomes 1 before it reaches createSquare.
        progress = (progress == 0) ? progress + 1 : progress;
        // removeGradient true selects renderMode 2, the square bitmap with nested cells. It is
        // built with the cascade count that the builder reported last time.
        squareView.loadSquare(squareView.cascadeCount, true, progress);
    }

    @Override
    public void onCascadeChanged(int cascadeCount) {
        // The nested-cell count is one more than the slider value. cellRects holds four rects, so
        // onDraw stays within the array only while the slider value is at most 3.
        squareView.cellCount = cascadeCount + 1;
        squareView.postInvalidate();
    }

    @Override
    public void onOverlayClosed() {
        hideMenuAndShowTopbar();
    }

    @Override
    public void onFlareClosed() {
        hideMenuAndShowTopbar();
    }

    @Override
    public void openTextureOverlay() {
        // Closes the tools menu first. The pop and the add are queued and run in that order.
        getActivity().getSupportFragmentManager().popBackStack();
        Bundle bundles = new Bundle();
        // The overlay screen reads the key overlay to choose its content. openNoiseOverlay sends
        // NOISE instead.
        bundles.putString("overlay", "TEXTURE");
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.containerFrag, OverlayFragment.newInstance(bundles, this))
                .addToBackStack("OverlayFragment").commit();
    }

    @Override
    public void openNoiseOverlay() {
        getActivity().getSupportFragmentManager().popBackStack();
        Bundle bundle = new Bundle();
        bundle.putString("overlay", "NOISE");
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.containerFrag, OverlayFragment.newInstance(bundle, this))
                .addToBackStack("OverlayFragment").commit();
    }

    @Override
    public void openFlaresOverlay() {
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.containerFrag, FlaresFragment.newInstance(this, null))
                .addToBackStack("FlaresFragment").commit();
    }

    @Override
    public void openAdjustOverlay() {
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.containerFrag, AdjustFragment.newInstance(this, null))
                .addToBackStack("AdjustFragment").commit();
    }

    // Re-applies the layer effects that are currently switched off onto the default bitmap
    private void restoreCurrentBitmap() {
        // Effects run in the fixed order shadow, cascade, fade, each on the result of the one
        // before. Only those whose Off flag is false run.
        currentBitmap = defaultBitmap;
        if (!shadowOff) {
            squareView.applyShadow(15, false);
        }
        if (!cascadeOff) {
            squareView.applyCascade(currentBitmap, false);
        }
        if (!fadeOff) {
            squareView.applyFadeEdges(200, false);
        }
    }

    @Override
    public void onStickerSelected(String path) {
        // If the sticker list is open in content_square it is popped before the sticker is added,
        // so the new sticker is visible at once.
        Fragment contentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_square);
        Logger.log("mIconFragment " + contentFragment);

        if (contentFragment != null) {
            if (contentFragment instanceof StickerListFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
        addStickerView(path);
    }

    private void addStickerView(String path) {
        // Each sticker reports focus, click, delete and unselect events to this fragment.
        StickerItem sticker = new StickerItem(collageView);
        sticker.setOnItemListener(this);
        // The asset is loaded three times: once for cachedBitmaps, once for the log line and once
        // for the sticker itself.
        cachedBitmaps.add(BitmapUtils.loadAssetBitmap(getActivity(), path));
        Logger.logWithTag("addStickerView ", " " + BitmapUtils.loadAssetBitmap(getActivity(), path));
        sticker.setBitmap(BitmapUtils.loadAssetBitmap(getActivity(), path));
        collageView.addItem(sticker, collageView.getHeight());
        // Seeds the opacity value that the sticker menus read with the new sticker's alpha.
        AppConfig.stickerAlpha = sticker.getAlpha();
        collageView.setClickable(true);
        collageView.invalidate();

        hasStickers = true;
    }

    @Override
    public void onItemFocused(CollageItem item) {
        Logger.log("ytttttt1");
        // Only text items react here. The keyboard is hidden, and when a TextFragment in the
        // bottom bar is on its first tab, that tab is selected again.
        if (item instanceof TextItem) {
            Fragment iconFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.menu_square_bottombar);
            Logger.log("dismissKeyboard " + iconFragment);
            collageView.hideKeyboard();
            if (iconFragment != null) {
                if (iconFragment instanceof TextFragment) {
                    if (((TextFragment) iconFragment).getCurrentTab() == 0) {
                        ((TextFragment) iconFragment).selectTab(0);
                        Logger.log("dismissKeyboard 1");
                    }
                }
            }
        }
    }

    @Override
    public void onItemMoved(CollageItem item) {
    }

    @Override
    public void onItemDeleted(CollageItem item) {
        Logger.log("onItemDeleted");
        Fragment iconFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.menu_square_bottombar);
        Fragment contentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_text);

        if (iconFragment != null) {
            if (iconFragment instanceof StickerEditFragment) {
                // Pops enough entries to leave one on the back stack: a count of 2 pops one, 3
                // pops two and 4 pops three. Any other count pops nothing.
                switch (getFragmentManager().getBackStackEntryCount()) {
                    case 2:
                        getFragmentManager().popBackStack();
                        break;
                    case 3:
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                        break;
                    case 4:
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                        break;
                    default:
                        break;
                }
            } else if (iconFragment instanceof StickerAdjustFragment) {
                switch (getFragmentManager().getBackStackEntryCount()) {
                    case 2:
                        getFragmentManager().popBackStack();
                        break;
                    case 3:
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                        break;
                    case 4:
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                        break;
                    default:
                        break;
                }
            }
        }
        // The text menu and its keyboard are closed when the deleted item leaves that menu open.
        if (contentFragment != null) {
            if (contentFragment instanceof TextFragment) {
                collageView.hideKeyboard();
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onItemClicked(CollageItem item, boolean isDoubleTap) {
        // Repeated clicks on the item that already owns the open menu do nothing, so menus are not
        // stacked twice.
        if (this.selectedItem != item) {
            this.selectedItem = item;
            lastAction = actionSticker;
            Logger.log("mmmm onItemClicked");
            // Stickers get StickerEditFragment in the bottom bar, whose callbacks act on
            // collageView's current item.
            if (item instanceof StickerItem) {
                Logger.logWithTag("xxxxxx", "sticker create");
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up,
                                R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit
                        )
                        .add(R.id.menu_square_bottombar, StickerEditFragment.newInstance(null, this))
                        .addToBackStack(StickerEditFragment.class.getSimpleName())
                        .commit();
                // The current sticker's alpha is copied for the opacity menu. If there is no
                // current item, the NullPointerException is caught and the value stays unchanged.
                try {
                    if (collageView.getCurrentItem().getType() == CollageItem.ItemType.STICKER)
                        AppConfig.stickerAlpha = ((StickerItem) collageView.getCurrentItem()).getAlpha();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (item instanceof TextItem) {
                Logger.logWithTag("xxxxxx", "text");
                Logger.logWithTag("xxxxxx", "text create");
                TextItem textItem = (TextItem) item;

                // Text items get a TextFragment in the text container. It is bound to collageView
                // by its id, with this fragment as both listeners.
                Fragment fragment = TextFragment.newInstance(R.id.collageview_square, this, this);

                Bundle args = new Bundle();
                // EXPAND_KEY is true for a single tap and false for a double tap.
                args.putBoolean("EXPAND_KEY", !isDoubleTap);

                // Pass data to fragment through arguments
                args.putFloat("TEXT_SIZE", textItem.getTextSize());
                args.putFloat("PADDING_TEXT", textItem.getPadding());
                fragment.setArguments(args);

                getFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.menu_up,
                                R.anim.menu_down,
                                R.anim.menu_pop_enter,
                                R.anim.menu_pop_exit
                        )
                        .add(R.id.container_menu_text, fragment)
                        .addToBackStack(TextFragment.class.getSimpleName())
                        .commit();
                Logger.logWithTag("xxxxxx", "text created");
            } else Logger.logWithTag("curFragment ", "888888 ");
        }
    }

    @Override
    public void onItemUnselected(CollageItem item) {
        Logger.log("mmmm onItemUnselected");
        // Skipped right after an item click, since that click set lastAction to actionSticker.
        // Otherwise the selection is cleared and any open text or sticker menu is closed.
        if (!lastAction.equals(actionSticker)) {
            lastAction = actionUnselect;
            selectedItem = null;
            Fragment iconFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.menu_square_bottombar);
            Fragment contentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_text);

            Logger.logWithTag("FragmentManager", "Found fragment: " + iconFragment);
            if (contentFragment != null) {
                if (contentFragment instanceof TextFragment) {
                    collageView.hideKeyboard();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            if (iconFragment != null) {
                if (iconFragment instanceof StickerMenuFragment
                        || iconFragment instanceof StickerEditFragment
                        || iconFragment instanceof StickerAdjustFragment) {
                    // As in onItemDeleted, the pops leave exactly one back-stack entry when the
                    // count is 2 to 4.
                    switch (getActivity().getSupportFragmentManager().getBackStackEntryCount()) {
                        case 2:
                            getActivity().getSupportFragmentManager().popBackStack();
                            break;
                        case 3:
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                            break;
                        case 4:
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemReleased(CollageItem item) {
    }

    @Override
    public void openStickerMenu() {
        // StickerAdjustFragment goes on top of the sticker edit menu in the same container, so one
        // back press returns to the edit menu.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit
                )
                .add(R.id.menu_square_bottombar, StickerAdjustFragment.newInstance(null, this))
                .addToBackStack(StickerAdjustFragment.class.getSimpleName())
                .commit();
    }

    /**
     * The adjust buttons act on collageView's current item, which must be a StickerItem. Each
     * press rotates it by 2 degrees, moves it by 5 pixels or scales it, then redraws.
     */
    @Override
    public void stickerRotateRight() {
        ((StickerItem) collageView.getCurrentItem()).rotateBy(2.0f);
        collageView.invalidate();
    }

    @Override
    public void stickerRotateLeft() {
        ((StickerItem) collageView.getCurrentItem()).rotateBy(-2.0f);
        collageView.invalidate();
    }

    @Override
    public void stickerMoveUp() {
        ((StickerItem) collageView.getCurrentItem()).moveBy(1, 0.0f, -5.0f);
        collageView.invalidate();
    }

    @Override
    public void stickerMoveDown() {
        ((StickerItem) collageView.getCurrentItem()).moveBy(2, 0.0f, 5.0f);
        collageView.invalidate();
    }

    @Override
    public void stickerMoveLeft() {
        ((StickerItem) collageView.getCurrentItem()).moveBy(3, -5.0f, 0.0f);
        collageView.invalidate();
    }

    @Override
    public void stickerMoveRight() {
        ((StickerItem) collageView.getCurrentItem()).moveBy(4, 5.0f, 0.0f);
        collageView.invalidate();
    }

    /**
     * Zooming in multiplies the scale by 1.05 per press and zooming out by 0.95. One of each
     * therefore leaves a scale of 0.9975, not exactly 1.
     */
    @Override
    public void stickerZoomIn() {
        ((StickerItem) collageView.getCurrentItem()).scaleBy(1.05f);
        collageView.invalidate();
    }

    @Override
    public void stickerZoomOut() {
        ((StickerItem) collageView.getCurrentItem()).scaleBy(0.95f);
        collageView.invalidate();
    }

    @Override
    public void onStickerOpacityChanged(int size) {
        StickerItem stickerText = (StickerItem) collageView.getCurrentItem();
        // Opacity is the slider value plus 20, so 0 gives alpha 20 and 235 gives full alpha 255.
        // It is kept in AppConfig so that reopened menus show the same value.
        AppConfig.stickerAlpha = size + 20;
        stickerText.setAlpha(AppConfig.stickerAlpha);
        collageView.invalidate();
    }

    @Override
    public void onTypefaceChanged(Typeface typeface) {
        // Only text items accept a typeface. For stickers this does nothing.
        if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {
            ((TextItem) collageView.getCurrentItem()).setTypeface(typeface);
            collageView.invalidate();
        }
    }

    @Override
    public void onTextureChanged(String asset) {
        if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {
            // The texture tiles in both directions and becomes the text's shader, replacing its
            // fill color when drawn.
            Bitmap texture = BitmapUtils.loadAssetBitmap(getActivity(), asset);
            BitmapShader shader = new BitmapShader(texture, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            ((TextItem) collageView.getCurrentItem()).setShader(shader);
            collageView.invalidate();
        }
    }

    @Override
    public void onTextColorChanged(@ColorInt int color) {
        // A NullPointerException, as when no item is current, is caught and the change is dropped.
        try {
            if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {
                TextItem textItem = (TextItem) collageView.getCurrentItem();
                // The shader is removed first, so a texture set earlier no longer hides the new
                // color.
                textItem.setShader(null);
                textItem.setTextColor(color);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onTextOutlineChanged(int outline) {
        try {
            if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {
                ((TextItem) collageView.getCurrentItem()).setOutline(outline);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onTextSpacingChanged(int spacing) {
        try {
            if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {
                ((TextItem) collageView.getCurrentItem()).setSpacing(spacing);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onExitConfirmed() {
        // blurRadius is static and outlives this fragment, so it is put back to the default 15
        // when leaving.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            ((HomeActivity) getActivity()).showBottomMenu();
            blurRadius = 15;
        }
    }

    @Override
    public void onColorPicked(int color) {
        Logger.log("onItemColorClick " + color);
        // A chosen color replaces any tile or square background: MODE_NONE plus a shaderPaint
        // without a shader gives a plain fill.
        squareView.renderMode = SquareView.MODE_NONE;
        squareView.setSolidColor(color);
        squareView.invalidate();
    }

    @Override
    public void onOverlayBitmapReady(Bundle arguments, Bitmap newBitmap) {
        // A new edit result makes undo step back the overlay history rather than the background
        // one.
        hasOverlay = true;
        useBackground = false;
        if (overlayBitmap != null) {
            previousBitmap = overlayBitmap;
        }
        overlayBitmap = newBitmap;
        // The base comes from BitmapHolder.previewBitmap, not from newBitmap, so the overlay
        // screen must already have stored its result there. The active effects are then rebuilt on
        // it.
        defaultBitmap = BitmapHolder.previewBitmap;
        restoreCurrentBitmap();
        squareView.postInvalidate();
    }

    @Override
    public void onFilterSelected(Bitmap bitmap) {
        hasOverlay = true;
        useBackground = false;
        if (overlayBitmap != null) {
            previousBitmap = overlayBitmap;
        }
        overlayBitmap = bitmap;
        // Unlike the other result callbacks, this one makes the filter result itself both
        // previewBitmap and the base. Later reads of previewBitmap therefore see the filtered
        // photo.
        BitmapHolder.previewBitmap = bitmap;
        defaultBitmap = BitmapHolder.previewBitmap;
        restoreCurrentBitmap();
        squareView.invalidate();
    }

    @Override
    public void onDefault() {
    }

    @Override
    public void onBitmapApplied(Bundle extras, Bitmap bitmap) {
        hasOverlay = true;
        useBackground = false;
        if (overlayBitmap != null) {
            previousBitmap = overlayBitmap;
        }
        overlayBitmap = bitmap;
        defaultBitmap = BitmapHolder.previewBitmap;
        restoreCurrentBitmap();
        squareView.invalidate();
    }

    @Override
    public void onCurrentBitmapRestored() {
        // Restoring keeps previewBitmap as the base and records it as overlayBitmap, so the next
        // result pushes it into previousBitmap.
        hasOverlay = true;
        useBackground = false;
        if (overlayBitmap != null) {
            previousBitmap = overlayBitmap;
        }
        defaultBitmap = BitmapHolder.previewBitmap;
        overlayBitmap = defaultBitmap;
        restoreCurrentBitmap();
        squareView.invalidate();
    }

    /**
     * Draws the square. The background is a fill, a tiled shader or the square bitmap with
     * optional nested cells. The photo sits on top through imageMatrix, and white masks cover the
     * outside. The view also handles drag, pinch and rotation. As an inner class it reads and
     * writes the fragment's currentBitmap, defaultBitmap, frameBitmap, lastBitmap, textMode and
     * lastAction.
     */
    class SquareView extends View {
        /**
         * renderMode values: MODE_NONE (0) paints shaderPaint, 1 draws the square bitmap, and 2
         * draws it with nested cells. MODE_SHADER and MODE_SOLID carry the values 1 and 2.
         */
        public static final int MODE_SHADER = 1;
        /**
         * Marks that no pointer is active. Passed to setShader or setShaderResource, it resets the
         * fill to plain white.
         */
        private static final int NO_VALUE = -1;
        /**
         * Passed to ImageSizeHelper.clampSize to get the side length of the exported image.
         */
        private static final int MAX_EXPORT_SIZE = 2048;
        public static final int MODE_SOLID = 2, MODE_NONE = 0, MODE_ALL = -1,
                MODE_EDGE = 1, MODE_DEFAULT = 0;
        /**
         * Drawn above the frame with imageMatrix whenever it is set and not recycled.
         */
        Bitmap foregroundBitmap;
        float lastTouchX, lastTouchY;
        /**
         * Top-left corner of the square drawing area inside the view, recomputed by updateLayout.
         */
        int offsetX, offsetY;
        Bitmap shaderBitmap;
        Bitmap squareBitmap;
        SquareBuilder squareBuilder;
        int renderMode = MODE_NONE;
        Paint borderPaint = new Paint(), gridPaint, bitmapPaint, guidePaint, shaderPaint;
        Matrix tmpMatrix, imageMatrix, maskMatrix;
        /**
         * viewSize is the view's width. drawWidth and drawHeight are the drawing area, which is
         * square in fitMode 0.
         */
        int viewSize, drawWidth, drawHeight;
        Path transformedVertical = new Path(), transformedHorizontal = new Path(), verticalGuide, horizontalGuide;
        /**
         * True while a rotation is held at, or snapped to, a multiple of 90 degrees, and onDraw
         * then shows the dashed guides. Lifting a finger clears it.
         */
        boolean snapping = false;
        /**
         * imageWidth and imageHeight are currentBitmap's size when the view was built or last
         * cropped. Every matrix for the photo maps from this size.
         */
        float imageWidth, imageHeight, cellWidth = 120, cellHeight = 120;
        // Both names refer to the same array of four rects
        RectF[] cellRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()}, overlayRects = cellRects;
        /**
         * Number of nested cells in renderMode 2, limited by the four rects in cellRects.
         */
        int cellCount = 4;
        /**
         * 0 keeps a square drawing area, and 1 shapes the area to the photo's aspect ratio.
         */
        int fitMode = 0;
        /**
         * Source area of squareBitmap that is scaled into each nested cell.
         */
        Rect cropRect = new Rect();
        /**
         * Reported by SquareBuilder after each build and passed back as the mode when the cascade
         * menu rebuilds the square.
         */
        private int cascadeCount = 14;
        int viewBottom;
        float[] pointBuffer = new float[2];
        PointF pointTmp = new PointF();
        /**
         * Id of the finger that drives panning, or NO_VALUE between gestures.
         */
        private int activePointerId = NO_VALUE;
        private RectF imageBounds = new RectF(), tmpBounds = new RectF();
        float[] touchPoint = new float[2];
        Matrix savedMatrix = new Matrix();
        float[] matrixValues = new float[9];
        /**
         * rotationAngle is the detector angle already applied in the current gesture.
         * snapThreshold is the snapping distance in degrees.
         */
        float scaleFactor = 1.0f, rotationAngle = 0.0f, snapThreshold = 4.0f;
        RotationGestureDetector.OnRotationListener rotationListener;
        private RotationGestureDetector rotationDetector;
        int viewHeight;

        /**
         * Reads the fragment's currentBitmap for the photo size, so it must be built after the
         * photo is loaded. size is the width and viewHeightPx the height, and the caller passes
         * the same value for both.
         */
        public SquareView(Context context, int size, final int viewHeightPx) {
            super(context);
            // The detector angle grows over the whole gesture. Each callback therefore rotates the
            // photo only by the change since the last one, rotationAngle minus the new angle,
            // around the photo's centre.
            rotationListener = new RotationGestureDetector.OnRotationListener() {
                @Override
                public void onRotation(RotationGestureDetector detector) {
                    float newRotationAngle = detector.getAngle();
                    // The photo's current angle from imageMatrix, in whole degrees.
                    float angle = getRotationDegrees(imageMatrix);

                    // The photo is already exactly at a right angle and has moved less than
                    // snapThreshold. No rotation is applied, so the photo stays put until the
                    // fingers turn further.
                    if ((angle == 0 || angle == 90 || angle == 180 || angle == -180 || angle == -90) &&
                            (Math.abs(rotationAngle - newRotationAngle) < snapThreshold)) {
                        snapping = true;
                    } else {
                        // Snap to the nearest multiple of 90 degrees when close enough
                        if (Math.abs(angle - rotationAngle + newRotationAngle) < snapThreshold) {
                            newRotationAngle = rotationAngle - angle;
                            snapping = true;
                        } else if (Math.abs(90 - (angle - rotationAngle + newRotationAngle)) < snapThreshold) {
                            // getRotationDegrees moves opposite to postRotate, so the angle after
                            // this step would be angle - rotationAngle + newRotationAngle. At
                            // angle 87, rotationAngle 0 and a new angle of 2, that is 89, within 4
                            // of 90. The new angle becomes 0 + 90 - 87 = 3, the photo is rotated
                            // by -3 and reads 90.
                            newRotationAngle = rotationAngle + 90 - angle;
                            snapping = true;
                        } else if (Math.abs(180 - (angle - rotationAngle + newRotationAngle)) < snapThreshold) {
                            newRotationAngle = rotationAngle + 180 - angle;
                            snapping = true;
                        } else if (Math.abs(-180 - (angle - rotationAngle + newRotationAngle)) < snapThreshold) {
                            newRotationAngle = rotationAngle - 180 - angle;
                            snapping = true;
                        } else if (Math.abs(-90 - (angle - rotationAngle + newRotationAngle)) < snapThreshold) {
                            newRotationAngle = rotationAngle - 90 - angle;
                            snapping = true;
                        } else {
                            snapping = false;
                        }

                        PointF center = getCenterPoint();
                        // rotationAngle is stored after rotating, so the next callback applies
                        // only the next change.
                        imageMatrix.postRotate(rotationAngle - newRotationAngle, center.x, center.y);
                        rotationAngle = newRotationAngle;
                        invalidate();
                    }
                }
            };
            // The usable height is reduced by the fragment's offsetBottom. viewBottom keeps the
            // full height for the white masks.
            viewSize = size;
            viewHeight = (int) (viewHeightPx - offsetBottom);
            viewBottom = viewHeightPx;
            bitmapPaint = new Paint();
            imageMatrix = new Matrix();
            tmpMatrix = new Matrix();
            bitmapPaint.setColor(Color.WHITE);
            drawHeight = drawWidth = Math.min(size, viewHeightPx);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            imageWidth = currentBitmap.getWidth();
            imageHeight = currentBitmap.getHeight();
            Log.d("bitmapWidth ", " " + imageWidth + "__" + imageHeight);
            imageBounds.set(0, 0, imageWidth, imageHeight);
            // Guide stroke width and dash length scale with the view: a 1080 px view gives 9 px.
            // Anything at or below 0 falls back to 5.
            float padding = viewSize / 120.0f;
            if (padding <= 0) padding = 5.0f;
            borderPaint.setStrokeWidth(padding);
            borderPaint.setPathEffect(new DashPathEffect(new float[]{padding, padding}, 0));
            verticalGuide = new Path();
            horizontalGuide = new Path();
            // updateLayout calls updateGuides, so the guide paths have to exist before this line.
            // It also sets imageMatrix to fit the photo inside the drawing area.
            updateLayout();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            rotationDetector = new RotationGestureDetector(rotationListener);
            gridPaint = new Paint();
            gridPaint.setColor(Color.WHITE);
            guidePaint = new Paint();
            guidePaint.setColor(Color.YELLOW);
            guidePaint.setStrokeWidth(20);
            maskMatrix = new Matrix();
            shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shaderPaint.setColor(Color.WHITE);

            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            updateGuides();
        }

        /**
         * This constructor and the next set none of the paints, matrices or sizes that onDraw
         * uses. The fragment builds the view with the (Context, int, int) constructor.
         */
        public SquareView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public SquareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void toggleFitMode() {
            fitMode = fitMode == 0 ? 1 : 0;
            updateLayout();
        }

        /**
         * Sizes the drawing area, centres it in the view and refits the photo inside it, which
         * discards any pan, zoom or rotation. In fitMode 0, a 1080 px square view with an 800 x
         * 600 photo gets a 1080 x 1080 area at 0,0. The photo scale is min(1.35, 1.8) = 1.35,
         * giving 1080 x 810 shifted down by 135. In fitMode 1 the area itself becomes 1080 x 810
         * at y 135.
         */
        public void updateLayout() {
            if (fitMode == 0) {
                drawHeight = drawWidth = Math.min(viewSize, viewHeight);
            } else if (fitMode == 1) {
                float scale = Math.min(viewSize / imageWidth, viewHeight / imageHeight);
                drawWidth = (int) (imageWidth * scale);
                drawHeight = (int) (scale * imageHeight);
            }
            offsetX = Math.abs(viewSize - drawWidth) / 2;
            Log.d("setViewSize ", " " + offsetX + "__" + viewSize + "___" + drawWidth);
            offsetY = (int) (offsetTop + Math.abs(viewHeight - drawHeight) / 2);
            Log.d("setViewSize ", " 11111111 " + offsetY + "__" + viewHeight + "___" + drawHeight + "__" + offsetTop);
            float scale = Math.min(drawWidth / imageWidth, drawHeight / imageHeight);
            float offX = offsetX + (drawWidth - (imageWidth * scale)) / 2.0f;
            float offY = offsetY + (drawHeight - (imageHeight * scale)) / 2.0f;
            imageMatrix.reset();
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(offX, offY);
            updateGuides();
            // The square background depends on the drawing area too, so its cover matrix and crop
            // are recomputed whenever it exists.
            if (squareBitmap != null && !squareBitmap.isRecycled()) {
                centerMatrix(maskMatrix, squareBitmap.getWidth(), squareBitmap.getHeight());
                computeCrop(squareBitmap.getWidth(), squareBitmap.getHeight());
            }
            invalidate();
        }

        /**
         * Draws the bitmap four times into a new bitmap of the same size, each copy inset one step
         * further, so larger copies sit under smaller ones. With isNone it returns to the base
         * instead.
         */
        public void applyCascade(Bitmap bitmap, boolean isNone) {
            if (isNone) {
                restoreOriginal();
            } else {
                // Now create a new bitmap we can draw into
                Bitmap finishedGridBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas(finishedGridBitmap);

                // drawWidth / 4 is integer division done before the float conversion: a 1080 px
                // area gives 270. The step below is then 270 / 6 = 45 px, so copy 3 is inset by
                // 135 px on the left and right.
                float floatStep = drawWidth / 4;
                float floatStepPx = drawHeight / 4;

                Paint clearPaint = new Paint();
                clearPaint.setColor(Color.TRANSPARENT);
                clearPaint.setAntiAlias(true);
                newCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), clearPaint);

                RectF shapeRect = new RectF();
                shapeRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

                float steps = floatStep / 6f;
                float stepHeights = floatStepPx / 6f;
                Log.d("cascadeNumber ", " " + cellCount);
                for (int cell = 0; cell < 4; cell++) {
                    overlayRects[cell].set((steps * cell), offsetX + (stepHeights * cell), (bitmap.getWidth() - (steps * cell)), (bitmap.getHeight() - (stepHeights * cell)));
                    Logger.log("overlayArray " + overlayRects[cell]);
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    for (int i = 0; i < 4; i++) {
                        newCanvas.drawBitmap(bitmap, null, overlayRects[i], new Paint());
                    }
                }
                // Only currentBitmap changes. defaultBitmap keeps the base, which lets the effect
                // be removed later.
                currentBitmap = finishedGridBitmap;
                postInvalidate();
            }
        }

        /**
         * Builds a vertical and a horizontal line through the photo's centre in bitmap
         * coordinates, each running a fifth of the size past both edges. For a 1000 px wide photo
         * the horizontal line spans -200 to 1200. onDraw maps them with imageMatrix, so they turn
         * with the photo.
         */
        private void updateGuides() {
            verticalGuide.reset();
            horizontalGuide.reset();
            verticalGuide.moveTo(imageWidth / 2.0f, -imageHeight / 5.0f);
            verticalGuide.lineTo(imageWidth / 2.0f, imageHeight * 6.0f / 5.0f);
            horizontalGuide.moveTo(-imageWidth / 5.0f, imageHeight / 2.0f);
            horizontalGuide.lineTo(imageWidth * 6.0f / 5.0f, imageHeight / 2.0f);
        }

        /**
         * Draws back to front. First the background: a plain or tiled fill in mode 0, or the
         * square bitmap in modes 1 and 2, with nested cells in mode 2. Then the photo, frame and
         * foreground through imageMatrix, and the guides while snapping. Last come four white
         * rectangles over everything outside the drawing area, which hide whatever is panned
         * beyond it.
         */
        @Override
        public void onDraw(Canvas canvas) {
            // Each nested cell is inset from the last by a quarter of the area divided by
            // cellCount + 1. For 1080 px and 4 cells the step is 270 / 5 = 54 px, so the cells are
            // inset 54, 108, 162 and 216 px.
            cellWidth = drawWidth / 4;
            cellHeight = drawHeight / 4;
            if (renderMode == MODE_NONE) canvas.drawRect(offsetX, offsetY, offsetX + drawWidth, offsetY + drawHeight, shaderPaint);
            Log.d("aaaaaaaa ", " " + offsetX + "__" + offsetY + "__" + cellWidth + "___" + cellHeight + "__" + drawWidth + "___" + drawHeight);
            if (renderMode == 2) {
                float stepW = cellWidth / (cellCount + 1);
                float stepH = cellHeight / (cellCount + 1);
                for (int i = 0; i < cellCount; i++) {
                    cellRects[i].set(offsetX + (stepW * (i + 1)), offsetY + (stepH * (i + 1)),
                            offsetX + drawWidth - (stepW * (i + 1)),
                            offsetY + drawHeight - (stepH * (i + 1)));
                }
            }
            if (squareBitmap != null && !squareBitmap.isRecycled() && (renderMode == 1 || renderMode == 2)) {
                canvas.drawBitmap(squareBitmap, maskMatrix, bitmapPaint);
                if (renderMode == 2) {
                    for (int i = 0; i < cellCount; i++) {
                        canvas.drawBitmap(squareBitmap, cropRect, cellRects[i], bitmapPaint);
                    }
                }
            }
            // Draws whatever currentBitmap holds now, so every effect shows on the next redraw
            // without any other state.
            canvas.drawBitmap(currentBitmap, imageMatrix, bitmapPaint);

            if (hasFrame) {
                Logger.logWithTag("onItemSFrameClick  ", "2222222  ");
                canvas.drawBitmap(frameBitmap, imageMatrix, bitmapPaint);
            }

            if (foregroundBitmap != null && !foregroundBitmap.isRecycled()) {
                canvas.drawBitmap(foregroundBitmap, imageMatrix, bitmapPaint);
            }

            if (snapping) {
                verticalGuide.transform(imageMatrix, transformedVertical);
                horizontalGuide.transform(imageMatrix, transformedHorizontal);
                canvas.drawPath(transformedVertical, borderPaint);
                canvas.drawPath(transformedHorizontal, borderPaint);
            }
            // The masks are a top strip, a bottom strip right of offsetX, a full-height left strip
            // and a right strip. Together they cover everything outside the area given by offsetX,
            // offsetY, drawWidth and drawHeight.
            canvas.drawRect(0, 0, viewSize, offsetY, gridPaint);
            canvas.drawRect(offsetX, offsetY + drawHeight, viewSize, viewBottom, gridPaint);
            canvas.drawRect(0, 0, offsetX, viewBottom, gridPaint);
            canvas.drawRect(offsetX + drawWidth, offsetY, viewSize, viewBottom, gridPaint);
        }

        /**
         * Renders the square area alone into a new bitmap whose longer side is the clamped export
         * size. It draws the same layers as onDraw, without masks or guides, then the stickers and
         * text from collageView. It runs on the calling thread, which is the UI thread when
         * saving.
         */
        private Bitmap renderExport() {
            Bitmap bitmap = null;
            bitmapPaint.setAntiAlias(true);
            float maxSide = Math.max(drawHeight, drawWidth);
            // If clampSize returns 2048 for a 1080 px area, scale is about 1.896 and the export is
            // about 2048 px square.
            float scale = ImageSizeHelper.clampSize(MAX_EXPORT_SIZE) / maxSide;
            int newBtmWidth = (int) (drawWidth * (scale));
            int newBtmHeight = (int) (drawHeight * (scale));
            // A computed size of 0 or less falls back to the on-screen size.
            bitmap = Bitmap.createBitmap(newBtmWidth > 0 ? newBtmWidth : drawWidth,
                    newBtmHeight > 0 ? newBtmHeight : drawHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Crop the square area and scale it up to the export size
            Matrix matrix = new Matrix();
            matrix.reset();
            // Translating by the area's offset first and scaling second maps the area's top-left
            // corner to 0,0. Everything outside falls off the bitmap, so no masks are needed.
            matrix.postTranslate(-offsetX, -offsetY);
            matrix.postScale(scale, scale);
            canvas.setMatrix(matrix);

            if (renderMode == MODE_NONE) canvas.drawRect(offsetX, offsetY, offsetX + drawWidth, offsetY + drawHeight, shaderPaint);

            if (squareBitmap != null && !squareBitmap.isRecycled() && (renderMode == 1 || renderMode == 2)) {
                canvas.drawBitmap(squareBitmap, maskMatrix, bitmapPaint);
                if (renderMode == 2) {
                    for (int i = 0; i < cellCount; i++) {
                        canvas.drawBitmap(squareBitmap, cropRect, cellRects[i], bitmapPaint);
                    }
                }
            }

            canvas.drawBitmap(currentBitmap, imageMatrix, bitmapPaint);

            // Unlike onDraw, this checks frameBitmap itself rather than hasFrame. Reset clears
            // both together.
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                canvas.drawBitmap(frameBitmap, imageMatrix, bitmapPaint);
            }

            // add text to bitmap
            Logger.log("newBtmWidth " + drawWidth);
            // Snapshots the collage items, with their matrices scaled by drawWidth over
            // collageView's width, and draws them through the export canvas's matrix.
            fillTextItems(drawWidth);
            TextPaint textPaint = new TextPaint();
            // Stickers are drawn before text, so text ends up on top. Each sticker uses its own
            // alpha on the shared bitmapPaint.
            for (int i = 0; i < stickerDrawItems.size(); i++) {
                bitmapPaint.setAlpha(stickerDrawItems.get(i).getAlpha());
                Logger.log("paint.setAlpha = " + stickerDrawItems.get(i).getAlpha());
                canvas.drawBitmap(stickerDrawItems.get(i).getBitmap(), stickerDrawItems.get(i).getMatrix(), bitmapPaint);
            }
            // Text items are already rendered bitmaps. Before drawing, the color, typeface and
            // shader are copied from the item's paint onto a fresh TextPaint.
            for (int i = 0; i < textDrawItems.size(); i++) {
                textPaint.setColor(textDrawItems.get(i).getTextPaint().getColor());
                textPaint.setTypeface(textDrawItems.get(i).getTextPaint().getTypeface());
                textPaint.setShader(textDrawItems.get(i).getTextPaint().getShader());
                canvas.drawBitmap(textDrawItems.get(i).getBitmap(), textDrawItems.get(i).getMatrix(), textPaint);
            }
            // bitmapPaint is shared with onDraw, so the last sticker's alpha must not leak into
            // later screen draws. The anti-aliasing set above stays on.
            bitmapPaint.setAlpha(255);

            return bitmap;
        }

        /**
         * NO_VALUE resets the fill to plain white, and any other id decodes a drawable and tiles
         * it. A failed decode keeps the old shader.
         */
        void setShaderResource(int resId) {
            if (shaderPaint == null) {
                shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                shaderPaint.setColor(Color.WHITE);
            }

            if (resId == NO_VALUE) {
                shaderPaint.setShader(null);
                shaderPaint.setColor(Color.WHITE);
                postInvalidate();
            } else {
                shaderBitmap = BitmapFactory.decodeResource(getResources(), resId);
                if (shaderBitmap != null) {
                    shaderPaint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                }
                postInvalidate();
            }
        }

        /**
         * Rebuilds the two snapshot lists from collageView's items, in list order. textEditor is
         * replaced by a new StickerItem on every call.
         */
        private void fillTextItems(int width) {
            ItemList listItem = collageView.getListItem();
            textEditor = new StickerItem(collageView);

            textDrawItems.clear();
            stickerDrawItems.clear();

            for (int j = 0; j < listItem.size(); j++) {
                CollageItem item = listItem.get(j);
                if (item instanceof StickerItem) {
                    stickerDrawItems.add(new BitmapState(item.getBitmap(), scaleMatrix(item.getMatrix(), textWidthRatio(width)), ((StickerItem) item).getAlpha()));
                } else if (item instanceof TextItem) {
                    textDrawItems.add(new TextureState(item.getBitmap(), scaleMatrix(item.getMatrix(), textWidthRatio(width)), ((TextItem) item).getTextPaint()));
                }
            }
        }

        /**
         * Scales a whole item mapping about the origin. preScale scales the content but keeps the
         * translation, so the translation is scaled separately. A translation of 100, 50 with
         * ratio 2 gains another 100, 50 and becomes 200, 100.
         */
        private Matrix scaleMatrix(Matrix matrix, float textWidthRatio) {
            Matrix ret = new Matrix(matrix);
            float values[] = new float[9];
            matrix.getValues(values);
            float tX = values[2];
            float tY = values[5];
            ret.preScale(textWidthRatio, textWidthRatio);

            Matrix temp = new Matrix();
            temp.setTranslate(tX * textWidthRatio - tX, tY * textWidthRatio - tY);
            ret.postConcat(temp);

            return ret;
        }

        /**
         * Ratio of the target width to collageView's width. With both at 1080 it is 1.
         */
        private float textWidthRatio(int newBitmapWidth) {
            return newBitmapWidth * 1.0f / (collageView.getWidth());
        }

        /**
         * resId is only compared with NO_VALUE, and callers here pass 0 to apply the bitmap. A
         * null or recycled bitmap leaves the fill unchanged.
         */
        void setShader(int resId, Bitmap bitmap) {
            if (shaderPaint == null) {
                shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                shaderPaint.setColor(Color.WHITE);
            }

            if (resId == NO_VALUE) {
                shaderPaint.setShader(null);
                shaderPaint.setColor(Color.WHITE);
                postInvalidate();
            } else {
                if (bitmap != null && !bitmap.isRecycled()) {
                    shaderPaint.setAntiAlias(true);
                    shaderBitmap = bitmap;
                    shaderPaint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    postInvalidate();
                }
            }
        }

        /**
         * Dropping the shader is what makes the color visible, since a paint with a shader fills
         * from the shader instead of its color.
         */
        void setSolidColor(int color) {
            if (shaderPaint == null) {
                shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            shaderPaint.setShader(null);
            shaderPaint.setColor(color);
            postInvalidate();
        }

        /**
         * Fades the current bitmap, so the fade stacks on any shadow or cascade already applied.
         * isNone returns to the base.
         */
        public void applyFadeEdges(int size, boolean isNone) {
            if (isNone) {
                restoreOriginal();
            } else {
                currentBitmap = createFadedBitmap(size, currentBitmap);
                postInvalidate();
            }
        }

        // Fades the four borders of the bitmap to transparent over the given width
        private Bitmap createFadedBitmap(int size, Bitmap bitmap) {
            Bitmap output;
            // A null or recycled input is returned as it is.
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    try {
                        output = Bitmap.createBitmap(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                                Bitmap.Config.ARGB_8888);
                    } catch (Exception e2) {
                        output = Bitmap.createBitmap(bitmap.getWidth() / 4, bitmap.getHeight() / 4,
                                Bitmap.Config.ARGB_8888);
                    }
                }
                Canvas canvas = new Canvas(output);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // A white base under the photo turns its transparent pixels white, so only the
                // faded edges end up transparent.
                canvas.drawRect(rect, paint);
                canvas.drawBitmap(bitmap, null, rect, paint);
                Paint fadePaint = new Paint();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                fadePaint.setShader(new LinearGradient(0, 0, size, 0, 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP));
                // DST_IN keeps the drawn pixels and multiplies their alpha by the gradient's
                // alpha. With size 200, a pixel 100 px from the left edge keeps half its alpha.
                // Corners pass through two strips and fade twice.
                fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawRect(0, 0, size, height, fadePaint);
                fadePaint.setShader(new LinearGradient(width - size, 0, width, 0, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
                canvas.drawRect(width - size, 0, width, height, fadePaint);
                fadePaint.setShader(new LinearGradient(0, 0, 0, size, 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, width, size, fadePaint);
                fadePaint.setShader(new LinearGradient(0, height - size, 0, height, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
                canvas.drawRect(0, height - size, width, height, fadePaint);
            } else {
                output = bitmap;
            }
            return output;
        }

        /**
         * strength is the shadow radius and also the inset of the photo inside the new bitmap. A
         * strength of 0 or isNone returns to the base. If currentBitmap is null or recycled,
         * lastBitmap keeps its earlier value and still becomes currentBitmap.
         */
        public void applyShadow(int strength, boolean isNone) {
            if (strength > 0 && !isNone) {
                Bitmap source = null;
                if (source != null && !source.isRecycled()) {
                    lastBitmap = createShadowBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
                            0, strength, 0, 0, Color.DKGRAY, Color.WHITE);
                } else if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    lastBitmap = createShadowBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
                            0, strength, 0, 0, Color.DKGRAY, Color.WHITE);
                }

                currentBitmap = lastBitmap;
                postInvalidate();
            } else {
                restoreOriginal();
            }
        }

        /**
         * Returns the photo to the base without redrawing any effect.
         */
        private void restoreOriginal() {
            currentBitmap = defaultBitmap;
            postInvalidate();
        }

        /**
         * Draws a white rounded rectangle with a shadow layer into a bitmap of the given size,
         * inset by shadowRadius, and scales currentBitmap into that same rectangle. For 1000 x 800
         * and radius 15, the photo fills 15,15 to 985,785, a 970 x 770 area. Offsets shrink the
         * rectangle by their absolute value on both sides.
         */
        private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float cornerRadius,
                                          float shadowRadius, float dx, float dy, int shadowColor, int fillColor) {
            Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            RectF shadowRect = new RectF(shadowRadius, shadowRadius, shadowWidth - shadowRadius, shadowHeight - shadowRadius);

            if (dy > 0) {
                shadowRect.top += dy;
                shadowRect.bottom -= dy;
            } else if (dy < 0) {
                shadowRect.top += Math.abs(dy);
                shadowRect.bottom -= Math.abs(dy);
            }

            if (dx > 0) {
                shadowRect.left += dx;
                shadowRect.right -= dx;
            } else if (dx < 0) {
                shadowRect.left += Math.abs(dx);
                shadowRect.right -= Math.abs(dx);
            }

            Paint shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setColor(fillColor);
            shadowPaint.setStyle(Paint.Style.FILL);
            // The layout editor preview skips the shadow layer.
            if (!isInEditMode()) {
                shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
            }

            canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
            canvas.drawBitmap(currentBitmap, null, shadowRect, shadowPaint);

            return output;
        }

        /**
         * removeGradient selects mode 2 (nested cells) over mode 1. mode and blurRadius go to
         * SquareBuilder.createSquare, built from photoBitmap. If that returns null, renderMode has
         * still changed, so onDraw neither fills nor draws a square bitmap.
         */
        public void loadSquare(int mode, boolean removeGradient, int blurRadius) {
            if (squareBuilder == null) {
                squareBuilder = new SquareBuilder();
            }
            if (removeGradient) {
                renderMode = 2;
            } else {
                renderMode = 1;
            }
            squareBitmap = squareBuilder.createSquare(photoBitmap, mode, blurRadius);

            Logger.log("mBitmapSquare " + String.valueOf(photoBitmap) + "___ " + squareBitmap);
            // The builder's count is kept even when no bitmap was built.
            cascadeCount = squareBuilder.getCascadeCount();
            if (squareBitmap != null) {
                // The square bitmap covers the drawing area, because centerMatrix uses the larger
                // scale, and cropRect becomes the centred square used for the nested cells.
                centerMatrix(maskMatrix, squareBitmap.getWidth(), squareBitmap.getHeight());
                computeFit(squareBitmap.getWidth(), squareBitmap.getHeight());
                postInvalidate();
            }
        }

        /**
         * With scaleX and scaleY both 1, this takes a centred square of the shorter side. An 800 x
         * 600 bitmap gives width and height 600 and cropRect 100, 0, 700, 600.
         */
        void computeFit(float dw, float dh) {
            float width;
            float height;
            if (scaleX * dw / scaleY < dh) {
                height = scaleX * dw / scaleY;
                width = dw;
            } else {
                width = scaleY * dh / scaleX;
                height = dh;
            }
            int hCrop = (int) ((dw - width) / 2);
            int vCrop = (int) ((dh - height) / 2);
            cropRect.set(hCrop, vCrop, (int) (width + hCrop), (int) (height + vCrop));
        }

        /**
         * fitMode 0 takes the centred square of the shorter side. fitMode 1 takes the largest
         * centred area with the photo's aspect ratio. For an 800 x 600 photo and a 500 x 500
         * bitmap, the ratio 1.33 is not below 1, so the height becomes 375 and cropRect is 0, 62,
         * 500, 437.
         */
        void computeCrop(float dw, float dh) {
            if (fitMode == 0) {
                float fracDevice = Math.min(dw, dh);
                int hCrop = (int) ((dw - fracDevice) / 2);
                int vCrop = (int) ((dh - fracDevice) / 2);
                cropRect.set(hCrop, vCrop, (int) (fracDevice + hCrop), (int) (fracDevice + vCrop));
            } else {
                float ratio = imageWidth / imageHeight;
                float width;
                float height;
                int left = 0;
                int top = 0;
                int right;
                int bottom;

                if (ratio < dw / dh) {
                    // height match
                    width = ratio * dh;
                    int hOffset = (int) ((dw - width) / 2);
                    left = hOffset;
                    right = (int) (width + left);
                    bottom = (int) dh;
                } else {
                    // width match
                    height = dw / ratio;
                    int vOffset = (int) ((dh - height) / 2);
                    top = vOffset;
                    right = (int) dw;
                    bottom = (int) (height + top);
                }

                cropRect.set(left, top, right, bottom);
            }
        }

        /**
         * Crops currentBitmap to the given rectangle, clipping right and bottom to the photo size.
         * An empty result leaves everything as it was. Before API 12, SquareBuilder.cropBitmap
         * does the work.
         */
        public void cropImage(int left, int top, int right, int bottom) {
            Bitmap source = currentBitmap;
            right = right > imageWidth ? (int) imageWidth : right;
            bottom = bottom > imageHeight ? (int) imageHeight : bottom;

            if (!((right - left) <= 0 || (bottom - top) <= 0)) {
                if (Build.VERSION.SDK_INT < 12) {
                    currentBitmap = SquareBuilder.cropBitmap(source, left, top, right - left, bottom - top, false);
                } else {
                    currentBitmap = Bitmap.createBitmap(source, left, top, right - left, bottom - top);
                }

                // The old bitmap is recycled whenever a new one was made, so any other field still
                // holding it then holds a recycled bitmap.
                if (source != currentBitmap) {
                    source.recycle();
                }

                imageHeight = currentBitmap.getHeight();
                imageWidth = currentBitmap.getWidth();
                imageBounds.set(0, 0, imageWidth, imageHeight);

                // The new size changes the fitted layout, the guides and the fit matrix, in that
                // order.
                updateLayout();
                updateGuides();
                applyTransform(0);
            }
        }

        /**
         * 0 fits the photo inside the area and 1 makes it cover the area. 2 and 3 turn it by 90
         * and -90 degrees, 4 mirrors it left to right and 5 top to bottom. Turns and mirrors pivot
         * on the photo's current centre and add to whatever the user has done, while 0 and 1
         * discard it.
         */
        public void applyTransform(int transform) {
            PointF center = getCenterPoint();

            if (transform == 0) {
                imageMatrix.reset();
                float scale = Math.min(drawWidth / imageWidth, drawHeight / imageHeight);
                float offX = offsetX + (drawWidth - (imageWidth * scale)) / 2.0f;
                float offY = offsetY + (drawHeight - (imageHeight * scale)) / 2.0f;
                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate(offX, offY);
            } else if (transform == 1) {
                centerMatrix(imageMatrix, imageWidth, imageHeight);
            } else if (transform == 3) {
                imageMatrix.postRotate(-90.0f, center.x, center.y);
            } else if (transform == 2) {
                imageMatrix.postRotate(90.0f, center.x, center.y);
            } else if (transform == 4) {
                imageMatrix.postScale(-1.0f, 1.0f, center.x, center.y);
            } else if (transform == 5) {
                imageMatrix.postScale(1.0f, -1.0f, center.x, center.y);
            }

            postInvalidate();
        }

        /**
         * Resets transform so the image covers the drawing area: the larger of the two scales is
         * used and the result is centred. An 800 x 600 image in a 1080 px area scales by max(1.35,
         * 1.8) = 1.8 to 1440 x 1080, shifted left by 180.
         */
        void centerMatrix(Matrix transform, float width, float height) {
            transform.reset();
            float scale = Math.max(drawWidth / width, drawHeight / height);
            float offX = offsetX + (drawWidth - (scale * width)) / 2.0f;
            float offY = offsetY + (drawHeight - (scale * height)) / 2.0f;
            Log.d("setMatrixCenter ", " " + offX + "__" + offY);
            transform.postScale(scale, scale);
            transform.postTranslate(offX, offY);
        }

        /**
         * Maps the photo's centre through imageMatrix. Every call reuses the same returned PointF,
         * so callers must read it before calling again.
         */
        PointF getCenterPoint() {
            if (pointTmp == null) {
                pointTmp = new PointF();
            }
            if (pointBuffer == null) {
                pointBuffer = new float[2];
            }
            pointBuffer[0] = imageWidth / 2.0f;
            pointBuffer[1] = imageHeight / 2.0f;
            imageMatrix.mapPoints(pointBuffer);
            pointTmp.set(pointBuffer[0], pointBuffer[1]);
            return pointTmp;
        }

        /**
         * Hit test against the axis-aligned box of the mapped photo. When the photo is rotated,
         * touches near its corners that fall outside the photo still count.
         */
        public boolean containsPoint(float x, float y) {
            imageBounds.set(0, 0, imageWidth, imageHeight);
            touchPoint[0] = x;
            touchPoint[1] = y;
            imageMatrix.mapRect(imageBounds);
            return imageBounds.contains(x, y);
        }

        /**
         * On ACTION_DOWN it decides from the open menus whether this gesture edits the photo. In
         * text mode it returns true without moving anything. Otherwise both detectors see every
         * event and one finger pans.
         */
        @Override
        public boolean onTouchEvent(MotionEvent touchevent) {
            boolean result = true;

            if (touchevent.getAction() == MotionEvent.ACTION_DOWN) {
                Logger.log("mmmm onTouchEvent");
                lastAction = actionTouch;
                Fragment iconFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.menu_square_bottombar);
                Fragment contentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_text);
                if (iconFragment == null && contentFragment == null) {
                    textMode = false;
                } else {
                    if (iconFragment instanceof StickerMenuFragment
                            || iconFragment instanceof StickerEditFragment
                            || iconFragment instanceof StickerAdjustFragment) {
                        textMode = true;
                    } else {
                        if (contentFragment instanceof TextFragment) {
                            textMode = true;
                        }
                    }
                }
            }
            // The scale and rotation detectors are fed before the switch, so they see each event,
            // including the pointer changes handled below.
            if (!textMode) {
                Logger.log("onTouchEvent ");
                scaleDetector.onTouchEvent(touchevent);
                rotationDetector.onTouchEvent(touchevent);

                final int action = touchevent.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        float touchedX = touchevent.getX();
                        float touchedY = touchevent.getY();
                        if (containsPoint(touchedX, touchedY)) {
                            lastTouchX = touchedX;
                            lastTouchY = touchedY;
                            activePointerId = touchevent.getPointerId(0);
                        } else {
                            // Returning false for a down outside the photo means this view
                            // receives no more events of that gesture.
                            return false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        try {
                            // findPointerIndex gives -1 when the active finger is gone, and
                            // reading that index throws. The catch skips that move.
                            int pointerIndex = touchevent.findPointerIndex(activePointerId);
                            float x = touchevent.getX(pointerIndex);
                            float y = touchevent.getY(pointerIndex);
                            imageMatrix.postTranslate(x - lastTouchX, y - lastTouchY);

                            lastTouchX = x;
                            lastTouchY = y;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        snapping = false;
                        activePointerId = NO_VALUE;
                        break;
                    case MotionEvent.ACTION_CANCEL: {
                        snapping = false;
                        activePointerId = NO_VALUE;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        // Lifting one finger ends the rotation gesture, so its angle starts again
                        // at 0. If it was the panning finger, the other of the first two pointers
                        // takes over from its current position.
                        snapping = false;
                        rotationAngle = 0;
                        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        int pointerId = touchevent.getPointerId(pointerIndex);
                        if (pointerId == activePointerId) {
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            lastTouchX = touchevent.getX(newPointerIndex);
                            lastTouchY = touchevent.getY(newPointerIndex);
                            activePointerId = touchevent.getPointerId(newPointerIndex);
                        }
                        break;
                    }
                    default:
                        break;
                }
                postInvalidate();
            }
            return result;
        }

        /**
         * Rounded to whole degrees, so the snapping code can compare it exactly with 0, 90, 180,
         * -180 and -90.
         */
        float getRotationDegrees(Matrix matrix) {
            matrix.getValues(matrixValues);
            return Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X],
                    matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
        }

        /**
         * Applies each scale step around the photo's centre, not the pinch focus. The per-event
         * factor is clamped to 0.1 to 5, but the total zoom has no limit.
         */
        private class ScaleListener
                extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor = detector.getScaleFactor();
                PointF center;
                if (detector.isInProgress()) {
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    center = getCenterPoint();
                    imageMatrix.postScale(scaleFactor, scaleFactor, center.x, center.y);
                    invalidate();
                } else {
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    center = getCenterPoint();
                    imageMatrix.postScale(scaleFactor, scaleFactor, center.x, center.y);
                    invalidate();
                }
                return true;
            }
        }
    }

    /**
     * Loads the photo from photoPath in the background while a progress dialog shows. Then, on the
     * main thread, it builds SquareView with the loaded photo.
     */
    public class LoadPhotoTask extends AsyncTask<Void, Void, Void> {
        private Context context;

        public LoadPhotoTask(Context context) {
            this.context = context;
            progressDialog = LoadingIndicator.createDialog(context, context.getString(R.string.Please));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Logger.logWithTag("mBitmapPhoto ", "444444 " + photoPath);
            // photoPath is null without arguments, which leaves photoBitmap null, and
            // onPostExecute treats that as a failed load.
            if (photoPath != null) {
                Logger.logWithTag("mBitmapPhoto ", "5555 " + displayMetrics.widthPixels);
                // The loader receives the screen width as the target size.
                photoBitmap = new BitmapLoader(context).load(photoPath, displayMetrics.widthPixels);
                Logger.logWithTag("mBitmapPhoto ", "6666 " + String.valueOf(photoBitmap));
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Logger.logWithTag("mBitmapPhoto ", "77777 " + String.valueOf(photoBitmap));

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A failed load closes the whole activity after the toast.
            if (photoBitmap == null) {
                Toast.makeText(context, R.string.imgerror, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                // tempBitmap keeps the first loaded photo. The filter screen starts from it, and
                // emptyBitmap keeps it for reset. previewBitmap, the edited photo the effect
                // screens start from, starts as this photo, not the one of an earlier session.
                BitmapHolder.tempBitmap = photoBitmap;
                BitmapHolder.previewBitmap = photoBitmap;

                defaultBitmap = BitmapHolder.tempBitmap;
                currentBitmap = defaultBitmap;
                emptyBitmap = currentBitmap;
                galleryBitmap = currentBitmap;
                previousBitmap = currentBitmap;

                // The view is built only now because its constructor reads currentBitmap's size.
                squareView = new SquareView(getActivity(), viewHeightPx, viewHeightPx);
                squareContainer.addView(squareView);
                // The first background is the blurred square in renderMode 1, using the static
                // blurRadius.
                squareView.loadSquare(0, false, blurRadius);
            }
        }
    }

    /**
     * Undoes what the menu buttons do when opening: pops the top entry and brings the top bar back
     * with its animation.
     */
    private void hideMenuAndShowTopbar() {
        getActivity().getSupportFragmentManager().popBackStack();
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_up));
        topBar.setVisibility(View.VISIBLE);
    }

    public interface Callback {
        void onResult(Bundle result);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the keyboard from staying open over other screens.
        collageView.hideKeyboard();
    }

    /**
     * Gingerbread is API 9.
     */
    private boolean isSdkAtLeast9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Uses the photo on the first call, and afterwards the picked gallery image if there is one.
     * It shrinks the image to 400 x 400 and blurs it with radius 55 times progress, cast to int,
     * so 0.5 gives 27. A progress of 0 skips the blur.
     */
    private void applyBlurBackground(float progress) {
        if (blurBackground == null) {
            blurBackground = photoBitmap;
        } else {
            if (pickedBitmap != null) {
                blurBackground = pickedBitmap;
            } else {
                blurBackground = photoBitmap;
            }
        }
        blurBackground = ScaleUtil.scaleBitmap(blurBackground, 400, 400);
        if (progress != 0) {
            Logger.logWithTag("setBlurBackground ", " 222 " + blurBackground);
            blurBackground = BlurUtil.blur(blurBackground, (int) (55 * progress), true);
        }
        if (blurBackground != null) {
            Logger.logWithTag("setBlurBackground ", " 11 ");
        }
    }

    /**
     * Looks up the three menu containers first, so the save and exit buttons can close open menus.
     * Menu buttons hide the top bar and add their menu to the back stack, and
     * hideMenuAndShowTopbar reverses that.
     */
    @Override
    public void onClick(View v) {
        Fragment containerFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.containerFrag);
        Fragment iconFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.menu_square_bottombar);
        Fragment contentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_text);
        switch (v.getId()) {
            case R.id.btn_square_cascade:
                textMode = false;
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                // The cascade view is shown at once, before the slider menu appears, with the
                // count from the last build.
                squareView.loadSquare(squareView.cascadeCount, true, blurRadius);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter,
                                R.anim.free_menu_pop_exit)
                        .add(R.id.menu_square_bottombar, CascadeFragment.newInstance(this))
                        .addToBackStack(CascadeFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_square_original:
                // Toggles the photo between fitting inside the square and covering it.
                if (hasOriginal) {
                    squareView.applyTransform(0);
                    originalImage.setImageResource(R.drawable.ic_insquare);
                    originalLabel.setText(getString(R.string.original));
                    hasOriginal = false;
                } else {
                    squareView.applyTransform(1);
                    originalImage.setImageResource(R.drawable.ic_original);
                    originalLabel.setText(getString(R.string.insquare));
                    hasOriginal = true;
                }
                break;
            case R.id.btn_square_popular:
                textMode = false;
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter,
                                R.anim.free_menu_pop_exit)
                        .add(R.id.menu_square_bottombar, PopularFragment.newInstance(this, this))
                        .addToBackStack(PopularFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_square_blur:
                textMode = false;
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                // The blur menu gets photoBitmap, the current background source.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter,
                                R.anim.free_menu_pop_exit)
                        .add(R.id.menu_square_bottombar, BlurFragment.newInstance(this, photoBitmap))
                        .addToBackStack(PopularFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_square_bg:
                textMode = false;
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter,
                                R.anim.free_menu_pop_exit)
                        .add(R.id.menu_square_bottombar, BackgroundFragment.newInstance(this, this, this))
                        .addToBackStack(BackgroundFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_square_frame:
                textMode = false;
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter,
                                R.anim.free_menu_pop_exit)
                        .add(R.id.menu_square_bottombar, FrameFragment.newInstance(this, this))
                        .addToBackStack(FrameFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_square_tools:
                // The tools menu goes into containerFrag without hiding the top bar. Each of its
                // options pops it before opening its own screen.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.containerFrag, ToolsFragment.newInstance(this))
                        .addToBackStack(ToolsFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_square_sticker:
                ArrayList<String> groupIcons = new ArrayList<>();
                List<String> group;
                // Keys sticker1 to sticker6 must exist in SquareAssets.assets and be non-empty. The
                // first asset of each group is passed as that group's icon.
                for (int i = 1; i <= MAX_STICKER_INDEX; i++) {
                    group = SquareAssets.assets.get("sticker" + i);
                    groupIcons.add(group.get(0));
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.menu_square_bottombar, StickerMenuFragment.newInstance(null, groupIcons, this, R.id.content_square))
                        .addToBackStack(StickerMenuFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_square_text:
                // Any selected item loses focus before a new text item is added. The measured
                // scroller height goes to preferences as a string under txt_height.
                collageView.clearFocusItem();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("txt_height", String.valueOf(scrollHeight)).apply();

                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.menu_up,
                                R.anim.menu_down,
                                R.anim.menu_pop_enter,
                                R.anim.menu_pop_exit
                        )
                        .add(R.id.container_menu_text, TextFragment.newInstance(R.id.collageview_square, this, this))
                        .addToBackStack(TextFragment.class.getSimpleName())
                        .commit();

                // Adds the item right after queuing the menu transaction, which itself runs later.
                addTextItem();
                break;

            case R.id.btn_square_filter:
                // Filters start from tempBitmap, the first loaded photo, and their result comes
                // back through onFilterSelected.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.content_square, FilterFragment.newInstance(BitmapHolder.tempBitmap, this))
                        .addToBackStack("SquareFragment")
                        .commit();
                break;

            case R.id.btn_square_save:
                collageView.hideTextEditor();
                // Open menus are only closed while containerFrag holds a fragment. The export
                // below runs either way.
                if (containerFragment != null) {
                    lastAction = actionTouch;
                    selectedItem = null;
                    textMode = false;

                    if (contentFragment != null) {
                        if (contentFragment != null) {
                            if (contentFragment instanceof TextFragment) {
                                collageView.hideKeyboard();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    }
                    if (iconFragment != null) {
                        if (iconFragment instanceof StickerMenuFragment
                                || iconFragment instanceof StickerEditFragment
                                || iconFragment instanceof StickerAdjustFragment) {
                            // This ends as the id of the topmost back-stack entry. The switch
                            // pops 1 to 3 entries by that id.
                            int topEntryId = 0;
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                                topEntryId = fm.getBackStackEntryAt(entry).getId();
                            }
                            switch (topEntryId) {
                                case 1:
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    break;
                                case 2:
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    break;
                                case 3:
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // popBackStack only queues its work, so the menus may still be attached at this
                // point. The export reads collageView's items and this view, not the menus.
                // SaveImageTask receives the finished bitmap.
                new SaveImageTask(getActivity(), squareView.renderExport(), null).execute();
                break;

            case R.id.btn_reset:
                showDialog(getString(R.string.Confirm),
                        getString(R.string.would_you_like), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reset returns to the first loaded photo. All layer flags set to
                                // true means no effect is applied. The background goes back to a
                                // white fill with the default blur radius.
                                if (emptyBitmap != null) {
                                    photoBitmap = emptyBitmap;
                                    previousBitmap = emptyBitmap;
                                    BitmapHolder.previewBitmap = emptyBitmap;
                                    defaultBitmap = BitmapHolder.previewBitmap;
                                    restoreCurrentBitmap();
                                    hasFrame = false;
                                    frameBitmap = null;
                                    blurRadius = 15;
                                    squareView.loadSquare(0, false, blurRadius);
                                    // applyCascade builds on the restored bitmap, and applyShadow
                                    // with isNone then sets currentBitmap back to defaultBitmap.
                                    // The photo therefore ends without effects, matching the flags
                                    // set to true below.
                                    squareView.applyCascade(currentBitmap, false);
                                    squareView.applyShadow(0, true);
                                    // Clears any tile and makes shaderPaint white. loadSquare
                                    // above has already set renderMode 1 and rebuilt the square
                                    // from emptyBitmap.
                                    squareView.setShader(SquareView.NO_VALUE, null);
                                    fadeOff = true;
                                    shadowOff = true;
                                    cascadeOff = true;
                                    squareView.invalidate();
                                    pickedBitmap = null;
                                }
                            }
                        }, getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.no));
                break;

            case R.id.btn_undo:
                // Undo takes one step, in a fixed priority. First the last gallery pick, then the
                // tile after a blur change, then the last edit result. Last comes the previous
                // tile or, without one, the square background at radius 15.
                if (pickedBitmap != null) {
                    // Clearing pickedBitmap sends the next undo to the next branch.
                    photoBitmap = galleryPrevious;
                    squareView.loadSquare(0, false, blurRadius);
                    squareView.invalidate();
                    pickedBitmap = null;
                    useBackground = false;
                } else if (useBackground && backupBitmap != null) {
                    squareView.renderMode = SquareView.MODE_NONE;
                    squareView.setShader(0, backupBitmap);
                    Logger.log("bitmapBackBg=" + backupBitmap);
                    squareView.invalidate();
                } else {
                    // previousBitmap becomes the base, and the active effects are rebuilt on it.
                    if (hasOverlay) {
                        BitmapHolder.previewBitmap = previousBitmap;
                        defaultBitmap = BitmapHolder.previewBitmap;
                        restoreCurrentBitmap();
                        squareView.invalidate();
                        overlayBitmap = previousBitmap;
                    } else {
                        if (previousBackground != null) {
                            squareView.setShader(0, previousBackground);
                            backupBitmap = previousBackground;
                        } else {
                            // With no earlier tile, this goes back to the default blur radius and
                            // the blurred square, with a white fill paint.
                            blurRadius = 15;
                            squareView.loadSquare(0, false, blurRadius);
                            squareView.setShader(SquareView.NO_VALUE, null);
                            backupBitmap = null;
                        }
                        squareView.invalidate();
                    }
                }
                break;

            case R.id.btn_square_exit:
                Logger.log("xxxxxxxxxx1");
                // Acts only while containerFrag holds a fragment. With no menus open it shows the
                // exit dialog if that fragment is this one; otherwise it closes the open text and
                // sticker menus.
                if (containerFragment != null) {
                    Logger.log("xxxxxxxxxx2");

                    if (iconFragment == null && contentFragment == null) {
                        if (containerFragment instanceof SquareFragment) {
                            ExitDialog dialog = new ExitDialog(getActivity(), SquareFragment.this);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } else {
                        Logger.log("xxxxxxxxxx3");
                        if (contentFragment != null) {
                            if (contentFragment instanceof TextFragment) {
                                collageView.hideTextEditor();
                                collageView.hideKeyboard();
                                getActivity().getSupportFragmentManager().popBackStack();
                                Logger.log("xxxxxxxxxx4");
                            }
                        }
                        if (iconFragment != null) {
                            if (iconFragment instanceof StickerMenuFragment
                                    || iconFragment instanceof StickerEditFragment
                                    || iconFragment instanceof StickerAdjustFragment) {
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                int topEntryId = 0;
                                for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                                    topEntryId = fm.getBackStackEntryAt(entry).getId();
                                }
                                switch (topEntryId) {
                                    case 1:
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        break;
                                    case 2:
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        break;
                                    case 3:
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                break;

            case R.id.square_btn_ads:
                AdsHelper.showAds();
                break;

            default:
                break;
        }
    }

    /**
     * A NullPointerException from hideTextEditor is caught and printed, so back handling still
     * goes on.
     */
    public void dismissTextEditor() {
        try {
            collageView.hideTextEditor();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a text item in the accent color, then clears focus so no item is selected, and shows
     * the keyboard for typing.
     */
    private void addTextItem() {
        Logger.log("setTextClick " + collageView.getWidth() + "___" + collageView.getHeight());
        TextItem textItem = new TextItem(collageView);
        textItem.setOnItemListener(this);
        textItem.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
        textItems.add(textItem);
        collageView.addItem(textItem, collageView.getHeight());
        collageView.clearFocusItem();
        collageView.invalidate();

        collageView.showKeyboard();
    }

    private void openImagePicker() {
        // On API 16 and later without read permission, this call only requests the permission and
        // does not open the picker.
        if (Build.VERSION.SDK_INT >= 16 &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale), REQUEST_PERMISSION_CODE);
        } else {
            // GET_CONTENT with CATEGORY_OPENABLE limits the chooser to images that can be opened
            // as streams.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), REQUEST_PICK_CODE);
        }
    }

    /**
     * Only successful results for the gallery request are handled. A cancelled pick leaves
     * everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("resultCode ");
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_CODE) {
                String imageFilePath = UriUtil.getPath(getActivity(), data.getData());
                displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                // Decodes on the main thread, sized to the screen width.
                pickedBitmap = new BitmapLoader(getActivity()).load(imageFilePath, displayMetrics.widthPixels);
                Logger.logWithTag("mBitmapPickGallery ", " " + pickedBitmap);
                // A failed load changes nothing here. On success the picture becomes the new
                // background source while the edited photo stays as it is, and the old source is
                // kept for undo.
                if (pickedBitmap != null) {
                    galleryPrevious = galleryBitmap;
                    photoBitmap = pickedBitmap;
                    galleryBitmap = photoBitmap;
                    squareView.loadSquare(0, false, blurRadius);
                    squareView.invalidate();
                }
            }
        }
    }
}
