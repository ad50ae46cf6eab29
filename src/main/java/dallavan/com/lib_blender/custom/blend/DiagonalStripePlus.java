/*
 * GLSL stripes along the other diagonal, indexed by (s-ptX)+(t-ptY), alternating srcTexel and
 * desTexel.
 */
package dallavan.com.lib_blender.custom.blend;

public class DiagonalStripePlus extends BaseBlender {

    public DiagonalStripePlus(){
        blurAmount = 0.45f;
    }

    @Override
    public String getPath() {
        // At blurV 0.45, r 0.25 gives floor(2.375)=2, which is even, so srcTexel; GLSL mod keeps
        // negative steps alternating.
        return "float r= (s-ptX)+(t-ptY);\n" +
                "float step= floor(r*(90.0*(0.5-blurV)+5.0));\n" +
                "if(mod(step, 2.0)==0.0){   texel=srcTexel;\n" +
                "}else{   texel=desTexel;\n" +
                "}\n";
    }
}
