/*
 * Without the shader, a circle around (ptX,ptY) shows desTexel within 0.25+blurV and srcTexel
 * beyond 0.35+blurV, with a 0.1 fade between. With the shader, the disc inside 0.25 is a copy
 * magnified 1.43 times about 0.5. Everything past 0.35 is blurred, and the ring between blends the
 * plain image with the magnified one.
 */
package dallavan.com.lib_blender.custom.blend;

public class RadialBlender extends BaseBlender {
    @Override
    public String getPath() {
        // With blurV=0.05, a radius of 0.35 gives param 1-(0.35-0.3)/0.1=0.5. In shader mode
        // coordX=0.6 reads 0.643, and the ring declares its own srcTexel and desTexel, so effect()
        // reaches only the magnified sample.
        return !shaderEnabled ? " float radius=length(textureCoordinate-vec2(ptX,ptY));\n" +
                " if(radius>0.35+blurV){texel = srcTexel; }\n" +
                "else if(radius<0.25+blurV){texel = desTexel;  }\n" +
                "else {" +
                "       float param= 1.0 - (radius-0.25-blurV)/0.1;" +
                "        texel= mix(srcTexel,desTexel,param); }\n" :
                " float radius=length(textureCoordinate-0.5);\n" +
                        " if(radius>0.35){texel = texture2D(inputImageTexture, vec2(coordX,coordY)).rgb; texel=blurPixel();}\n" +
                        "else if(radius<0.25){texel = texture2D(inputImageTexture, vec2((coordX-0.5)*1.43+0.5, (coordY-0.5)*1.43+0.5)).rgb; " + (effectEnabled ? "texel=effect(texel);" : "") + " }\n" +
                        "else {" +
                        "       vec3 srcTexel=texture2D(inputImageTexture, vec2(coordX,coordY)).rgb;" +
                        "        vec3 desTexel=texture2D(inputImageTexture, vec2((coordX-0.5)*1.43+0.5, (coordY-0.5)*1.43+0.5)).rgb;" + (effectEnabled ? "desTexel=effect(desTexel);" : "") +
                        "       float param= 1.0 - (radius-0.25)/0.1;" +
                        "        texel= mix(srcTexel,desTexel,param); }\n";
    }
}
