/*
 * Keeps the Studio's shared list of saved pictures and provides the file actions on them.
 * loadItems asks the media store for image paths under Pictures/FOLDER_NAME, newest first. It
 * keeps only the paths whose files still exist, and it rebuilds the static items list in place.
 * deleteFile removes both the file and its media store row, so the next loadItems no longer
 * returns it. shareFiles and openInGallery pass files to other apps through intents.
 */
package dallavan.com.photosquare.ultility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import dallavan.com.photosquare.model.MediaItem;
import dallavan.com.photosquare.ultility.config.AppConfig;

import com.photomix.photosquare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Studio's list of saved pictures (the media store's images in the app's folder, newest
 * first) and what can be done with them.
 */
public class GalleryRefresher {
    /**
     * One list object shared by every reader. It is emptied and refilled in place, so a holder of
     * this reference sees the new contents after loadItems returns.
     */
    public static final List<MediaItem> items = new ArrayList<>();

    public static void loadItems(ContentResolver resolver) {
        // Clearing first means a provider that returns no cursor leaves an empty list rather than
        // stale entries.
        items.clear();
        // This is the same folder that SaveImageTask writes to, so a saved picture appears here
        // once the media store has scanned it.
        String folder = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + AppConfig.FOLDER_NAME;
        // Only the DATA column is projected, so it is column 0 below. The pattern folder +
        // separator + "%" matches files in the folder and in any subfolder, and sorting by
        // DATE_ADDED DESC puts the newest first.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.DATA + " LIKE ?", new String[]{folder + File.separator + "%"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Without a media provider there is no cursor, and the list stays empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // The media store may still hold a file that is gone from the disk.
            if (new File(path).exists()) {
                items.add(new MediaItem(path));
            }
        }
        cursor.close();
    }

    /**
     * Deletes the file and its media store row.
     */
    public static void deleteFile(ContentResolver resolver, String path) {
        new File(path).delete();
        // This removes the row that matches the exact path, so the file no longer appears in the
        // next loadItems query.
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{path});
    }

    public static void shareFiles(List<File> files, Activity activity) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        Intent intent;
        // A single file is sent with ACTION_SEND and one URI. Any other count, including zero,
        // uses ACTION_SEND_MULTIPLE with the URI list in the same extra key.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/*");
        // Wrapping the intent in createChooser always shows the app picker, titled with
        // share_image.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_image)));
    }

    public static void openInGallery(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        // If no app can view images, startActivity throws. The exception is only printed, so the
        // tap has no visible effect.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
