/*
 * Keeps two ordered lists of Items, each a bitmap with its own Matrix from bitmap pixels to view
 * coordinates. drawContent renders them both to the screen and, through getResultBitmap, to an
 * export bitmap. Photos are placed only once a nonzero size is known: call setBitmapList, then
 * setComposeIndex, then setViewSize or refreshCompose. Touches pick the topmost item, hit its
 * delete circle, or edit its matrix, and setFilter swaps a photo's bitmap while keeping its place.
 */
package dallavan.com.lib_scrapbook.customview.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.me.hoavt.photo.pip.utils.BitmapUtils;

import dallavan.com.lib_scrapbook.customview.border.BorderStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrapbook canvas. It places the photos by an arrangement (compose index 0-5, 0-2 for one
 * photo) and draws, bottom to top: the background (mode 0: 1:1 image, mode 1: 4:5 image, mode 2:
 * the blur), the photos with their border, the foreground of modes 0 and 1, the stickers, and the
 * frame of the selected item with its delete button at the top-right corner. One finger moves
 * the selected item, two fingers scale and rotate it.
 */
public class FreeView extends View {
    /**
     * For each arrangement, the fraction of the cell that a photo's longer side fills; arrangement
     * 1 uses 0.8.
     */
    private static final float[] SCALE = {0.9f, 0.8f, 1.1f, 0.9f, 0.9f, 0.85f};
    /**
     * Tilt in degrees for each arrangement; even-numbered photos turn by the value and odd ones by
     * its negative.
     */
    private static final float[] TILT = {0, 8, 5, 0, -6, 10};

    /**
     * The number of photos FreeFragment loaded, failed ones included.
     */
    public int bitmapCount;
    /**
     * Drawn in list order, so later photos lie on top; itemAt scans from the end for the same
     * reason.
     */
    private final List<Item> photos = new ArrayList<>();
    /**
     * Always drawn above the photos and the foreground, and always without a border.
     */
    private final List<Item> stickers = new ArrayList<>();
    /**
     * Either a photo or a sticker, compared by identity, or null when nothing is selected.
     */
    private Item selected;
    /**
     * Must stay within 0-5, since it indexes SCALE and TILT.
     */
    private int composeIndex;
    private int viewWidth, viewHeight;
    private Bitmap[] borderPieces;
    private int bgMode;
    /**
     * The last loaded paths, kept so that setBgRes reloads only when a path changes.
     */
    private String bgPath, fgPath;
    private Bitmap bgBitmap, fgBitmap;
    private Drawable blurDrawable;
    private OnDeleteItemListener deleteListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp; at density 2 it is 24 px, with a frame stroke of 4 px.
     */
    private final float deleteRadius;
    /**
     * The last finger midpoint, spread and angle, which MOVE events compare against.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public FreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        deleteRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStrokeWidth(deleteRadius / 6);
    }

    public void setBitmapList(List<Bitmap> bitmaps) {
        photos.clear();
        // The old items are gone, so no selection can point at them.
        selected = null;
        for (Bitmap bitmap : bitmaps) {
            // Null bitmaps are skipped, so photos can be shorter than the list given, and place
            // numbers only the loaded ones.
            if (bitmap != null) {
                photos.add(new Item(bitmap));
            }
        }
    }

    /**
     * Does not re-place anything; call refreshCompose afterwards.
     */
    public void setComposeIndex(int index) {
        composeIndex = index;
    }

    public int getComposeIndex() {
        return composeIndex;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        refreshCompose();
    }

    /**
     * Places every photo by the current arrangement at the current size; stickers stay.
     */
    public void refreshCompose() {
        // Before the size is known nothing is placed, and photos keep their identity matrix, which
        // draws them unscaled at the top-left.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        for (int i = 0; i < photos.size(); i++) {
            place(photos.get(i), i, photos.size());
        }
        invalidate();
    }

    /**
     * Photo i of n: on a grid of about square cells (arrangements 0, 1, 2 and 5, whose odd rows
     * are shifted), on a circle (3) or down the diagonal (4), scaled and tilted by the table.
     */
    private void place(Item item, int i, int n) {
        int w = viewWidth, h = viewHeight;
        int cols = (int) Math.ceil(Math.sqrt(n));
        // For n = 5 this gives cols = 3 and rows = 2.
        int rows = (n + cols - 1) / cols;
        int row = i / cols;
        // The last row may be short, and its photos are centred. For n = 5, w = h = 900 and i = 4:
        // row 1 holds 2, cell = 300, cx = 450 + 0.5*300 = 600 and cy = 450 + 0.5*450 = 675.
        int inRow = Math.min(cols, n - row * cols);
        float cell = Math.min((float) w / cols, (float) h / rows);
        float cx = w / 2f + (i % cols - (inRow - 1) / 2f) * w / cols;
        float cy = h / 2f + (row - (rows - 1) / 2f) * h / rows;
        // The circle starts right of centre and runs clockwise on screen; with w = h = 1000 and n
        // = 4, photo 1 sits at (500, 780). A single photo falls back to the grid.
        if (composeIndex == 3 && n > 1) {
            double angle = 2 * Math.PI * i / n;
            cx = w / 2f + 0.28f * Math.min(w, h) * (float) Math.cos(angle);
            cy = h / 2f + 0.28f * Math.min(w, h) * (float) Math.sin(angle);
            cell = 0.42f * Math.min(w, h);
        } else if (composeIndex == 4 && n > 1) {
            cx = w * (0.3f + 0.4f * i / (n - 1));
            cy = h * (0.3f + 0.4f * i / (n - 1));
            cell = 0.5f * Math.min(w, h);
        } else if (composeIndex == 5) {
            cx += (row % 2 == 0 ? -0.25f : 0.25f) * w / cols;
        }
        int bw = item.bitmap.getWidth(), bh = item.bitmap.getHeight();
        // The longer side becomes cell * SCALE: a 1200x800 bitmap in a 300 cell under arrangement
        // 0 gets scale 0.225, so it is 270 wide.
        float scale = cell * SCALE[composeIndex] / Math.max(bw, bh);
        // The order matters: centring on the origin first makes the scale and the tilt act about
        // the photo's own centre before it moves to (cx, cy).
        item.matrix.setTranslate(-bw / 2f, -bh / 2f);
        item.matrix.postScale(scale, scale);
        item.matrix.postRotate(i % 2 == 0 ? TILT[composeIndex] : -TILT[composeIndex]);
        item.matrix.postTranslate(cx, cy);
    }

    public void setStickerBorderRes(StickerBorderRes res) {
        // A null res clears the border.
        borderPieces = null;
        if (res != null) {
            borderPieces = new Bitmap[res.pieces.length];
            for (int i = 0; i < res.pieces.length; i++) {
                // An empty path gives a null piece, which drawItem skips.
                borderPieces[i] = loadAsset(res.pieces[i]);
            }
        }
        invalidate();
    }

    /**
     * FreeFragment passes null only, which keeps the border of the current StickerBorderRes.
     */
    public void setBorderStyle(BorderStyle style) {
        invalidate();
    }

    public void setBgRes(BgRes res, int mode) {
        setBgRes(res, viewWidth, viewHeight, mode);
    }

    /**
     * The images of res for mode 0 or 1; mode 2 shows the blur background instead. The images
     * fill the canvas, whose size width x height is the one given to setViewSize.
     */
    public void setBgRes(BgRes res, int width, int height, int mode) {
        bgMode = mode;
        String bg = res == null ? null : res.image(false, mode);
        String fg = res == null ? null : res.image(true, mode);
        // TextUtils.equals treats two nulls as equal; the assignment inside the call updates the
        // cache. Switching from mode 0 to mode 1 changes both paths and so reloads both.
        if (!TextUtils.equals(bg, bgPath)) {
            bgBitmap = loadAsset(bgPath = bg);
        }
        if (!TextUtils.equals(fg, fgPath)) {
            fgBitmap = loadAsset(fgPath = fg);
        }
        invalidate();
    }

    /**
     * The background of mode 2; bitmap is the one the drawable draws.
     */
    public void setBlurBackground(Drawable drawable, Bitmap bitmap) {
        // Drawn only while bgMode is 2, stretched over the whole view.
        blurDrawable = drawable;
        invalidate();
    }

    private Bitmap loadAsset(String path) {
        // A null or empty path gives null, and the layer that uses it is not drawn.
        return TextUtils.isEmpty(path) ? null : BitmapUtils.loadAssetBitmap(getContext(), path);
    }

    public void addSticker(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Item item = new Item(bitmap);
        // The sticker's longer side becomes a third of the view's shorter side. In a 900x1200 view
        // a 600x300 sticker gets scale 0.5 and lands 300x150 at (300, 525).
        float scale = Math.min(viewWidth, viewHeight) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        item.matrix.setScale(scale, scale);
        item.matrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2, (viewHeight - bitmap.getHeight() * scale) / 2);
        stickers.add(item);
        // Selected at once, so the next drag moves it.
        selected = item;
        invalidate();
    }

    /**
     * The selected photo, or null when no photo is selected.
     */
    public Bitmap getBitmapFilter() {
        // False both for stickers and for null, so only a selected photo is returned.
        return photos.contains(selected) ? selected.bitmap : null;
    }

    /**
     * Puts the filtered bitmap in place of the selected photo, at the same place and size.
     */
    public void setFilter(Bitmap bitmap) {
        if (!photos.contains(selected)) {
            return;
        }
        // preScale makes up for the size change so the photo keeps its on-screen size: a 1000-wide
        // photo replaced by a 500-wide one is stretched by 2 in x. bitmap must not be null.
        selected.matrix.preScale((float) selected.bitmap.getWidth() / bitmap.getWidth(),
                (float) selected.bitmap.getHeight() / bitmap.getHeight());
        selected.bitmap = bitmap;
        invalidate();
    }

    public int getStickerFreeCount() {
        // Counts photos only, not stickers, the same as getCountBitmapFromList; after deletions it
        // can be below bitmapCount.
        return photos.size();
    }

    public int getCountBitmapFromList() {
        return photos.size();
    }

    public void setonDeleteItem(OnDeleteItemListener listener) {
        // May be null; a delete checks for that.
        deleteListener = listener;
    }

    /**
     * The collage without the selection frame, maxWidth wide and as high as the canvas ratio
     * gives.
     */
    public Bitmap getResultBitmap(int maxWidth) {
        // For a 900x1125 view and maxWidth 1800 the scale is 2 and the result is 1800x2250.
        // Math.max avoids dividing by zero before the size is known.
        float scale = (float) maxWidth / Math.max(viewWidth, 1);
        // The height is at least 1, because createBitmap rejects a zero size.
        Bitmap result = Bitmap.createBitmap(maxWidth, Math.max(1, Math.round(viewHeight * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Scaling the canvas lets drawContent keep working in view coordinates.
        canvas.scale(scale, scale);
        drawContent(canvas, false);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas, true);
    }

    private void drawContent(Canvas canvas, boolean showSelection) {
        // The background and foreground are stretched to these bounds whatever their own ratio.
        RectF bounds = new RectF(0, 0, viewWidth, viewHeight);
        // White lies under transparent parts on screen and in the export, and it is all that shows
        // in mode 2 before a blur is set.
        canvas.drawColor(Color.WHITE);
        if (bgMode == 2) {
            if (blurDrawable != null) {
                blurDrawable.setBounds(0, 0, viewWidth, viewHeight);
                blurDrawable.draw(canvas);
            }
        } else if (bgBitmap != null) {
            canvas.drawBitmap(bgBitmap, null, bounds, paint);
        }
        for (Item item : photos) {
            drawItem(canvas, item, borderPieces);
        }
        // The foreground is left out in mode 2.
        if (bgMode != 2 && fgBitmap != null) {
            canvas.drawBitmap(fgBitmap, null, bounds, paint);
        }
        for (Item item : stickers) {
            drawItem(canvas, item, null);
        }
        if (showSelection && selected != null) {
            // The frame follows the mapped corners, so a tilted item gets a tilted frame. p[2],
            // p[3] is the right-top corner, where the delete circle goes.
            float[] p = corners(selected);
            Path path = new Path();
            path.moveTo(p[0], p[1]);
            path.lineTo(p[2], p[3]);
            path.lineTo(p[4], p[5]);
            path.lineTo(p[6], p[7]);
            path.close();
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.rgb(117, 156, 249));
            canvas.drawPath(path, framePaint);
            framePaint.setStyle(Paint.Style.FILL);
            framePaint.setColor(Color.RED);
            canvas.drawCircle(p[2], p[3], deleteRadius, framePaint);
            framePaint.setColor(Color.WHITE);
            float d = deleteRadius / 2;
            canvas.drawLine(p[2] - d, p[3] - d, p[2] + d, p[3] + d, framePaint);
            canvas.drawLine(p[2] - d, p[3] + d, p[2] + d, p[3] - d, framePaint);
        }
    }

    /**
     * The item, and around it the border pieces in their 3x3 grid, a twelfth of its shorter side
     * thick.
     */
    private void drawItem(Canvas canvas, Item item, Bitmap[] pieces) {
        // save and restore keep each item's matrix from leaking into the next draw.
        canvas.save();
        canvas.concat(item.matrix);
        canvas.drawBitmap(item.bitmap, 0, 0, paint);
        if (pieces != null) {
            float w = item.bitmap.getWidth(), h = item.bitmap.getHeight();
            // In bitmap pixels, so the border scales and turns with the photo: a 1200x800 photo
            // gets about 66.7.
            float t = Math.min(w, h) / 12;
            // Four edges make three cells each way: piece k uses column k % 3 and row k / 3, so 0
            // is top-left, 4 spans the photo itself and 8 is bottom-right.
            float[] xs = {-t, 0, w, w + t};
            float[] ys = {-t, 0, h, h + t};
            for (int k = 0; k < pieces.length; k++) {
                if (pieces[k] != null) {
                    canvas.drawBitmap(pieces[k], null, new RectF(xs[k % 3], ys[k / 3], xs[k % 3 + 1], ys[k / 3 + 1]), paint);
                }
            }
        }
        canvas.restore();
    }

    /**
     * The item's corners on the canvas: left-top, right-top, right-bottom, left-bottom.
     */
    private float[] corners(Item item) {
        float w = item.bitmap.getWidth(), h = item.bitmap.getHeight();
        // The corner order fixes both the frame path and the delete corner at indices 2 and 3.
        float[] points = {0, 0, w, 0, w, h, 0, h};
        item.matrix.mapPoints(points);
        return points;
    }

    /**
     * The topmost item under the point: stickers first, then photos.
     */
    private Item itemAt(float x, float y) {
        // Photos first, then stickers, scanned backwards, so the hit order matches the draw order
        // and the topmost item wins.
        List<Item> items = new ArrayList<>(photos);
        items.addAll(stickers);
        Matrix inverse = new Matrix();
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            float[] point = {x, y};
            item.matrix.invert(inverse);
            inverse.mapPoints(point);
            // The test runs on the bitmap's own rectangle after inverse mapping, so a rotated item
            // is hit by its true shape, not by a bounding box.
            if (point[0] >= 0 && point[1] >= 0 && point[0] < item.bitmap.getWidth() && point[1] < item.bitmap.getHeight()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete circle is tested before the hit test, so it works even where it
                // sticks out past the item or over another item.
                if (selected != null) {
                    float[] p = corners(selected);
                    if (Math.hypot(event.getX() - p[2], event.getY() - p[3]) <= deleteRadius) {
                        // The item is removed from whichever list holds it; the other remove does
                        // nothing.
                        photos.remove(selected);
                        stickers.remove(selected);
                        selected = null;
                        invalidate();
                        if (deleteListener != null) {
                            deleteListener.onItemDeleted();
                        }
                        return true;
                    }
                }
                // A tap on an empty area gives null, which clears the selection.
                selected = itemAt(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger primes the gesture, and only pointers 0 and 1 are ever
                // read.
                if (event.getPointerCount() == 2) {
                    lastX = (event.getX(0) + event.getX(1)) / 2;
                    lastY = (event.getY(0) + event.getY(1)) / 2;
                    lastDistance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    lastAngle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    break;
                }
                if (event.getPointerCount() >= 2) {
                    float x = (event.getX(0) + event.getX(1)) / 2;
                    float y = (event.getY(0) + event.getY(1)) / 2;
                    float distance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                    // Moves by the midpoint shift, then scales and rotates about the new midpoint;
                    // fingers moving from 100 to 150 px apart scale the item by 1.5.
                    selected.matrix.postTranslate(x - lastX, y - lastY);
                    // Two fingers on the same spot give zero distance, which would make the next
                    // ratio divide by zero.
                    if (lastDistance > 0) {
                        selected.matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                    }
                    // atan2 wraps at ±180, but a jump from 179 to -179 gives -358, the same turn
                    // as +2.
                    selected.matrix.postRotate(angle - lastAngle, x, y);
                    lastX = x;
                    lastY = y;
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    selected.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on moving the item from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Returning true for DOWN keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    public interface OnDeleteItemListener {
        void onItemDeleted();
    }

    private static class Item {
        /**
         * Not final, because setFilter replaces it while the matrix stays.
         */
        Bitmap bitmap;
        final Matrix matrix = new Matrix();

        Item(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
