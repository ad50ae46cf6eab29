/*
 * Drives the app's jobs from the home screen as a user would. @Before grants storage permissions,
 * registers HomeTestSupport.Media as the "media" provider and writes three photos of different
 * colours under DCIM. pickInPicker clicks an editor's button, runs the real GalleryActivity on the
 * intent home started and hands the picker's result back, so every pick goes through the picker's
 * own rules. Saved pictures written under SAVED are what the studio lists. click and confirm idle
 * after each action, so the screen changes have run before any assertion.
 */
package dallavan.com.photosquare.activity;

import static dallavan.com.photosquare.activity.HomeTestSupport.home;
import static dallavan.com.photosquare.activity.HomeTestSupport.idle;
import static dallavan.com.photosquare.activity.HomeTestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.aesadsnetwork.PromoTestSupport;
import com.photomix.photosquare.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import dallavan.com.lib_blender.BlendFragment;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.customview.layout.FreeView;
import dallavan.com.lib_scrapbook.free.FreeFragment;
import dallavan.com.photosquare.fragment.PreviewFragment;
import dallavan.com.photosquare.fragment.SettingFragment;
import dallavan.com.photosquare.fragment.StudioFragment;
import dallavan.com.photosquare.square.SquareFragment;
import dallavan.com.photosquare.ultility.config.ExtraKeys;

/** The app's jobs from the home screen, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The studio lists pictures from this folder, relative to storage; settings shows it as the
     * default folder.
     */
    static final String SAVED = "Pictures/PhotoMix";
    /** The device's photos, as the picker lists them. */
    File[] photos = new File[3];

    @Before
    public void photosOnTheDevice() throws Exception {
        // Granted before anything runs, so the picker and studio can read and write storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered under the "media" authority, so the picker's queries reach the test's
        // provider.
        Robolectric.setupContentProvider(HomeTestSupport.Media.class, "media");
        for (int i = 0; i < photos.length; i++) {
            // Each photo gets a distinct colour; the tests expect grid position i to list
            // photos[i].
            photos[i] = picture("DCIM", "photo" + i + ".png", Color.rgb(80 * i, 100, 200));
        }
    }

    /** Clicks the editor's button, taps photos in the picker it opens, and hands its answer back. */
    static void pickInPicker(HomeActivity home, int button, boolean done, int... positions) {
        // openPicker returns the request home started for a result.
        ShadowActivity.IntentForResult request = HomeTestSupport.openPicker(home, button);
        // The picker is built on that very intent, so it sees the count and style extras home put
        // in it.
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, request.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.grid_gallery);
        for (int position : positions) {
            // The view is null and the id is the position; a picker stops by itself once its count
            // is reached.
            grid.performItemClick(null, position, position);
        }
        // Done is needed only when fewer photos than the count are picked, as with the scrapbook's
        // 9.
        if (done) {
            picker.findViewById(R.id.btn_gallery_done).performClick();
        }
        // The picker must have finished, so its result code and data are final.
        assertTrue(picker.isFinishing());
        // Forwards the picker's answer to home, as the system would.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    static Fragment onScreen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.containerFrag);
    }

    static boolean menuShown(HomeActivity home) {
        // isShown also requires every ancestor to be visible.
        return home.findViewById(R.id.menu_bottom).isShown();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Presses the positive button of the latest dialog; the cast requires a support AlertDialog.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static Intent chosen(HomeActivity home) {
        // Share and feedback go through a chooser; this unwraps the intent inside it.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void squareOpensOnThePickedPhoto() {
        HomeActivity home = home();
        // One pick reaches the square's count of 1, so no done is needed.
        pickInPicker(home, R.id.btn_square, false, 1);
        SquareFragment square = (SquareFragment) onScreen(home);
        assertTrue(square.getView().isShown());
        // The square gets the picked path through its arguments.
        assertEquals(photos[1].getPath(), square.getArguments().getString(ExtraKeys.IMAGE_PATH));
        assertFalse(menuShown(home));
    }

    @Test
    public void scrapbookOpensOnThePickedPhotos() throws Exception {
        HomeActivity home = home();
        // The scrapbook takes up to 9, so two picks need done; its loading overlay must hide
        // before the count is read.
        pickInPicker(home, R.id.btn_scrap_book, true, 2, 0);
        final FreeFragment free = (FreeFragment) onScreen(home);
        PromoTestSupport.idleUntil(() -> free.getView().findViewById(R.id.free_container_loading).getVisibility() != View.VISIBLE);
        assertEquals(2, ((FreeView) free.getView().findViewById(R.id.free_view)).getCountBitmapFromList());
        assertFalse(menuShown(home));
    }

    @Test
    public void blenderOpensOnTheTwoPickedPhotos() {
        HomeActivity home = home();
        // The blender finishes after its second pick.
        pickInPicker(home, R.id.btn_blender, false, 0, 1);
        BlendFragment blend = (BlendFragment) onScreen(home);
        assertTrue(blend.getView().isShown());
        // Two photos are offered the 30 two-photo blends.
        assertEquals(30, ((RecyclerView) blend.getView().findViewById(R.id.blend_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void pipOpensItsScreenOnThePickedPhoto() {
        HomeActivity home = home();
        pickInPicker(home, R.id.btn_pip, false, 2);
        Intent pip = shadowOf(home).getNextStartedActivity();
        // PIP opens its own activity with the path as an extra, so the home menu stays shown.
        assertEquals(PhotoPIPActivity.class.getName(), pip.getComponent().getClassName());
        assertEquals(photos[2].getPath(), pip.getStringExtra("EXTRA_IMAGE_PATH"));
        assertTrue(menuShown(home));
    }

    @Test
    public void studioPreviewsASavedPictureSwipesSharesShowsAndDeletesIt() throws Exception {
        File first = picture(SAVED, "IMG_1.jpg", Color.RED);
        File second = picture(SAVED, "IMG_2.jpg", Color.BLUE);
        HomeActivity home = home();
        click(home, R.id.btn_studio);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rc_studio);
        // Both saved pictures are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_studio_photo).performClick();
        idle();
        assertTrue(onScreen(home) instanceof PreviewFragment);
        assertFalse(menuShown(home));
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        // The preview opens on the tapped picture, and swiping to page 0 shows the first file.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);

        click(home, R.id.btn_preview_share);
        // Share, gallery and delete all act on the current page's picture.
        assertEquals(Uri.fromFile(first), chosen(home).getParcelableExtra(Intent.EXTRA_STREAM));
        click(home, R.id.btn_preview_gallery);
        assertEquals(Uri.fromFile(first), shadowOf(home).getNextStartedActivity().getData());
        click(home, R.id.btn_preview_delete);
        confirm();
        // Delete removes only that file, then returns to the studio with one item left and the
        // menu shown.
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertTrue(onScreen(home) instanceof StudioFragment);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.rc_studio)).getAdapter().getItemCount());
        assertTrue(menuShown(home));
    }

    @Test
    public void studioSharesAndDeletesTheSelectedPictures() throws Exception {
        File first = picture(SAVED, "IMG_1.jpg", Color.RED);
        File second = picture(SAVED, "IMG_2.jpg", Color.BLUE);
        picture(SAVED, "IMG_3.jpg", Color.GREEN);
        HomeActivity home = home();
        click(home, R.id.btn_studio);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rc_studio);
        for (int position : new int[]{0, 1}) {
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_studio_select).performClick();
            idle();
        }
        // The selection count is the leading number of the label.
        assertTrue(((TextView) home.findViewById(R.id.tv_select_studio)).getText().toString().startsWith("2 "));

        click(home, R.id.btn_studio_share);
        Intent share = chosen(home);
        // Several selected pictures are shared as one multiple send that carries both files.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.contains(Uri.fromFile(first)) && streams.contains(Uri.fromFile(second)));

        click(home, R.id.btn_studio_delete);
        confirm();
        // Delete removes the selected files only, so one picture stays listed.
        assertFalse(first.exists() || second.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void createNewInAnEmptyStudioStartsASquare() {
        HomeActivity home = home();
        click(home, R.id.btn_studio);
        // The create-new button shows only while the studio is empty.
        assertTrue(home.findViewById(R.id.btn_create_new).isShown());
        pickInPicker(home, R.id.btn_create_new, false, 0);
        assertTrue(onScreen(home) instanceof SquareFragment);
        // The square is added with one back stack entry.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void moreAppsListsTheServedAppsAndATapOpensThatAppsStorePage() throws Exception {
        // The promo dialog lists the apps this local server serves.
        HttpServer server = PromoTestSupport.startPromoServer(PromoTestSupport.servedFiles());
        try {
            HomeActivity home = home();
            click(home, R.id.btn_add_home);
            Dialog promo = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment")).getDialog();
            GridView grid = (GridView) promo.findViewById(R.id.grid_apps);
            // The list fills once the download ends; six apps are served and the empty view stays
            // hidden.
            PromoTestSupport.idleUntil(() -> grid.getAdapter().getCount() > 0);
            assertEquals(6, grid.getAdapter().getCount());
            assertFalse(promo.findViewById(android.R.id.empty).isShown());
            // Tapping an app opens its store page.
            grid.performItemClick(null, 1, 0);
            assertEquals("market://details?id=com.example.skyweather", shadowOf(home).getNextStartedActivity().getDataString());
        } finally {
            // Stops the server and clears promo.server, so no later test reads a stale value.
            server.stop(0);
            System.clearProperty("promo.server");
        }
    }

    @Test
    public void settingsShowsVersionAndSaveFolderAndOffersShareFeedbackMoreAppsAndRate() {
        HomeActivity home = home();
        click(home, R.id.btn_setting);
        assertTrue(onScreen(home) instanceof SettingFragment);
        // Settings shows the version after the app name and a save folder ending in SAVED.
        assertEquals(home.getString(R.string.app_name) + ": 1.0", ((TextView) home.findViewById(R.id.txt_version)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.txt_default)).getText().toString().endsWith(SAVED));

        click(home, R.id.btn_share_app);
        // Sharing the app sends text ending in this package's store id; feedback goes to a mailto
        // address.
        assertTrue(chosen(home).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));
        click(home, R.id.btn_feed_back);
        assertEquals("mailto", chosen(home).getData().getScheme());
        click(home, R.id.btn_more_app);
        // More apps opens the same promo dialog as the home button.
        assertTrue(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment")).getDialog().isShowing());
        click(home, R.id.btn_rate_app);
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateOpensTheStorePageAndLeavesTheOpenScreen() {
        HomeActivity home = home();
        click(home, R.id.btn_studio);
        // Rate opens this app's store page and leaves no screen in the container.
        click(home, R.id.btn_rate_new);
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        assertNull(onScreen(home));
    }

    @Test
    public void homePopsBackToTheHomeScreen() {
        HomeActivity home = home();
        click(home, R.id.btn_setting);
        click(home, R.id.btn_studio);
        // Home clears the back stack from any depth and shows the home buttons again.
        click(home, R.id.btn_home);
        assertNull(onScreen(home));
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(home.findViewById(R.id.btn_square).isShown());
    }

    @Test
    public void backClosesTheInnermostScreenClearsAStudioSelectionThenExitsThroughTheRateOrPromoDialog() throws Exception {
        picture(SAVED, "IMG_1.jpg", Color.RED);
        HomeActivity home = home();
        click(home, R.id.btn_studio);
        ((RecyclerView) home.findViewById(R.id.rc_studio)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_studio_photo).performClick();
        idle();
        // Back from the preview returns to the studio, not to home.
        home.onBackPressed();
        idle();
        assertTrue(onScreen(home) instanceof StudioFragment);
        assertTrue(menuShown(home));

        // With a selection, the first Back only clears it; the next leaves the Studio for Home.
        ((RecyclerView) home.findViewById(R.id.rc_studio)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_studio_select).performClick();
        idle();
        // With a selection, Back clears it: share hides and the studio stays.
        home.onBackPressed();
        idle();
        assertTrue(onScreen(home) instanceof StudioFragment);
        assertFalse(home.findViewById(R.id.btn_studio_share).isShown());
        // Back again leaves the studio; home's button gets the shown tint and the activity stays
        // alive.
        home.onBackPressed();
        idle();
        assertNull(onScreen(home));
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#759CF9"), PorterDuff.Mode.SRC_ATOP), ((ImageView) home.findViewById(R.id.btn_home)).getColorFilter());
        assertTrue(menuShown(home));
        assertFalse(home.isFinishing());

        // The first exit asks for a rating; any answer closes the app.
        home.onBackPressed();
        idle();
        // The rating dialog is a platform AlertDialog, unlike the support one confirm expects; its
        // negative button still closes the app.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        ((android.app.AlertDialog) rate).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());

        // Later exits show the promo dialog, which only its close button ends.
        HomeActivity again = home();
        again.onBackPressed();
        idle();
        DialogFragment promo = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment");
        assertFalse(promo.isCancelable());
        confirm();
        assertTrue(again.isFinishing());
    }

    // The rules the jobs rest on.

    @Test
    public void eachEditorAsksThePickerForItsCountAndGetsThePhotosInPickOrder() {
        HomeActivity home = home();
        // Each row is the button, the photo count the picker is asked for and the style extra sent
        // with it.
        int[][] editors = {{R.id.btn_square, 1, 2}, {R.id.btn_pip, 1, 1}, {R.id.btn_blender, 2, 4}, {R.id.btn_scrap_book, 9, 3}};
        for (int[] editor : editors) {
            Intent request = HomeTestSupport.openPicker(home, editor[0]).intent;
            assertEquals(editor[1], request.getIntExtra(GalleryActivity.EXTRA_NUM_OF_PHOTOS, 0));
            assertEquals(editor[2], request.getIntExtra(GalleryActivity.EXTRA_PHOTO_STYPE, 0));
        }

        // A second tap takes a pick back; the picker answers once the count is reached.
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, HomeTestSupport.openPicker(home, R.id.btn_blender).intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.grid_gallery);
        // Position 0 is tapped twice, which takes the pick back, then 2 is picked: one pick, so
        // the picker stays open.
        for (int position : new int[]{0, 0, 2}) {
            grid.performItemClick(null, position, position);
        }
        assertFalse(picker.isFinishing());
        // The second pick reaches the blender's count of 2, so the picker answers at once.
        grid.performItemClick(null, 1, 1);
        ArrayList<PhotoModel> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(GalleryActivity.EXTRA_CHANGED_PHOTOS);
        assertEquals(2, picked.size());
        // Picks come back in tap order, photos[2] then photos[1], not in grid order.
        assertEquals(photos[2].getPath(), picked.get(0).path);
        assertEquals(photos[1].getPath(), picked.get(1).path);
    }

    @Test
    public void anEmptyOrCancelledPickLeavesTheHomeScreenAsItWas() {
        HomeActivity home = home();
        ShadowActivity.IntentForResult request = HomeTestSupport.openPicker(home, R.id.btn_scrap_book);
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, request.intent).setup().get();
        // Done with nothing picked keeps the picker open and shows a toast asking for one more.
        click(picker, R.id.btn_gallery_done);
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.gallery_pick_more, 1), ShadowToast.getTextOfLatestToast());

        // Back cancels the picker, and home shows nothing new.
        picker.onBackPressed();
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(onScreen(home));
        assertTrue(menuShown(home));
    }

    @Test
    public void menuScreensReplaceEachOtherSoBackReturnsHome() {
        HomeActivity home = home();
        click(home, R.id.btn_studio);
        click(home, R.id.btn_setting);
        // Settings replaces the studio, so the back stack holds one entry.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        // One Back therefore returns to home without finishing the activity.
        home.onBackPressed();
        idle();
        assertNull(onScreen(home));
        assertTrue(menuShown(home));
        assertFalse(home.isFinishing());
    }
}
