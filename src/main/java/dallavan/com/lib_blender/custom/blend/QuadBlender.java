/*
 * Empty unless shaderEnabled is set. Inside the band |t-0.5|<=0.2, it shows two squares 0.4 wide,
 * centred at s=0.25 and s=0.75, that hold rescaled copies. Every other pixel is blurred.
 */
package dallavan.com.lib_blender.custom.blend;

public class QuadBlender extends BaseBlender {
    @Override
    public String getPath() {
        // For the left square, (s-0.05)*2.5 maps s from 0.05 to 0.45 onto 0 to 1, and (t-0.3)*2.5
        // does the same for t from 0.3 to 0.7. The right square inverts getCoordY's argument, and
        // effect() follows each sample when effectEnabled is set.
        return !shaderEnabled ? "" :
                "float absS1= abs(textureCoordinate.s-0.25);\n" +
                        "float absS2= abs(textureCoordinate.s-0.75);\n" +
                        "float absT= abs(textureCoordinate.t-0.5);\n" +
                        "if(absT <= 0.2){\n" +
                        "     if(absS1<=0.2){\n" +
                        "         texel = texture2D(inputImageTexture,vec2(getCoordX((textureCoordinate.t-0.3)*2.5), getCoordY((textureCoordinate.s-0.05)*2.5))).rgb; \n" + (effectEnabled ? "texel=effect(texel);" : "") +
                        "     }else if(absS2<=0.2){\n" +
                        "         texel = texture2D(inputImageTexture,vec2(getCoordX((textureCoordinate.t-0.3)*2.5), getCoordY(1.0-(textureCoordinate.s-0.55)*2.5))).rgb; \n" + (effectEnabled ? "texel=effect(texel);" : "") +
                        "     }else{texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb; texel=blurPixel();}\n" +
                        "}else{texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb; texel=blurPixel();}\n";
    }
}
