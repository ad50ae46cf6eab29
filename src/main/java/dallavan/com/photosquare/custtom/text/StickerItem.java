/*
 * A picture item whose bitmap is set from outside and whose alpha, 0 to 255, the CollageView
 * applies when drawing; the helpers change its matrix from buttons rather than gestures.
 */
package dallavan.com.photosquare.custtom.text;

import android.graphics.Bitmap;

/**
 * A sticker picture with its own opacity.
 */
public class StickerItem extends CollageItem {
    private Bitmap bitmap;
    private int alpha = 255;

    public StickerItem(CollageView collageView) {
        super(collageView);
    }

    @Override
    public ItemType getType() {
        return ItemType.STICKER;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Turns the sticker about its centre, clockwise for positive degrees.
     */
    public void rotateBy(float degrees) {
        // The pivot is the current mapped centre, so turning here and scaleBy leave the sticker's
        // middle in place; scaleBy(2) doubles its drawn size.
        float[] center = getCenter();
        matrix.postRotate(degrees, center[0], center[1]);
    }

    /**
     * Moves the sticker by dx, dy; direction (1 up, 2 down, 3 left, 4 right) only names the step.
     */
    public void moveBy(int direction, float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public void scaleBy(float factor) {
        float[] center = getCenter();
        matrix.postScale(factor, factor, center[0], center[1]);
    }
}
