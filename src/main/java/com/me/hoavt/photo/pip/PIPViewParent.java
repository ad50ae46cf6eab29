/*
 * Composition happens in drawPicture, which both onDraw and requestSave use, so the saved picture
 * matches the screen except for the selection frame. Touch handling is a small state machine.
 * onDown picks touchMode by testing handles first, then stickers from the top down, then the photo
 * window. onMove applies the deltas from lastX and lastY according to that mode. The layout is
 * found in MaskCollection by maskIndex. The host hears of focus changes and saves only through
 * PIPViewListener, which must be set before any touch or save, since it is called without a null
 * check.
 */
package com.me.hoavt.photo.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.me.hoavt.photo.pip.model.MaskItem;
import com.me.hoavt.photo.pip.sticker.ImageSticker;
import com.me.hoavt.photo.pip.sticker.PIPViewListener;
import com.me.hoavt.photo.pip.sticker.Sticker;
import com.me.hoavt.photo.pip.sticker.StickerList;
import com.me.hoavt.photo.pip.sticker.TextSticker;
import com.me.hoavt.photo.pip.utils.BitmapUtils;
import com.me.hoavt.photo.pip.utils.MaskCollection;

import dallavan.com.lib_scrapbook.blur.BlurUtil;
import dallavan.com.lib_scrapbook.util.BitmapUtil;

/**
 * The PIP picture: a blurred copy of a photo fills the view; the layout's overlay is fitted in the
 * middle, and the photo shows through the layout's mask window in it; stickers lie on top.
 * The photo can be moved and pinch-zoomed inside its window. A selected sticker is moved by
 * dragging it and has three handles: delete (top left), flip (top right), rotate and scale
 * (bottom right). Bitmaps handed in are never recycled here: the host keeps them for undo.
 */
public class PIPViewParent extends View {
    /**
     * These values are the ones documented for PIPViewListener.onFocusedView.
     */
    private static final int FOCUS_IMAGE_STICKER = 258;
    private static final int FOCUS_TEXT_STICKER = 274;
    private static final int FOCUS_PHOTO = 290;
    private static final int FOCUS_NONE = -1;
    /**
     * Passed to BitmapUtil.decodeFile as the size bound for photos.
     */
    private static final int MAX_PHOTO_SIDE = 1024;
    /**
     * The background is blurred at this longer side.
     */
    private static final int BLUR_SIDE = 400;
    /**
     * The blur runs on the copy of at most BLUR_SIDE pixels, so the blur looks wider once
     * stretched. For example, a 400 px copy filling a 1080 px view widens the 8 px radius to about
     * 22 px.
     */
    private static final int BLUR_RADIUS = 8;
    /**
     * onDown sets these modes and onMove reads them. Any other action, such as a lifted finger,
     * returns the mode to TOUCH_NONE.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_STICKER_MOVE = 1;
    private static final int TOUCH_STICKER_TRANSFORM = 2;
    private static final int TOUCH_PHOTO = 3;

    private final MaskCollection masks = new MaskCollection();
    private final StickerList stickers = new StickerList();
    /**
     * Shared by the background, photo, overlay and handle draws. Bitmap draws take this paint's
     * alpha, so drawHandle must leave it opaque.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * DST_IN keeps the layer's pixels only where the mask is opaque, which cuts the photo to the
     * window's shape.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels, for example 36 px at density 3.
     */
    private final float handleRadius;
    private PIPViewListener listener;
    /**
     * Starts at 0 and changes only to an index for which MaskCollection returns a layout.
     */
    private int maskIndex;
    private Bitmap foreground;
    private Bitmap background;
    /**
     * The user's zoom and shift of the photo inside its window.
     */
    private float photoScale = 1f, photoDx, photoDy;
    private int touchMode = TOUCH_NONE;
    /**
     * lastSpan is the distance between the first two pointers at the last pinch step, or 0 when
     * fewer than two fingers are down.
     */
    private float lastX, lastY, lastSpan;
    /**
     * The time of the last down on a sticker, used to detect a double tap.
     */
    private long lastStickerDownTime;

    public PIPViewParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f);
        framePaint.setColor(Color.WHITE);
        handleRadius = 12f * getResources().getDisplayMetrics().density;
    }

    public void setPipViewListener(PIPViewListener listener) {
        this.listener = listener;
    }

    /**
     * The photo becomes both the foreground and, blurred, the background; maskIndex is the layout.
     */
    public void setImage(String path, int maskIndex) {
        // If the file can't be read, both bitmaps become null, and drawPicture then draws only the
        // overlay and the stickers.
        foreground = loadBitmap(path);
        background = blurredCopy(foreground);
        resetPhotoZoom();
        // With an unknown index, the previous layout stays.
        changeLayout(maskIndex);
    }

    /**
     * The photo at path, at most about MAX_PHOTO_SIDE on its longer side, turned upright; null
     * when it can't be read.
     */
    public Bitmap loadBitmap(String path) {
        Bitmap bitmap = BitmapUtil.decodeFile(path, MAX_PHOTO_SIDE);
        if (bitmap == null) {
            return null;
        }
        Bitmap upright = BitmapUtils.applyExifOrientation(path, bitmap);
        // Falls back to the unrotated decode when the orientation step returns null.
        return upright != null ? upright : bitmap;
    }

    /**
     * Downscaling to BLUR_SIDE first keeps the blur cheap. drawPicture stretches the result back
     * over the view through centerCrop.
     */
    private static Bitmap blurredCopy(Bitmap bitmap) {
        return bitmap == null ? null : BlurUtil.blur(BitmapUtils.resizeKeepAspect(bitmap, BLUR_SIDE), BLUR_RADIUS, true);
    }

    public void setForegroundImage(String path) {
        Bitmap bitmap = loadBitmap(path);
        if (bitmap != null) {
            // An unreadable path leaves the current photo and its zoom as they are.
            updateForegroundBitmap(bitmap, true);
        }
    }

    /**
     * The photo at path, blurred, becomes the background.
     */
    public void setBackgroundImage(String path) {
        Bitmap bitmap = loadBitmap(path);
        if (bitmap != null) {
            // Goes through the same downscale and blur as setImage does.
            setBackgroundImage(blurredCopy(bitmap));
        }
    }

    /**
     * The bitmap is shown as it is: it is an edit of the blurred background.
     */
    public void setBackgroundImage(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    /**
     * resetZoom: whether the photo's zoom in its window goes back to none.
     */
    public void updateForegroundBitmap(Bitmap bitmap, boolean resetZoom) {
        // With resetZoom false, the current photoScale and shifts apply unchanged to the new
        // bitmap.
        foreground = bitmap;
        if (resetZoom) {
            resetPhotoZoom();
        }
        invalidate();
    }

    private void resetPhotoZoom() {
        photoScale = 1f;
        photoDx = photoDy = 0f;
    }

    public Bitmap getBitmapImage() {
        return foreground;
    }

    public Bitmap getBitmapBackgroundBlured() {
        return background;
    }

    /**
     * index: a position in MaskCollection; others are ignored.
     */
    public void changeLayout(int index) {
        // Any index for which MaskCollection returns null leaves maskIndex and the drawing
        // unchanged.
        if (masks.getMask(index) != null) {
            maskIndex = index;
            invalidate();
        }
    }

    /**
     * The new sticker goes in the middle, image stickers at a third of the view's width, and is
     * selected.
     */
    public void addSticker(Sticker sticker) {
        // The size is measured before any scaling. For example, a 600 px image sticker in a 900 px
        // wide view is scaled by 900 / 3 / 600 = 0.5, which makes it 300 px.
        float side = Math.max(sticker.getContentWidth(), sticker.getContentHeight());
        // Text stickers keep their own size. The side > 0 check avoids dividing by zero for an
        // image sticker that has no bitmap.
        if (sticker instanceof ImageSticker && side > 0) {
            sticker.scaleBy(getWidth() / 3f / side);
        }
        // Content is centred on (0, 0), so translating by half the view's size puts the sticker's
        // centre in the middle of the view.
        sticker.moveBy(getWidth() / 2f, getHeight() / 2f);
        stickers.add(sticker);
        // The newest sticker is last in the list, so it is drawn on top and hit-tested first.
        stickers.setSelectedIndex(stickers.size() - 1);
        invalidate();
    }

    public void removeSticker(int index) {
        stickers.remove(index);
        // Removal always clears the selection, because the indices after the removed sticker shift
        // down.
        stickers.setSelectedIndex(-1);
        invalidate();
    }

    public Sticker getCurrentSticker() {
        int index = stickers.getSelectedIndex();
        // The bounds check covers -1 and also an index left stale by changes made through
        // getStickerViewList.
        return index >= 0 && index < stickers.size() ? stickers.get(index) : null;
    }

    public StickerList getStickerViewList() {
        return stickers;
    }

    public void deselectStickers() {
        stickers.setSelectedIndex(-1);
    }

    /**
     * Draws the picture without the selection at the view's size and hands it to the listener;
     * before layout, or without a photo, the save fails.
     */
    public void requestSave() {
        // The listener is called on failure too, so it must be set.
        if (getWidth() == 0 || getHeight() == 0 || foreground == null) {
            listener.onSaveFailed();
            return;
        }
        // The new bitmap goes to the listener, and no reference to it is kept here.
        Bitmap picture = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Passing false leaves out the selection frame and the handles.
        drawPicture(new Canvas(picture), false);
        listener.onSaveRequested(picture);
    }

    /**
     * Frees the layouts' bitmaps and drops the photo and the stickers.
     */
    public void release() {
        // The photo and background are dropped, not recycled, because the host may still hold
        // them. No redraw is requested.
        masks.release();
        foreground = background = null;
        stickers.clear();
        stickers.setSelectedIndex(-1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPicture(canvas, true);
    }

    private void drawPicture(Canvas canvas, boolean withSelection) {
        // The background is drawn first, cropped to fill the whole view.
        if (background != null) {
            canvas.drawBitmap(background, centerCrop(background, new RectF(0, 0, getWidth(), getHeight())), paint);
        }
        MaskItem item = masks.getMask(maskIndex);
        // Without a layout only the background is drawn, not even the stickers.
        if (item == null) {
            return;
        }
        Bitmap overlay = item.getOverlay(getResources());
        RectF window = getWindow(item);
        if (foreground != null) {
            // The layer, bounded to the window, holds the photo alone, so DST_IN cuts only photo
            // pixels. restoreToCount then composites the result over the background.
            int layer = canvas.saveLayer(window, null, Canvas.ALL_SAVE_FLAG);
            // The transforms apply in order: centre-crop into the window, then the user's zoom
            // about the window centre, then the shift in view pixels. For example, a 1000x500
            // photo in a 300x300 window gets crop scale max(0.3, 0.6) = 0.6, making it 600x300. A
            // zoom of 2 makes it 1200x600, still centred.
            Matrix matrix = centerCrop(foreground, window);
            matrix.postScale(photoScale, photoScale, window.centerX(), window.centerY());
            matrix.postTranslate(photoDx, photoDy);
            canvas.drawBitmap(foreground, matrix, paint);
            // The mask is stretched to the same window rect that the photo covers.
            canvas.drawBitmap(item.getMask(getResources()), null, window, maskPaint);
            canvas.restoreToCount(layer);
        }
        // The overlay goes over the cut photo, and then the stickers go over everything in list
        // order.
        canvas.drawBitmap(overlay, null, getFrame(overlay), paint);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        Sticker selected = getCurrentSticker();
        if (withSelection && selected != null) {
            float[] c = selected.getCorners();
            // Joins each corner to the next one; % 8 wraps the last corner back to the first.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            // The handle positions match the checks in onDown: delete at c[0], flip at c[2],
            // transform at c[4].
            drawHandle(canvas, c[0], c[1], 0xFFE53935);
            drawHandle(canvas, c[2], c[3], 0xFF1E88E5);
            drawHandle(canvas, c[4], c[5], 0xFF43A047);
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        paint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, paint);
        // Set back to opaque black because the same paint draws bitmaps, which take its alpha.
        paint.setColor(Color.BLACK);
    }

    /**
     * The overlay fitted into the view, centred.
     */
    private RectF getFrame(Bitmap overlay) {
        // Uses the smaller ratio, so the overlay fits inside the view rather than filling it. For
        // example, with a 1080x1920 view and a 720x720 overlay, scale = min(1.5, 2.67) = 1.5, the
        // overlay is 1080 high, and top = (1920 - 1080) / 2 = 420.
        float scale = Math.min((float) getWidth() / overlay.getWidth(), (float) getHeight() / overlay.getHeight());
        float left = (getWidth() - overlay.getWidth() * scale) / 2f;
        float top = (getHeight() - overlay.getHeight() * scale) / 2f;
        return new RectF(left, top, left + overlay.getWidth() * scale, top + overlay.getHeight() * scale);
    }

    /**
     * Where the mask window lies in the view.
     */
    private RectF getWindow(MaskItem item) {
        Bitmap overlay = item.getOverlay(getResources());
        Bitmap mask = item.getMask(getResources());
        RectF frame = getFrame(overlay);
        // Converts overlay pixels to view pixels. The mask's own size sets the window's extent, so
        // the mask and the overlay must share one pixel scale. For example, item.x 100 at scale
        // 1.5 lands 150 px from the frame's left edge.
        float scale = frame.width() / overlay.getWidth();
        return new RectF(frame.left + item.x * scale, frame.top + item.y * scale,
                frame.left + (item.x + mask.getWidth()) * scale, frame.top + (item.y + mask.getHeight()) * scale);
    }

    /**
     * Scales the bitmap to cover dst and centres it there.
     */
    private static Matrix centerCrop(Bitmap bitmap, RectF dst) {
        // Uses the larger ratio so the bitmap covers dst; the overflow on one axis falls outside
        // the view or outside the window's layer.
        float scale = Math.max(dst.width() / bitmap.getWidth(), dst.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dst.centerX() - bitmap.getWidth() * scale / 2f, dst.centerY() - bitmap.getHeight() * scale / 2f);
        return matrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view keeps receiving the rest of the gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger only records the starting span. touchMode is unchanged, so a
                // pinch has an effect only in TOUCH_PHOTO.
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            // This also covers ACTION_CANCEL and the lifting of a second finger. After that, the
            // remaining finger moves nothing until the next down.
            default:
                // A finger lifted: the gesture ends.
                touchMode = TOUCH_NONE;
                break;
        }
        return true;
    }

    private void onDown(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        lastX = x;
        lastY = y;
        // Reset first, so a down that hits nothing carries no mode over from the previous gesture.
        touchMode = TOUCH_NONE;
        Sticker selected = getCurrentSticker();
        if (selected != null) {
            // Handles are tested before sticker bodies, so a handle outside the sticker's box
            // still wins. The order delete, flip, transform decides overlaps on small stickers.
            float[] c = selected.getCorners();
            if (isNear(c[0], c[1], x, y)) {
                removeSticker(stickers.getSelectedIndex());
                // Reports FOCUS_NONE because nothing is selected after the deletion.
                listener.onFocusedView(FOCUS_NONE);
                return;
            }
            if (isNear(c[2], c[3], x, y)) {
                selected.flip();
                invalidate();
                return;
            }
            if (isNear(c[4], c[5], x, y)) {
                // The transform starts from the lastX and lastY set above.
                touchMode = TOUCH_STICKER_TRANSFORM;
                return;
            }
        }
        // Searches from the top of the list down, so the sticker drawn last gets the tap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                // A double tap needs the same sticker to be already selected and the previous
                // sticker down to fall within the system double-tap timeout.
                boolean doubleTap = i == stickers.getSelectedIndex()
                        && event.getEventTime() - lastStickerDownTime < ViewConfiguration.getDoubleTapTimeout();
                // Updated on every sticker down, so a third quick tap counts as another double
                // tap.
                lastStickerDownTime = event.getEventTime();
                stickers.setSelectedIndex(i);
                touchMode = TOUCH_STICKER_MOVE;
                invalidate();
                // Image stickers report focus on every tap. Text stickers open the editor on a
                // double tap; otherwise they report focus and the selected index.
                if (!(stickers.get(i) instanceof TextSticker)) {
                    listener.onFocusedView(FOCUS_IMAGE_STICKER);
                } else if (doubleTap) {
                    listener.onEditTextSticker(i);
                } else {
                    listener.onFocusedView(FOCUS_TEXT_STICKER);
                    listener.onTextStickerUpdated(i);
                }
                return;
            }
        }
        // A miss on every sticker clears the selection before the photo window is tested.
        deselectStickers();
        invalidate();
        MaskItem item = masks.getMask(maskIndex);
        // The window is recomputed from the layout, so it follows layout changes and the view's
        // size.
        if (item != null && getWindow(item).contains(x, y)) {
            touchMode = TOUCH_PHOTO;
            listener.onFocusedView(FOCUS_PHOTO);
        } else {
            listener.onFocusedView(FOCUS_NONE);
        }
    }

    private void onMove(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        Sticker sticker = getCurrentSticker();
        if (touchMode == TOUCH_STICKER_MOVE && sticker != null) {
            // Moves by the change since the last event, not since the down.
            sticker.moveBy(x - lastX, y - lastY);
        } else if (touchMode == TOUCH_STICKER_TRANSFORM && sticker != null) {
            // Both rotation and scale work about the sticker's centre. The scale factor is the
            // ratio of the finger's new and old distances from the centre, and the angle is the
            // change in its bearing. For example, a finger going from 100 px to 150 px away scales
            // the sticker by 1.5.
            float[] c = sticker.getCenter();
            float before = (float) Math.hypot(lastX - c[0], lastY - c[1]);
            // A finger exactly on the centre would divide by zero, so that step skips scaling.
            if (before > 0) {
                sticker.scaleBy((float) Math.hypot(x - c[0], y - c[1]) / before);
            }
            sticker.rotateBy((float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0])));
        } else if (touchMode == TOUCH_PHOTO && event.getPointerCount() > 1) {
            // This mode is tested before the one-finger case, so with two fingers down the photo
            // only zooms and does not pan.
            float span = span(event);
            if (lastSpan > 0) {
                // Zoom never drops below 1. For example, a span going from 200 to 300 at scale 1
                // gives 1.5. A lastSpan of 0 means no reference yet, so only the span is recorded.
                photoScale = Math.max(1f, photoScale * span / lastSpan);
            }
            lastSpan = span;
        } else if (touchMode == TOUCH_PHOTO) {
            // The shift is in view pixels and has no bound. drawPicture applies it after the zoom.
            photoDx += x - lastX;
            photoDy += y - lastY;
        }
        // Updated in every mode, so the next move's delta starts from here.
        lastX = x;
        lastY = y;
        invalidate();
    }

    private boolean isNear(float hx, float hy, float x, float y) {
        // The tap radius is 1.5 times the drawn handle, for example 54 px at density 3.
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    private static float span(MotionEvent event) {
        // Returns 0 with only one finger down.
        return event.getPointerCount() > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0f;
    }
}
