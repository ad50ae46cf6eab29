/*
 * Compares free external storage against a fixed threshold, taken as blocks times block size.
 */
package com.me.hoavt.photo.pip.sticker;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {
    private static final long MIN_FREE_BYTES = 2 * 1024 * 1024;

    /**
     * True when external storage has less than 2 MB free for the app.
     */
    public static boolean isLowOnStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast to long keeps the product from overflowing int on large volumes.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() < MIN_FREE_BYTES;
    }
}
