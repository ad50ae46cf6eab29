/*
 * Static helpers for the editor screens: one clears the option pages' list data, the other reads
 * the screen size from the display metrics.
 */
package dallavan.com.photosquare.model.support;

import android.app.Activity;
import android.util.DisplayMetrics;

import dallavan.com.photosquare.fragment.option.OptionFragment;

public class DisplayUtil {

    /**
     * Drops the list data the option pages hold. Null pages are skipped.
     */
    public static void clearCollections(OptionFragment... fragments) {
        // Varargs lets callers pass any number of pages, including pages not yet created.
        for (OptionFragment fragment : fragments) {
            if (fragment != null) {
                fragment.clearData();
            }
        }
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For example, a 1080 by 1920 display reports {1080, 1920}.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
