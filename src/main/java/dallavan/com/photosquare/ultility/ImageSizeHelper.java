/*
 * Picks a render size that fits the heap for a square picture.
 */
package dallavan.com.photosquare.ultility;

public class ImageSizeHelper {

    /**
     * The side of a square picture to render: the requested side, halved while an ARGB_8888 square
     * of that side would take more than a quarter of the heap.
     */
    public static int clampSize(int size) {
        long maxBytes = Runtime.getRuntime().maxMemory() / 4;
        // The check assumes 4 bytes per pixel, and the 4L keeps size * size in long arithmetic.
        // For example, with a 256 MB heap the budget is 64 MB. A size of 8192 needs 256 MB and is
        // halved to 4096, which needs exactly 64 MB, so it stops there. The loop never goes below
        // 256.
        while (size > 256 && 4L * size * size > maxBytes) {
            size /= 2;
        }
        return size;
    }
}
