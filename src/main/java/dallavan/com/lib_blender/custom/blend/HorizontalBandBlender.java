/*
 * Has two modes. Without the shader, a band around ptX with half-width 0.1+blurV/2 shows desTexel
 * and the area outside shows srcTexel, with 0.06-wide fades at each edge. With the shader, pixels
 * more than 0.3 from the centre in s are blurred, and the middle gets effect() when effectEnabled
 * is set.
 */
package dallavan.com.lib_blender.custom.blend;

public class HorizontalBandBlender extends BaseBlender {
    @Override
    public String getPath() {
        // For example, ptX=0.5 and blurV=0.05 give v1=0.345, v2=0.405, v3=0.595 and v4=0.655.
        // s=0.375 then yields param 0.5. The right fade uses 1.0-param, so it returns to srcTexel.
        return !shaderEnabled ?
                "float v1= ptX-0.1-blurV/2.0-0.03;\n" +
                        "float v2=ptX-0.1-blurV/2.0+0.03;\n" +
                        "float v3=ptX+0.1+blurV/2.0-0.03;\n" +
                        "float v4=ptX+0.1+blurV/2.0+0.03;\n" +
                        "if(s<v1){texel=srcTexel;}\n" +
                        "else if(s<v2){" +
                        "   float param= (s-v1)/0.06;\n" +
                        "   texel=mix(srcTexel, desTexel, param);\n" +
                        "}\n" +
                        "else if(s<v3){texel=desTexel; }\n" +
                        "else if(s<v4){" +
                        "   float param= (s-v3)/0.06;\n" +
                        "   texel=mix(srcTexel, desTexel, 1.0-param);\n" +
                        "}\n" +
                        "else{texel=srcTexel;}\n" :
                "float absV= abs(textureCoordinate.s-0.5);\n" +
                        "texel = texture2D(inputImageTexture,vec2(coordX,coordY)).rgb;\n" +
                        "if(absV > 0.3){texel=blurPixel();}\n" +
                        "else{" + (effectEnabled ? "texel=effect(texel);" : "") + " }\n";
    }
}
