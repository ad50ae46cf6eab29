package dallavan.com.lib_blender.custom.gl2;

import java.util.Collections;

/**
 * A photo drawn as it is: it is its own only layer, and without operations the shader shows
 * srcTexel unchanged.
 */
public class PassThroughFilter extends GlOverlay {
    public PassThroughFilter(String imagePath, int viewWidth, int viewHeight, int index) {
        super(imagePath, 0, viewWidth, viewHeight, index, MODE_CENTER);
        setLayers(Collections.singletonList(this));
    }
}
