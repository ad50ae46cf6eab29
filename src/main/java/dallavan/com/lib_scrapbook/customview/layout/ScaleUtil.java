/*
 * Resizes a bitmap to exact pixel dimensions, with filtering on through the last argument of
 * createScaledBitmap.
 */
package dallavan.com.lib_scrapbook.customview.layout;

import android.graphics.Bitmap;

public class ScaleUtil {

    /**
     * A new bitmap of exactly width x height; the source is left as it is.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
