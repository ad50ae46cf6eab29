/*
 * Exercise each job of the Square editor, opened from the home screen by SquareTestSupport's
 * open(). Each job is checked by reading pixels of the drawn square, the matrices of the photo and
 * stickers, and which fragment sits in each container. The photo is red on the left and blue on
 * the right, fitted into a 268-pixel square, so fixed sample points fall on known colours. Menus
 * open as fragments in the bottom bar or the content containers, and the helpers click buttons and
 * list rows inside them.
 */
package dallavan.com.photosquare.square;

import static dallavan.com.photosquare.activity.HomeTestSupport.touch;
import static dallavan.com.photosquare.square.SquareTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrono.aesadsnetwork.PromoTestSupport;
import com.photomix.photosquare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.photosquare.activity.HomeActivity;
import dallavan.com.photosquare.custtom.text.CollageView;
import dallavan.com.photosquare.custtom.text.StickerItem;
import dallavan.com.photosquare.custtom.text.TextItem;
import dallavan.com.photosquare.fragment.sticker.StickerAdjustFragment;
import dallavan.com.photosquare.fragment.sticker.StickerEditFragment;
import dallavan.com.photosquare.fragment.sticker.StickerMenuFragment;
import dallavan.com.photosquare.fragment.text.TextFragment;

/** One test per job of the Square editor, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SquareFragmentTest {
    /**
     * Width of the square view, checked in the first test. With it MID is 134, LEFT 67 and RIGHT
     * 201 (268*3/4 = 201), so LEFT and RIGHT hit the photo's halves, which span y 67 to 201, at
     * the MID row. TOP_BAND at y 20 lies above the photo, on the background.
     */
    private static final int SIDE = 268;
    /** Photo rows: the 200x100 photo is fitted to 268x134, from y 67. */
    private static final int MID = SIDE / 2, LEFT = SIDE / 4, RIGHT = SIDE * 3 / 4, TOP_BAND = 20;

    @Test
    public void opensThePhotoFittedOverABackgroundBuiltFromIt() throws Exception {
        SquareFragment fragment = open();
        assertEquals(SIDE, squareView(fragment).getWidth());
        Bitmap screen = screen(fragment);
        assertEquals(RED, screen.getPixel(LEFT, MID));
        assertEquals(BLUE, screen.getPixel(RIGHT, MID));
        // Above the photo, the blurred photo: red and blue run into each other in the middle.
        int background = screen.getPixel(MID, TOP_BAND);
        // Both channels above 60 means neither colour dominates at the middle column.
        assertTrue(Color.red(background) > 60 && Color.blue(background) > 60);
    }

    @Test
    public void movesZoomsAndTurnsThePhoto() throws Exception {
        SquareFragment.SquareView view = squareView(open());
        // Drag 20 right and 10 down with one finger; the fitted photo starts at x 0, y 67, so the
        // translation becomes 20 and 77.
        touch(view, MotionEvent.ACTION_DOWN, 100, MID);
        touch(view, MotionEvent.ACTION_MOVE, 120, MID + 10);
        touch(view, MotionEvent.ACTION_UP, 120, MID + 10);
        float[] values = new float[9];
        view.imageMatrix.getValues(values);
        assertEquals(20, values[Matrix.MTRANS_X], 0.01);
        assertEquals(67 + 10, values[Matrix.MTRANS_Y], 0.5);
        float scale = values[Matrix.MSCALE_X];

        touch(view, MotionEvent.ACTION_DOWN, 30, MID);
        // A second finger goes down at x 210, with pointer index 1 shifted into the action.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, MID, 210, MID);
        touch(view, MotionEvent.ACTION_MOVE, 30, MID, 280, MID);
        // The fingers go from 250 to 500 apart between the two moves; the expected doubling
        // matches that span, not the 180 apart at pointer down.
        touch(view, MotionEvent.ACTION_MOVE, 30, MID, 530, MID);
        view.imageMatrix.getValues(values);
        assertEquals(2 * scale, values[Matrix.MSCALE_X], 0.01);
        // Turning the fingers 30 degrees clockwise turns the photo with them.
        touch(view, MotionEvent.ACTION_MOVE, 30, MID, 30 + (float) (500 * Math.cos(Math.PI / 6)), MID + 250);
        // The second finger ends about 433 right and 250 down, still 500 away, so the scale holds
        // and only the angle changes; getRotationDegrees reports this turn as -30.
        assertEquals(-30, view.getRotationDegrees(view.imageMatrix), 0.01);
    }

    @Test
    public void togglesBetweenOriginalAndInSquare() throws Exception {
        SquareFragment fragment = open();
        // In original mode the top-row pixel just left of centre is the photo's red, and the label
        // switches to offer going back to in-square.
        click(fragment, R.id.btn_square_original);
        assertEquals(RED, screen(fragment).getPixel(MID - 2, 1));
        assertEquals(fragment.getString(R.string.insquare), ((TextView) fragment.getView().findViewById(R.id.tv_square)).getText());
        click(fragment, R.id.btn_square_original);
        // A second click returns to the square, where that top-row pixel is no longer red.
        assertNotEquals(RED, screen(fragment).getPixel(MID - 2, 1));
    }

    @Test
    public void choosesPopularLooks() throws Exception {
        SquareFragment fragment = open();
        click(fragment, R.id.btn_square_popular);
        View menu = fragmentIn(fragment, R.id.menu_square_bottombar).getView();
        // While the popular menu is open the top bar is hidden; closing the menu shows it again.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.square_topbar).getVisibility());
        menu.findViewById(R.id.popular_white).performClick();
        // White fills the background above the photo.
        assertEquals(Color.WHITE, screen(fragment).getPixel(LEFT, TOP_BAND));
        menu.findViewById(R.id.popular_fade).performClick();
        // Fade turns the photo's left edge white at the MID row.
        assertEquals(Color.WHITE, screen(fragment).getPixel(1, MID));
        // A second fade click turns fade off, and the background choice brings back the
        // photo-based background, so the edge is red and the top band no longer white.
        menu.findViewById(R.id.popular_fade).performClick();
        menu.findViewById(R.id.popular_background).performClick();
        Bitmap screen = screen(fragment);
        assertEquals(RED, screen.getPixel(1, MID));
        assertNotEquals(Color.WHITE, screen.getPixel(LEFT, TOP_BAND));
        click(fragment, R.id.btn_menu_close);
        assertNull(fragmentIn(fragment, R.id.menu_square_bottombar));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.square_topbar).getVisibility());
    }

    @Test
    public void blursTheBackgroundAndTakesAnotherPhotoAsItsSource() throws Exception {
        SquareFragment fragment = open();
        click(fragment, R.id.btn_square_blur);
        View menu = fragmentIn(fragment, R.id.menu_square_bottombar).getView();
        ((SeekBar) menu.findViewById(R.id.seek_blur)).setProgress(0);
        // Unblurred, the background's left edge is the photo's red.
        assertEquals(RED, screen(fragment).getPixel(1, TOP_BAND));

        // Storage reading is granted first, so the pick button starts the chooser.
        Activity activity = fragment.getActivity();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        menu.findViewById(R.id.btn_blur_pick).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // A plain green photo answers the chooser; it replaces only the background's source, and
        // the photo keeps its red.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(writeColorPhoto(activity, Color.GREEN))));
        Bitmap screen = screen(fragment);
        assertEquals(Color.GREEN, screen.getPixel(1, TOP_BAND));
        assertEquals(RED, screen.getPixel(LEFT, MID));
    }

    @Test
    public void fillsTheBackgroundWithAColourOrAPattern() throws Exception {
        SquareFragment fragment = open();
        click(fragment, R.id.btn_square_bg);
        BackgroundFragment menu = (BackgroundFragment) fragmentIn(fragment, R.id.menu_square_bottombar);
        // Opening colours shows the detail panel, and the first swatch's colour must then fill the
        // top band.
        click(fragment, R.id.btn_bg_color);
        assertTrue(menu.isDetailShown);
        View swatch = firstColorSwatch(menu.getView());
        int color = ((android.graphics.drawable.ColorDrawable) swatch.getBackground()).getColor();
        swatch.performClick();
        assertEquals(color, screen(fragment).getPixel(LEFT, TOP_BAND));

        // Activity back first closes only the detail panel, leaving the menu open on its
        // categories.
        activityBack(fragment);
        assertFalse(menu.isDetailShown);
        clickRow(menu.getView(), R.id.bg_category_list, 0);
        clickRow(menu.getView(), R.id.bg_pattern_list, 0);
        // Category 0, pattern 0 is compared with the first pixel of that pattern asset, expected
        // at (LEFT, TOP_BAND).
        Bitmap pattern = BitmapFactory.decodeStream(fragment.getActivity().getAssets().open("square_bg/pattern/1/pattern_1.jpg"));
        assertEquals(pattern.getPixel(0, 0), screen(fragment).getPixel(LEFT, TOP_BAND));
    }

    @Test
    public void showsACascadeBackground() throws Exception {
        SquareFragment fragment = open();
        Bitmap before = screen(fragment);
        click(fragment, R.id.btn_square_cascade);
        SquareFragment.SquareView view = squareView(fragment);
        // Cascade switches the view to render mode 2.
        assertEquals(2, view.renderMode);
        View menu = fragmentIn(fragment, R.id.menu_square_bottombar).getView();
        ((SeekBar) menu.findViewById(R.id.seek_cascade_count)).setProgress(1);
        // At seek progress 1 the view draws 2 cells.
        assertEquals(2, view.cellCount);
        // Nested copies of the background's centre, around the photo.
        assertFalse(screen(fragment).sameAs(before));
    }

    @Test
    public void laysAFrameOverThePhoto() throws Exception {
        SquareFragment fragment = open();
        click(fragment, R.id.btn_square_frame);
        clickRow(fragmentIn(fragment, R.id.menu_square_bottombar).getView(), R.id.frame_list, 0);
        // After frame row 0 is chosen, the centre of the square must show the frame asset's pixel
        // at (32, 32).
        Bitmap frame = BitmapFactory.decodeStream(fragment.getActivity().getAssets().open("square_frame/frame/border_0.png"));
        assertEquals(frame.getPixel(32, 32), screen(fragment).getPixel(MID, MID));
    }

    @Test
    public void appliesTheTools() throws Exception {
        SquareFragment fragment = open();
        click(fragment, R.id.btn_square_tools);
        // Texture opens in containerFrag in place of the editor, and applying it puts
        // SquareFragment back there.
        click(fragment, R.id.tools_texture);
        View texture = fragmentIn(fragment, R.id.containerFrag).getView();
        clickRow(texture, R.id.effect_list, 0);
        click(fragment, R.id.btn_effect_apply);
        int textured = screen(fragment).getPixel(LEFT, MID);
        // Red stays the strongest channel but drops below 255.
        assertTrue(Color.red(textured) < 255 && Color.red(textured) > Color.green(textured));
        assertTrue(fragmentIn(fragment, R.id.containerFrag) instanceof SquareFragment);

        click(fragment, R.id.btn_square_tools);
        click(fragment, R.id.tools_adjust);
        View adjust = fragmentIn(fragment, R.id.containerFrag).getView();
        ((SeekBar) ((ViewGroup) adjust.findViewById(R.id.layout_pip_edit_controls)).getChildAt(1)).setProgress(200);
        // Child 1 of the adjust controls set to 200 must raise green by more than 50 at the same
        // pixel.
        click(fragment, R.id.btn_pip_edit_apply);
        int adjusted = screen(fragment).getPixel(LEFT, MID);
        assertTrue(Color.green(adjusted) > Color.green(textured) + 50);

        click(fragment, R.id.btn_square_tools);
        click(fragment, R.id.tools_flares);
        clickRow(fragmentIn(fragment, R.id.containerFrag).getView(), R.id.effect_list, 0);
        click(fragment, R.id.btn_effect_apply);
        // A flare changes that pixel, and applying it returns SquareFragment to containerFrag.
        assertNotEquals(adjusted, screen(fragment).getPixel(LEFT, MID));
        assertTrue(fragmentIn(fragment, R.id.containerFrag) instanceof SquareFragment);
    }

    @Test
    public void filtersThePhoto() throws Exception {
        SquareFragment fragment = open();
        click(fragment, R.id.btn_square_filter);
        // The filter screen opens in content_square and is gone after apply.
        FilterFragment filter = (FilterFragment) fragmentIn(fragment, R.id.content_square);
        clickRow(filter.getView(), R.id.filter_list, 1);
        click(fragment, R.id.btn_filter_apply);
        int mono = screen(fragment).getPixel(LEFT, MID);
        // Filter row 1 leaves red equal to green at the sample, as a grey result would.
        assertEquals(Color.red(mono), Color.green(mono));
        assertNull(fragmentIn(fragment, R.id.content_square));
    }

    @Test
    public void addsAndEditsAndDeletesASticker() throws Exception {
        SquareFragment fragment = open();
        // Adding closes the content screen; the sticker is item 0 of the collage list and paints
        // 0xFFE53935 at the centre.
        addSticker(fragment, 0);
        assertNull(fragmentIn(fragment, R.id.content_square));
        CollageView collage = fragment.getView().findViewById(R.id.collageview_square);
        StickerItem sticker = (StickerItem) collage.getListItem().get(0);
        assertEquals(0xFFE53935, screen(fragment).getPixel(MID, MID));

        // A tap on the sticker opens its edit menu in the bottom bar.
        touch(collage, MotionEvent.ACTION_DOWN, MID, MID);
        touch(collage, MotionEvent.ACTION_UP, MID, MID);
        idle();
        View edit = fragmentIn(fragment, R.id.menu_square_bottombar).getView();
        ((SeekBar) edit.findViewById(R.id.seek_sticker_opacity)).setProgress(80);
        // Opacity progress 80 gives the sticker alpha 100.
        assertEquals(100, sticker.getAlpha());
        click(fragment, R.id.btn_sticker_adjust);
        assertTrue(fragmentIn(fragment, R.id.menu_square_bottombar) instanceof StickerAdjustFragment);
        // The bitmap's top-left in view coordinates: right moves it 5 px in x, up moves it -5 px
        // in y, and rotate right turns it to -2 degrees.
        float x = mapped(sticker, 0, 0)[0];
        click(fragment, R.id.btn_sticker_right);
        assertEquals(x + 5, mapped(sticker, 0, 0)[0], 0.01);
        float y = mapped(sticker, 0, 0)[1];
        click(fragment, R.id.btn_sticker_up);
        assertEquals(y - 5, mapped(sticker, 0, 0)[1], 0.01);
        click(fragment, R.id.btn_sticker_rotate_right);
        assertEquals(-2, squareView(fragment).getRotationDegrees(sticker.getMatrix()), 0.01);

        // Pressing the mapped top-right corner deletes the sticker and closes its menu.
        float[] rightTop = mapped(sticker, sticker.getBitmap().getWidth(), 0);
        touch(collage, MotionEvent.ACTION_DOWN, rightTop[0], rightTop[1]);
        idle();
        assertTrue(collage.getListItem().isEmpty());
        assertNull(fragmentIn(fragment, R.id.menu_square_bottombar));
    }

    @Test
    public void typesAndStylesAText() throws Exception {
        SquareFragment fragment = open();
        // Text adds an item to the collage at once and opens TextFragment; typing goes through the
        // collage's input connection.
        click(fragment, R.id.btn_square_text);
        assertTrue(fragmentIn(fragment, R.id.container_menu_text) instanceof TextFragment);
        CollageView collage = fragment.getView().findViewById(R.id.collageview_square);
        TextItem text = (TextItem) collage.getListItem().get(0);
        collage.onCreateInputConnection(new EditorInfo()).commitText("Hi", 1);
        assertEquals("Hi", text.getText().toString());

        click(fragment, R.id.text_tab_style);
        View style = fragmentIn(fragment, R.id.container_menu_text).getView();
        // Font row 2 is serif, and spacing progress 20 becomes letter spacing 0.2.
        clickRow(style, R.id.text_font_list, 2);
        assertEquals(Typeface.SERIF, text.getTextPaint().getTypeface());
        ((SeekBar) style.findViewById(R.id.seek_text_spacing)).setProgress(20);
        assertEquals(0.2f, text.getTextPaint().getLetterSpacing(), 0.001);
        View swatch = firstColorSwatch(style);
        swatch.performClick();
        // The swatch's background colour becomes the text paint's colour.
        assertEquals(((android.graphics.drawable.ColorDrawable) swatch.getBackground()).getColor(), text.getTextPaint().getColor());
    }

    @Test
    public void undoesAPatternBackground() throws Exception {
        SquareFragment fragment = open();
        // Background colour before any change, sampled above the photo.
        int photoBackground = screen(fragment).getPixel(LEFT, TOP_BAND);
        click(fragment, R.id.btn_square_bg);
        View menu = fragmentIn(fragment, R.id.menu_square_bottombar).getView();
        // Category 1, pattern 0 changes the top band; after the menu closes, one undo must restore
        // it.
        clickRow(menu, R.id.bg_category_list, 1);
        clickRow(menu, R.id.bg_pattern_list, 0);
        assertNotEquals(photoBackground, screen(fragment).getPixel(LEFT, TOP_BAND));
        click(fragment, R.id.btn_menu_close);
        click(fragment, R.id.btn_undo);
        assertEquals(photoBackground, screen(fragment).getPixel(LEFT, TOP_BAND));
    }

    @Test
    public void resetsToTheFirstPhotoAfterConfirming() throws Exception {
        SquareFragment fragment = open();
        click(fragment, R.id.btn_square_frame);
        clickRow(fragmentIn(fragment, R.id.menu_square_bottombar).getView(), R.id.frame_list, 3);
        click(fragment, R.id.btn_menu_close);
        click(fragment, R.id.btn_square_popular);
        click(fragment, R.id.popular_fade);
        click(fragment, R.id.btn_menu_close);
        assertNotEquals(RED, screen(fragment).getPixel(LEFT, MID));
        // Reset acts only after the dialog's positive button; then the red photo returns without
        // frame or fade.
        click(fragment, R.id.btn_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(RED, screen(fragment).getPixel(LEFT, MID));
    }

    @Test
    public void savesTheSquareWithItsStickersToThePicturesFolder() throws Exception {
        SquareFragment fragment = open();
        // Sticker pack index 1 is added before saving.
        addSticker(fragment, 1);
        click(fragment, R.id.btn_square_save);
        // Polls until a toast exists, since the test reads the saved path from it.
        PromoTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The message formatted with an empty argument is the toast's prefix, and the rest of the
        // toast is the file path.
        String saved = fragment.getString(R.string.save_photo_success, "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(saved));
        File file = new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
        // Saved in the app's folder under Pictures on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/PhotoMix"), file.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(2048, picture.getWidth());
        assertEquals(2048, picture.getHeight());
        // 2048/268 is about 7.64, so LEFT 67, MID 134 and RIGHT 201 map to about 512, 1024 and
        // 1536, and the sticker sample at MID+20 = 154 to about 1176; the casts truncate.
        float scale = 2048f / SIDE;
        assertClose(RED, picture.getPixel((int) (LEFT * scale), (int) (MID * scale)));
        assertClose(BLUE, picture.getPixel((int) (RIGHT * scale), (int) (MID * scale)));
        // The sticker (pack 2: FB8C00) sits in the middle, over the photo's blue half.
        assertClose(0xFFFB8C00, picture.getPixel((int) ((MID + 20) * scale), (int) (MID * scale)));
    }

    @Test
    public void exitsAfterConfirmingAndGoesBackHome() throws Exception {
        SquareFragment fragment = open();
        HomeActivity home = (HomeActivity) fragment.getActivity();
        // blurRadius is static; setting it to 30 before exiting checks that confirming the exit
        // resets it to 15.
        SquareFragment.blurRadius = 30;
        click(fragment, R.id.btn_square_exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the editor from containerFrag and shows the home menu bar again.
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.containerFrag));
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu_bottom).getVisibility());
        assertEquals(15, SquareFragment.blurRadius);
    }

    /**
     * Maps a point of the sticker bitmap through its matrix into view coordinates.
     */
    private static float[] mapped(StickerItem item, float x, float y) {
        float[] point = {x, y};
        item.getMatrix().mapPoints(point);
        return point;
    }

    /**
     * Allows a difference under 24 in each colour channel and ignores alpha; the failure message
     * is the actual colour in hex.
     */
    private static void assertClose(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }
}
