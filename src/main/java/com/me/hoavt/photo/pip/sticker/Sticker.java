/*
 * All placement lives in one matrix that maps content coordinates to the view. moveBy
 * post-translates, while rotateBy, scaleBy and the skew step act about the mapped centre, so the
 * sticker turns in place. Corners, contains and draw all use the same matrix, so hit tests match
 * what is shown. Flip, shadow, outline and opacity stay outside the matrix and are applied only
 * while drawing. Subclasses give the content size and draw it. Every apply and set method asks the
 * parent to redraw, but the plain move, rotate, scale and flip calls leave that to the caller.
 */
package com.me.hoavt.photo.pip.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.me.hoavt.photo.pip.PIPViewParent;

import dallavan.com.lib_scrapbook.blur.BlurUtil;

/**
 * A picture laid over the PIP photo. Its content is drawn centred on (0, 0) and placed in the view
 * by a matrix, so that moving, rotating and scaling keep working whatever the content's size.
 * Each apply method is one fixed step of its property.
 */
public abstract class Sticker {
    private static final float ROTATION_STEP = 15f;
    private static final float SCALE_STEP = 1.1f;
    private static final float CURVE_STEP = 0.1f;
    private static final int OPACITY_STEP = 32;
    private static final int BLUR_STEP = 2;
    private static final float SHADOW_OFFSET = 4f;
    protected static final int SPACING_STEP = 4;

    protected final PIPViewParent parent;
    /**
     * Null for stickers without a picture; applyBlur and ImageSticker check for this.
     */
    protected Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int opacity = 255;
    private boolean flipped;
    private boolean shadow;
    private boolean outline;

    public Sticker(PIPViewParent parent) {
        this.parent = parent;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        parent.invalidate();
    }

    public abstract float getContentWidth();

    public abstract float getContentHeight();

    /**
     * Draws the content centred on (0, 0) with the paint's alpha and colour filter.
     */
    protected abstract void drawContent(Canvas canvas, Paint paint);

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            // Mirroring after the matrix flips the content about its centre at (0, 0), so the
            // sticker stays in place.
            canvas.scale(-1f, 1f);
        }
        if (shadow) {
            // The shadow is the content redrawn at an offset in content units, so it scales and
            // turns with the sticker. SRC_IN tints it black while keeping its shape's alpha.
            canvas.translate(SHADOW_OFFSET, SHADOW_OFFSET);
            paint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
            paint.setAlpha(opacity / 2);
            drawContent(canvas, paint);
            // Cleared before the main draw, which would otherwise come out black.
            paint.setColorFilter(null);
            canvas.translate(-SHADOW_OFFSET, -SHADOW_OFFSET);
        }
        paint.setAlpha(opacity);
        drawContent(canvas, paint);
        if (outline) {
            // Drawn in content space, so a rotated or skewed sticker gets a matching outline whose
            // stroke also scales with the sticker.
            canvas.drawRect(-getContentWidth() / 2, -getContentHeight() / 2, getContentWidth() / 2, getContentHeight() / 2, outlinePaint);
        }
        canvas.restore();
    }

    /**
     * The corners in view coordinates as x, y pairs: top left, top right, bottom right, bottom left.
     */
    public float[] getCorners() {
        float w = getContentWidth() / 2, h = getContentHeight() / 2;
        float[] points = {-w, -h, w, -h, w, h, -w, h};
        // mapPoints works in place, so the returned array holds view coordinates.
        matrix.mapPoints(points);
        return points;
    }

    public float[] getCenter() {
        float[] center = {0f, 0f};
        matrix.mapPoints(center);
        return center;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that can't be inverted, such as one scaled to zero, is never hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Back in content space the test is a centred box, which handles rotation and skew without
        // extra geometry.
        return Math.abs(point[0]) <= getContentWidth() / 2 && Math.abs(point[1]) <= getContentHeight() / 2;
    }

    public void moveBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public void rotateBy(float degrees) {
        // The pivot is the current centre, so the sticker turns in place.
        float[] center = getCenter();
        matrix.postRotate(degrees, center[0], center[1]);
    }

    public void scaleBy(float factor) {
        float[] center = getCenter();
        matrix.postScale(factor, factor, center[0], center[1]);
    }

    /**
     * Mirrors the content left to right; the corners stay where they are.
     */
    public void flip() {
        flipped = !flipped;
    }

    public void applyRotation() {
        rotateBy(ROTATION_STEP);
        parent.invalidate();
    }

    public void applyScale() {
        scaleBy(SCALE_STEP);
        parent.invalidate();
    }

    public void applyShadow() {
        shadow = !shadow;
        parent.invalidate();
    }

    public void applyOutline() {
        outline = !outline;
        parent.invalidate();
    }

    /**
     * Widens the space round the content one step.
     */
    public abstract void applySpacing();

    /**
     * Slants the sticker one step.
     */
    public void applyCurve() {
        float[] center = getCenter();
        // Steps add up, because postSkew composes with the existing matrix about the centre.
        matrix.postSkew(CURVE_STEP, 0f, center[0], center[1]);
        parent.invalidate();
    }

    /**
     * One step more transparent; past the last step the sticker is opaque again.
     */
    public void applyOpacity() {
        // Starting at 255, the steps go 255, 223, 191, 159, 127, 95, 63, 31, and then back to 255.
        setOpacity(opacity > OPACITY_STEP ? opacity - OPACITY_STEP : 255);
    }

    /**
     * Blurs the sticker's picture one step more. Text stickers have none.
     */
    public void applyBlur() {
        if (bitmap != null) {
            // Each step blurs the bitmap that is already blurred, so repeated steps compound.
            setBitmap(BlurUtil.blur(bitmap, BLUR_STEP, false));
        }
    }

    /**
     * 0 (transparent) to 255 (opaque).
     */
    public void setOpacity(int opacity) {
        // Not clamped. draw halves this value for the shadow.
        this.opacity = opacity;
        parent.invalidate();
    }

    public int getOpacity() {
        return opacity;
    }
}
