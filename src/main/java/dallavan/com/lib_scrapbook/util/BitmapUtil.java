/*
 * Decodes an image file at a reduced power-of-two sample size, reading only its bounds first to
 * choose the step.
 */
package dallavan.com.lib_scrapbook.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * Decodes the file with the largest power-of-two sampling that keeps its longer side at
     * maxSide or more. Returns null when the file can't be decoded.
     */
    public static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds only: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // For 4000x3000 and maxSide 1000: 2000 and 1000 pass, 500 fails, so the sample is 4 and
        // the result 1000x750.
        while (longSide / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
