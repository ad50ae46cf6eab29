/*
 * Crops the largest centred square out of a photo, scales it to SIZE by SIZE px and blurs it, so
 * the background's size never depends on the photo's. createSquare does these steps in order and
 * also records the cascade count that getCascadeCount returns.
 */
package dallavan.com.photosquare.custtom.square;

import android.graphics.Bitmap;

import dallavan.com.lib_scrapbook.blur.BlurUtil;
import dallavan.com.lib_scrapbook.customview.layout.ScaleUtil;

/**
 * Builds the Square editor's background from the photo: its centre square, scaled to SIZE px and
 * blurred.
 */
public class SquareBuilder {
    private static final int SIZE = 400;
    private int cascadeCount;

    /**
     * blurRadius is the strength of the blur in px of the SIZE px result. cascadeCount is kept for
     * getCascadeCount. Returns null without a photo.
     */
    public Bitmap createSquare(Bitmap photo, int cascadeCount, int blurRadius) {
        this.cascadeCount = cascadeCount;
        if (photo == null || photo.isRecycled()) {
            return null;
        }
        // For a 1200×800 photo side is 800 and the crop starts at (200, 0); with an odd difference
        // the extra pixel is left on the right or bottom.
        int side = Math.min(photo.getWidth(), photo.getHeight());
        Bitmap square = cropBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side, true);
        return BlurUtil.blur(ScaleUtil.scaleBitmap(square, SIZE, SIZE), blurRadius, true);
    }

    /**
     * The cascade count given to the last createSquare.
     */
    public int getCascadeCount() {
        return cascadeCount;
    }

    public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height, boolean filter) {
        return Bitmap.createBitmap(source, x, y, width, height, null, filter);
    }
}
