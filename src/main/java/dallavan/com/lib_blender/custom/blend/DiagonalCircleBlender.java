/*
 * Empty unless shaderEnabled is set. Otherwise it draws two circles of radius 0.225, centred at
 * (0.75,0.25) and (0.25,0.75), that hold rescaled copies of the image, and it blurs every pixel
 * outside them.
 */
package dallavan.com.lib_blender.custom.blend;

public class DiagonalCircleBlender extends BaseBlender {
    @Override
    public String getPath() {
        // The factor 2.222 stretches a 0.45 span to about 1.0; for example, s from 0.525 to 0.975
        // feeds getCoordY 0 to 1. The second circle inverts that argument, and effect() is spliced
        // in only when effectEnabled is set.
        return !shaderEnabled ? "" :
                "float radius1= length(textureCoordinate - vec2(0.75,0.25));\n" +
                        "float radius2= length(textureCoordinate - vec2(0.25,0.75));\n" +
                        "if(radius1<=0.225){\n" +
                        "         texel = texture2D(inputImageTexture,vec2(getCoordX((textureCoordinate.t-0.025)*2.222), getCoordY((textureCoordinate.s-0.525)*2.222))).rgb; " +
                        (effectEnabled ? "texel=effect(texel);" : "") +
                        "}else if(radius2<=0.225){\n" +
                        "         texel = texture2D(inputImageTexture,vec2(getCoordX((textureCoordinate.t-0.525)*2.222), getCoordY(1.0-(textureCoordinate.s-0.025)*2.222))).rgb; " +
                        (effectEnabled ? "texel=effect(texel);" : "") +
                        "}else{texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb; texel=blurPixel();}";
    }
}
