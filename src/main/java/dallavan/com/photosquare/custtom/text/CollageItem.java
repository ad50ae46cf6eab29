/*
 * Base of everything the CollageView draws over the square: a subclass supplies the bitmap and one
 * Matrix places it. Drawing, hit testing, the focus frame and the pivot for turning and scaling
 * all go through that same mapping. The view changes the matrix for moves and gestures and calls
 * this item's listener hooks.
 */
package dallavan.com.photosquare.custtom.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A sticker or a text over the square: a bitmap placed in the CollageView by a matrix.
 */
public abstract class CollageItem {
    protected final CollageView collageView;
    protected final Matrix matrix = new Matrix();
    private OnItemListener onItemListener;

    public enum ItemType {
        STICKER, TEXT
    }

    protected CollageItem(CollageView collageView) {
        this.collageView = collageView;
    }

    public abstract ItemType getType();

    public abstract Bitmap getBitmap();

    /**
     * Maps the item's bitmap into CollageView coordinates.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public OnItemListener getOnItemListener() {
        return onItemListener;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(getBitmap(), matrix, paint);
    }

    /**
     * The bitmap's corners in CollageView coordinates: left-top, right-top, right-bottom,
     * left-bottom.
     */
    float[] getCorners() {
        Bitmap bitmap = getBitmap();
        float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    /**
     * Maps the touch back into bitmap coordinates with the inverse matrix, so a turned or scaled
     * item is tested against its own rotated outline rather than a bounding box; points on the
     * edge count as inside.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        Bitmap bitmap = getBitmap();
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /**
     * Middle of the bitmap mapped through the matrix; scaling and turning pivot here so the item
     * stays where it is.
     */
    float[] getCenter() {
        Bitmap bitmap = getBitmap();
        float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(center);
        return center;
    }

    public interface OnItemListener {
        void onItemFocused(CollageItem item);

        void onItemMoved(CollageItem item);

        void onItemDeleted(CollageItem item);

        void onItemClicked(CollageItem item, boolean isDoubleTap);

        void onItemUnselected(CollageItem item);

        void onItemReleased(CollageItem item);
    }
}
