/*
 * Without the shader, a square around (ptX,ptY) under the max-axis distance shows desTexel within
 * 0.25+blurV and srcTexel beyond 0.35+blurV, with a 0.1 linear fade. With the shader, the centre
 * square is a copy magnified twice about 0.5, the outside is blurred, and the frame between blends
 * the two.
 */
package dallavan.com.lib_blender.custom.blend;

public class SquareBlender extends BaseBlender {
    @Override
    public String getPath() {
        // The magnify step (coordX-0.5)*2.0+0.5 maps 0.25..0.75 onto 0..1, so coordX=0.6 reads
        // 0.7. A distance of 0.3 gives param 0.5. The frame declares its own srcTexel and
        // desTexel, and effect() applies only to the magnified sample.
        return !shaderEnabled ? "float absV= max(abs(textureCoordinate.s-ptX),abs(textureCoordinate.t-ptY));\n" +
                "if(absV>0.35+blurV){texel=srcTexel;}\n" +
                "else if(absV<0.25+blurV){texel=desTexel; }\n" +
                "else{" +
                "    float param= 1.0 - (absV-0.25-blurV)/0.1; " +
                "    texel= mix(srcTexel,desTexel,param); }\n" :
                "float absV= max(abs(textureCoordinate.s-0.5),abs(textureCoordinate.t-0.5));\n" +
                        " if(absV>0.35){texel = texture2D(inputImageTexture, vec2(coordX,coordY)).rgb; texel=blurPixel();}\n" +
                        " else if(absV<0.25){texel = texture2D(inputImageTexture, vec2((coordX-0.5)*2.0+0.5,(coordY-0.5)*2.0+0.5)).rgb; " + (effectEnabled ? "texel=effect(texel);" : "") + " }\n" +
                        " else{" +
                        "       float param= 1.0 - (absV-0.25)/0.1;" +
                        "        vec3 srcTexel = texture2D(inputImageTexture, vec2(coordX,coordY)).rgb;" +
                        "       vec3 desTexel=  texture2D(inputImageTexture, vec2((coordX-0.5)*2.0+0.5,(coordY-0.5)*2.0+0.5)).rgb;" +
                        (effectEnabled ? "desTexel=effect(desTexel);" : "") +
                        "       texel= mix(srcTexel,desTexel,param);  }\n";
    }
}
