/*
 * Describes a blend style as a BlendItem with asset directory prefixes, shader and effect
 * switches, and a blur amount.
 */
package dallavan.com.lib_blender.custom.blend;

import dallavan.com.lib_blender.custom.editor.BlendItem;

public interface Blender extends BlendItem {
    String texturesDir = "textures/blenders/";
    String thumbsDir = "thumbs/blenders/";

    void setShaderEnabled(boolean enabled);

    void setEffectEnabled(boolean enabled);

    float getBlurAmount();
}
