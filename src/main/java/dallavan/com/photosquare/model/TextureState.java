/*
 * Holds a text's bitmap, transform matrix and paint for drawing it onto the saved picture.
 */
package dallavan.com.photosquare.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextPaint;

/**
 * A text as it is to be drawn on the saved picture.
 */
public class TextureState {
    private final Bitmap bitmap;
    private final Matrix matrix;
    private final TextPaint textPaint;

    /**
     * All three are kept as the objects passed in, not copies; a TextPaint changed after
     * construction changes what this state draws with.
     */
    public TextureState(Bitmap bitmap, Matrix matrix, TextPaint textPaint) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.textPaint = textPaint;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }
}
