/*
 * Opens GalleryFinal's single-photo picker. Every call first initialises GalleryFinal again with a
 * CoreConfig built from the activity passed in, so the picker always opens with a configuration
 * for that caller.
 */
package dallavan.com.photosquare.ultility.gallery;

import android.app.Activity;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.GalleryFinal;

/**
 * Opens GalleryFinal's picker for one photo. The pick comes back through the callback, with
 * requestCode unchanged.
 */
public class ImageSaver {

    /**
     * enableCamera is not offered by the picker used here.
     */
    public static void openGallery(Activity activity, boolean enableCamera, GalleryFinal.OnHanlderResultCallback callback, int requestCode) {
        GalleryFinal.init(new CoreConfig.Builder(activity, null, null).build());
        GalleryFinal.openGallerySingle(requestCode, callback);
    }
}
