/*
 * GLSL horizontal bands keyed on t-ptY that repeat srcTexel, midTexel and desTexel in turn.
 */
package dallavan.com.lib_blender.custom.blend.tri;

import dallavan.com.lib_blender.custom.blend.BaseBlender;

public class TriBandStripe extends BaseBlender {

    // Cycles through source, middle and destination texels in horizontal bands.
    @Override
    public String getPath() {
        // GLSL mod returns 0..3 even for negative steps, so step -1 gives 2 (desTexel) and the
        // cycle continues below ptY; blurV 0.45 gives 9.5 bands per unit.
        return "float r= t-ptY;\n" +
                "float step= floor(r*(90.0*(0.5-blurV)+5.0));\n" +
                "if(mod(step, 3.0)==0.0){\n" +
                "   texel=srcTexel;\n" +
                "}else if(mod(step, 3.0)==1.0){\n" +
                "   texel=midTexel;\n" +
                "}else{\n" +
                "   texel=desTexel;\n" +
                "}\n";
    }
}
