/*
 * Builds the starting state the Square tests share and the steps they repeat. open() writes a
 * 200x100 red-and-blue PNG to the cache, picks it from the home screen and waits until the square
 * view is laid out; every other helper works on the fragment it returns. Each action helper ends
 * with idle(), so the fragment transactions and posted work it triggers are done before the caller
 * asserts.
 */
package dallavan.com.photosquare.square;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrono.aesadsnetwork.PromoTestSupport;
import com.photomix.photosquare.R;

import java.io.File;
import java.io.FileOutputStream;

import dallavan.com.photosquare.activity.HomeActivity;
import dallavan.com.photosquare.activity.HomeTestSupport;

/**
 * Opens the Square editor from the home screen on a 200x100 photo, left half red and right half
 * blue.
 */
final class SquareTestSupport {
    static final int RED = Color.RED, BLUE = Color.BLUE;

    private SquareTestSupport() {
    }

    /** Clicks Square on the home screen and answers the picker with the photo. */
    static SquareFragment open() throws Exception {
        // It is a static, so it is set before the editor is created, and every test opens with the
        // same radius.
        SquareFragment.blurRadius = 15;
        HomeActivity home = HomeTestSupport.home();
        HomeTestSupport.pick(home, R.id.btn_square, writePhoto(home));
        final SquareFragment fragment = (SquareFragment) home.getSupportFragmentManager().findFragmentById(R.id.containerFrag);
        // Waits for the square view to be added to container_square and laid out; screen() and
        // pixel reads need a nonzero width.
        PromoTestSupport.idleUntil(() -> fragment.getView() != null && squareView(fragment) != null
                && squareView(fragment).getWidth() > 0);
        return fragment;
    }

    /** A 100x100 photo of one colour, as a file to pick. */
    static File writeColorPhoto(Activity activity, int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // Always the same name, so a second call overwrites the first file.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the picked pixels keep their exact colour.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String writePhoto(Activity activity) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(RED);
        // drawRect's right edge is exclusive: x 0 to 99 are red, 100 to 199 blue, all 100 rows
        // high.
        canvas.drawRect(0, 0, 100, 100, paint);
        paint.setColor(BLUE);
        canvas.drawRect(100, 0, 200, 100, paint);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A path string for HomeTestSupport.pick, where writeColorPhoto gives a File for
        // Uri.fromFile.
        return file.getAbsolutePath();
    }

    /** Opens the sticker menu and adds the first sticker of the group-th row. */
    static void addSticker(SquareFragment fragment, int group) {
        click(fragment, R.id.btn_square_sticker);
        // The group row opens the sticker list in content_square, and that list's first row adds
        // the sticker.
        clickRow(fragmentIn(fragment, R.id.menu_square_bottombar).getView(), R.id.sticker_group_list, group);
        clickRow(fragmentIn(fragment, R.id.content_square).getView(), R.id.sticker_list, 0);
    }

    static SquareFragment.SquareView squareView(SquareFragment fragment) {
        android.view.ViewGroup container = fragment.getView().findViewById(R.id.container_square);
        // Null until the square view is added; open() polls on that.
        return container.getChildCount() == 0 ? null : (SquareFragment.SquareView) container.getChildAt(0);
    }

    /** The square as it is on screen, with the stickers and texts over it. */
    static Bitmap screen(SquareFragment fragment) {
        View square = squareView(fragment);
        View collage = fragment.getView().findViewById(R.id.collageview_square);
        assertEquals(square.getWidth(), collage.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Square first, collage second, so stickers and texts land on top; the width check keeps
        // both on the same pixel grid.
        square.draw(canvas);
        collage.draw(canvas);
        return bitmap;
    }

    static Fragment fragmentIn(SquareFragment fragment, int containerId) {
        // The activity's manager, not the editor's child manager: the editor itself is found in
        // containerFrag this way.
        return fragment.getActivity().getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Clicks the position-th row of the RecyclerView with that id inside the view. */
    static void clickRow(View parent, int listId, int position) {
        RecyclerView list = parent.findViewById(listId);
        // The row must already be laid out; RecyclerView gives null for an unbound position, and
        // this line then throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A shown, opaque swatch of the colour picker inside the view. */
    static View firstColorSwatch(View parent) {
        RecyclerView picker = parent.findViewById(R.id.rv_picker);
        for (int i = 0; i < picker.getChildCount(); i++) {
            View swatch = picker.getChildAt(i);
            // Only attached children are looked at; transparent swatches are passed over, and
            // every swatch background must be a ColorDrawable.
            if (Color.alpha(((ColorDrawable) swatch.getBackground()).getColor()) == 255) {
                return swatch;
            }
        }
        throw new AssertionError("no colour shown");
    }

    static void activityBack(SquareFragment fragment) {
        // Goes through the activity so its own back routing picks the layer to close.
        fragment.getActivity().onBackPressed();
        idle();
    }

    static void click(SquareFragment fragment, int id) {
        // Looked up in the whole activity, so it reaches buttons inside any fragment's view.
        fragment.getActivity().findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
