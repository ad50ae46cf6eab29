/*
 * Builds its snippet whatever the flags are. The sign of (s-ptX)²-(t-ptY)² picks srcTexel when
 * positive and desTexel when negative, fading linearly within ±blurV/10.
 */
package dallavan.com.lib_blender.custom.blend;

public class HyperbolaBlender extends BaseBlender {
    @Override
    public String getPath() {
        // param rises from 0 to 1 across the band. mix uses 1.0-param, so the fade ends at
        // srcTexel. The GLSL line comment stops at its own newline, which leaves the closing brace
        // active.
        return "float absV= (s-ptX)*(s-ptX) - (t-ptY)*(t-ptY);\n" +
                "if(absV> blurV/10.0){texel=srcTexel;}\n" +
                "else if(absV< -blurV/10.0){texel=desTexel; }\n" +
                "else{" +
                "    float param= (absV+blurV/10.0)/(blurV/5.0); " +
                "     texel= mix(srcTexel,desTexel,1.0-param);" +
                "    //texel=vec3(1.0,1.0,1.0);\n" +
                "}\n";
    }
}
