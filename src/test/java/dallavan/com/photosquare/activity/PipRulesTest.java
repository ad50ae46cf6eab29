/*
 * Drive the picture-in-picture editor through PipTestSupport and check the rules its jobs rest on:
 * which layer a tool works on, what undo restores, how back unwinds nested screens, and how a
 * missing photo and low storage are handled. Most tests start from the home screen with a
 * generated 200x200 photo whose left half is green and right half blue. Sampled pixels then show
 * which layer or photo is on screen. Every helper idles the main looper after acting, so each
 * assertion sees the state after queued work has run.
 */
package dallavan.com.photosquare.activity;

import static dallavan.com.photosquare.activity.PipTestSupport.BLUE;
import static dallavan.com.photosquare.activity.PipTestSupport.GREEN;
import static dallavan.com.photosquare.activity.PipTestSupport.RED;
import static dallavan.com.photosquare.activity.PipTestSupport.click;
import static dallavan.com.photosquare.activity.PipTestSupport.idle;
import static dallavan.com.photosquare.activity.PipTestSupport.inWindow;
import static dallavan.com.photosquare.activity.PipTestSupport.latestDialog;
import static dallavan.com.photosquare.activity.PipTestSupport.near;
import static dallavan.com.photosquare.activity.PipTestSupport.photo;
import static dallavan.com.photosquare.activity.PipTestSupport.pick;
import static dallavan.com.photosquare.activity.PipTestSupport.pickPhoto;
import static dallavan.com.photosquare.activity.PipTestSupport.pipView;
import static dallavan.com.photosquare.activity.PipTestSupport.shot;
import static dallavan.com.photosquare.activity.PipTestSupport.start;
import static dallavan.com.photosquare.activity.PipTestSupport.tap;
import static dallavan.com.photosquare.activity.PipTestSupport.tool;
import static dallavan.com.photosquare.activity.PipTestSupport.typeText;
import static dallavan.com.photosquare.activity.PipTestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.me.hoavt.photo.pip.PIPViewParent;
import com.photomix.photosquare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import dallavan.com.photosquare.ultility.config.AppConfig;

/** The rules the PIP jobs rest on: which layer a tool edits, undo, and the order of back. */
@RunWith(RobolectricTestRunner.class)
public class PipRulesTest {

    @Test
    public void aToolEditsTheLayerAnsweredAndCancellingOpensNone() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        PIPViewParent view = (PIPViewParent) pipView(activity);
        click(activity, R.id.btn_pip_filter);
        // Cancelling the layer question, rather than answering it, must leave the fragment back
        // stack empty, so no tool screen opens.
        latestDialog().cancel();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        tool(activity, R.id.btn_pip_adjust, 0);
        // assertSame checks identity: the foreground answer must preview the very bitmap the PIP
        // view holds as its image.
        assertSame(view.getBitmapImage(), previewed(activity));
        // The edit screen is closed before asking again, so the second preview comes from a fresh
        // answer of 1, the background.
        click(activity, R.id.btn_pip_edit_cancel);
        tool(activity, R.id.btn_pip_adjust, 1);
        assertSame(view.getBitmapBackgroundBlured(), previewed(activity));
    }

    /**
     * Reads the bitmap shown in the edit preview; the casts throw ClassCastException if that view
     * holds anything but a BitmapDrawable.
     */
    private static Bitmap previewed(PhotoPIPActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_pip_edit_preview)).getDrawable()).getBitmap();
    }

    @Test
    public void undoGoesBackOneEditOfTheLayerOrToTheFormerPhoto() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        // Window of layout 0; every inWindow(..., 1) below samples a quarter of its side right of
        // its centre, on the foreground photo.
        float[] window = window(activity, 0);
        tool(activity, R.id.btn_pip_filter, 0);
        pick(activity, R.id.filter_list, 1);
        click(activity, R.id.btn_filter_apply);
        // The foreground colour right after the filter; the undos that follow are compared against
        // it.
        int filtered = inWindow(shot(activity), window, 1);
        tool(activity, R.id.btn_pip_flare, 0);
        click(activity, R.id.btn_pip_edit_apply);
        // Each undo is sampled at the same point, and both must still show the filtered colour.
        click(activity, R.id.btn_undo);
        assertEquals(filtered, inWindow(shot(activity), window, 1));
        click(activity, R.id.btn_undo);
        assertEquals(filtered, inWindow(shot(activity), window, 1));

        // Undoing a background edit brings back the blurred background.
        tool(activity, R.id.btn_pip_adjust, 1);
        ((SeekBar) ((ViewGroup) activity.findViewById(R.id.layout_pip_edit_controls)).getChildAt(5)).setProgress(0);
        // The background's adjust control (child 5) was driven to 0 on layer 1; applying and then
        // undoing must bring the blur back.
        click(activity, R.id.btn_pip_edit_apply);
        click(activity, R.id.btn_undo);
        Bitmap shot = shot(activity);
        // Ten pixels above the bottom centre lies on the background where the green and blue
        // halves meet, so a blurred background mixes them and both channels exceed 30.
        int seam = shot.getPixel(shot.getWidth() / 2, shot.getHeight() - 10);
        assertTrue(Color.green(seam) > 30 && Color.blue(seam) > 30);

        // Two replacements in a row, red then blue; one undo must return to red within 2 per
        // channel, not to the first photo.
        tool(activity, R.id.btn_pip_replace, 0);
        pickPhoto(activity, photo("red.png", RED, RED));
        tool(activity, R.id.btn_pip_replace, 0);
        pickPhoto(activity, photo("b.png", BLUE, BLUE));
        click(activity, R.id.btn_undo);
        assertTrue(near(RED, inWindow(shot(activity), window, 1), 2));

        // A tool edit after a pick undoes back to the picked photo.
        tool(activity, R.id.btn_pip_replace, 0);
        pickPhoto(activity, photo("g.png", GREEN, GREEN));
        tool(activity, R.id.btn_pip_filter, 0);
        pick(activity, R.id.filter_list, 1);
        click(activity, R.id.btn_filter_apply);
        click(activity, R.id.btn_undo);
        assertTrue(near(GREEN, inWindow(shot(activity), window, 1), 2));
    }

    @Test
    public void backClosesTheInnermostLayerFirst() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        // Text screen, then its colour sub-screen: the first back must return only to the text
        // screen with its size slider, and the second to the main menu with the layout button.
        click(activity, R.id.btn_pip_text);
        typeText(activity, "Hi");
        click(activity, R.id.btn_pip_text_color);
        activity.onBackPressed();
        idle();
        assertTrue(activity.findViewById(R.id.sb_pip_text_size).isShown());
        activity.onBackPressed();
        idle();
        assertTrue(activity.findViewById(R.id.btn_pip_layout).isShown());

        PIPViewParent view = (PIPViewParent) pipView(activity);
        // The sticker is added, then tapped at the view's centre with event time 5000 before its
        // opacity control opens; back must land on the sticker menu with its rotate button.
        click(activity, R.id.btn_pip_sticker);
        pick(activity, R.id.rv_pip_stickers, 0);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f, 5000);
        click(activity, R.id.btn_pip_sticker_opacity);
        activity.onBackPressed();
        idle();
        assertTrue(activity.findViewById(R.id.btn_pip_sticker_rotate).isShown());
        activity.onBackPressed();
        idle();
        assertTrue(activity.findViewById(R.id.btn_pip_layout).isShown());

        // Filter and then splash, both on the background layer; one back removes each screen,
        // judged by its list or preview view being gone.
        tool(activity, R.id.btn_pip_filter, 1);
        activity.onBackPressed();
        idle();
        assertNull(activity.findViewById(R.id.filter_list));
        tool(activity, R.id.btn_pip_splash, 1);
        activity.onBackPressed();
        idle();
        assertNull(activity.findViewById(R.id.iv_pip_edit_preview));
        // On the main menu back only asks: a dialog shows and the activity keeps running.
        activity.onBackPressed();
        idle();
        assertTrue(latestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editingATextToNothingRemovesTheSticker() throws Exception {
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        PIPViewParent view = (PIPViewParent) pipView(activity);
        click(activity, R.id.btn_pip_text);
        typeText(activity, "Hi");
        // The new text sticker is current right after typing, and its centre is the tap target.
        float[] centre = view.getCurrentSticker().getCenter();
        // Two taps 100 ms apart at the same point form a double tap, which starts the text input
        // for a result carrying the sticker's current text.
        tap(view, centre[0], centre[1], 1000);
        tap(view, centre[0], centre[1], 1100);
        // peek leaves the request queued, so typeText below can still take it and answer it.
        assertEquals("Hi", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("EXTRA_CURRENT_TEXT_STICKER"));
        // Answering with empty text must drop the sticker instead of keeping an empty one.
        typeText(activity, "");
        assertEquals(0, view.getStickerViewList().size());
    }

    @Test
    public void withoutAPhotoOnlyATellsAndBackAsksToLeave() {
        // Built directly with a path that doesn't exist, bypassing the home screen; the editor
        // only shows a toast asking for a photo.
        PhotoPIPActivity activity = Robolectric.buildActivity(PhotoPIPActivity.class,
                new Intent().putExtra("EXTRA_IMAGE_PATH", "/no/such.jpg")).setup().get();
        assertEquals(activity.getString(R.string.please_select_a_photo), ShadowToast.getTextOfLatestToast());
        // Back asks whether to leave, and the positive button finishes the activity.
        activity.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withLittleFreeSpaceSaveOnlyTellsSo() throws Exception {
        // Registers 100 available blocks for external storage; at Robolectric's 4096-byte block
        // size that is 409,600 bytes, under the 2MB the message asks for.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 100, 100);
        PhotoPIPActivity activity = start(photo("a.png", GREEN, BLUE).getPath());
        // Save must only show the message dialog, and the pictures folder must not even be
        // created.
        click(activity, R.id.btn_save);
        assertTrue(latestDialog().isShowing());
        assertEquals("There is not enough free space. Free at least 2MB and try again.", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + AppConfig.FOLDER_NAME).exists());
    }
}
