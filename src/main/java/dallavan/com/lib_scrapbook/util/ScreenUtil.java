/*
 * Reads the screen size from the display metrics and converts between pixels and dp by the density
 * factor.
 */
package dallavan.com.lib_scrapbook.util;

import android.content.Context;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeightDp(Context context) {
        // Pixels over density, rounded: 1920 px at density 3.0 gives 640 dp.
        return Math.round(getScreenHeight(context) / context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
