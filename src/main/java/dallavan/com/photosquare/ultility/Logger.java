/*
 * Writes debug-level entries to the Android log, under the fixed tag or a tag the caller chooses.
 */
package dallavan.com.photosquare.ultility;

import android.util.Log;

/**
 * Debug log.
 */
public class Logger {
    private static final String TAG = "PhotoMix";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }
}
