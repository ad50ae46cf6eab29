/*
 * Supplies what a blend needs: a type, name, options and description for display, a shader
 * snippet, a thumbnail path and bitmap, and the soft-edge width.
 */
package dallavan.com.lib_blender.custom.editor;

import android.graphics.Bitmap;

/**
 * One operation the blend view applies. getPath is a GLSL snippet, not a file path: GlOverlay
 * places it in the body of its fragment shader, where it sets texel from srcTexel and desTexel.
 */
public interface BlendItem {
    int getType();

    String getName();

    String[] getOptions();

    String getDescription();

    String getPath();

    String getThumbPath();

    Bitmap getThumbnail();

    /** Width of the soft edge between the two photos, the shader's blurV. */
    float getBlurAmount();
}
