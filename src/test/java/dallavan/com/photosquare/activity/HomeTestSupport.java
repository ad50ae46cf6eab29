/*
 * Lets the home-screen tests fake the photo picker and the media store under Robolectric. A test
 * writes one-colour pictures under external storage, and the Media provider reports them back as
 * image rows. It then clicks an editor button, and the PhotoModel list is handed to HomeActivity
 * as GalleryActivity's RESULT_OK answer to the request that click started. Every step that makes
 * the activity post work to the main thread is followed by idle(), so assertions see the settled
 * screen. touch() builds raw multi-pointer events for gesture tests.
 */
package dallavan.com.photosquare.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;

/** The home screen as the start screen opens it, and the picker's answer as it gives it. */
public final class HomeTestSupport {
    /**
     * Holds static helpers only, so no instance can be made.
     */
    private HomeTestSupport() {
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the idle() after it
     * runs what startup posted to the main looper before the caller looks at views.
     */
    public static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Clicks the editor's button; the picker it starts returns the photos (GalleryActivity's result). */
    public static void pick(HomeActivity home, int button, String... paths) {
        // Each path becomes one PhotoModel in argument order; with no paths an empty list is still
        // returned as RESULT_OK.
        ArrayList<PhotoModel> models = new ArrayList<>();
        for (String path : paths) {
            models.add(new PhotoModel(path));
        }
        // openPicker asserts on the started intent, so pick stops with a clear failure when the
        // button opens anything but the gallery for REQUEST_PICK_CODE.
        ShadowActivity.IntentForResult picker = openPicker(home, button);
        // receiveResult finds the request recorded for picker.intent, so onActivityResult gets
        // this data as the answer to that same request code.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(GalleryActivity.EXTRA_CHANGED_PHOTOS, models));
        // Runs work that onActivityResult posted, such as loading the picked photos, before the
        // caller asserts.
        idle();
    }

    static ShadowActivity.IntentForResult openPicker(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        // Takes the oldest start-for-result not yet consumed, so each openPicker call uses up
        // exactly one picker start.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(HomeActivity.REQUEST_PICK_CODE, picker.requestCode);
        return picker;
    }

    /** A picture file of one colour in the external storage folder. */
    static File picture(String folder, String name, int color) throws Exception {
        // folder may hold several levels, such as "a/b", and mkdirs creates any missing ones; its
        // result is ignored, so an existing folder is fine.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        // A 60 by 40 bitmap filled with one colour and written as PNG, which is lossless, so every
        // pixel decodes back to exactly that colour.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void idle() {
        // Runs the tasks that are queued and due on the main looper; tasks scheduled for later
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The media store: every file under external storage, by name; a selection argument
     * ("folder/%") keeps the paths under that folder.
     */
    public static class Media extends ContentProvider {
        /**
         * Returning true tells the framework the provider started.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sortOrder are ignored, so every query gets one DATA column
            // of absolute paths.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            ArrayList<String> paths = new ArrayList<>();
            list(Environment.getExternalStorageDirectory(), paths);
            for (String path : paths) {
                // Only args[0] is used, with every % removed, as a plain prefix: "/sdcard/Pics/%"
                // keeps "/sdcard/Pics/a.png" and drops "/sdcard/Other/b.png"; null args keeps
                // every file.
                if (args == null || path.startsWith(args[0].replace("%", ""))) {
                    cursor.addRow(new Object[]{path});
                }
            }
            return cursor;
        }

        private static void list(File folder, ArrayList<String> paths) {
            File[] files = folder.listFiles();
            // Sorting gives a fixed, depth-first order: a subfolder's files appear where the
            // subfolder sorts among its siblings.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    list(file, paths);
                } else {
                    paths.add(file.getPath());
                }
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports one row deleted without touching any file, so the picture stays on disk
            // while callers see success.
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A touch event with one pointer per (x, y) pair, pointer ids 0, 1 ... */
    public static boolean touch(View view, int action, float... xy) {
        // Each (x, y) pair is one pointer, and an odd trailing value is dropped; for example, 10,
        // 20, 30, 40 gives pointer 0 at (10, 20) and pointer 1 at (30, 40).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both the current uptime, so events sent in sequence are not
        // tied to one gesture by time.
        long time = SystemClock.uptimeMillis();
        // The trailing arguments set meta and button state to 0, precision to 1, and device, edge
        // flags, source and flags to 0; the result is whether the view consumed the event.
        return view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
