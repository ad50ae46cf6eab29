/*
 * Scales a bitmap so its longer side is newLength and can recycle the original in the same call.
 */
package com.me.hoavt.photo.pip.utils;

import android.graphics.Bitmap;

public class BitmapScaler {

    /**
     * The longer side becomes newLength, as in BitmapUtils.resizeKeepAspect. With recycle, src is
     * recycled once the scaled copy exists.
     */
    public static Bitmap scale(Bitmap src, int newLength, boolean recycle) {
        Bitmap scaled = BitmapUtils.resizeKeepAspect(src, newLength);
        // Skipped when the result is src itself, so the returned bitmap is never recycled.
        if (recycle && scaled != null && scaled != src) {
            src.recycle();
        }
        return scaled;
    }
}
