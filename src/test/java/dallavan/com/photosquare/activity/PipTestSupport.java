/*
 * Act on the PIP editor as a user would. photo writes PNG fixtures into the app cache, and start
 * routes one through the home screen's PIP button into a set-up PhotoPIPActivity. click, pick,
 * tool, pickPhoto and typeText then answer the editor's dialogs, lists and started activities.
 * Each action ends in idle(), which drains the main looper so posted work has run before the
 * caller asserts. shot, window and inWindow turn the drawn PIP view into pixels sampled at a
 * layout window's computed position, and touch, tap and pinch feed the view synthetic
 * MotionEvents.
 */
package dallavan.com.photosquare.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.lorrono.aesadsnetwork.PromoTestSupport;
import com.me.hoavt.photo.pip.model.MaskItem;
import com.me.hoavt.photo.pip.utils.MaskCollection;
import com.photomix.photosquare.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

/** Starts the PIP editor as the home screen does and works its screens as a user would. */
final class PipTestSupport {
    /**
     * Each colour lights one channel at 200, so near() with a small tolerance tells them apart and
     * blends show up as mixed channels.
     */
    static final int GREEN = Color.rgb(0, 200, 0);
    static final int BLUE = Color.rgb(0, 0, 200);
    static final int RED = Color.rgb(200, 0, 0);

    private PipTestSupport() {
    }

    /** A 200x200 photo: the left half one colour, the right half another, and a centre square a third. */
    static File photo(String name, int left, int right, int centre) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(left);
        paint.setColor(right);
        // The right half covers x 100 to 200; the centre square, drawn last, is the 40x40 area
        // from 80 to 120 on both axes.
        canvas.drawRect(100, 0, 200, 200, paint);
        paint.setColor(centre);
        canvas.drawRect(80, 80, 120, 120, paint);
        // Written to the app's cache dir; reusing a name overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect and colours read back exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    static File photo(String name, int left, int right) throws Exception {
        // The centre square takes the left colour, so the photo is just two halves.
        return photo(name, left, right, left);
    }

    /** Clicks PIP on the home screen, answers the picker with the photo; waits for the layouts and stickers. */
    static PhotoPIPActivity start(String path) throws Exception {
        // The home screen's PIP button is answered with the path, and the intent home then starts
        // builds the editor, so its extras match the real flow.
        HomeActivity home = HomeTestSupport.home();
        HomeTestSupport.pick(home, R.id.btn_pip, path);
        Intent intent = shadowOf(home).getNextStartedActivity();
        final PhotoPIPActivity activity = Robolectric.buildActivity(PhotoPIPActivity.class, intent).setup().get();
        // start returns only once the sticker list holds at least one item, so tests may pick
        // sticker 0 at once.
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) activity.findViewById(R.id.rv_pip_stickers)).getAdapter().getItemCount() > 0;
            }
        });
        return activity;
    }

    static void idle() {
        // Runs every task queued on the main looper; the other helpers call it after each action.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void pick(Activity activity, int recyclerId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        // Scrolling and idling first lays out the row; findViewHolderForAdapterPosition returns
        // null for a row not laid out, and the click would then throw.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Picks a tool of the main menu and answers the layer question: 0 foreground, 1 background. */
    static void tool(Activity activity, int button, int layer) {
        // The list position answers the layer question: 0 foreground, 1 background.
        click(activity, button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, layer, 0);
        idle();
    }

    /** Answers the picker that the editor started with the photo. */
    static void pickPhoto(Activity activity, File photo) {
        // Consumes the intent the editor started and builds the picker screen from it; that screen
        // must itself start an ACTION_PICK for a result.
        Intent started = shadowOf(activity).getNextStartedActivity();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, started).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_PICK.equals(pick.intent.getAction()));
        // The photo's file Uri goes back to the picker as an OK result; whatever the picker does
        // with it is what reaches the editor.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    static void slide(Activity activity, int id, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(id);
        bar.setProgress(progress);
        // setProgress reports fromUser as false, so the listener is also called directly with
        // true, as a drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        idle();
    }

    /** Types text on the text input screen that the menu's Text (18) or a double tap (19) opened. */
    static void typeText(PhotoPIPActivity activity, String text) {
        // Takes the pending for-result request off the queue, so each call answers exactly one
        // text request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, request.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_text_input)).setText(text);
        click(input, R.id.btn_text_input_done);
        // The input screen's own result code and data are relayed to the editor against the same
        // request intent.
        shadowOf(activity).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        idle();
    }

    static View pipView(Activity activity) {
        return activity.findViewById(R.id.pipview);
    }

    static Bitmap shot(Activity activity) {
        View view = pipView(activity);
        // Draws the view at its laid-out size; createBitmap throws if the view has zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The centre x, y and the side of the layout's window in the PIP view. */
    static float[] window(Activity activity, int layout) {
        View view = pipView(activity);
        MaskItem item = new MaskCollection().getMask(layout);
        Bitmap overlay = item.getOverlay(activity.getResources());
        // Fits the overlay inside the view at its aspect ratio and centres it. Example: a 400x300
        // view and a 200x200 overlay give scale min(2, 1.5) = 1.5, left 50 and top 0; a mask 100
        // wide gives side 150, and item.x 20 puts the centre x at 50 + 30 + 75 = 155.
        float scale = Math.min((float) view.getWidth() / overlay.getWidth(), (float) view.getHeight() / overlay.getHeight());
        float left = (view.getWidth() - overlay.getWidth() * scale) / 2f;
        float top = (view.getHeight() - overlay.getHeight() * scale) / 2f;
        // The side comes from the mask's width alone, so the window is taken as square.
        float side = item.getMask(activity.getResources()).getWidth() * scale;
        return new float[]{left + item.x * scale + side / 2f, top + item.y * scale + side / 2f, side};
    }

    /** The colour a quarter of the window's side left (-1) or right (+1) of its centre. */
    static int inWindow(Bitmap shot, float[] window, int side) {
        // Truncates to whole pixels; with centre x 155 and side 150, side +1 samples x 192.
        return shot.getPixel((int) (window[0] + side * window[2] / 4f), (int) window[1]);
    }

    /** The colour just inside the window's top corner, left (-1) or right (+1), outside the layout's mask. */
    static int corner(Bitmap shot, float[] window, int side) {
        // Three pixels in from the window's top-left or top-right corner, on both axes.
        return shot.getPixel((int) (window[0] + side * (window[2] / 2f - 3)), (int) (window[1] - window[2] / 2f + 3));
    }

    /**
     * Compares red, green and blue, each within the tolerance inclusive; alpha is ignored.
     */
    static boolean near(int expected, int actual, int tolerance) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
    }

    static boolean isGrey(int color) {
        // Only red against green and green against blue are checked, each under 8, so red and blue
        // may differ by up to 14.
        return Math.abs(Color.red(color) - Color.green(color)) < 8 && Math.abs(Color.green(color) - Color.blue(color)) < 8;
    }

    static void touch(View view, int action, float x, float y, long time) {
        // Down time 0 and the given event time; the event is recycled right after dispatch, so the
        // view must not keep it.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void tap(View view, float x, float y, long time) {
        // The up follows the down by 10 ms at the same point.
        touch(view, MotionEvent.ACTION_DOWN, x, y, time);
        touch(view, MotionEvent.ACTION_UP, x, y, time + 10);
    }

    /** Two fingers either side of (x, y), half apart horizontally. */
    static void pinch(View view, int action, float x, float y, float half) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = x + (i == 0 ? -half : half);
            coords[i].y = y;
        }
        // Pointer ids 0 and 1 share y, half either side of x, with times 0 and precision 1; the
        // action goes in as given, so callers encode the pointer index for pointer down and up
        // themselves.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static Dialog latestDialog() {
        // The most recently shown dialog in the test, whichever screen showed it.
        return ShadowDialog.getLatestDialog();
    }
}
