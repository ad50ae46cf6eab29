/*
 * Holds a sticker's bitmap, transform matrix and alpha for drawing it onto the saved picture.
 */
package dallavan.com.photosquare.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker as it is to be drawn on the saved picture.
 */
public class BitmapState {
    private final Bitmap bitmap;
    private final Matrix matrix;
    private final int alpha;

    /**
     * The Bitmap and Matrix are kept as the very objects passed in, so later changes to them show
     * in this state.
     */
    public BitmapState(Bitmap bitmap, Matrix matrix, int alpha) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.alpha = alpha;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getAlpha() {
        return alpha;
    }
}
