/*
 * Builds its snippet whatever shaderEnabled is. It splits at s=0.4 and s=0.6: the left side reads
 * the image shifted by 0.2, the right side reads a shifted copy flipped in t, and the middle band
 * blends the two.
 */
package dallavan.com.lib_blender.custom.blend;

public class CornerFoldBlender extends BaseBlender {
    @Override
    public String getPath() {
        // In the band, param=(s-0.4)/0.2 runs from 0 at s=0.4 to 1 at s=0.6, so s=0.5 gives an
        // even mix. effect() is added only to the flipped copy.
        return "float s=coordX;\n" +
                "float t=coordY;\n" +
                "if(s<0.4){texel = texture2D(inputImageTexture, vec2(s+0.2,t)).rgb;}\n" +
                "else if(s>0.6){texel = texture2D(inputImageTexture, vec2(s-0.2,1.0-t)).rgb;" +
                (effectEnabled ? " texel=effect(texel);" : "") +
                " }\n" +
                "else{vec3 t1=texture2D(inputImageTexture, vec2(s+0.2,t)).rgb; vec3 t2=texture2D(inputImageTexture, vec2(s-0.2,1.0-t)).rgb;" +
                (effectEnabled ? "t2=effect(t2);" : "") +
                "float param= (s-0.4)/0.2; texel= mix(t1,t2,param); }\n";
    }
}
