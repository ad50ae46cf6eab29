/*
 * Runs a picture-in-picture photo editor. It reads an image path from the launching intent, loads
 * it into a PIPViewParent and switches six option panels in a bottom container by page number,
 * from 1 to 6. Each image tool stores a pending tool code and shows a layer dialog. The foreground
 * and background callbacks then either open the gallery picker or push a filter, flare, adjust or
 * splash fragment over the editor with that layer's bitmap. Tool results update the view and shift
 * the undo bitmaps, while gallery picks shift the undo paths. The imageChanged flag decides which
 * of the two undo records the undo button uses.
 */
package dallavan.com.photosquare.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_scrapbook.customview.dialog.ExitDialog;
import dallavan.com.photosquare.fragment.edit.AdjustFragment;
import dallavan.com.photosquare.fragment.edit.ImageEditFragment;
import dallavan.com.photosquare.fragment.option.BackgroundPatternFragment;
import dallavan.com.photosquare.fragment.option.FlareFragment;
import dallavan.com.photosquare.fragment.option.LayoutFragment;
import dallavan.com.photosquare.fragment.option.OpacityFragment;
import dallavan.com.photosquare.fragment.option.OptionFragment;
import dallavan.com.photosquare.fragment.option.ReplaceFragment;
import dallavan.com.photosquare.fragment.option.StickerListFragment;
import dallavan.com.photosquare.fragment.splash.SplashFragment;
import dallavan.com.photosquare.listener.ItemListener;
import dallavan.com.photosquare.listener.TextListener;
import dallavan.com.photosquare.listener.ValueListener;
import dallavan.com.photosquare.listener.ZoomListener;
import dallavan.com.photosquare.model.support.AdDialog;
import dallavan.com.photosquare.model.support.DisplayUtil;
import dallavan.com.photosquare.model.support.ListItem;
import dallavan.com.photosquare.ultility.Constants;
import dallavan.com.photosquare.ultility.Logger;
import dallavan.com.photosquare.ultility.SaveImageTask;
import dallavan.com.photosquare.ultility.gallery.ImageSaver;
import dallavan.com.photosquare.ultility.pip.PipLayoutLoader;
import dallavan.com.photosquare.ultility.pip.PipLoader;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.me.hoavt.photo.pip.PIPViewParent;
import com.me.hoavt.photo.pip.sticker.ImageSticker;
import com.me.hoavt.photo.pip.sticker.PIPViewListener;
import com.me.hoavt.photo.pip.sticker.StorageUtils;
import com.me.hoavt.photo.pip.sticker.Sticker;
import com.me.hoavt.photo.pip.sticker.TextSticker;
import com.me.hoavt.photo.pip.utils.BitmapUtils;
import com.me.hoavt.photo.pip.utils.MaskCollection;
import com.photomix.photosquare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPIPActivity extends AppCompatActivity implements View.OnClickListener, FilterFragment.OnFilterListener, ExitDialog.OnExitListener, AdjustFragment.AdjustListener, ImageEditFragment.ImageEditListener, OpacityFragment.OpacityListener, SplashFragment.SplashListener, ItemListener, ZoomListener, ValueListener, TextListener, PipLoader.LoadListener, PipLayoutLoader.LayoutListener, PIPViewListener {
    private static final String TAG = PhotoPIPActivity.class.getSimpleName();
    private View layoutEditor;
    private ImageView btnBack, btnSave;
    private TextView tvTitle;

    private FragmentManager fragmentManager;
    /**
     * Panel shown as page 2. Like the five panels below it, it is added once to the bottom
     * container in initFragments and is afterwards only shown or hidden by showPage.
     */
    private OptionFragment layoutFragment;

    /**
     * Page mapping used by setPageVisible: replace is 1, layout 2, sticker 3, background 4, effect
     * 5 and opacity 6. The background, sticker and opacity panels are cast to their concrete
     * classes where their setters are needed.
     */
    private OptionFragment replaceFragment;
    private OptionFragment stickerFragment;
    private OptionFragment backgroundFragment;
    private OptionFragment effectFragment;
    private OptionFragment opacityFragment;

    /**
     * pendingTool holds one of the TOOL_ codes and editMode holds one of the MODE_ codes. All
     * seven values stay distinct because the three later tools continue after MODE_BACKGROUND.
     */
    private final int TOOL_REPLACE_IMAGE = 49;
    private final int TOOL_FILTER_IMAGE = 50;
    private final int MODE_FOREGROUND = 51;
    private final int MODE_BACKGROUND = 52;

    /**
     * Derived codes: 52 + 1 = 53 for flare, 52 + 2 = 54 for adjust and 52 + 3 = 55 for splash, so
     * the switch cases in the layer callbacks cannot collide with 49 to 52.
     */
    private final int TOOL_FLARE = MODE_BACKGROUND + 1;
    private final int TOOL_ADJUST = MODE_BACKGROUND + 2;
    private final int TOOL_SPLASH = MODE_BACKGROUND + 3;

    /**
     * Taken from the intent. onCreate builds the editor only when this names an existing file.
     */
    private String imagePath = null;
    private PIPViewParent pipView = null;
    /**
     * -1 means no page has been shown yet. showPage then hides all six panels instead of just the
     * current one, and handleBack treats it like page 1.
     */
    private int currentPage = -1;
    /**
     * True while the filter fragment is on screen, so onBackPressed closes it instead of walking
     * the page menu.
     */
    private boolean filterShown = false;
    /**
     * Created only when the opening image exists. Every tool selection and onOperationFinished
     * dereference it.
     */
    private PipLoader layerDialog = null;

    /**
     * Tool chosen before the layer dialog opens. onForegroundRequested and onBackgroundRequested
     * act on it, and onOperationFinished resets it to -1.
     */
    private int pendingTool = -1;
    /**
     * Layer that tool results and bitmap-mode undo write to. While it is -1, applyBitmap changes
     * nothing.
     */
    private int editMode = -1;
    /**
     * Counts finished startup loads: the two synchronous steps, the text colours and the
     * asynchronous sticker list. A full start reaches 4.
     */
    private int loadCount = 0;
    /**
     * Arrives through onLayoutsLoaded. Layout picks are ignored while it is null.
     */
    private MaskCollection maskCollection = null;
    /**
     * Opening path kept for the reset button, even after picks have replaced either layer.
     */
    private String initialImagePath = null;

    /**
     * Bitmap-mode undo targets, one per layer, applied by the undo button when imageChanged is
     * false.
     */
    private Bitmap undoBackground = null;
    private Bitmap undoForeground = null;
    /**
     * Latest tool result per layer. Null means no tool edit since the last pick, reset or undo, so
     * the next result keeps the current undo bitmap.
     */
    private Bitmap backgroundBitmap = null;
    private Bitmap foregroundBitmap = null;
    /**
     * Path-mode undo targets, used when imageChanged is true. Both start at the opening path.
     */
    private String undoBackgroundPath = null;
    private String undoForegroundPath = null;
    /**
     * Most recent gallery pick per layer. Null until the first pick and again after a reset.
     */
    private String backgroundPath = null;
    private String foregroundPath = null;
    /**
     * Set by a gallery pick and cleared by any non-null tool result. It switches the undo button
     * between path mode and bitmap mode.
     */
    private boolean imageChanged = false;

    /**
     * Holds the last confirmation dialog built by showConfirmDialog.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pip);
        // The path must be read before the file check below, which depends on it.
        readIntentExtras();

        // bindViews must run before setupEditor, which uses the bound views. initFragments must
        // run before startLoading, because loadTextColors hands colours to the background panel. A
        // missing or absent file only produces a toast, and the activity stays open without an
        // editor.
        if (imagePath != null && new File(imagePath).exists()) {
            createLoadingDialog();
            bindViews();
            setupEditor();
            initFragments();
            startLoading();
        } else {
            Toast.makeText(this, getString(R.string.please_select_a_photo), Toast.LENGTH_LONG).show();
        }
    }

    private void startLoading() {
        // Counting restarts from zero, so a repeated start reaches the same total.
        loadCount = 0;
        // The two direct increments bring the count to 2. The colour and sticker loads add the
        // remaining two only when they succeed.
        onPrimaryLoaded();
        onSecondaryLoaded();
        loadStickerAssets();
        loadTextColors();
    }

    /**
     * Only a non-empty colour list is counted. Null or empty input shows a toast instead.
     */
    private void loadTextColors() {
        ArrayList<String> textColors = Constants.getTextColors();
        if (textColors != null && textColors.size() > 0) {
            ((BackgroundPatternFragment) backgroundFragment).setColors(textColors);
            incrementLoadCount();
        } else {
            Toast.makeText(this, getString(R.string.load_bg_pattern_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadStickerAssets() {
        // The loader reports back through the listener methods this activity implements.
        new PipLayoutLoader(this).setListener(this).execute();
    }

    private void onSecondaryLoaded() {
        incrementLoadCount();
    }

    private void onPrimaryLoaded() {
        incrementLoadCount();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // Null when the extra is absent, and onCreate then takes the toast branch.
            imagePath = getIntent().getStringExtra("EXTRA_IMAGE_PATH");
            // Copied separately because imagePath is not the field that picks or resets change.
            initialImagePath = imagePath;
        }
    }

    private void bindViews() {
        layoutEditor = findViewById(R.id.layout_editor_photo_PIP);
        btnBack = ((ImageView) findViewById(R.id.btn_back));
        btnSave = ((ImageView) findViewById(R.id.btn_save));
        tvTitle = ((TextView) findViewById(R.id.tv_title));
        pipView = (PIPViewParent) findViewById(R.id.pipview);
        
        // Reset and undo are wired here without keeping references. Back, save and the editor area
        // are wired in setupEditor.
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_undo).setOnClickListener(this);
    }

    public void createLoadingDialog() {
        layerDialog = new PipLoader(this).setListener(this);
    }

    private void setupEditor() {
        layoutEditor.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tvTitle.setText(getString(R.string.photo_pip));
        // The view is loaded before the undo state below is read from it.
        pipView.setImage(imagePath, 0);
        // The foreground undo bitmap is a separate load of the opening photo; the background one is
        // the blurred background, as the tools edit it.
        undoBackground = pipView.getBitmapBackgroundBlured();
        undoForeground = pipView.loadBitmap(imagePath);
        // Path-mode undo before any second pick therefore restores the opening photo.
        undoBackgroundPath = imagePath;
        undoForegroundPath = imagePath;
        // With no tool result yet, the first tool edit leaves the undo bitmaps set above in place.
        backgroundBitmap = foregroundBitmap = null;
        pipView.setPipViewListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. The ids covered are back, reset, save, undo
        // and the editor area.
        switch (v.getId()) {
            case R.id.btn_back:
                handleBackButton();
                break;
            case R.id.btn_reset:
                // The positive button restores the opening image and rebuilds every undo record
                // from it. The negative button only dismisses.
                showConfirmDialog(getString(R.string.Confirm), getString(R.string.would_you_like), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The guard covers the case where resetEditor has already released and
                        // nulled the view.
                        if (initialImagePath != null && pipView != null) {
                            pipView.setImage(initialImagePath, 0);
                            undoBackgroundPath = initialImagePath;
                            undoForegroundPath = initialImagePath;
                            undoForeground=pipView.loadBitmap(initialImagePath);
                            // The blurred background is read after setImage, so it reflects the
                            // reloaded photo and matches what background tools receive.
                            // imageChanged and editingType are left as they were.
                            undoBackground=pipView.getBitmapBackgroundBlured();
                            // Picks and edits made before the reset are no undo targets.
                            foregroundPath = backgroundPath = null;
                            foregroundBitmap = backgroundBitmap = null;
                        }
                    }
                }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.no));
                break;
            case R.id.btn_save:
                saveImage();
                break;
            case R.id.btn_undo:
                // Path mode follows the latest gallery pick, with editingType holding its request
                // code. For example, picking A and then B for the foreground makes undo set the
                // foreground back to A. A repeated undo sets A again, because no path changes
                // here.
                if (imageChanged) {
                    switch (editingType) {
                        case 33:
                            if (undoForegroundPath != null) {
                                Logger.logWithTag(TAG, "isCheckReplaceImage = " + undoForegroundPath);
                                pipView.setForegroundImage(undoForegroundPath);
                            }
                            break;
                        case 34:
                            if (undoBackgroundPath != null) {
                                Logger.logWithTag(TAG, "isCheckReplaceImage2 = " + undoBackgroundPath);
                                pipView.setBackgroundImage(undoBackgroundPath);
                            }
                            break;

                        default:
                            break;
                    }

                } else {
                    // Bitmap mode follows the latest tool edit. Edits E1 and then E2 on the
                    // foreground leave undoForeground at E1 and foregroundBitmap at E2. Undo
                    // applies E1 and clears foregroundBitmap, so the next edit keeps E1 as its
                    // undo target. While editMode is -1, nothing happens.
                    switch (editMode) {
                        case MODE_FOREGROUND:
                            applyBitmap(undoForeground);
                            foregroundBitmap = null;
                            break;
                        case MODE_BACKGROUND:
                            applyBitmap(undoBackground);
                            backgroundBitmap = null;
                            break;
                    }
                }
                break;
            case R.id.layout_editor_photo_PIP:
                // Tapping the editor area returns to the replace panel and drops any sticker
                // selection.
                showMainMenu();
                break;
        }
    }

    private void showMainMenu() {
        // The selection is cleared and the view redrawn before page 1, the replace panel, is
        // shown.
        deselectSticker();
        showPage(1);
    }

    private void deselectSticker() {
        if (pipView != null) {
            pipView.deselectStickers();
            pipView.invalidate();
        }
    }

    private void handleBackButton() {
        handleBack();
    }

    @Override
    public void onBackPressed() {
        Logger.logWithTag(TAG, "isFilterFrag=" + filterShown);
        // While the filter fragment is open, Back only closes it through onDefault.
        if (filterShown) {
            onDefault();
        } else {
            handleBack();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void handleBack() {
        // Pages 2 and 3 return to page 1 without deselecting stickers. Page 5 goes through
        // showMainMenu, which does deselect. Page 4 first closes the background panel's sub list
        // if one is open.
        switch (currentPage) {
            case 2:
                showPage(1);
                break;
            case 3:
                showPage(1);
                break;
            case 4:
                if (backgroundFragment != null) {
                    BackgroundPatternFragment fragmentBg = (BackgroundPatternFragment) backgroundFragment;
                    if (fragmentBg.isSubListShown()) {
                        fragmentBg.hideSubList();
                    } else {
                        showMainMenu();
                    }
                }
                break;
            case 5:
                showMainMenu();
                break;
            case 6:
                handleOpacityBack();
                break;

            default:
                // Reached on page 1 or before any page. Pushed tool fragments are popped one by
                // one, and only with an empty back stack does the exit dialog appear, which cannot
                // be cancelled.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    ExitDialog dialog = new ExitDialog(this, this);
                    dialog.setCancelable(false);
                    dialog.show();
                }
        }
    }


    @Override
    public void onExitConfirmed() {
        // Resources are released before the activity finishes.
        resetEditor();
        finish();
    }

    private void showConfirmDialog(@Nullable String title, @Nullable String message, @Nullable DialogInterface.OnClickListener clickYes, @NonNull String btnYesName, @Nullable DialogInterface.OnClickListener clickNo, @NonNull String btnNoName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(btnYesName, clickYes);
        builder.setNegativeButton(btnNoName, clickNo);
        // builder.show() both displays the dialog and returns it, and the field keeps that
        // instance.
        dialog = builder.show();
    }

    private void resetEditor() {
        // Clearing the back stack removes any tool fragment still stacked over the editor.
        if (fragmentManager != null) {
            clearBackStack(fragmentManager);
            fragmentManager = null;
        }

        if (pipView != null) {
            // After release the view is nulled. The null checks on pipView elsewhere depend on
            // this.
            pipView.release();
            pipView = null;
        }

        currentPage = -1;
        filterShown = false;

        pendingTool = -1;
        editMode = -1;
        // Counters and modes go back to their start values, so no stale tool or layer survives.
        loadCount = 0;

        if (maskCollection != null) {
            maskCollection.release();
            maskCollection = null;
        }

        // The six option panels are handed over together for their collections to be cleared.
        DisplayUtil.clearCollections(replaceFragment, layoutFragment, stickerFragment, backgroundFragment, effectFragment, opacityFragment);
    }

    private void handleOpacityBack() {
        if (opacityFragment != null) {
            // Panel type 0 returns to the effect page and type 1 stays on the opacity page. Any
            // other type returns to the main menu.
            switch (((OpacityFragment) opacityFragment).getPanelType()) {
                case 0:
                    showPage(5);
                    break;
                case 1:
                    break;
                default:
                    showMainMenu();
                    break;
            }
        }
    }

    private void saveImage() {
        // On low storage a message is built from two strings with the "2MB" figure between them,
        // and the view is not asked to save.
        if (StorageUtils.isLowOnStorage()) {
            AdDialog.showMessage(PhotoPIPActivity.this, String.format(getResources().getString(R.string.no_space_left_on_device)) + "2MB" + String.format(getResources().getString(R.string.no_space_left_on_device_end)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            // The save is requested from the view. A bitmap arriving in onSaveRequested is written
            // by SaveImageTask.
            pipView.requestSave();
        }
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        // Each setListener call returns the fragment, so construction and wiring happen in one
        // expression.
        replaceFragment = new ReplaceFragment().setListener(this);
        layoutFragment = new LayoutFragment().setListener(this);
        stickerFragment = new StickerListFragment().setListener(this);
        backgroundFragment = new BackgroundPatternFragment().setListener(this);
        effectFragment = new FlareFragment().setListener(this);
        opacityFragment = new OpacityFragment().setListener(this);

        // Stale back stack entries are removed before the panels are added again.
        if (getBackStackCount(fragmentManager) > 0)
            clearBackStack(fragmentManager);
        addFragment(fragmentManager, replaceFragment);
        addFragment(fragmentManager, layoutFragment);
        addFragment(fragmentManager, stickerFragment);
        addFragment(fragmentManager, backgroundFragment);
        addFragment(fragmentManager, effectFragment);
        addFragment(fragmentManager, opacityFragment);
        // currentPage is still -1 here, so showPage hides all six freshly added panels before
        // showing page 1. Transactions run in commit order, so each hide follows its add.
        showPage(1);
    }

    private void addFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Panels are added without a back stack entry, so Back never removes them.
        transaction.add(R.id.group_option_bottom_photoPIP, fragment);
        transaction.commit();
    }

    private void showFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Each show or hide is a separate committed transaction.
        fragmentManager.beginTransaction().show(fragment).commit();
    }

    private void hideFragment(FragmentManager fragmentManager, Fragment fragment) {
        fragmentManager.beginTransaction().hide(fragment).commit();
    }

    public Fragment getBottomFragment(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentById(R.id.group_option_bottom_photoPIP);
    }

    private int getBackStackCount(FragmentManager fragmentManager) {
        return fragmentManager.getBackStackEntryCount();
    }

    private void clearBackStack(FragmentManager fragmentManager) {
        // A null name with the inclusive flag pops every entry on the back stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showPage(int pageNumber) {
        // Example: going from page 1 to page 4 hides the replace panel, shows the background panel
        // and records 4. Asking for the current page hides and then shows the same panel, which
        // ends shown.
        if (currentPage == -1) {
            hideAllFragments();
        } else {
            setPageVisible(currentPage, false);
        }
        setPageVisible(pageNumber, true);
        currentPage = pageNumber;
    }

    private void setPageVisible(int number, boolean flag) {
        // Numbers outside 1 to 6 match no case and change no panel.
        switch (number) {
            case 1:
                setFragmentVisible(replaceFragment, flag);
                break;
            case 2:
                setFragmentVisible(layoutFragment, flag);
                break;
            case 3:
                setFragmentVisible(stickerFragment, flag);
                break;
            case 4:
                setFragmentVisible(backgroundFragment, flag);
                break;
            case 5:
                setFragmentVisible(effectFragment, flag);
                break;
            case 6:
                setFragmentVisible(opacityFragment, flag);
                break;
        }
    }

    private void setFragmentVisible(Fragment fragment, boolean flag) {
        // The manager is fetched again on each call, which also restores the field after
        // resetEditor has nulled it.
        fragmentManager = getSupportFragmentManager();
        if (flag) {
            showFragment(fragmentManager, fragment);
        } else {
            hideFragment(fragmentManager, fragment);
        }
    }

    private void hideAllFragments() {
        // Used only for the first page change, when no single page is known to be visible.
        fragmentManager = getSupportFragmentManager();
        hideFragment(fragmentManager, replaceFragment);
        hideFragment(fragmentManager, layoutFragment);
        hideFragment(fragmentManager, stickerFragment);
        hideFragment(fragmentManager, backgroundFragment);
        hideFragment(fragmentManager, effectFragment);
        hideFragment(fragmentManager, opacityFragment);
    }

    @Override
    public void onLayoutSelected() {
        showPage(2);
    }

    @Override
    public void onReplaceSelected() {
        // The tool is stored before the dialog opens, because the layer callbacks read it when
        // they run.
        pendingTool = TOOL_REPLACE_IMAGE;
        layerDialog.setTitleText(getString(R.string.replace_image));
        layerDialog.showDialog();
    }

    @Override
    public void onFilterSelected() {
        pendingTool = TOOL_FILTER_IMAGE;
        layerDialog.setTitleText(getString(R.string.filter_image));
        layerDialog.showDialog();
    }

    @Override
    public void onTextSelected() {
        Intent intent = new Intent(this, TextInputActivity.class);
        // Status 18 marks new text. The result returns to onActivityResult under request code 118
        // and is handled in handleTextResult.
        intent.putExtra("EXTRA_STATUS_TEXT_EDIT_INPUT", 18);
        startActivityForResult(intent, 118);
    }

    @Override
    public void onStickerSelected() {
        showPage(3);
    }

    @Override
    public void onFlareSelected() {
        pendingTool = TOOL_FLARE;
        layerDialog.setTitleText(getString(R.string.title_flare_pip));
        layerDialog.showDialog();
    }

    @Override
    public void onAdjustSelected() {
        pendingTool = TOOL_ADJUST;
        layerDialog.setTitleText(getString(R.string.adjust));
        layerDialog.showDialog();
    }

    @Override
    public void onSplashSelected() {
        pendingTool = TOOL_SPLASH;
        layerDialog.setTitleText(getString(R.string.splash));
        layerDialog.showDialog();
    }
    /**=======================DELEGATE=============================**/

    @Override
    public void onLayoutsLoaded(MaskCollection maskCollection) {
        // Kept for onLayoutPicked. A null collection leaves layout picks ignored.
        this.maskCollection = maskCollection;
        Logger.logWithTag(TAG, "arrayLayoutPIP=" + this.maskCollection);
        if (this.maskCollection == null) {
        }
    }

    @Override
    public void onLayoutPicked(int index) {
        if (maskCollection != null) {
            // The mask type is read only for the log line. The view switches layout by index.
            int newType = maskCollection.getMask(index).type;
            Logger.logWithTag(TAG, "onPipLayoutChanged at " + index + "=" + newType);
            pipView.changeLayout(index);
        }

    }

    @Override
    public void onStickerPicked(int idxRow, int idxColumn) {
        Sticker sticker = new ImageSticker(pipView);
        // The asset path is built from the grid position. For example, row 2 and column 5 give
        // "sticker/2/5.png".
        String name = "sticker/" + idxRow + "/" + idxColumn + ".png";
        sticker.setBitmap(BitmapUtils.loadAssetBitmap(this, name));
        pipView.addSticker(sticker);
        Logger.logWithTag(TAG, "name = " + name);
    }


    // request code of the last replaced image: 33 foreground, 34 background
    private int editingType;
    @Override
    public void onAlphaChanged(int value) {

        // Panel type 0 is set together with the current sticker's opacity before the opacity page
        // is shown.
        updateOpacityPanel(0);
        showPage(6);
    }

    @Override
    public void onRotationChanged2(int value) {
        // This handler and the slider handlers below call getCurrentSticker() and use the result
        // directly, so they require a current sticker.
        pipView.getCurrentSticker().applyRotation();
    }

    @Override
    public void onScaleChanged2(int value) {
        pipView.getCurrentSticker().applyScale();
    }

    @Override
    public void onShadowChanged(int value) {
        pipView.getCurrentSticker().applyShadow();
    }

    @Override
    public void onOutlineChanged(int value) {
        pipView.getCurrentSticker().applyOutline();
    }

    @Override
    public void onSpacingChanged(int value) {
        pipView.getCurrentSticker().applySpacing();
    }

    @Override
    public void onCurveChanged(int value) {
        pipView.getCurrentSticker().applyCurve();
    }

    @Override
    public void onOpacityChanged2(int value) {
        pipView.getCurrentSticker().applyOpacity();
    }

    @Override
    public void onBlurChanged(int value) {
        pipView.getCurrentSticker().applyBlur();
    }

    @Override
    public void onFontChanged(Typeface typeface) {
        Sticker selectedSticker = pipView.getCurrentSticker();
        // Only text stickers take a typeface. Any other current sticker, or none, is left
        // unchanged.
        if (null != selectedSticker && selectedSticker instanceof TextSticker) {
            ((TextSticker) selectedSticker).setTypeface(typeface);
        }
    }

    @Override
    public void onTextColorChanged(int value) {
        Sticker selectedSticker = pipView.getCurrentSticker();
        if (null != selectedSticker && selectedSticker instanceof TextSticker) {
            ((TextSticker) selectedSticker).setTextColor(value);
        }
    }

    @Override
    public void onFontNameChanged(String fontName) {
        Sticker selectedSticker = pipView.getCurrentSticker();
        if (null != selectedSticker && selectedSticker instanceof TextSticker) {
            ((TextSticker) selectedSticker).setFont(this, fontName);
        }
    }

    @Override
    public void onTextSizeChanged(int value) {
        Logger.logWithTag(TAG, "onTextSizeChanged=" + value);
        Sticker selectedSticker = pipView.getCurrentSticker();
        if (null != selectedSticker && selectedSticker instanceof TextSticker) {
            ((TextSticker) selectedSticker).setTextSize(value);
        }
    }

    @Override
    public void onTextPaddingChanged(int value) {
        Logger.logWithTag(TAG, "onTextPaddingChanged=" + value);
        Sticker selectedSticker = pipView.getCurrentSticker();
        if (null != selectedSticker && selectedSticker instanceof TextSticker) {
            ((TextSticker) selectedSticker).setTextPadding(value);
        }
    }

    @Override
    public void onTextAlignLeftChanged() {
        Logger.logWithTag(TAG, "onTextAlignLeftChanged");
        Sticker selectedSticker = pipView.getCurrentSticker();
        if (null != selectedSticker && selectedSticker instanceof TextSticker) {
            ((TextSticker) selectedSticker).setTextAlign(17);
        }
    }

    @Override
    public void onTextAlignCenterChanged() {
        Logger.logWithTag(TAG, "onTextAlignCenterChanged");
        Sticker selectedSticker = pipView.getCurrentSticker();
        if (null != selectedSticker && selectedSticker instanceof TextSticker) {
            ((TextSticker) selectedSticker).setTextAlign(18);
        }
    }

    @Override
    public void onTextAlignRightChanged() {
        Sticker selectedSticker = pipView.getCurrentSticker();
        if (null != selectedSticker && selectedSticker instanceof TextSticker) {
            ((TextSticker) selectedSticker).setTextAlign(19);
        }
    }

    @Override
    public void onTextOpacityChanged(int value) {
        // An index of -1 means no sticker is selected, and the opacity is then not applied.
        if (pipView.getStickerViewList().getSelectedIndex() != -1) {
            pipView.getCurrentSticker().setOpacity(value);
            Logger.logWithTag("setStickerOpacity", "setStickerOpacity: " + pipView.getStickerViewList().getSelectedIndex());
        }
    }

    @Override
    public void onShadowRadiusChanged(int value) {
        pipView.getCurrentSticker().applyRotation();
    }

    @Override
    public void onShadowOffsetChanged(int value) {
        pipView.getCurrentSticker().applyScale();
    }

    @Override
    public void onCurvatureChanged(int value) {
        pipView.getCurrentSticker().applyShadow();
    }

    @Override
    public void onOpacityChanged(int value) {
        pipView.getCurrentSticker().applyOutline();
    }

    @Override
    public void onBackgroundChanged(int value) {
        pipView.getCurrentSticker().applySpacing();
    }

    @Override
    public void onPaddingChanged(int value) {
        pipView.getCurrentSticker().applyCurve();
    }

    @Override
    public void onRotationChanged(int value) {
        pipView.getCurrentSticker().applyOpacity();
    }

    @Override
    public void onScaleChanged(int value) {
        pipView.getCurrentSticker().applyBlur();
    }

    @Override
    public void onAlignLeft() {

    }

    @Override
    public void onAlignCenter() {

    }

    @Override
    public void onStickerOpacityChanged(int value) {
        if (opacityFragment != null) {
            // Only panel type 0 applies the value to the selected sticker. Type 1 ignores it, and
            // any other type returns to the main menu.
            switch (((OpacityFragment) opacityFragment).getPanelType()) {
                case 0:
                    if (pipView.getStickerViewList().getSelectedIndex() != -1) {
                        pipView.getCurrentSticker().setOpacity(value);
                        Logger.logWithTag("setStickerOpacity", "setStickerOpacity: " + pipView.getStickerViewList().getSelectedIndex());
                    }
                    break;
                case 1:
                    break;
                default:
                    showMainMenu();
                    break;
            }
        }
    }

    @Override
    public void onForegroundRequested() {
        // Replace opens the picker with request code 33, which the picker callback treats as the
        // foreground. The other tools first set editMode, so their results land on the foreground,
        // and then push their fragment with the current foreground bitmap.
        switch (pendingTool) {
            case TOOL_REPLACE_IMAGE:
                openImagePicker(33);
                break;
            case TOOL_FILTER_IMAGE:
                editMode = MODE_FOREGROUND;
                if (pipView != null) {
                    showFilterIfValid(pipView.getBitmapImage());
                }
                break;
            case TOOL_FLARE:
                editMode = MODE_FOREGROUND;
                if (pipView != null) {
                    showFlareFragment(pipView.getBitmapImage());
                }
                break;
            case TOOL_ADJUST:
                editMode = MODE_FOREGROUND;
                if (pipView != null) {
                    showAdjustFragment(pipView.getBitmapImage());
                }
                break;
            case TOOL_SPLASH:
                editMode = MODE_FOREGROUND;
                if (pipView != null) {
                    showSplashFragment(pipView.getBitmapImage());
                }
                break;
        }
        // Runs for every tool, including an unknown one. It dismisses the dialog and clears
        // pendingTool.
        onOperationFinished();
    }

    @Override
    public void onBackgroundRequested() {
        // Replace uses request code 34 for the background. Background tools get the blurred
        // background bitmap, the same kind of bitmap stored as undoBackground.
        switch (pendingTool) {
            case TOOL_REPLACE_IMAGE:
                openImagePicker(34);
                break;
            case TOOL_FILTER_IMAGE:
                editMode = MODE_BACKGROUND;
                if (pipView != null) {
                    showFilterIfValid(pipView.getBitmapBackgroundBlured());
                }
                break;
            case TOOL_FLARE:
                editMode = MODE_BACKGROUND;
                showFlareFragment(pipView.getBitmapBackgroundBlured());
                break;
            case TOOL_ADJUST:
                editMode = MODE_BACKGROUND;
                showAdjustFragment(pipView.getBitmapBackgroundBlured());
                break;
            case TOOL_SPLASH:
                editMode = MODE_BACKGROUND;
                if (pipView != null) {
                    showSplashFragment(pipView.getBitmapBackgroundBlured());
                }
                break;
        }
        // As with the foreground, the dialog is dismissed and the tool cleared whatever the case.
        onOperationFinished();
    }

    private void showSplashFragment(Bitmap image) {
        // The fragment is added over the editor area and put on the back stack under its class
        // name. While page 1 is current, Back pops it through handleBack's default branch. The
        // four animations cover entering, leaving and the reverse pop.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.layout_editor_photo_PIP, SplashFragment.newInstance(this, image))
                .addToBackStack(SplashFragment.class.getSimpleName())
                .commit();
    }

    private void showAdjustFragment(Bitmap image) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.layout_editor_photo_PIP, AdjustFragment.newInstance(this, image))
                .addToBackStack(AdjustFragment.class.getSimpleName())
                .commit();
    }

    private void showFlareFragment(Bitmap image) {
        // The flare tool opens ImageEditFragment, with the same container, animations and back
        // stack handling as the splash and adjust tools.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.layout_editor_photo_PIP, ImageEditFragment.newInstance(this, image))
                .addToBackStack(ImageEditFragment.class.getSimpleName())
                .commit();

    }

    /**
     * Handles gallery results for both layers. The request code is the mode passed to
     * openImagePicker: 33 for the foreground and 34 for the background.
     */
    private GalleryFinal.OnHanlderResultCallback pickerCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // A null or empty result list, or a released view, changes nothing. Only the first
            // photo is used.
            if (resultList != null && resultList.size() > 0 && pipView != null) {
                final String path = resultList.get(0).getPhotoPath();
                if (path != null) {
                    // The flag is set before the switch, so any non-null path puts the undo button
                    // into path mode.
                    imageChanged = true;
                    switch (requestCode) {
                        case 33:
                            editingType = 33;
                            // The previous pick becomes the undo target only if there was one. For
                            // example, picking A and then B for the foreground leaves
                            // undoForegroundPath at A. Before any pick, and after a reset, it stays
                            // at the opening photo's path.
                            if (foregroundPath != null) {
                                undoForegroundPath = foregroundPath;
                            }
                            foregroundPath = path;
                            pipView.setForegroundImage(path);
                            // A tool edit after the pick undoes back to the picked photo.
                            undoForeground = pipView.loadBitmap(path);
                            // Clearing the tool result means a following tool edit keeps the undo
                            // bitmap just loaded.
                            foregroundBitmap = null;
                            break;
                        case 34:
                            editingType = 34;
                            // Same chain as the foreground. Picking C and then D for the
                            // background leaves undoBackgroundPath at C.
                            if (backgroundPath != null) {
                                undoBackgroundPath = backgroundPath;
                            }
                            backgroundPath = path;
                            pipView.setBackgroundImage(path);
                            // The undo bitmap is read back from the view after the new background
                            // is set, so it is the blurred form that background tools edit.
                            undoBackground = pipView.getBitmapBackgroundBlured();
                            backgroundBitmap = null;
                            break;
                    }
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // String concatenation turns a null message into the text "null", never a null
            // argument.
            Toast.makeText(PhotoPIPActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    private void openImagePicker(int mode) {
        try {
            // The mode travels to the picker as its request code. Exceptions are printed and not
            // rethrown, so a failed open changes no layer.
            ImageSaver.openGallery(this, false, pickerCallback, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showFilterIfValid(final Bitmap image) {
        // A null or recycled bitmap silently skips the filter, leaving filterShown false.
        if (image != null && !image.isRecycled()) {
            showFilterFragment(image);
        }
    }

    /**
     * The flag is set first so the back button routes to onDefault. The class name is both
     * the tag and the back stack name that closeFilterFragment pops.
     */
    private void showFilterFragment(final Bitmap image) {
        filterShown = true;
        final FilterFragment fragment = FilterFragment.newInstance(image, this);
        fragmentManager.beginTransaction()
                .add(R.id.layout_editor_photo_PIP, fragment, FilterFragment.class.getSimpleName())
                .addToBackStack(FilterFragment.class.getSimpleName())
                .commit();
    }

    private void closeFilterFragment() {
        // Pops the filter entry together with any entries above it, then clears the flag that
        // routes Back.
        fragmentManager.popBackStack(FilterFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        filterShown = false;
        Logger.logWithTag(TAG, "CNT FRAGMES_2=" + fragmentManager.getBackStackEntryCount());
    }

    @Override
    public void onOperationFinished() {
        // Requires layerDialog. Clearing the tool keeps a later layer callback from repeating the
        // last tool.
        layerDialog.dismissDialog();
        pendingTool = -1;
    }

    @Override
    public void onStickersLoaded(ArrayList<ListItem> listMainStickers, ArrayList<List<ListItem>> listListSubStickers) {
        // Both lists must be non-null. Nothing is counted on failure.
        boolean allGood = listMainStickers != null && listListSubStickers != null;
        if (!allGood) {
            Toast.makeText(this, getString(R.string.load_stickers_failed), Toast.LENGTH_SHORT).show();
        } else {
            ((StickerListFragment) stickerFragment).setSubStickers(listListSubStickers);
            ((StickerListFragment) stickerFragment).setMainStickers(listMainStickers);
            ((StickerListFragment) stickerFragment).refreshList();

            // The sub lists and main list are set before refreshList, so the refresh sees both.
            incrementLoadCount();
        }
    }

    /**
     * The target of 4 is the two synchronous steps plus colours plus stickers. A failed colour
     * or sticker load is never counted, so the count then stays below 4.
     */
    private void incrementLoadCount() {
        this.loadCount += 1;
        // The count is logged on every increment.
        Logger.logWithTag(TAG, "cntThreadsFinished=" + this.loadCount);
        if (this.loadCount == 4) {
        }
    }

    /**
     * The bitmap held before this edit becomes the undo target only if an earlier edit produced
     * one. On the first edit, the undo bitmaps set in setupEditor or by a pick stay in place.
     * Clearing imageChanged switches undo back to bitmap mode.
     */
    @Override
    public void onFilterSelected(Bitmap bitmap) {
        // Only a non-null result changes undo state and clears imageChanged.
        if (bitmap != null) {
            imageChanged = false;
            // This switch must run before the next one. It reads the earlier result that the next
            // switch overwrites.
            switch (editMode) {
                case MODE_FOREGROUND:
                    if (foregroundBitmap != null) {
                        undoForeground = foregroundBitmap;
                    }
                    break;
                case MODE_BACKGROUND:
                    if (backgroundBitmap != null) {
                        undoBackground = backgroundBitmap;
                    }
                    break;
            }
            switch (editMode) {
                case MODE_FOREGROUND:
                    foregroundBitmap = bitmap;
                    break;
                case MODE_BACKGROUND:
                    backgroundBitmap = bitmap;
                    break;
            }
        }
        // Called even for a null bitmap. applyBitmap ignores null, so nothing is drawn then.
        applyBitmap(bitmap);
    }

    private void applyBitmap(Bitmap input) {
        if (input != null && pipView != null) {
            // Foreground results go through updateForegroundBitmap with false, and background
            // results replace the background image. Used both for tool results and for bitmap-mode
            // undo.
            switch (editMode) {
                case MODE_FOREGROUND:
                    pipView.updateForegroundBitmap(input, false);
                    break;
                case MODE_BACKGROUND:
                    pipView.setBackgroundImage(input);
                    break;
            }
        }
    }

    @Override
    public void onDefault() {
        // The guard covers a manager nulled by resetEditor.
        if (fragmentManager != null) {
            closeFilterFragment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logWithTag(TAG, "resultCode_3=" + resultCode);
        // Cancelled results and results without data are ignored. Only request code 118 is
        // handled.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 118:
                    handleTextResult(data);
                    break;
            }
        }
    }

    private void handleTextResult(Intent data) {
        String inputed = data.getStringExtra("EXTRA_TEXT_INPUTED");
        // The status sent to TextInputActivity is read back, and -1 when it is missing matches
        // neither branch.
        int status = data.getIntExtra("EXTRA_STATUS_TEXT_EDIT_INPUT", -1);
        Logger.logWithTag(TAG, "inputed_3=" + inputed);
        if (status == 18) {
            if (inputed != null && !inputed.isEmpty()) {
                final TextSticker textSticker = new TextSticker(pipView);
                // The sticker is added before its text is set, and updateTextControls then reads
                // it as the current sticker.
                pipView.addSticker(textSticker);
                textSticker.setText(inputed);
                // Max width is one dimension times 1.3 plus another. For example, dimensions of 10
                // and 100 pixels give 10 × 1.3 + 100 = 113.
                textSticker.setMaxWidth(getResources().getDimension(R.dimen.margin_padding_55) * 1.3f + getResources().getDimension(R.dimen.margin_padding_180));
                updateTextControls();
                showPage(4);
            }
        } else if (status == 19) {
            // Non-empty text replaces the text of the current sticker. Empty text removes the
            // selected sticker instead.
            if (inputed != null && !inputed.isEmpty()) {
                Sticker selectedSticker = pipView.getCurrentSticker();
                if (null != selectedSticker && selectedSticker instanceof TextSticker) {
                    final TextSticker sticker = (TextSticker) selectedSticker;
                    sticker.setText(inputed);
                }
            } else {
                try {
                    int idxSticker = this.pipView.getStickerViewList().getSelectedIndex();
                    Logger.log("updateStickerTextFragment text=" + inputed + "_idx=" + idxSticker);

                    // The index is checked against the list size, so -1 or a stale index removes
                    // nothing.
                    if (idxSticker >= 0 && idxSticker < this.pipView.getStickerViewList().size()) {
                        this.pipView.removeSticker(idxSticker);
                    }

                    // The main menu follows the removal attempt, whether or not a sticker was
                    // removed.
                    showMainMenu();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFocusedView(int typeFocused) {
        Logger.logWithTag(TAG, "onFocusedView: " + typeFocused);
        // 258 goes to the tool menu, 274 to page 4 and -1 to the main menu. 290 is only logged,
        // and any other value does nothing.
        if (typeFocused == 258) {
            returnToToolMenu();
        } else if (typeFocused == 274) {
            showPage(4);
        } else if (typeFocused == 290) {
            Logger.logWithTag(TAG, "openPhotoviewEditor 1");
        } else if (typeFocused == -1) {
            showMainMenu();
        }

    }

    private void returnToToolMenu() {
        // If the opacity page is already showing, only its panel is refreshed. Otherwise the
        // effect page is shown.
        if (currentPage == 6) {
            updateOpacityPanel(0);
        } else {
            showPage(5);
        }
    }

    private void updateOpacityPanel(int typePanel) {
        if (pipView != null && opacityFragment != null) {
            Sticker sticker = pipView.getCurrentSticker();
            // Without a current sticker the panel keeps its earlier type and opacity.
            if (sticker != null) {
                int op = sticker.getOpacity();
                ((OpacityFragment) opacityFragment).setPanelType(typePanel);
                ((OpacityFragment) opacityFragment).setOpacity(op);
            }
        }
    }

    @Override
    public void onTextStickerUpdated(int idxSticker) {
        // The page 4 controls are synchronised before the page appears.
        updateTextControls();
        showPage(4);
    }

    private void updateTextControls() {
        if (pipView != null && opacityFragment != null) {
            Sticker sticker = pipView.getCurrentSticker();
            // Size, spacing and opacity of the current text sticker are copied into the background
            // panel's sliders. Non-text stickers leave them as they are.
            if (sticker != null && sticker instanceof TextSticker) {
                int size = ((TextSticker) sticker).getTextSize();
                ((BackgroundPatternFragment) backgroundFragment).setTextSizeProgress(size);
                int spacing = ((TextSticker) sticker).getTextSpacing();
                ((BackgroundPatternFragment) backgroundFragment).setTextSpacingProgress(spacing);
                int opacity = ((TextSticker) sticker).getOpacity();
                ((BackgroundPatternFragment) backgroundFragment).setTextOpacityProgress(opacity);

            }
        }
    }

    @Override
    public void onEditTextSticker(int idxSticker) {
        Logger.logWithTag(TAG, "onEditInputTextSticker idx=" + idxSticker + "_cur idx=" + pipView.getStickerViewList().getSelectedIndex());
        // The index must lie inside the sticker list. The result comes back through
        // handleTextResult with status 19 and acts on whichever sticker is current then, not on
        // this index.
        if (pipView != null && idxSticker >= 0 && idxSticker < pipView.getStickerViewList().size()) {
            Sticker sticker = pipView.getStickerViewList().get(idxSticker);
            if (sticker != null && sticker instanceof TextSticker) {
                /**
                 * Edit
                 * */
                String curText = ((TextSticker) sticker).getText();
                Logger.logWithTag(TAG, "onInputTextSticker curText=" + curText);
                Intent intent = new Intent(PhotoPIPActivity.this, TextInputActivity.class);
                intent.putExtra("EXTRA_CURRENT_TEXT_STICKER", curText);
                intent.putExtra("EXTRA_STATUS_TEXT_EDIT_INPUT", 19);
                startActivityForResult(intent, 118);
            }
        }
    }

    @Override
    public void onSaveFailed() {
        Toast.makeText(this, getString(R.string.save_photo_failed), Toast.LENGTH_SHORT).show();
        resetEditor();
        finish();
    }

    @Override
    public void onSaveRequested(Bitmap bitmap) {
        // The bitmap produced by the view is handed to SaveImageTask with null as its third
        // argument.
        new SaveImageTask(this, bitmap, null).execute();
    }

    /**
     * Same undo bookkeeping as onFilterSelected(Bitmap). The difference is that nothing is applied when the
     * bitmap is null.
     */
    @Override
    public void onBitmapApplied(Bundle extras, Bitmap bitmap) {
        if (bitmap != null) {
            imageChanged = false;
            switch (editMode) {
                case MODE_FOREGROUND:
                    if (foregroundBitmap != null) {
                        undoForeground = foregroundBitmap;
                    }
                    break;
                case MODE_BACKGROUND:
                    if (backgroundBitmap != null) {
                        undoBackground = backgroundBitmap;
                    }
                    break;
            }
            switch (editMode) {
                case MODE_FOREGROUND:
                    foregroundBitmap = bitmap;
                    break;
                case MODE_BACKGROUND:
                    backgroundBitmap = bitmap;
                    break;
            }
            // Unlike onFilterSelected(Bitmap), the apply step sits inside the null check.
            applyBitmap(bitmap);
        }

    }

    /**
     * Same undo bookkeeping as onFilterSelected(Bitmap). A null image leaves all state unchanged.
     */
    @Override
    public void onBitmapChanged(Bitmap image) {
        if (image != null) {
            imageChanged = false;
            switch (editMode) {
                case MODE_FOREGROUND:
                    if (foregroundBitmap != null) {
                        undoForeground = foregroundBitmap;
                    }
                    break;
                case MODE_BACKGROUND:
                    if (backgroundBitmap != null) {
                        undoBackground = backgroundBitmap;
                    }
                    break;
            }
            switch (editMode) {
                case MODE_FOREGROUND:
                    foregroundBitmap = image;
                    break;
                case MODE_BACKGROUND:
                    backgroundBitmap = image;
                    break;
            }
            applyBitmap(image);
        }

    }

    /**
     * Same undo bookkeeping as onFilterSelected(Bitmap). A null image leaves all state unchanged.
     */
    @Override
    public void onBitmapCommitted(Bitmap image) {
        if (image != null) {
            imageChanged = false;
            switch (editMode) {
                case MODE_FOREGROUND:
                    if (foregroundBitmap != null) {
                        undoForeground = foregroundBitmap;
                    }
                    break;
                case MODE_BACKGROUND:
                    if (backgroundBitmap != null) {
                        undoBackground = backgroundBitmap;
                    }
                    break;
            }
            switch (editMode) {
                case MODE_FOREGROUND:
                    foregroundBitmap = image;
                    break;
                case MODE_BACKGROUND:
                    backgroundBitmap = image;
                    break;
            }
            applyBitmap(image);
        }
    }

}
