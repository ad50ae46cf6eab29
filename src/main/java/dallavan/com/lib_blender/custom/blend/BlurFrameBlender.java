/*
 * Emits a GLSL snippet only when shaderEnabled is set. Pixels more than 0.3 from the centre on
 * either axis go through blurPixel(), and the inner square samples a rescaled image.
 */
package dallavan.com.lib_blender.custom.blend;

public class BlurFrameBlender extends BaseBlender {
    @Override
    public String getPath() {
        // The inner mapping (x-0.2)*1.666 sends 0.2 to 0 and 0.8 to about 1.0. It passes t as the
        // first coordinate and s as the second.
        return !shaderEnabled ? "" :
                "float absT= abs(textureCoordinate.t-0.5);\n" +
                        "float absS= abs(textureCoordinate.s-0.5);\n" +
                        "if(absT > 0.3 || absS>0.3){texel = texture2D(inputImageTexture,vec2(coordX,coordY)).rgb; texel=blurPixel();}\n" +
                        "else{ texel = texture2D(inputImageTexture,vec2(getCoordX((textureCoordinate.t-0.2)*1.666), getCoordY((textureCoordinate.s-0.2)*1.666))).rgb; " + (effectEnabled ? "texel=effect(texel);" : "") + " }\n";
    }
}
