package dallavan.com.lib_blender.custom.gl2;

/**
 * A layer that MultiTouchCanvasView reports as selected again on every touch. No layer of the
 * Blender is one.
 */
public interface PassThroughFilter {
}
