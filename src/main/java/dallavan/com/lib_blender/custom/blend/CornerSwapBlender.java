/*
 * Returns an empty snippet unless shaderEnabled is set. Otherwise every pixel starts as the plain
 * image, and two squares 0.4 wide, centred at (0.75,0.25) and (0.25,0.75), are overwritten with
 * rescaled copies.
 */
package dallavan.com.lib_blender.custom.blend;

public class CornerSwapBlender extends BaseBlender {
    @Override
    public String getPath() {
        // Inside a square, the offset coordinate times 2.5 spans 0 to 1; for example, s from 0.55
        // to 0.95 maps to 0 through 1.0. The second square inverts its getCoordY argument.
        // effect() is spliced into each square only when effectEnabled is set.
        return !shaderEnabled ? "" :
                "float absS1= abs(textureCoordinate.s-0.75);\n" +
                        "float absT1= abs(textureCoordinate.t-0.25);\n" +
                        "float absS2= abs(textureCoordinate.s-0.25);\n" +
                        "float absT2= abs(textureCoordinate.t-0.75);\n" +
                        "texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb;\n" +
                        "if(absS1<=0.2 && absT1<=0.2){\n" +
                        "         texel = texture2D(inputImageTexture,vec2(getCoordX((textureCoordinate.t-0.05)*2.5), getCoordY((textureCoordinate.s-0.55)*2.5))).rgb; " +
                        (effectEnabled ? "texel=effect(texel);" : "") +
                        "}else if(absS2<=0.2 && absT2<=0.2){\n" +
                        "         texel = texture2D(inputImageTexture,vec2(getCoordX((textureCoordinate.t-0.55)*2.5), getCoordY(1.0-(textureCoordinate.s-0.05)*2.5))).rgb; " +
                        (effectEnabled ? "texel=effect(texel);" : "") +
                        "}\n";
    }
}
