/*
 * Drives a freshly opened Square editor with the clicks, back presses and finger touches a user
 * would make, then checks which fragment sits in each container, what the rendered square shows at
 * chosen pixels, and the square view's own state. Each test starts from open(), so every test sees
 * the same red-and-blue photo, and the helpers idle the main looper after every step. Pixel reads
 * use screen(), which draws the square and then the collage of stickers and texts over it.
 */
package dallavan.com.photosquare.square;

import static dallavan.com.photosquare.activity.HomeTestSupport.touch;
import static dallavan.com.photosquare.square.SquareTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.photomix.photosquare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.photosquare.custtom.text.CollageView;
import dallavan.com.photosquare.custtom.text.TextItem;
import dallavan.com.photosquare.fragment.sticker.StickerAdjustFragment;
import dallavan.com.photosquare.fragment.sticker.StickerListFragment;
import dallavan.com.photosquare.fragment.sticker.StickerMenuFragment;

/** The rules the Square editor's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SquareRulesTest {
    /**
     * Points in the square view: the assertions read (LEFT, TOP_BAND) as background outside the
     * photo and (LEFT, MID) as a point on the photo's red left half.
     */
    private static final int LEFT = 67, MID = 134, TOP_BAND = 20;

    @Test
    public void backClosesTheInnermostLayerFirstThenAsksToExit() throws Exception {
        SquareFragment fragment = open();
        // Background menu, then its colour detail, the innermost layer.
        click(fragment, R.id.btn_square_bg);
        click(fragment, R.id.btn_bg_color);
        // The first back closes only the detail; the second removes the menu and brings the top
        // bar back.
        activityBack(fragment);
        BackgroundFragment background = (BackgroundFragment) fragmentIn(fragment, R.id.menu_square_bottombar);
        assertFalse(background.isDetailShown);
        activityBack(fragment);
        assertNull(fragmentIn(fragment, R.id.menu_square_bottombar));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.square_topbar).getVisibility());

        click(fragment, R.id.btn_square_sticker);
        // Sticker group 0 puts the sticker list in content_square, one layer above the sticker
        // menu, so back closes the list before the menu.
        clickRow(fragmentIn(fragment, R.id.menu_square_bottombar).getView(), R.id.sticker_group_list, 0);
        assertTrue(fragmentIn(fragment, R.id.content_square) instanceof StickerListFragment);
        activityBack(fragment);
        assertNull(fragmentIn(fragment, R.id.content_square));
        assertTrue(fragmentIn(fragment, R.id.menu_square_bottombar) instanceof StickerMenuFragment);
        activityBack(fragment);
        assertNull(fragmentIn(fragment, R.id.menu_square_bottombar));

        click(fragment, R.id.btn_square_filter);
        assertTrue(fragmentIn(fragment, R.id.content_square) instanceof FilterFragment);
        activityBack(fragment);
        assertNull(fragmentIn(fragment, R.id.content_square));

        click(fragment, R.id.btn_square_text);
        activityBack(fragment);
        assertNull(fragmentIn(fragment, R.id.container_menu_text));

        // With nothing left open, back must show a new dialog; holding the earlier one keeps an
        // old dialog from passing the check by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        activityBack(fragment);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertSame(fragment, fragmentIn(fragment, R.id.containerFrag));
    }

    @Test
    public void aTextureLeavesAFocusedStickerAndTheTextAsTheyAre() throws Exception {
        SquareFragment fragment = open();
        addSticker(fragment, 0);
        activityBack(fragment);
        click(fragment, R.id.btn_square_text);
        View collage = fragment.getView().findViewById(R.id.collageview_square);
        // The sticker was added first, so index 1 is taken as the new text.
        TextItem text = (TextItem) ((CollageView) collage).getListItem().get(1);
        click(fragment, R.id.text_tab_style);
        // The sticker's top edge shows above the new text.
        tap(collage, MID, 103);
        clickRow(fragmentIn(fragment, R.id.container_menu_text).getView(), R.id.text_texture_list, 0);
        // The texture was chosen while the sticker held focus, and the text's paint got no shader.
        assertNull(text.getTextPaint().getShader());
    }

    @Test
    public void undoStepsBackThroughPickedPhotoThenFilter() throws Exception {
        SquareFragment fragment = open();
        Activity activity = fragment.getActivity();
        // With read permission granted, the pick button is expected to start the picker at once.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(fragment, R.id.btn_square_blur);
        click(fragment, R.id.btn_blur_pick);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(writeColorPhoto(activity, Color.GREEN))));
        click(fragment, R.id.btn_menu_close);
        click(fragment, R.id.btn_square_filter);
        clickRow(fragmentIn(fragment, R.id.content_square).getView(), R.id.filter_list, 1);
        click(fragment, R.id.btn_filter_apply);
        // Green band from the picked photo; the photo point is no longer plain red, so the filter
        // took effect.
        assertEquals(Color.GREEN, screen(fragment).getPixel(LEFT, TOP_BAND));
        assertNotEquals(RED, screen(fragment).getPixel(LEFT, MID));

        // The first undo returns the band to red while the filter stays; the second undo brings
        // back the plain red photo.
        click(fragment, R.id.btn_undo);
        assertEquals(RED, screen(fragment).getPixel(LEFT, TOP_BAND));
        assertNotEquals(RED, screen(fragment).getPixel(LEFT, MID));
        click(fragment, R.id.btn_undo);
        assertEquals(RED, screen(fragment).getPixel(LEFT, MID));
    }

    @Test
    public void topLeftBackClosesTheStickerMenusAndTheArrowPad() throws Exception {
        SquareFragment fragment = open();
        addSticker(fragment, 0);
        View collage = fragment.getView().findViewById(R.id.collageview_square);
        // A tap on the sticker's centre selects it before the adjust button is clicked.
        touch(collage, MotionEvent.ACTION_DOWN, MID, MID);
        touch(collage, MotionEvent.ACTION_UP, MID, MID);
        idle();
        click(fragment, R.id.btn_sticker_adjust);
        assertTrue(fragmentIn(fragment, R.id.menu_square_bottombar) instanceof StickerAdjustFragment);
        // One exit click closes both the adjust pad and the sticker menu, and the editor stays.
        click(fragment, R.id.btn_square_exit);
        assertNull(fragmentIn(fragment, R.id.menu_square_bottombar));
        assertSame(fragment, fragmentIn(fragment, R.id.containerFrag));
    }

    @Test
    public void textureStrengthFadesTheTextureNeverThePhoto() throws Exception {
        SquareFragment fragment = open();
        click(fragment, R.id.btn_square_popular);
        click(fragment, R.id.popular_white);
        click(fragment, R.id.btn_menu_close);
        click(fragment, R.id.btn_square_tools);
        click(fragment, R.id.tools_texture);
        // The texture screen is now the fragment found in containerFrag.
        View texture = fragmentIn(fragment, R.id.containerFrag).getView();
        clickRow(texture, R.id.effect_list, 0);
        Bitmap preview = ((BitmapDrawable) ((ImageView) texture.findViewById(R.id.effect_preview)).getDrawable()).getBitmap();
        // The preview is fully opaque at a quarter across and halfway down before the strength is
        // lowered.
        assertEquals(255, Color.alpha(preview.getPixel(preview.getWidth() / 4, preview.getHeight() / 2)));
        ((SeekBar) texture.findViewById(R.id.seek_effect_opacity)).setProgress(0);
        click(fragment, R.id.btn_effect_apply);
        // Over the white fill, a see-through photo would show white.
        assertEquals(RED, screen(fragment).getPixel(LEFT, MID));
    }

    @Test
    public void cascadeCountStaysWithinTheFourCells() throws Exception {
        SquareFragment fragment = open();
        click(fragment, R.id.btn_square_cascade);
        SeekBar count = fragmentIn(fragment, R.id.menu_square_bottombar).getView().findViewById(R.id.seek_cascade_count);
        SquareFragment.SquareView view = squareView(fragment);
        // Progress 0 still leaves one cell, and MAX_CASCADE_COUNT stops at four.
        count.setProgress(0);
        assertEquals(1, view.cellCount);
        count.setProgress(SquareFragment.MAX_CASCADE_COUNT);
        assertEquals(4, view.cellCount);
        // Drawing at the top count must not throw; screen also checks that the collage is as wide
        // as the square.
        screen(fragment);
    }

    @Test
    public void rotationSnapsToRightAnglesAndLetsGoPastTheThreshold() throws Exception {
        SquareFragment.SquareView view = squareView(open());
        touch(view, MotionEvent.ACTION_DOWN, LEFT, MID);
        // Second finger 100 px right of the first, pointer index 1 shifted into the action; turn()
        // measures from this 0 degree start.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), LEFT, MID, LEFT + 100, MID);
        // At 88 degrees the rotation snaps 2 degrees on to -90; at 92 it holds -90; at 100, 10
        // degrees past, it lets go and reads -100 with snapping off.
        turn(view, 88);
        assertEquals(-90, view.getRotationDegrees(view.imageMatrix), 0.01);
        assertTrue(view.snapping);
        turn(view, 92);
        assertEquals(-90, view.getRotationDegrees(view.imageMatrix), 0.01);
        turn(view, 100);
        assertEquals(-100, view.getRotationDegrees(view.imageMatrix), 0.01);
        assertFalse(view.snapping);
    }

    /** Moves the second finger to the given clockwise angle around the first, 100 px away. */
    private static void turn(View view, double degrees) {
        // For 90 degrees, cos 0 and sin 1 put the second finger at (LEFT, MID + 100), straight
        // below the first; screen y grows downward, so growing angles turn clockwise.
        double radians = Math.toRadians(degrees);
        touch(view, MotionEvent.ACTION_MOVE, LEFT, MID, LEFT + (float) (100 * Math.cos(radians)), MID + (float) (100 * Math.sin(radians)));
    }

    /**
     * Down then up at one point; idle runs what the touch queued before the caller goes on.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }
}
