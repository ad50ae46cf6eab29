/*
 * Builds its snippet whatever shaderEnabled is, splitting along t at 0.4 and 0.6. Below 0.4 it
 * reads the image shifted by 0.2, above 0.6 it reads a shifted copy mirrored in s, and the band
 * between blends the two.
 */
package dallavan.com.lib_blender.custom.blend;

public class FlipFoldBlender extends BaseBlender {
    @Override
    public String getPath() {
        // param=(t-0.4)/0.2, so t=0.5 mixes the two halves evenly. When effectEnabled is set,
        // effect() touches only the mirrored copy.
        return "float s=coordX;\n" +
                "float t=coordY;\n" +
                "if(t<0.4){texel = texture2D(inputImageTexture, vec2(s,t+0.2)).rgb;}\n" +
                "else if(t>0.6){texel = texture2D(inputImageTexture, vec2(1.0-s,t-0.2)).rgb;" +
                (effectEnabled ? " texel=effect(texel);" : "") +
                " }\n" +
                "else{vec3 t1=texture2D(inputImageTexture, vec2(s,t+0.2)).rgb; vec3 t2=texture2D(inputImageTexture, vec2(1.0-s,t-0.2)).rgb;" +
                (effectEnabled ? "t2=effect(t2);" : "") +
                "float param= (t-0.4)/0.2; texel= mix(t1,t2,param); }\n";
    }
}
