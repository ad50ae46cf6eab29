/*
 * Builds its snippet whatever the flags are, keyed on the L1 distance from (ptX,ptY). Pixels
 * within 0.25+blurV show desTexel, pixels beyond 0.35+blurV show srcTexel, and a 0.1-wide linear
 * fade lies between.
 */
package dallavan.com.lib_blender.custom.blend;

public class DiamondBlender extends BaseBlender {
    @Override
    public String getPath() {
        // param falls from 1 at the inner edge to 0 at the outer; with blurV=0.05, a distance of
        // 0.35 gives 0.5.
        return "float absV= abs(textureCoordinate.s-ptX) + abs(textureCoordinate.t-ptY);\n" +
                "if(absV>0.35+blurV){texel=srcTexel;}\n" +
                "else if(absV<0.25+blurV){texel=desTexel; }\n" +
                "else{" +
                "    float param= 1.0 - (absV-0.25-blurV)/0.1; " +
                "    texel= mix(srcTexel,desTexel,param); }\n";
    }
}
