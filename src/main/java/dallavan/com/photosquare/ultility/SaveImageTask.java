/*
 * Saves a bitmap as a JPEG at quality 95 on a background thread, then reports the result on the
 * main thread. doInBackground returns the absolute file path only when compression succeeded, and
 * returns null for any failure. onPostExecute turns null into a failure toast. For a path, it
 * first runs MediaScanner so that GalleryRefresher's media-store query can find the file, and then
 * shows the success toast with the path.
 */
package dallavan.com.photosquare.ultility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.photomix.photosquare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dallavan.com.photosquare.media.MediaScanner;
import dallavan.com.photosquare.ultility.config.AppConfig;

/**
 * Writes a finished picture as a JPEG file into Pictures/AppConfig.FOLDER_NAME, has the media
 * store scan it and tells the user. The caller's bitmap is neither changed nor recycled.
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final Bitmap bitmap;
    private final String fileName;

    /**
     * fileName may be null: the file is then named after the current time.
     */
    public SaveImageTask(Context context, Bitmap bitmap, String fileName) {
        // Keeping the application context means the task does not hold on to the calling screen,
        // and the toasts in onPostExecute still have a valid context after that screen closes.
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
        this.fileName = fileName;
    }

    @Override
    protected String doInBackground(Void... params) {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + AppConfig.FOLDER_NAME);
        // The result of mkdirs is ignored: it returns false when the folder already exists. If the
        // folder cannot be made, opening the stream fails and the task reports failure.
        folder.mkdirs();
        // For example, a save at millisecond 1700000000000 with no name is written as
        // IMG_1700000000000.jpg. A given fileName is used as is, and FileOutputStream truncates
        // any existing file with that name.
        File file = new File(folder, fileName != null ? fileName : "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when it cannot encode. That case maps to null, the same as an
            // IOException, so both produce the failure toast.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, and a failure while closing is swallowed because
            // the returned result is already decided.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path == null) {
            Toast.makeText(context, R.string.save_photo_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The scan must come after the write has finished, which is guaranteed because
        // onPostExecute runs after doInBackground returns.
        MediaScanner.scanFile(context, path);
        Toast.makeText(context, context.getString(R.string.save_photo_success, path), Toast.LENGTH_SHORT).show();
    }
}
