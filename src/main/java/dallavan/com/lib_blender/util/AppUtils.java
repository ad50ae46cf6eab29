package dallavan.com.lib_blender.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bitmaps from the app's assets. The package's files are on the class path, so no Context is
 * needed.
 */
public class AppUtils {
    private static AppUtils instance;

    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /** Returns null if the asset is missing or not an image. */
    public Bitmap loadAssetBitmap(String assetPath) {
        InputStream in = AppUtils.class.getClassLoader().getResourceAsStream("assets/" + assetPath);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
    }
}
