/*
 * Holds one application context for loading asset bitmaps through BitmapUtils; init must run
 * before loadAssetBitmap, as context is null until then.
 */
package dallavan.com.lib_blender.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.me.hoavt.photo.pip.utils.BitmapUtils;

/** Reads bitmaps from the app's assets through BitmapUtils, with the context given to init. */
public class AppUtils {
    private static AppUtils instance;
    private Context context;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so no Activity is held past its life.
        this.context = context.getApplicationContext();
    }

    /** Returns null if the asset is missing or not an image. */
    public Bitmap loadAssetBitmap(String assetPath) {
        return BitmapUtils.loadAssetBitmap(context, assetPath);
    }
}
