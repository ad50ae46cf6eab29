/*
 * Callbacks from the blend view for a captured frame, for the GL surface's life from creation
 * through set-up to ready, and for item selection, removal, filtering and visibility. Because
 * calls arrive on two threads, an implementation that updates views from the GL callbacks has to
 * move that work to the UI thread.
 */
package dallavan.com.lib_blender.custom.listener;

import android.graphics.Bitmap;

import dallavan.com.lib_blender.custom.gl2.OverlayItem;

/**
 * Events of the blend view. Item events come from touch on the UI thread, the others from the GL
 * thread.
 */
public interface OverlayListener {
    /** The frame asked for with requestCapture; null if it could not be read. */
    void onBitmapReady(Bitmap bitmap);

    /** The first frame after the GL surface was created, before anything is drawn. */
    void onReset();

    /** The surface reached the preferred size; drawing starts. */
    void onSurfaceReady();

    /** A GL surface was created. */
    void onSurfaceCreated();

    /** The GL objects exist: operations can be set from now on. */
    void onSurfaceSetup();

    /** A touch selected item, or null when the selection was cleared. */
    void onItemSelected(OverlayItem item);

    void onItemRemoved(OverlayItem item);

    void onFilterApplied(OverlayItem item);

    void onVisibilityChanged(boolean isVisible);
}
