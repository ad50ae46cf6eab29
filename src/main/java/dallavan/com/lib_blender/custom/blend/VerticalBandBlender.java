/*
 * Has two modes. Without the shader, a band around ptY with half-width 0.1+blurV/2 along t shows
 * desTexel and the area outside shows srcTexel, with 0.06-wide fades. With the shader, pixels more
 * than 0.3 from the centre in t are blurred, and the middle gets effect() when effectEnabled is
 * set.
 */
package dallavan.com.lib_blender.custom.blend;

public class VerticalBandBlender extends BaseBlender {
    @Override
    public String getPath() {
        // For example, ptY=0.3 and blurV=0.05 give v1=0.145, v2=0.205, v3=0.395 and v4=0.455.
        // t=0.425 then gives param 0.5, and since the right fade uses 1.0-param, the mix there is
        // also even.
        return !shaderEnabled ?
                "float v1= ptY-0.1-blurV/2.0-0.03;\n" +
                        "float v2=ptY-0.1-blurV/2.0+0.03;\n" +
                        "float v3=ptY+0.1+blurV/2.0-0.03;\n" +
                        "float v4=ptY+0.1+blurV/2.0+0.03;\n" +
                        "if(t<v1){texel=srcTexel;}\n" +
                        "else if(t<v2){" +
                        "   float param= (t-v1)/0.06;\n" +
                        "   texel=mix(srcTexel, desTexel, param);\n" +
                        "}\n" +
                        "else if(t<v3){texel=desTexel; }\n" +
                        "else if(t<v4){" +
                        "   float param= (t-v3)/0.06;\n" +
                        "   texel=mix(srcTexel, desTexel, 1.0-param);\n" +
                        "}\n" +
                        "else{texel=srcTexel;}\n" :
                "float absV= abs(textureCoordinate.t-0.5);\n" +
                        "texel = texture2D(inputImageTexture,vec2(coordX,coordY)).rgb;\n" +
                        "if(absV > 0.3){texel=blurPixel();}\n" +
                        "else{" + (effectEnabled ? "texel=effect(texel);" : "") + " }\n";
    }
}
