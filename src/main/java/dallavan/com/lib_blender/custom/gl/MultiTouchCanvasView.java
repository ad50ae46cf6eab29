/*
 * Holds a list of overlay items that are drawn over a background layer and moved by touch.
 * TouchHandler calls back through TouchTarget. getDraggableObjectAtPoint picks the topmost item
 * under the finger. fillTransformValues seeds the handler with that item's offset, scale and
 * rotation. setPositionAndScale applies each new placement and redraws only when the item reports
 * a match. GL state and the background are built in onGlCreated, and each frame draws the
 * background and then every item in list order, so later entries appear on top. The list is a
 * CopyOnWriteArrayList, so loops on the GL thread iterate a snapshot while other threads reorder,
 * add or remove items.
 */
package dallavan.com.lib_blender.custom.gl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import dallavan.com.lib_blender.custom.editor.BlendItem;
import dallavan.com.lib_blender.custom.gl2.BorderFilter;
import dallavan.com.lib_blender.custom.gl2.ColorOverlayFilter;
import dallavan.com.lib_blender.custom.gl2.GlOverlay;
import dallavan.com.lib_blender.custom.gl2.OverlayItem;
import dallavan.com.lib_blender.custom.gl2.PassThroughFilter;
import dallavan.com.lib_blender.custom.listener.OverlayListener;
import dallavan.com.lib_blender.custom.editor.touch.TouchHandler;
import dallavan.com.lib_blender.custom.editor.touch.TouchHandler.Placement;
import dallavan.com.lib_blender.custom.editor.touch.TouchHandler.TouchState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiTouchCanvasView extends CanvasSurfaceView implements TouchHandler.TouchTarget {
    /**
     * mode is a bit set (1 translate, 2 scale). cycleMode only reaches 0, 1 and 2, so translate
     * and scale are never both on.
     */
    public static final int MODE_SCALE = 0x02;
    public static final int MODE_TRANSLATE = 0x01;

    private TouchHandler touchHandler = new TouchHandler(this);
    /**
     * Private copy of the last touch state passed to setPositionAndScale.
     */
    private TouchState touchState = new TouchState();
    private int mode = MODE_TRANSLATE;
    protected ColorOverlayFilter backgroundLayer;
    protected OverlayItem selectedObject, overlayObject;


    private GestureDetector tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // onTapUp returns false here; subclasses may override it.
            return onTapUp(e);
        }
    });

    private int anchorX = 0, anchorY = 0;


    protected int activeIndex = 0;
    /**
     * Raw list: every entry is cast to OverlayItem, and initFrames also casts each to GlOverlay.
     */
    protected List objects = new CopyOnWriteArrayList();
    protected int screenWidth, screenHeight;

    @Override
    public Object getDraggableObjectAtPoint(TouchState touchState) {
        Log.d("mutitochviewwwwwwwww ", "getDraggableObjectAtPoint ");
        OverlayItem newSelection = findObjectAt(null, touchState);
        // Selection is reported when it changes, including to null when nothing is hit, and every
        // time for a PassThroughFilter, even if it is already selected.
        if (newSelection != selectedObject || newSelection instanceof PassThroughFilter) {
            selectedObject = newSelection;
            callback.onItemSelected(selectedObject);
            requestRender();
        }
        return newSelection;
    }

    @Override
    public void fillTransformValues(Object draggedObject, Placement touchTranslate) {
        final OverlayItem active = (OverlayItem) draggedObject;
        // The scale passed is the mean of the two user scales, e.g. 1.2 and 0.8 give 1.0. Of the
        // three flags, the first is true when the scale bit is clear, the second when it is set,
        // and the third when the translate bit is set.
        touchTranslate.set(active.getOffsetX(), active.getOffsetY(),
                (mode & MODE_SCALE) == 0,
                (active.getUserScaleX() + active.getUserScaleY()) / 2,
                ((mode & MODE_SCALE) != 0),
                active.getUserScaleX(), active.getUserScaleY(),
                (mode & MODE_TRANSLATE) != 0, active.getRotation());
    }

    @Override
    public void onDragEnd(Object draggedObject, TouchState touchState) {
    }

    @Override
    public boolean setPositionAndScale(Object draggedObject, Placement touchTranslate, TouchState touchState) {
        Log.d("mutitochviewwwwwwwww ", "setPositionAndScale ");
        final OverlayItem active = (OverlayItem) draggedObject;
        this.touchState.copyFrom(touchState);
        // Always returns true; a redraw is requested only when placeFromSource reports a match.
        boolean match = active.placeFromSource(touchTranslate, mode, this.touchState.getMode());
        Log.d("requestRender ", " " +  match);
        if (match) {
            requestRender();
        }
        return true;
    }

    @Override
    public void onTransform(Object object, Placement touchTranslate, TouchState touchState) {
        Log.d("aaaaaaa ", "   " + touchState.getMode());
        onDragMove((OverlayItem) object, touchTranslate, touchState);
    }

    public void onDragMove(OverlayItem item, Placement placement, TouchState touchState) {
        Log.d("bbbbbbb ", " " + touchState.getMode());

    }


    public MultiTouchCanvasView(Context context, OverlayListener callback) {
        super(context, callback);
        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer. The config is RGBA 8 bits each, 16-bit depth and 8-bit stencil.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        setRenderer(this);
        // Frames are drawn only on requestRender, so every change below asks for one.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Screen size, not surface size; resizeObjects passes these values to each item.
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    private void resizeObjects() {
        for (Object o : objects) {
            OverlayItem item = (OverlayItem) o;
            item.onSizeChanged(screenWidth, screenHeight);
        }
    }

    public void loadImages(ArrayList<File> files) {
        if (files != null) {
            int size = files.size();
            for (int i = 0; i < size; i++) {
                // Uses the current surface size (zero before the surface is accepted) and the list
                // size at that moment, so with two items already loaded the new ones get 2, 3 and
                // so on.
                GlOverlay overlay = new GlOverlay(files.get(i).getAbsolutePath(),
                        0, (int) surfaceWidth, (int) surfaceHeight, objects.size(), 1);
                objects.add(overlay);
            }
            // frame is always the first list entry, which may be an earlier item if clearObjects
            // was not called. With no entries there is no frame.
            if (!objects.isEmpty()) {
                frame = (GlOverlay) objects.get(0);
            }
        }
    }

    public void clearObjects() {
        objects.clear();
    }

    public void clearSelection() {
        selectedObject = null;
    }

    @Override
    protected void onBeforeDraw() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
        Log.d("aaaaa ", "0000  " );
        // backgroundLayer exists only after onGlCreated. It is drawn first, and items follow in
        // list order, so the last entry is on top.
        backgroundLayer.render();
        for (Object object : objects) {
            Log.d("aaaaa ", "111  " );
            OverlayItem item = (OverlayItem) object;
            item.draw();
        }
    }

    // Returns the preferred item, or else the topmost item under the touch point (relative to the surface centre)
    protected OverlayItem findObjectAt(OverlayItem preferredItem, TouchState touchState) {
        if (preferredItem == null) {
            // Scans from the end, so the topmost drawn item wins. The point is shifted so the
            // surface centre is the origin: on 1080x1920, a touch at (540, 960) becomes (0, 0).
            for (int i = objects.size() - 1; i >= 0; i--) {
                OverlayItem item = ((OverlayItem) objects.get(i));
                if (item.containsPoint(touchState.getX() - surfaceWidth / 2,
                        touchState.getY() - surfaceHeight / 2)) {
                    return item;
                }
            }
        }
        return preferredItem;
    }

    protected void initFrames() {
        for (Object object : objects) {
            GlOverlay overlay = (GlOverlay) object;
            overlay.applyFillScale();
        }
    }

    public void bringToFront(OverlayItem item) {
        if (objects.remove(item)) {
            // Adding at index size appends, so the item is drawn last and appears on top.
            objects.add(objects.size(), item);
        }
        requestRender();
    }

    protected boolean onTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onViewportChanged() {
        resizeToSurface();
    }

    class DrawTask implements Runnable {
        final BlendItem operation;

        DrawTask(BlendItem operation) {
            this.operation = operation;
        }

        @Override
        public void run() {
            // Replaces the background's operations with this single item.
            backgroundLayer.setOperations(new BlendItem[]{this.operation});
            requestRender();
        }
    }

    @Override
    protected void onGlCreated() {
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Standard alpha blending, so the translucent parts of overlays show what lies beneath.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        backgroundLayer = new ColorOverlayFilter();
        backgroundLayer.prepare();
        overlayObject = new BorderFilter();
        ((GlOverlay) overlayObject).applyFillScale();
        // Runs after the background is prepared and the border item is built. initFrames and
        // resizeObjects then act only on the items in the list at that moment.
        callback.onSurfaceSetup();
        initFrames();
        resizeObjects();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("OnTouchevent", "11111 ");
        return touchHandler.onTouchEvent(event);
    }

    public void sendToBack(OverlayItem item) {
        if (objects.remove(item)) {
            // Index 0 is drawn first, so the item ends up behind all others.
            objects.add(0, item);
        }
        requestRender();
    }

    public void removeObject(OverlayItem item) {
        // Selection is cleared and reported even when item was not in the list.
        if (objects != null && objects.size() > 0) {
            objects.remove(item);
            callback.onItemRemoved(item);
            selectedObject = null;
            callback.onItemSelected(null);
        }
        requestRender();
    }

    public void deselectObject(OverlayItem item) {
        selectedObject = null;
        callback.onItemSelected(null);
        requestRender();
    }

    public void detachObject(OverlayItem item) {
        selectedObject = null;
        callback.onItemSelected(null);
        requestRender();
    }

    public void onObjectRelease(OverlayItem draggedObject, TouchState touchState) {
    }

    public void swapObjects(int oldPosition, int newPosition) {
        // Throws IndexOutOfBoundsException for an out-of-range position.
        Collections.swap(objects, oldPosition, newPosition);
        requestRender();
    }

    public void cycleMode() {
        // Steps 1 → 2 → 0 → 1; in mode 0 neither the translate nor the scale bit is set.
        mode = (mode + 1) % 3;
        requestRender();
    }

    protected void resizeToSurface() {
        for (Object object : objects) {
            OverlayItem item = (OverlayItem) object;
            // Uses the surface size, while resizeObjects passes the screen size to onSizeChanged.
            item.setViewSize((int) surfaceWidth, (int) surfaceHeight);
        }
    }
}
