/*
 * An empty GlOverlay: no image path, so its constructor decodes nothing, and zero view sizes and
 * texture unit.
 */
package dallavan.com.lib_blender.custom.gl2;

/**
 * The border layer of the blend view. It has no photo of its own and draws nothing until it is
 * given layers.
 */
public class BorderFilter extends GlOverlay {
    public BorderFilter() {
        super(null, 0, 0, 0, 0, MODE_CENTER);
    }
}
