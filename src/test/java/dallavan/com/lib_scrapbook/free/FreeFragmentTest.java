/*
 * Drives the scrapbook editor from the home screen with generated two-colour photos, then reads
 * the composite through getResultBitmap(320) to check what each bottom menu does. openScrapbook
 * waits until the loading overlay is gone, so the photos are placed before any test reads pixels.
 * The helpers advance the main looper's clock by fixed amounts: click and tapItem allow 400 ms
 * after each tap, which lets delayed work and transitions finish. menu() reads the child fragment
 * in the bottom bar and is null while no menu is open. Pixel checks use assertColor's tolerance,
 * because scaling and blending shift colours slightly.
 */
package dallavan.com.lib_scrapbook.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.lorrono.aesadsnetwork.PromoTestSupport;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_scrapbook.R;
import dallavan.com.lib_scrapbook.customview.layout.FreeView;
import dallavan.com.photosquare.activity.HomeActivity;
import dallavan.com.photosquare.activity.HomeTestSupport;
import dallavan.com.photosquare.ultility.config.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The scrapbook, opened from the home screen. Photos are 200x100; on the 320 px square canvas
 * arrangement 0 puts two of them 144x72 at (8..152, 124..196) and (168..312, 124..196). Pixels are
 * read from getResultBitmap(320), which draws at canvas scale.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeFragmentTest {
    /**
     * Short names for the colours painted into the test photos.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openScrapbook; host is reused for dialogs, toasts and activity results.
     */
    private HomeActivity host;
    private FreeFragment fragment;
    private FreeView freeView;

    /** Clicks Scrapbook on the home screen and answers the picker with the photos. */
    private void openScrapbook(File... photos) throws Exception {
        String[] paths = new String[photos.length];
        for (int i = 0; i < photos.length; i++) {
            paths[i] = photos[i].getPath();
        }
        host = HomeTestSupport.home();
        HomeTestSupport.pick(host, R.id.btn_scrap_book, paths);
        fragment = (FreeFragment) host.getSupportFragmentManager().findFragmentById(R.id.containerFrag);
        // Runs the work posted while the editor was added, so its view and FreeView exist before
        // they are looked up.
        idle(0);
        freeView = (FreeView) fragment.getView().findViewById(R.id.free_view);
        // The loading container turns GONE once the photos are placed; the extra 50 ms lets
        // follow-up work run.
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getView().findViewById(R.id.free_container_loading).getVisibility() == View.GONE;
            }
        });
        idle(50);
    }

    private File photo(int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The whole photo gets the left colour first; the right half is then overwritten.
        bitmap.eraseColor(left);
        // Writes a 100x100 block at x = 100, y = 0 with stride 100, so photo(RED, BLUE) is red
        // over x 0..99 and blue over x 100..199.
        bitmap.setPixels(filled(100 * 100, right), 0, 100, 100, 0, 100, 100);
        // newFile() without a name gives a fresh unique file, so one test can make many photos.
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static int[] filled(int size, int color) {
        int[] pixels = new int[size];
        java.util.Arrays.fill(pixels, color);
        return pixels;
    }

    private void idle(long ms) {
        // idleFor runs tasks due within ms of advanced clock; the idle after it runs anything they
        // posted for now. idle(0) only runs what is already pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        fragment.getView().findViewById(id).performClick();
        // Gives delayed work started by the click 400 ms of clock time.
        idle(400);
    }

    private Fragment menu() {
        return fragment.getChildFragmentManager().findFragmentById(R.id.bottombar_free);
    }

    private RecyclerView menuList() {
        return (RecyclerView) menu().getView().findViewById(R.id.free_menu_list);
    }

    private void tapItem(RecyclerView list, int position) {
        // Only positions near the visible range are bound, so findViewHolderForAdapterPosition
        // would return null without the scroll and the 50 ms layout pass.
        list.scrollToPosition(position);
        idle(50);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(400);
    }

    private void touch(float x, float y) {
        // Only a DOWN is sent, at time 0, with no UP; the tests below show this is enough to
        // select a photo or hit its delete button.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        freeView.dispatchTouchEvent(event);
        event.recycle();
    }

    private int pixel(int x, int y) {
        // Renders the whole collage on each call, at canvas scale, so x and y are canvas pixels.
        return freeView.getResultBitmap(320).getPixel(x, y);
    }

    private static void assertColor(int expected, int actual) {
        // Each of red, green and blue may differ by up to 11 and alpha is ignored; the message
        // shows both colours in hex.
        assertTrue(Integer.toHexString(actual) + " != " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    private boolean menuShown() {
        // menu_bottom belongs to the activity's home screen, not the editor.
        return host.findViewById(R.id.menu_bottom).getVisibility() == View.VISIBLE;
    }

    private boolean topBarShown() {
        return fragment.getView().findViewById(R.id.topbar).getVisibility() == View.VISIBLE;
    }

    @Test
    public void photosLoadOntoTheSquareCanvas() throws Exception {
        openScrapbook(photo(RED, BLUE), photo(GREEN, GREEN));

        // Both picked photos are on the canvas.
        assertEquals(2, freeView.getCountBitmapFromList());
        assertEquals(320, freeView.getLayoutParams().width);
        assertEquals(320, freeView.getLayoutParams().height);
        // With arrangement 0 the first photo spans x 8..152, so its colour split falls at 80: x =
        // 40 is red and x = 120 is blue. x = 240 lies in the second photo, and (160,40) lies above
        // both photos on the background.
        assertColor(RED, pixel(40, 160));
        assertColor(BLUE, pixel(120, 160));
        assertColor(GREEN, pixel(240, 160));
        assertColor(Color.WHITE, pixel(160, 40));
    }

    @Test
    public void arrangementMenuRearrangesThePhotosBehindALoadingDialog() throws Exception {
        openScrapbook(photo(RED, BLUE), photo(GREEN, GREEN));
        click(R.id.free_btn_layout);
        // The arrangement menu hides the top bar and offers 6 arrangements for two photos.
        assertTrue(menu() instanceof LayoutMenuFragment);
        assertFalse(topBarShown());
        assertEquals(6, menuList().getAdapter().getItemCount());

        menuList().findViewHolderForAdapterPosition(3).itemView.performClick();
        // idle(0) runs only the click itself, so the state in between is visible: a dialog is up
        // and the window ignores touch.
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // After 400 ms the dialog is gone, the window takes touch again, and arrangement 3 is in
        // force.
        idle(400);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(3, freeView.getComposeIndex());
        // arrangement 3 puts two photos on a circle: the second one now left of the centre
        assertColor(GREEN, pixel(70, 160));

        // The menu's own back button closes it and brings the top bar back.
        menu().getView().findViewById(R.id.free_menu_back).performClick();
        idle(400);
        assertNull(menu());
        assertTrue(topBarShown());
    }

    @Test
    public void randomPicksAnotherArrangementWithinThePhotoCountsRange() throws Exception {
        openScrapbook(photo(RED, BLUE));
        click(R.id.free_btn_layout);
        // One photo gets 3 arrangements, so indexes 0..2.
        assertEquals(3, menuList().getAdapter().getItemCount());
        host.onBackPressed();
        idle(400);

        // Eight rounds check that random never keeps the current index and never leaves the
        // one-photo range.
        for (int i = 0; i < 8; i++) {
            int before = freeView.getComposeIndex();
            click(R.id.img_random);
            assertNotEquals(before, freeView.getComposeIndex());
            assertTrue(freeView.getComposeIndex() <= 2);
        }
    }

    @Test
    public void backgroundMenuPutsTheBackgroundUnderAndTheForegroundOverThePhotos() throws Exception {
        openScrapbook(photo(RED, BLUE), photo(GREEN, GREEN));
        click(R.id.free_btn_bg);
        assertTrue(menu() instanceof BackgroundMenuFragment);
        // The background menu opens with 9 items.
        assertEquals(9, menuList().getAdapter().getItemCount());
        // opening the menu applies background 1
        assertColor(0xFFFFCDD2, pixel(160, 40));
        assertColor(0xFFE53935, pixel(2, 2));

        tapItem(menuList(), 2);
        // Item 2 replaces both the background and the corner colour.
        assertColor(0xFFFFF9C4, pixel(160, 40));
        assertColor(0xFFFDD835, pixel(2, 2));
        // The photo is still drawn over the background.
        assertColor(RED, pixel(40, 160));
    }

    @Test
    public void borderMenuFramesEachPhoto() throws Exception {
        openScrapbook(photo(RED, BLUE), photo(GREEN, GREEN));
        // y = 121 is 3 px above the first photo's top edge at 124, so before any border it shows
        // background.
        assertColor(Color.WHITE, pixel(40, 121));
        click(R.id.btn_frame);
        assertTrue(menu() instanceof BorderMenuFragment);
        // The border menu also lists 9 items.
        assertEquals(9, menuList().getAdapter().getItemCount());

        tapItem(menuList(), 0);
        // the top edge and the left-top corner of border 1, 6 px thick above the first photo
        assertColor(0xFFE53935, pixel(40, 121));
        assertColor(0xFF1E88E5, pixel(5, 121));
        assertColor(0xFFE53935, pixel(200, 121));
    }

    @Test
    public void blurMenuBlursTheFirstPhotoOrAPickedOneByTheSlider() throws Exception {
        openScrapbook(photo(RED, BLUE), photo(GREEN, GREEN));
        click(R.id.btn_blur);
        assertTrue(menu() instanceof BlurMenuFragment);
        // the first photo, stretched to the canvas and blurred at 30 %: red and blue mix near the middle
        assertColor(RED, pixel(10, 40));
        // x = 165 lies near the red-blue split of the stretched first photo, at x = 160, so blur
        // mixes both colours there.
        int mixed = pixel(165, 40);
        assertTrue(Integer.toHexString(mixed), Color.red(mixed) > 30 && Color.blue(mixed) > 30);

        ((SeekBar) menu().getView().findViewById(R.id.free_blur_seekbar)).setProgress(0);
        // blurPercent is static on FreeFragment, so the slider's value is read straight from the
        // class.
        assertEquals(0, FreeFragment.blurPercent);
        // With no blur the pixel just right of the split is pure blue.
        assertColor(BLUE, pixel(165, 40));

        menu().getView().findViewById(R.id.free_blur_pick).performClick();
        // The pick button starts a chooser for a result; answering it with a green photo makes
        // that photo the blurred background.
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(GREEN, GREEN))));
        // Runs the work posted on the result before pixels are read.
        idle(0);
        assertColor(GREEN, pixel(10, 40));
    }

    @Test
    public void stickerMenuAddsTheChosenStickerAndCloses() throws Exception {
        openScrapbook(photo(RED, BLUE), photo(GREEN, GREEN));
        click(R.id.btn_sticker);
        // The sticker menu first lists 6 groups; tapping group 1 swaps the same list to that
        // group's 40 stickers.
        assertEquals(6, menuList().getAdapter().getItemCount());
        tapItem(menuList(), 1);
        assertEquals(40, menuList().getAdapter().getItemCount());

        tapItem(menuList(), 0);
        // Choosing a sticker closes the menu and brings the top bar back.
        assertNull(menu());
        assertTrue(topBarShown());
        // sticker/2/1.png, a third of the canvas wide, in the middle
        assertColor(0xFFFB8C00, pixel(160, 160));
    }

    @Test
    public void ratioSwitchesBetweenSquareAndFourToFive() throws Exception {
        openScrapbook(photo(RED, BLUE), photo(GREEN, GREEN));
        // Blur is turned on first, so the ratio switch has a blur to rebuild.
        click(R.id.btn_blur);
        click(R.id.btn_scale);

        // 4:5 keeps the height at 320 and narrows the width to 256.
        assertEquals(256, freeView.getLayoutParams().width);
        assertEquals(320, freeView.getLayoutParams().height);
        Bitmap result = freeView.getResultBitmap(960);
        // 960 wide at 4:5 gives 960 * 5 / 4 = 1200 high.
        assertEquals(1200, result.getHeight());
        // with blur on, the blur is rebuilt for the new size at the slider's strength
        assertEquals(30, FreeFragment.blurPercent);
        // x = 132 sits near the middle of the 256 px width, where the stretched photo's colours
        // meet, so both red and blue show through the blur.
        int portrait = freeView.getResultBitmap(256).getPixel(132, 40);
        assertTrue(Integer.toHexString(portrait), Color.red(portrait) > 30 && Color.blue(portrait) > 30);

        // A second switch returns to the square, where 960 wide is also 960 high.
        click(R.id.btn_scale);
        assertEquals(320, freeView.getLayoutParams().width);
        assertEquals(960, freeView.getResultBitmap(960).getHeight());
    }

    @Test
    public void filterScreenReplacesTheSelectedPhotoAndCloses() throws Exception {
        openScrapbook(photo(RED, BLUE), photo(GREEN, GREEN));
        click(R.id.btn_free_filter);
        // With no photo selected, the filter button only shows a toast asking for a selection.
        assertEquals(host.getString(R.string.done_select), ShadowToast.getTextOfLatestToast());

        // Touching inside the first photo selects it.
        touch(40, 160);
        click(R.id.btn_free_filter);
        // The filter screen opens in content_main_free, on top of the editor.
        Fragment filter = host.getSupportFragmentManager().findFragmentById(R.id.content_main_free);
        assertTrue(filter instanceof FilterFragment);
        // The filter screen's ids come from the app module's R class.
        RecyclerView filters = (RecyclerView) filter.getView().findViewById(com.photomix.photosquare.R.id.filter_list);
        tapItem(filters, 1);
        // Apply closes the filter screen and puts the filtered image in place of the selected
        // photo.
        filter.getView().findViewById(com.photomix.photosquare.R.id.btn_filter_apply).performClick();
        idle(400);

        assertNull(host.getSupportFragmentManager().findFragmentById(R.id.content_main_free));
        int mono = pixel(40, 160);
        // Filter 1 leaves equal red, green and blue above 20: grey, not black. The other photo
        // keeps its colour.
        assertTrue(Integer.toHexString(mono), Color.red(mono) > 20 && Color.red(mono) == Color.green(mono) && Color.green(mono) == Color.blue(mono));
        assertColor(GREEN, pixel(240, 160));
    }

    @Test
    public void saveWritesTheCollageToThePicturesFolder() throws Exception {
        openScrapbook(photo(RED, BLUE), photo(GREEN, GREEN));
        // The editor saves to Pictures/FOLDER_NAME under external storage.
        final File dir = new File(Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator + AppConfig.FOLDER_NAME);
        click(R.id.free_save);
        // The toast shows once saving is done; the folder is listed only after it appears.
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The save renders at 960, three times the 320 canvas, so canvas (40,160) maps to
        // (120,480) and (240,160) to (720,480).
        assertEquals(960, saved.getWidth());
        assertEquals(960, saved.getHeight());
        assertColor(RED, saved.getPixel(120, 480));
        assertColor(GREEN, saved.getPixel(720, 480));
    }

    @Test
    public void exitAsksThenReturnsHome() throws Exception {
        openScrapbook(photo(RED, BLUE));
        click(R.id.free_exit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming exit removes the editor and shows the home menu again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(400);

        assertTrue(menuShown());
        assertNull(host.getSupportFragmentManager().findFragmentById(R.id.containerFrag));
    }

    @Test
    public void backClosesTheMenuThenTheFilterThenAsks() throws Exception {
        openScrapbook(photo(RED, BLUE), photo(GREEN, GREEN));
        click(R.id.btn_frame);
        // The first Back only closes the open menu.
        host.onBackPressed();
        idle(400);
        assertNull(menu());
        assertTrue(topBarShown());

        touch(40, 160);
        click(R.id.btn_free_filter);
        // The next Back closes the filter screen and leaves the editor.
        host.onBackPressed();
        idle(400);
        assertNull(host.getSupportFragmentManager().findFragmentById(R.id.content_main_free));
        // Kept so the check below proves that Back opened a new dialog, not that it found an old
        // one.
        Dialog before = ShadowDialog.getLatestDialog();

        host.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(before, dialog);
        assertTrue(dialog.isShowing());
        // Answering no keeps the editor open and the home menu hidden.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(400);
        assertFalse(menuShown());
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.containerFrag) instanceof FreeFragment);
    }

    @Test
    public void deletingAPhotoClosesTheArrangementMenu() throws Exception {
        openScrapbook(photo(RED, BLUE), photo(GREEN, GREEN));
        click(R.id.free_btn_layout);
        // Selects the first photo while the arrangement menu is open.
        touch(40, 160);
        // the delete button sits on the selected photo's right-top corner
        touch(152, 124);
        idle(400);

        assertEquals(1, freeView.getCountBitmapFromList());
        assertNull(menu());
        // The first photo's area turns to background; the second photo stays in place.
        assertColor(Color.WHITE, pixel(40, 160));
        assertColor(GREEN, pixel(240, 160));
    }
}
