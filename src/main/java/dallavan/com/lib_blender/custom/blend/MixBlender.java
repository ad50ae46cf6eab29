/*
 * Without the shader, crossfades srcTexel into desTexel by ptX; with the shader, it emits nothing.
 */
package dallavan.com.lib_blender.custom.blend;

public class MixBlender extends BaseBlender {
    @Override
    public String getPath() {
        return shaderEnabled ? "" : "texel= mix(srcTexel, desTexel, ptX);\n";
    }
}
