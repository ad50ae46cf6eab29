/* Stand-in for the GalleryFinal photo picker library (not served by any registry): see the class comment. */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Stands in for GalleryFinal's photo list: asks the system for one image and hands its file path
 * to the callback given to GalleryFinal.openGallerySingle. Cancelling hands nothing.
 */
public class PhotoSelectActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // GalleryFinal shows its own grid of photos here; this stub hands the choice to the
            // system picker instead.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = resultCode == RESULT_OK && data != null && data.getData() != null ? pathOf(data.getData()) : null;
        if (path != null && GalleryFinal.getCallback() != null) {
            PhotoInfo info = new PhotoInfo();
            info.setPhotoPath(path);
            List<PhotoInfo> result = new ArrayList<>();
            result.add(info);
            GalleryFinal.getCallback().onHanlderSuccess(GalleryFinal.getRequestCode(), result);
        }
        finish();
    }

    private String pathOf(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
