/*
 * Blurs a bitmap in Java: blur copies the pixels into an int array, runs boxBlur six times while
 * swapping between two arrays, then writes them back. Each boxBlur call transposes as it writes,
 * so each pair of calls covers the rows and then the columns.
 */
package dallavan.com.lib_scrapbook.blur;

import android.graphics.Bitmap;

public class BlurUtil {

    /**
     * Three passes of a horizontal and vertical box blur, which come close to a Gaussian blur of
     * the given radius. The input is blurred in place when canReuseInput is true and it is mutable,
     * otherwise a copy is.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInput) {
        // The copy is ARGB_8888 and mutable, so setPixels below can write into it.
        Bitmap bitmap = canReuseInput && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns without blurring, but it is still a copy unless the input could
        // be reused.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two int arrays of w*h each, so a 1000x1000 bitmap needs about 8 MB more.
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius);
            boxBlur(buffer, pixels, h, w, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each row of in (w x h) and writes it transposed into out (h x w), so that a second
     * call blurs the columns and transposes back.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius) {
        int size = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            long a = 0, r = 0, g = 0, b = 0;
            // Primes the window for x = 0 with indices clamped to the row, so edge pixels count
            // more than once. With radius 1 and the row 10, 20, 30, the sum starts at 10+10+20 =
            // 40 and gives 13 by integer division, then 20, then 26.
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (int) (a / size) << 24 | (int) (r / size) << 16 | (int) (g / size) << 8 | (int) (b / size);
                // Slides the window one step: the pixel entering on the right, clamped to the
                // last, is added, and the one leaving on the left, clamped to the first, is
                // subtracted.
                int add = in[row + Math.min(x + radius + 1, w - 1)];
                int remove = in[row + Math.max(x - radius, 0)];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}
