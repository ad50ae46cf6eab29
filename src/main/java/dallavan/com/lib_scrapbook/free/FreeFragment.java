/*
 * Builds a free-form collage editor on a FreeView canvas, starting from a list of image paths that
 * are decoded on a background task. Buttons open menu fragments in the bottom bar for background,
 * layout, border, blur and stickers, and the same screen also handles aspect ratio, filter, random
 * arrangement, save and exit. Menu fragments report back through listener callbacks, and each back
 * callback pops the child back stack and brings the top bar back. Ratio, layout mode, blur flag,
 * current layout and view size live in fields, and ratio changes re-apply them to the canvas.
 * Saving passes the canvas result to the BitmapCallback, and a confirmed exit pops this fragment
 * and notifies the CloseListener.
 */
package dallavan.com.lib_scrapbook.free;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_scrapbook.AssetPaths;
import dallavan.com.lib_scrapbook.R;
import dallavan.com.lib_scrapbook.adapter.BackgroundAdapter;
import dallavan.com.lib_scrapbook.adapter.BorderAdapter;
import dallavan.com.lib_scrapbook.adapter.LayoutAdapter;
import dallavan.com.lib_scrapbook.adapter.StickerAdapter;
import dallavan.com.lib_scrapbook.blur.BlurUtil;
import dallavan.com.lib_scrapbook.customview.border.BorderManager;
import dallavan.com.lib_scrapbook.customview.border.BorderStyle;
import dallavan.com.lib_scrapbook.customview.dialog.ExitDialog;
import dallavan.com.lib_scrapbook.customview.indicators.LoadingIndicator;
import dallavan.com.lib_scrapbook.customview.layout.BgRes;
import dallavan.com.lib_scrapbook.customview.layout.BgResManager;
import dallavan.com.lib_scrapbook.customview.layout.FreeView;
import dallavan.com.lib_blender.custom.border.IgnoreRecycleImageView;
import dallavan.com.lib_scrapbook.customview.layout.ResItem;
import dallavan.com.lib_scrapbook.customview.layout.ScaleUtil;
import dallavan.com.lib_scrapbook.customview.layout.StickerBorderRes;
import dallavan.com.lib_scrapbook.util.BitmapLoader;
import dallavan.com.lib_scrapbook.util.BitmapUtil;
import dallavan.com.lib_scrapbook.util.ScreenUtil;
import dallavan.com.lib_scrapbook.util.UriUtil;

import com.google.android.gms.ads.AdView;
import com.me.hoavt.photo.pip.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FreeFragment extends BaseScrapFragment implements FilterFragment.OnFilterListener,
        BackgroundAdapter.Listener, BorderAdapter.Listener, StickerAdapter.Listener, LayoutAdapter.Listener,
        BackgroundMenuFragment.Listener,
        BlurMenuFragment.Listener,
        BorderMenuFragment.Listener,
        StickerMenuFragment.Listener,
        LayoutMenuFragment.Listener,
        ExitDialog.OnExitListener,
        FreeView.OnDeleteItemListener {

    private ImageView bgButton, layoutButton, frameButton, blurButton, stickerButton, scaleButton, filterButton,
            exitButton, saveButton, randomButton;

    private FrameLayout container;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private RelativeLayout loadingContainer;
    private DisplayMetrics displayMetrics;
    private RelativeLayout.LayoutParams containerParams;
    private ArrayList<String> extraPaths;
    private AdView adView;
    private Bitmap baseBitmap;

    /**
     * Static, so one blur strength is shared by every instance; onViewCreated resets it to 30 and
     * onBlurChanged overwrites it with the slider value.
     */
    public static int blurPercent = 30;

    private Handler uiHandler;
    private FreeView freeView;
    private int screenWidth;
    /**
     * Side length of the square area left for the canvas between the top and bottom bars; computed
     * once in findViews.
     */
    private int canvasSize;
    /**
     * Aspect factor of height to width: 1 for square, 1.25 for the 4:5 mode; toggleRatio switches
     * between only these two.
     */
    private float scaleRatio;
    private StickerBorderRes stickerBorder;

    private List<String> bgPaths;
    private List<String> layoutPaths;
    private List<String> stickerPaths;
    private List<String> borderPaths;

    private BorderStyle borderOption;
    private BorderManager borderManager;

    /**
     * 0 while the ratio is square and 1 otherwise; passed to every setBgRes call so the layout
     * matches the canvas shape.
     */
    private int layoutMode;

    private BgRes currentLayout;

    private IgnoreRecycleImageView recycleSafeImage;

    protected List<String> sourcePaths;
    protected final int percentScale = 100;
    private List<Bitmap> bitmapList = new ArrayList<>();
    private List<String> imagePaths = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Request code for the gallery chooser; onActivityResult ignores results carrying any other
     * code.
     */
    private final int pickRequestCode = 1889;
    private final int flagValue = 0xFF17;

    /**
     * Image picked from the gallery for the blur background; once set, applyBlur uses it instead
     * of the first collage image.
     */
    private Bitmap pickedBitmap;
    private Boolean blurEnabled = false;
    private Float blurFactor = 0.2f;
    private Bitmap blurBitmap;
    /**
     * Size limit passed to the canvas when the save button builds the result bitmap.
     */
    private final int maxBitmapWidth = 960;
    private ArrayList<Integer> indexList = new ArrayList<>();
    private BitmapCallback bitmapCallback;
    private int composeIndex = -1;
    private int viewWidth;
    private int viewHeight;
    private CloseListener closeListener;
    /**
     * Set by checkMemoryClass before decoding so getBitmapSize can choose larger decode sizes.
     */
    private boolean highMemory = false;

    public enum BgType {
        BG_11, BG_54, BG_NOFG
    }

    public FreeFragment() {
    }

    /**
     * The callback and paths are stored straight into fields; only args goes into the fragment's
     * arguments bundle.
     */
    public static FreeFragment newInstance(Bundle args, ArrayList<String> paths, BitmapCallback bitmapCallback) {
        FreeFragment collageFragment = new FreeFragment();
        collageFragment.bitmapCallback = bitmapCallback;
        collageFragment.imagePaths = paths;
        collageFragment.setArguments(args);
        return collageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free, container, false);
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets shared state before the views are set up, so each new editor starts with 30% blur
        // and square layout mode.
        blurPercent = 30;
        layoutMode = 0;
        // Must run before LoadBitmapsTask, because getBitmapSize reads highMemory while the images
        // are decoded.
        checkMemoryClass();
        initView(getActivity());

        // Views must already be bound here, since the task's onPreExecute shows loadingContainer
        // and onPostExecute fills freeView.
        new LoadBitmapsTask().execute();
    }

    @Override
    protected void findViews() {
        findView(R.id.free_btn_bg).setOnClickListener(this);
        findView(R.id.free_btn_layout).setOnClickListener(this);
        findView(R.id.btn_frame).setOnClickListener(this);
        findView(R.id.btn_blur).setOnClickListener(this);
        findView(R.id.btn_sticker).setOnClickListener(this);
        findView(R.id.btn_scale).setOnClickListener(this);
        findView(R.id.btn_free_filter).setOnClickListener(this);

        loadingContainer = (RelativeLayout) findView(R.id.free_container_loading);

        filterButton = (ImageView) findView(R.id.img_free_filter);
        exitButton = (ImageView) findView(R.id.free_exit);
        saveButton = (ImageView) findView(R.id.free_save);
        randomButton = (ImageView) findView(R.id.img_random);
        freeView = (FreeView) findView(R.id.free_view);
        container = (FrameLayout) findView(R.id.container_free);

        bgButton = (ImageView) findView(R.id.img_free_bg);
        layoutButton = (ImageView) findView(R.id.img_free_layout);
        frameButton = (ImageView) findView(R.id.img_free_frame);
        blurButton = (ImageView) findView(R.id.img_free_blur);
        stickerButton = (ImageView) findView(R.id.img_free_sticker);
        scaleButton = (ImageView) findView(R.id.img_free_scale);

        exitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);

        topBar = (RelativeLayout) findView(R.id.topbar);
        scaleButton.setImageResource(R.drawable.ic_ratio_45);

        bottomBar = (RelativeLayout) findView(R.id.bottombar_free);
        containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

        // Available height is the screen height minus the top bar, the bottom bar and two small
        // margins; the canvas is then capped by the screen width.
        canvasSize = (ScreenUtil.getScreenHeight(getActivity()));

        canvasSize -= (int) getResources().getDimension(R.dimen.huge);
        canvasSize -= (int) getResources().getDimension(R.dimen.h_bottombar_free);
        canvasSize -= 2 * (int) getResources().getDimension(R.dimen.x_small);

        screenWidth = ScreenUtil.getScreenWidth(getActivity());

        // Example: if the height left is 1500 px on a 1080 px wide screen, the canvas becomes 1080
        // by 1080.
        canvasSize = Math.min(canvasSize, screenWidth);
        // screenWidth is overwritten with the square size here, so later ratio maths in setRatio
        // works from canvasSize for both sides.
        containerParams.width = containerParams.height = screenWidth = canvasSize;
        container.requestLayout();
        ViewGroup.LayoutParams viewParams = freeView.getLayoutParams();
        viewParams.width = screenWidth;
        viewParams.height = canvasSize;
        scaleRatio = 1f;
        // viewWidth and viewHeight mirror the canvas size and are passed to FreeView on each later
        // refresh.
        viewWidth = viewParams.width;
        viewHeight = viewParams.height;
        freeView.requestLayout();
        freeView.setonDeleteItem(this);
    }

    private void loadBitmaps() {
        // Every image is decoded at the size chosen for the total count, so adding images lowers
        // the per-image size for all of them.
        for (int i = 0; i < imagePaths.size(); i++) {
            bitmapList.add(BitmapUtil.decodeFile(imagePaths.get(i), getBitmapSize(imagePaths.size())));
        }
    }

    // decode size per image count, larger on devices with more memory
    public int getBitmapSize(int count) {
        // Example: three images on a high-memory device decode at 700, and at 500 otherwise; a
        // count of 0 or above 9 falls to 612 whatever the memory.
        int size;
        switch (count) {
            case 1:
                size = highMemory ? 960 : 800;
                break;
            case 2:
                size = highMemory ? 800 : 600;
                break;
            case 3:
                size = highMemory ? 700 : 500;
                break;
            case 4:
                size = highMemory ? 600 : 400;
                break;
            case 5:
                size = highMemory ? 520 : 340;
                break;
            case 6:
                size = highMemory ? 460 : 300;
                break;
            case 7:
                size = highMemory ? 450 : 300;
                break;
            case 8:
                size = highMemory ? 430 : 280;
                break;
            case 9:
                size = highMemory ? 400 : 260;
                break;
            default:
                size = 612;
        }
        return size;
    }

    private void checkMemoryClass() {
        // getMemoryClass gives the app's heap limit in megabytes; any limit above 32 counts as
        // high memory.
        int memClass = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        if (memClass > 32) highMemory = true;
        else highMemory = false;
    }

    /**
     * Decodes off the main thread while the loading overlay is shown, then builds the canvas back
     * on the UI thread.
     */
    class LoadBitmapsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadBitmaps();
            Log.d("LoadBitmapFromPath ", " 111");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("LoadBitmapFromPath ", " 222");
            // Runs before the overlay is hidden, so the canvas is filled by the time it becomes
            // visible.
            setupFreeView();
            loadingContainer.setVisibility(View.GONE);
        }
    }

    public void loadLayoutPaths(int i) {
        // Layout sets are keyed by image count, e.g. three images read the asset list "layout_3".
        layoutPaths = AssetPaths.paths.get("layout_" + i);
    }


    private void setupFreeView() {
        // With no decoded images the canvas is left untouched.
        if (bitmapList.size() > 0) {
            // The list, border and count are set before refreshCompose so the arrangement is built
            // from them, then compose index 0 is chosen and the size is applied before redraw.
            freeView.bitmapCount = bitmapList.size();
            freeView.setBitmapList(bitmapList);
            freeView.setStickerBorderRes(stickerBorder);
            freeView.refreshCompose();
            freeView.setComposeIndex(0);
            freeView.setViewSize(viewWidth, viewHeight);
            freeView.invalidate();
        }
    }

    @Override
    public void onComposeSelected(int index) {
        // Kept in the field before the delayed apply, matching what the random button does.
        composeIndex = index;
        applyComposeWithDelay(index);
    }

    @Override
    public void onClick(final View v) {

        final int id = v.getId();
        // Each tool button first swaps to its pressed icon, then after 100 ms restores it and
        // opens its menu, so the press state is visible briefly.
        if (id == R.id.free_btn_bg) {
            bgButton.setImageResource(R.drawable.ic_bg_press);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgButton.setImageResource(R.drawable.ic_bg);
                    showBackgroundMenu();
                }
            }, 100);
        } else if (id == R.id.free_btn_layout) {
            layoutButton.setImageResource(R.drawable.ic_layout_press);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutButton.setImageResource(R.drawable.ic_layout);
                    showLayoutMenu();
                }
            }, 100);
        } else if (id == R.id.btn_frame) {
            frameButton.setImageResource(R.drawable.ic_frame_press);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frameButton.setImageResource(R.drawable.ic_frame);
                    showBorderMenu();
                }
            }, 100);
        } else if (id == R.id.btn_blur) {
            blurButton.setImageResource(R.drawable.ic_blur_press);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    blurButton.setImageResource(R.drawable.ic_blur);
                    showBlurMenu();
                }
            }, 100);
        } else if (id == R.id.btn_sticker) {
            stickerButton.setImageResource(R.drawable.ic_sticker_press);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stickerButton.setImageResource(R.drawable.ic_sticker);
                    showStickerMenu();
                }
            }, 100);
        } else if (id == R.id.btn_scale) {
            // Ratio switching happens at once, without the pressed-icon delay.
            toggleRatio();
        } else if (id == R.id.btn_free_filter) {
            // The filter screen is only opened when the canvas reports a bitmap to filter;
            // otherwise a toast asks the user to select one.
            if (freeView.getBitmapFilter() != null) {

                filterButton.setImageResource(R.drawable.ic_filter_free_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterButton.setImageResource(R.drawable.ic_filter_free);
                        // Added to the activity's fragment manager, not the child one, which is
                        // why onBackPressed looks there for a FilterFragment.
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_slide_right_enter,
                                R.anim.free_slide_left_exit, R.anim.free_slide_left_enter, R.anim.free_slide_left_exit)
                                .add(R.id.content_main_free, FilterFragment.newInstance(freeView.getBitmapFilter(), FreeFragment.this))
                                .addToBackStack(FilterFragment.class.getSimpleName())
                                .commit();
                    }
                }, 100);
            } else {
                Toast.makeText(getActivity(), R.string.done_select, Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.free_save) {
            saveButton.setImageResource(R.drawable.ic_save_press);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveButton.setImageResource(R.drawable.ic_save);
                }
            }, 100);

            // Built right away on the click, while the icon reset is still pending; the bitmap
            // goes to the callback only if one was given.
            Bitmap bitmap = freeView.getResultBitmap(maxBitmapWidth);
            Log.d("savebitmap ", " " + bitmap.getWidth() + "__" + bitmap.getHeight());
            if (bitmapCallback != null) {
                bitmapCallback.onBitmapReady(bitmap);
            }

        } else if (id == R.id.free_exit) {
            // The exit dialog opens after 100 ms and cannot be cancelled, so the user must answer
            // it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitButton.setImageResource(R.drawable.ic_exit);
                    ExitDialog exitDialog = new ExitDialog(getActivity(), FreeFragment.this);
                    exitDialog.setCancelable(false);
                    exitDialog.show();
                }
            }, 100);
        } else if (id == R.id.img_random) {
            randomButton.setImageResource(R.drawable.bt_random_press);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    randomButton.setImageResource(R.drawable.bt_random);
                }
            }, 100);
            Random random = new Random();

            // More than one sticker-free slot picks from five indexes, otherwise from two.
            int stickerFree = freeView.getStickerFreeCount();
            int currentIndex = freeView.getComposeIndex();
            Log.d("currentIndex ", " " + currentIndex);

            // pick a random compose index that differs from the current one
            if (stickerFree > 1) {
                // nextInt(5) yields 0 to 4; a match is bumped by one, e.g. current 4 and draw 4
                // gives 5, current 2 and draw 2 gives 3.
                int rndSticker = random.nextInt(5);
                if (rndSticker == currentIndex) {
                    rndSticker++;
                    if (rndSticker > 5) {
                        rndSticker -= 2;
                    }
                }
                composeIndex = rndSticker;
                applyComposeWithDelay(rndSticker);
            } else {
                // nextInt(2) yields 0 or 1; a match is bumped, e.g. current 1 and draw 1 gives 2.
                int rndFree = random.nextInt(2);
                if (rndFree == currentIndex) {
                    rndFree++;
                    if (rndFree > 2) {
                        rndFree -= 2;
                    }
                }
                composeIndex = rndFree;
                applyComposeWithDelay(rndFree);
            }
        }
    }

    /**
     * Returns this so the listener can be chained onto newInstance.
     */
    public FreeFragment setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    @Override
    public void onFilterSelected(Bitmap bitmap) {
        // A null result from the filter screen leaves the canvas image unchanged.
        if (bitmap != null)
            freeView.setFilter(bitmap);
    }

    @Override
    public void onDefault() {

    }

    @Override
    public void onItemDeleted() {
        // Only the layout menu is closed here; the other menus leave the bottom bar as it
        // is.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.bottombar_free);
        if (fragment != null && fragment instanceof LayoutMenuFragment) {
            closeMenuAndShowTopBar();
        }
    }

    @Override
    public void onExitConfirmed() {
        // Pops the host's back stack, which removes this editor, before telling the listener it
        // closed.
        getFragmentManager().popBackStack();
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public interface CloseListener {
        void onClose();
    }

    private void showBackgroundMenu() {
        ArrayList<String> bgPathSamples = new ArrayList<>();
        // One sample per background group: the fifth entry of each of the nine "bg_" lists;
        // bgPaths is left holding the last group.
        for (int i = 1; i <= 9; i++) {
            bgPaths = AssetPaths.paths.get("bg_" + i);
            bgPathSamples.add(bgPaths.get(4));
        }

        // Opening the menu resets the canvas to the first background and turns blur off.
        applyLayoutAt(0);
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        // The menu goes on the child back stack, so restoreTopBar and closeMenuAndShowTopBar
        // remove it with popBackStack.
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up,
                R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bottombar_free, BackgroundMenuFragment.newInstance(null, bgPathSamples, this, this))
                .addToBackStack(BackgroundMenuFragment.class.getSimpleName())
                .commit();
    }

    private void showLayoutMenu() {
        // The layout choices depend on how many images the canvas currently holds.
        loadLayoutPaths(freeView.getCountBitmapFromList());
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up,
                R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bottombar_free, LayoutMenuFragment.newInstance(null, this, this, layoutPaths))
                .addToBackStack(LayoutMenuFragment.class.getSimpleName())
                .commit();
    }

    private void showBorderMenu() {
        ArrayList<String> borderPathSamples = new ArrayList<>();
        // Samples use the second entry of each of the nine "border_" lists.
        for (int i = 1; i <= 9; i++) {
            borderPaths = AssetPaths.paths.get("border_" + i);
            borderPathSamples.add(borderPaths.get(1));
        }

        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up,
                R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bottombar_free, BorderMenuFragment.newInstance(null, this, this, borderPathSamples))
                .addToBackStack(BorderMenuFragment.class.getSimpleName())
                .commit();
    }

    private void showBlurMenu() {
        // Blur is turned on and drawn at the stored strength (30 gives 0.3) before the menu opens,
        // so the menu gets the baseBitmap applyBlur just set.
        blurEnabled = true;
        applyBlur(blurPercent / 100.0f);
        // A null layout with mode 2 clears the background layout so the blur shows.
        freeView.setBgRes(null, viewWidth, viewHeight, 2);

        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up,
                R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bottombar_free, BlurMenuFragment.newInstance(null, this, baseBitmap))
                .addToBackStack(BlurMenuFragment.class.getSimpleName())
                .commit();
    }

    private void showStickerMenu() {
        ArrayList<String> stickerPathSamples = new ArrayList<>();
        // Sticker groups are keyed "sticker1" to "sticker6"; the first file of each is the menu
        // sample.
        for (int i = 1; i <= 6; i++) {
            stickerPaths = AssetPaths.paths.get("sticker" + i);
            stickerPathSamples.add(stickerPaths.get(0));
        }

        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up,
                R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bottombar_free, StickerMenuFragment.newInstance(null, stickerPathSamples, this, this))
                .addToBackStack(StickerMenuFragment.class.getSimpleName())
                .commit();

    }

    @Override
    public void onLayoutSelected(int idx) {
        applyLayoutAt(idx);
    }

    @Override
    public void onBorderSelected(int idx) {
        applyBorder(idx);
    }

    @Override
    public void onMenuBack() {
        restoreTopBar();
    }

    @Override
    public void onStickerPathSelected(String path) {
        // The chosen sticker is loaded from assets, added to the canvas, and the menu is closed.
        Bitmap bitmap = BitmapUtils.loadAssetBitmap(getActivity(), path);
        freeView.addSticker(bitmap);
        restoreTopBar();
    }

    private void applyComposeIndex(int index) {
        // Index is set before refreshCompose so the rebuild uses the new arrangement; size and
        // redraw follow.
        freeView.setComposeIndex(index);
        freeView.refreshCompose();
        freeView.setViewSize(viewWidth, viewHeight);
        freeView.invalidate();
    }

    private void applyLayoutAt(int idx) {
        // Picking a layout replaces any blur background, so the blur flag is cleared to keep ratio
        // changes from reapplying blur.
        blurEnabled = false;
        // A new BgResManager over nine entries is created on each call; idx must be inside its
        // list.
        currentLayout = new BgResManager(getActivity(), getLayoutCount()).getResList().get(idx);
        updateLayout();
        freeView.setBgRes(currentLayout, layoutMode);
        // The sized setBgRes call is made only when the layout has a non-empty background image.
        if (currentLayout.getBgImage() != null && !"".equals(currentLayout.getBgImage())) {
            freeView.setBgRes(currentLayout, viewWidth, viewHeight, layoutMode);
        }
    }

    public int getLayoutCount() {
        return 9;
    }

    private void updateLayout() {
        // Applies the layout in the current mode, then again with the current view size.
        freeView.setBgRes(currentLayout, layoutMode);
        if (currentLayout.getBgImage() != null && !"".equals(currentLayout.getBgImage())
                || (currentLayout.getFgImage() != null && !"".equals(currentLayout.getFgImage()))) {
            freeView.setBgRes(currentLayout, viewWidth, viewHeight, layoutMode);
        } else {
            freeView.setBgRes(currentLayout, viewWidth, viewHeight, layoutMode);
        }

    }

    private void updateMargins(int ratioMode) {
        if (container == null) return;
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Mode 0 uses 50 dp above and below the container; any other mode keeps 50 dp on top and
        // 120 dp below.
        if (ratioMode == 0)
            containerParams.setMargins(0, ScreenUtil.dpToPx(getActivity(), 50), 0, ScreenUtil.dpToPx(getActivity(), 50));
        else
            containerParams.setMargins(0, ScreenUtil.dpToPx(getActivity(), 50), 0, ScreenUtil.dpToPx(getActivity(), 120));
        container.setLayoutParams(containerParams);
    }

    private void applyBorder(int idx) {

        // A manager of nine borders is built on each selection; when idx gives a result it is
        // stored so later canvas setups reuse the same border.
        borderManager = new BorderManager(getActivity(), 9);
        ResItem frameInfoBorder = null;
        if (borderManager != null) {
            frameInfoBorder = borderManager.getRes(idx);
        }
        if (frameInfoBorder != null) {
            stickerBorder = (StickerBorderRes) frameInfoBorder;
            freeView.setStickerBorderRes(stickerBorder);
        }
    }

    private void toggleRatio() {
        // Alternates between square (1) and 4:5 (1.25); the icon shows the mode the next press
        // will switch to.
        if (scaleRatio == 1f) {
            scaleButton.setImageResource(R.drawable.ic_ratio_press_11);
            setRatio(1.25f);
        } else if (scaleRatio == 1.25f) {
            scaleButton.setImageResource(R.drawable.ic_ratio_45);
            setRatio(1f);
        }
        // With blur on, it is redone at the stored strength after setRatio's own blur pass, so the
        // user's slider value wins.
        if (blurEnabled)
            applyBlur(blurPercent / 100.0f);

        // The arrangement is rebuilt for the new viewWidth and viewHeight that setRatio just
        // computed.
        freeView.refreshCompose();
        freeView.setViewSize(viewWidth, viewHeight);
    }

    private void setRatio(float ratio) {
        uiHandler = new Handler();
        scaleRatio = ratio;
        if (scaleRatio == 1) {
            layoutMode = 0;
        } else {
            layoutMode = 1;
        }

        FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) freeView.getLayoutParams();
        // The 0.5f is added before the int cast to round. With screenWidth equal to canvasSize,
        // the else branch runs: canvas 1000 at ratio 1.25 gives width 800 and height 1000; at
        // ratio 1 it gives 1000 by 1000.
        if (canvasSize > (int) (screenWidth * scaleRatio + 0.5f)) {
            viewParams.width = screenWidth;
            viewParams.height = (int) (screenWidth * scaleRatio + 0.5f);

        } else {
            viewParams.width = (int) (canvasSize / scaleRatio + 0.5f);
            viewParams.height = canvasSize;
        }

        // Stored so later layout, blur and compose calls use the resized canvas.
        viewWidth = viewParams.width;
        viewHeight = viewParams.height;
        freeView.setLayoutParams(viewParams);
        // Redraws the background for the new size: blur at blurFactor if on, else the current
        // layout if one was chosen.
        refreshBlur();
        // Border style is set 5 ms later on a fresh handler, after the new layout params have been
        // posted.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                freeView.setBorderStyle(borderOption);
            }
        }, 5);
    }

    private void refreshBlur() {
        if (blurEnabled) {
            applyBlur(blurFactor);
        } else {
            if (currentLayout != null)
                updateLayout();
        }
    }

    private void pickImage() {
        // Opens a chooser for any openable image; the result comes back to onActivityResult with
        // pickRequestCode.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.select_picture)),
                pickRequestCode);
    }

    private void applyBlur(float percent) {
        // With no decoded images there is nothing to blur, so the background stays as it is.
        if (bitmapList == null || bitmapList.size() <= 0)
            return;
        Log.i("luca", "bgBitmap == null || bgBitmap.isRecycled()");
        // The base is the picked image if there is one, else the first collage image scaled to 400
        // by 400 when it is not recycled.
        if (pickedBitmap == null) {
            if (bitmapList.get(0) != null && !bitmapList.get(0).isRecycled()) {
                baseBitmap = ScaleUtil.scaleBitmap(bitmapList.get(0), 400, 400);
            }
        } else {
            baseBitmap = pickedBitmap;
        }
        Log.d("blurBitmap ", " 1111" + baseBitmap.getHeight() + "__" + baseBitmap.getWidth());
        // Scaled to 400 by 400 again, so a large picked image is blurred at the same size as the
        // default.
        blurBitmap = ScaleUtil.scaleBitmap(baseBitmap, 400, 400);

        // Radius is 55 times the fraction, cast to int: 0.3 gives 16, and 0 skips blurring and
        // shows the scaled image.
        if (percent != 0) {
            blurBitmap = BlurUtil.blur(blurBitmap, (int) (55 * percent), true);
        }

        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            // Wrapped in a dithered drawable and handed to the canvas together with the raw
            // bitmap.
            BitmapDrawable drawable = new BitmapDrawable(getResources(), blurBitmap);
            drawable.setDither(true);
            freeView.setBlurBackground(drawable, blurBitmap);
        }

    }

    @Override
    public void onBackPressed() {
        // Checked in order: a content fragment in this fragment, then a filter screen in the
        // activity, then a bottom-bar menu; only when none is open does back ask to exit.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.content_main_free);
        Fragment fragmentFilter = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main_free);
        Fragment menuFragment = getChildFragmentManager().findFragmentById(R.id.bottombar_free);

        Log.d("fragmentxxx ", " " + fragment);
        if (fragment != null) {
            // A content fragment of any other type leaves back with no effect.
            if (fragment instanceof FreeContentFragment)
                getChildFragmentManager().popBackStack();
        } else if (fragmentFilter != null && fragmentFilter instanceof FilterFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (menuFragment != null) {
            if (menuFragment instanceof BackgroundMenuFragment) {
                closeMenuAndShowTopBar();
            } else if (menuFragment instanceof LayoutMenuFragment) {
                closeMenuAndShowTopBar();
            } else if (menuFragment instanceof BorderMenuFragment) {
                closeMenuAndShowTopBar();
            } else if (menuFragment instanceof BlurMenuFragment) {
                closeMenuAndShowTopBar();
            } else if (menuFragment instanceof StickerMenuFragment) {
                closeMenuAndShowTopBar();
            }
        } else {
            ExitDialog exitDialog = new ExitDialog(getActivity(), this);
            exitDialog.setCancelable(false);
            exitDialog.show();
        }
    }

    private void closeMenuAndShowTopBar() {
        // Pops the menu from the child back stack and slides the top bar back in.
        getChildFragmentManager().popBackStack();
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_up));
        topBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBlurMenuBack() {
        restoreTopBar();
    }

    @Override
    public void onLayoutMenuBack() {
        restoreTopBar();
    }

    @Override
    public void onFrameMenuBack() {
        restoreTopBar();
    }

    @Override
    public void onStickerMenuBack() {
        restoreTopBar();
    }

    @Override
    public void onBlurChanged(int valuePercent) {
        // Kept in the static field so ratio changes and re-opening the blur menu reuse this
        // strength.
        blurPercent = valuePercent;
        applyBlur(blurPercent / 100.0f);
    }

    @Override
    public void onPickImageRequested() {
        pickImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the gallery chooser is handled; cancelled or unrelated
        // results are ignored.
        if (resultCode == Activity.RESULT_OK
                && requestCode == pickRequestCode) {
            String path = UriUtil.getPath(getActivity(), data.getData());

            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The picked image is loaded at the screen width and becomes the blur base, so the
            // blur is redrawn right away with the current strength.
            pickedBitmap = new BitmapLoader(getActivity()).load(path, displayMetrics.widthPixels);
            Log.d("mBitmaPick ", " " + pickedBitmap);
            applyBlur(blurPercent / 100f);
        }
    }

    private void restoreTopBar() {
        // Shared by every menu's back callback and by sticker selection to close the open menu.
        getChildFragmentManager().popBackStack();
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_up));
        topBar.setVisibility(View.VISIBLE);
    }

    private void applyComposeWithDelay(int index) {
        // A loading dialog is shown and the window ignores touches while the compose is rebuilt.
        final ProgressDialog progressDialog = LoadingIndicator.createDialog(getActivity(), null);
        progressDialog.show();
        // block touches while the compose layout is rebuilt
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The compose is applied after 300 ms, then 100 ms later the dialog is dismissed and
        // touches are allowed again, about 400 ms in all.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyComposeIndex(index);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }, 100);
            }
        }, 300);
    }

}
