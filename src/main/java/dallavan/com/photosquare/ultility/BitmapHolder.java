package dallavan.com.photosquare.ultility;

import android.graphics.Bitmap;

/**
 * Hands the Square editor's photo to the effect screens and back.
 */
public class BitmapHolder {
    /**
     * The photo as first loaded.
     */
    public static Bitmap tempBitmap;
    /**
     * The photo with its filter and effects; null until one is applied.
     */
    public static Bitmap previewBitmap;
}
