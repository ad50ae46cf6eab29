/*
 * Gives each job of the PIP editor one test, all started through PipTestSupport with a picture
 * made of coloured bands. A test drives one tool through clicks, list picks, slider moves or raw
 * touches, then draws the screen or reads the saved file. It checks pixels at points derived from
 * a layout's window with a colour tolerance. The expected colours show which layer a tool changed:
 * the foreground inside the window or the background around it.
 */
package dallavan.com.photosquare.activity;

import static dallavan.com.photosquare.activity.PipTestSupport.BLUE;
import static dallavan.com.photosquare.activity.PipTestSupport.GREEN;
import static dallavan.com.photosquare.activity.PipTestSupport.RED;
import static dallavan.com.photosquare.activity.PipTestSupport.click;
import static dallavan.com.photosquare.activity.PipTestSupport.corner;
import static dallavan.com.photosquare.activity.PipTestSupport.idle;
import static dallavan.com.photosquare.activity.PipTestSupport.inWindow;
import static dallavan.com.photosquare.activity.PipTestSupport.isGrey;
import static dallavan.com.photosquare.activity.PipTestSupport.near;
import static dallavan.com.photosquare.activity.PipTestSupport.photo;
import static dallavan.com.photosquare.activity.PipTestSupport.pick;
import static dallavan.com.photosquare.activity.PipTestSupport.pickPhoto;
import static dallavan.com.photosquare.activity.PipTestSupport.pipView;
import static dallavan.com.photosquare.activity.PipTestSupport.shot;
import static dallavan.com.photosquare.activity.PipTestSupport.slide;
import static dallavan.com.photosquare.activity.PipTestSupport.start;
import static dallavan.com.photosquare.activity.PipTestSupport.tap;
import static dallavan.com.photosquare.activity.PipTestSupport.tool;
import static dallavan.com.photosquare.activity.PipTestSupport.touch;
import static dallavan.com.photosquare.activity.PipTestSupport.typeText;
import static dallavan.com.photosquare.activity.PipTestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorrono.aesadsnetwork.PromoTestSupport;
import com.me.hoavt.photo.pip.PIPViewParent;
import com.me.hoavt.photo.pip.sticker.TextSticker;
import com.photomix.photosquare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import dallavan.com.photosquare.ultility.config.AppConfig;

/** One test per job of the PIP editor, started as the home screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPIPActivityTest {

    @Test
    public void showsThePhotoInTheMaskOverItsBlurredCopy() throws Exception {
        // Photo colours are GREEN then BLUE; the asserts expect the first at side -1 and the
        // second at side 1 of layout 0's window.
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        Bitmap shot = shot(activity);
        float[] window = window(activity, 0);
        assertTrue(near(GREEN, inWindow(shot, window, -1), 2));
        assertTrue(near(BLUE, inWindow(shot, window, 1), 2));
        // The background's halves meet in the middle of the view, blurred into each other.
        int seam = shot.getPixel(shot.getWidth() / 2, shot.getHeight() - 10);
        // A hard edge would leave one of the two channels near 0, so both channels above 30 shows
        // the two halves mixed.
        assertTrue(Color.green(seam) > 30 && Color.blue(seam) > 30);
        // Five pixels from the left edge, far from the seam, the background stays pure GREEN.
        assertTrue(near(GREEN, shot.getPixel(5, shot.getHeight() - 10), 2));
        // The overlay's ring lies around the window.
        int ring = shot.getPixel((int) window[0], (int) (window[1] + window[2] * 0.53f));
        // The ring is checked with a tolerance of 10, wider than the 2 used for photo pixels.
        assertTrue(near(Color.rgb(229, 45, 45), ring, 10));
    }

    @Test
    public void aPickedLayoutMovesThePhotoIntoItsWindow() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        click(activity, R.id.btn_pip_layout);
        // The list index 15 and the 15 passed to window() must match, or the asserts look at
        // another layout's window.
        pick(activity, R.id.rv_pip_layouts, 15);
        float[] window = window(activity, 15);
        Bitmap shot = shot(activity);
        assertTrue(near(BLUE, inWindow(shot, window, 1), 2));
        // Outside the mask, in the window's corner, the green background shows.
        assertTrue(near(GREEN, corner(shot, window, 1), 2));
    }

    @Test
    public void replacesEitherLayerWithAPickedPhoto() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, GREEN).getPath());
        // The first photo is GREEN throughout, so either replacement shows: side 0 puts RED only
        // in the window, and side 1 then puts BLUE only in the background.
        tool(activity, R.id.btn_pip_replace, 0);
        pickPhoto(activity, photo("red.png", RED, RED));
        Bitmap shot = shot(activity);
        assertTrue(near(RED, inWindow(shot, window(activity, 0), 1), 2));
        assertTrue(near(GREEN, shot.getPixel(5, shot.getHeight() - 10), 2));

        tool(activity, R.id.btn_pip_replace, 1);
        pickPhoto(activity, photo("blue.png", BLUE, BLUE));
        shot = shot(activity);
        assertTrue(near(RED, inWindow(shot, window(activity, 0), 1), 2));
        assertTrue(near(BLUE, shot.getPixel(5, shot.getHeight() - 10), 2));
    }

    @Test
    public void filtersTheForeground() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        tool(activity, R.id.btn_pip_filter, 0);
        // Filter entry 1 is expected to turn the foreground grey while the GREEN background is
        // untouched.
        pick(activity, R.id.filter_list, 1);
        click(activity, R.id.btn_filter_apply);
        Bitmap shot = shot(activity);
        assertTrue(isGrey(inWindow(shot, window(activity, 0), 1)));
        assertTrue(near(GREEN, shot.getPixel(5, shot.getHeight() - 10), 2));
        // An empty back stack means applying the filter also closed its page.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void adjustsTheBackground() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        tool(activity, R.id.btn_pip_adjust, 1);
        ViewGroup controls = (ViewGroup) activity.findViewById(R.id.layout_pip_edit_controls);
        ((SeekBar) controls.getChildAt(5)).setProgress(0);
        click(activity, R.id.btn_pip_edit_apply);
        Bitmap shot = shot(activity);
        assertTrue(isGrey(shot.getPixel(5, shot.getHeight() - 10)));
        // The window keeps BLUE, so adjusting layer 1 left the foreground alone.
        assertTrue(near(BLUE, inWindow(shot, window(activity, 0), 1), 2));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void laysAFlareOverTheForeground() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        tool(activity, R.id.btn_pip_flare, 0);
        click(activity, R.id.btn_pip_edit_apply);
        // The warm glow lifts the red of the green half.
        assertTrue(Color.red(inWindow(shot(activity), window(activity, 0), -1)) > 60);
    }

    @Test
    public void splashPaintsColourBackWhereTouched() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        tool(activity, R.id.btn_pip_splash, 0);
        ImageView preview = (ImageView) activity.findViewById(R.id.iv_pip_edit_preview);
        float[] point = {50, 100};
        // (50, 100) is a point in the preview bitmap, mapped through the image matrix into view
        // coordinates before it is touched.
        preview.getImageMatrix().mapPoints(point);
        touch(preview, MotionEvent.ACTION_DOWN, point[0], point[1], 0);
        click(activity, R.id.btn_pip_edit_apply);
        Bitmap shot = shot(activity);
        float[] window = window(activity, 0);
        // The touched green half keeps its colour while the blue half turns grey, so splash greys
        // the layer and restores colour only near the touch.
        assertTrue(near(GREEN, inWindow(shot, window, -1), 2));
        assertTrue(isGrey(inWindow(shot, window, 1)));
    }

    @Test
    public void addsTypedTextAndStylesIt() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, GREEN).getPath());
        click(activity, R.id.btn_pip_text);
        typeText(activity, "Hello");

        TextSticker sticker = (TextSticker) ((PIPViewParent) pipView(activity)).getCurrentSticker();
        assertEquals("Hello", sticker.getText());
        assertTrue(activity.findViewById(R.id.sb_pip_text_size).isShown());
        slide(activity, R.id.sb_pip_text_size, 60);
        slide(activity, R.id.sb_pip_text_spacing, 20);
        // Progress 60 and 20 come back as exactly 60 and 20, so the sliders map to size and
        // spacing one to one.
        assertEquals(60, sticker.getTextSize());
        assertEquals(20, sticker.getTextSpacing());
        float width = sticker.getContentWidth();
        click(activity, R.id.btn_pip_text_font);
        pick(activity, R.id.rv_pip_text_fonts, 4);
        // The new font must change the text width by more than 1 pixel.
        assertNotEquals(width, sticker.getContentWidth(), 1f);
        click(activity, R.id.btn_pip_text_color);
        pick(activity, R.id.rv_pip_text_colors, 6);
        // Colour entry 6 is expected to draw this exact colour somewhere on the screen.
        assertTrue(hasColour(shot(activity), Color.parseColor("#1E88E5")));
    }

    /**
     * Scans column by column and returns at the first pixel within tolerance 4; with no match it
     * reads every pixel before returning false.
     */
    private static boolean hasColour(Bitmap shot, int colour) {
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (near(colour, shot.getPixel(x, y), 4)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void addsAStickerThatMovesTurnsFadesAndDeletes() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, GREEN).getPath());
        PIPViewParent view = (PIPViewParent) pipView(activity);
        // The sticker from entry 0 is expected to sit at the view's centre, so its colour is
        // checked there.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        click(activity, R.id.btn_pip_sticker);
        pick(activity, R.id.rv_pip_stickers, 0);
        assertTrue(near(Color.parseColor("#E53935"), shot(activity).getPixel((int) x, (int) y), 2));

        // A tap on the sticker selects it and shows its tools, such as rotate.
        tap(view, x, y, 1000);
        assertTrue(activity.findViewById(R.id.btn_pip_sticker_rotate).isShown());
        // Down, move and up 60 pixels to the left drag the sticker, so its colour must then be
        // found 60 pixels left of the centre.
        touch(view, MotionEvent.ACTION_DOWN, x, y, 2000);
        touch(view, MotionEvent.ACTION_MOVE, x - 60, y, 2050);
        touch(view, MotionEvent.ACTION_UP, x - 60, y, 2100);
        assertTrue(near(Color.parseColor("#E53935"), shot(activity).getPixel((int) x - 60, (int) y), 2));

        float[] before = view.getCurrentSticker().getCorners();
        click(activity, R.id.btn_pip_sticker_rotate);
        // Rotation must move the first corner's x by more than half a pixel.
        assertNotEquals(before[0], view.getCurrentSticker().getCorners()[0], 0.5f);

        click(activity, R.id.btn_pip_sticker_opacity);
        slide(activity, R.id.sb_pip_opacity, 100);
        assertEquals(100, view.getCurrentSticker().getOpacity());

        float[] corners = view.getCurrentSticker().getCorners();
        // A tap on the first corner (corners[0], corners[1]) is expected to delete the sticker,
        // empty the list and bring back the main tools.
        tap(view, corners[0], corners[1], 3000);
        assertEquals(0, view.getStickerViewList().size());
        assertTrue(activity.findViewById(R.id.btn_pip_layout).isShown());
    }

    @Test
    public void eachStepToolOfTheStickerPageChangesTheSticker() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, GREEN).getPath());
        PIPViewParent view = (PIPViewParent) pipView(activity);
        click(activity, R.id.btn_pip_sticker);
        pick(activity, R.id.rv_pip_stickers, 0);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f, 1000);
        for (int id : new int[]{R.id.btn_pip_sticker_shadow, R.id.btn_pip_sticker_outline, R.id.btn_pip_sticker_spacing, R.id.btn_pip_sticker_curve, R.id.btn_pip_sticker_fade, R.id.btn_pip_sticker_blur}) {
            Bitmap before = shot(activity);
            float[] corners = view.getCurrentSticker().getCorners();
            click(activity, id);
            // Every tool must change the drawn screen.
            assertFalse(before.sameAs(shot(activity)));
            if (id == R.id.btn_pip_sticker_spacing) {
                float[] after = view.getCurrentSticker().getCorners();
                // Spacing must enlarge the sticker's box: corners 0 and 1 decrease while 4 and 5
                // increase.
                assertTrue(after[0] < corners[0] && after[1] < corners[1] && after[4] > corners[4] && after[5] > corners[5]);
            }
        }
        // After all six clicks the opacity is expected at 223, that is 32 below the full 255.
        assertEquals(255 - 32, view.getCurrentSticker().getOpacity());
    }

    @Test
    public void pinchZoomsThePhotoInItsWindow() throws Exception {
        // Bands BLUE, BLUE, GREEN: side 1 of the window starts BLUE and the GREEN band lies
        // outside it.
        PhotoPIPActivity activity = start(photo("a.png", BLUE, BLUE, GREEN).getPath());
        View view = pipView(activity);
        float[] window = window(activity, 0);
        assertTrue(near(BLUE, inWindow(shot(activity), window, 1), 2));
        touch(view, MotionEvent.ACTION_DOWN, window[0] - 5, window[1], 0);
        // ACTION_POINTER_DOWN (5) or'd with 1 shifted by ACTION_POINTER_INDEX_SHIFT (8) gives
        // 0x105, which marks pointer index 1 as the one going down.
        PipTestSupport.pinch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), window[0], window[1], 5);
        PipTestSupport.pinch(view, MotionEvent.ACTION_MOVE, window[0], window[1], 20);
        touch(view, MotionEvent.ACTION_UP, window[0] - 20, window[1], 10);
        // After the pinch, GREEN is expected at side 1, so the photo moved within the window and
        // brought the third band into view.
        assertTrue(near(GREEN, inWindow(shot(activity), window, 1), 2));
    }

    @Test
    public void resetReturnsToTheOpeningPhoto() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        tool(activity, R.id.btn_pip_replace, 0);
        pickPhoto(activity, photo("red.png", RED, RED));
        click(activity, R.id.btn_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(near(BLUE, inWindow(shot(activity), window(activity, 0), 1), 2));
    }

    @Test
    public void savesTheComposedPictureIntoTheAppFolder() throws Exception {
        // Registers 10000 total, free and available blocks for external storage, so StatFs reads
        // on it report free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        tool(activity, R.id.btn_pip_replace, 1);
        pickPhoto(activity, photo("red.png", RED, RED));
        // The save target is Pictures/FOLDER_NAME under external storage; it must hold no earlier
        // file for the count below to be 1.
        final File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + AppConfig.FOLDER_NAME);
        click(activity, R.id.btn_save);
        // Saving ends off the direct call, so the test idles until any toast has appeared and
        // treats that as the end of the save.
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(1, folder.listFiles().length);
        Bitmap saved = BitmapFactory.decodeFile(folder.listFiles()[0].getPath());
        // The saved picture has the view's width, so screen window coordinates apply to it
        // unscaled; the tolerance of 12 is wider than the 2 used for screenshots.
        assertEquals(pipView(activity).getWidth(), saved.getWidth());
        float[] window = window(activity, 0);
        assertTrue(near(GREEN, inWindow(saved, window, -1), 12));
        assertTrue(near(BLUE, inWindow(saved, window, 1), 12));
        // The RED that replaced layer 1 shows at the window's corner, outside the mask.
        assertTrue(near(RED, corner(saved, window, -1), 12));
    }
}
