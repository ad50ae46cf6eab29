/*
 * A multi-touch GL view where each touch either moves one chosen photo or drags the blend centre,
 * depending on the moving id. After loading, all photos become layers of the frame, and on a new
 * GL context each photo drops its old GL ids before the base set-up runs.
 */
package dallavan.com.lib_blender.custom.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import dallavan.com.lib_blender.custom.editor.touch.TouchHandler.TouchState;
import dallavan.com.lib_blender.custom.gl.MultiTouchCanvasView;
import dallavan.com.lib_blender.custom.gl2.OverlayItem;
import dallavan.com.lib_blender.custom.listener.OverlayListener;

import java.io.File;
import java.util.ArrayList;

/**
 * The blend view. The moving id says what a touch moves: 0 the first photo, 1 the second, and an
 * id past the last photo the centre of the blend.
 */
public class BlenderEditorView extends MultiTouchCanvasView {
    /**
     * Read on every touch, so changing it takes effect with the next event.
     */
    private int movingId;

    public BlenderEditorView(Context context, OverlayListener callback, int movingId) {
        super(context, callback);
        this.movingId = movingId;
    }

    public void setMovingId(int movingId) {
        this.movingId = movingId;
    }

    @Override
    public void loadImages(ArrayList<File> files) {
        super.loadImages(files);
        // The frame draws all photos, taking their roles from the list order.
        if (frame != null) {
            // The frame gets objects itself, not a copy made here.
            frame.setLayers(objects);
        }
    }

    @Override
    protected OverlayItem findObjectAt(OverlayItem preferredItem, TouchState touchState) {
        // Every photo covers the whole view, so the moving id picks one, not the touch point.
        return super.findObjectAt((OverlayItem) objects.get(movingId), touchState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ids within the list go to the base touch handling, which moves the photo findObjectAt
        // returns.
        if (movingId < objects.size()) {
            return super.onTouchEvent(event);
        }
        // The centre follows the finger, in the shader's coordinates from 0 to 1 across the view.
        frame.setCenter(event.getX() / getWidth(), event.getY() / getHeight());
        requestRender();
        return true;
    }

    @Override
    protected void onGlCreated() {
        // Each photo forgets its texture and program so draw rebuilds them in the new context;
        // this is done before super.onGlCreated.
        for (Object object : objects) {
            ((OverlayItem) object).onReset();
        }
        super.onGlCreated();
    }
}
