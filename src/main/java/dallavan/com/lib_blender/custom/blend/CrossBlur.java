/*
 * Divides the frame into a central column |s-0.5|<=0.2 that holds two square insets centred at
 * t=0.25 and t=0.75; every other pixel is sampled at coordX,coordY and passed through blurPixel.
 */
package dallavan.com.lib_blender.custom.blend;

public class CrossBlur extends BaseBlender {

    // Empty when disabled; otherwise samples two rotated insets along t and blurs everything else.
    @Override
    public String getPath() {
        // The insets read the texture with s and t swapped, scaled by 2.5 so that a 0.4-wide
        // window covers 0..1: t 0.05→0 and 0.45→1. The second inset is mirrored by 1-(t-0.55)*2.5,
        // so t 0.55→1 and 0.95→0. The effect call is emitted only when effectEnabled.
        return  shaderEnabled? "float absT1= abs(textureCoordinate.t-0.25);\n" +
                "float absT2= abs(textureCoordinate.t-0.75);\n" +
                "float absS= abs(textureCoordinate.s-0.5);\n" +
                "if(absS <= 0.2){\n" +
                "     if(absT1<=0.2){\n" +
                "         texel = texture2D(inputImageTexture,vec2(getCoordX((textureCoordinate.t-0.05)*2.5), getCoordY((textureCoordinate.s-0.3)*2.5))).rgb; \n" +
                (effectEnabled? "texel=effect(texel);" : "") +
                "     }else if(absT2<=0.2){\n" +
                "         texel = texture2D(inputImageTexture,vec2(getCoordX(1.0-(textureCoordinate.t-0.55)*2.5), getCoordY((textureCoordinate.s-0.3)*2.5))).rgb; \n" +
                (effectEnabled? "texel=effect(texel);" : "") +
                "     }else{texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb; texel=blurPixel();}\n" +
                "}else{texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb; texel=blurPixel();}\n": "";
    }
}
