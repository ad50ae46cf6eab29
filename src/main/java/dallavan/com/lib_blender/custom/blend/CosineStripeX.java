/*
 * GLSL that cuts the image into alternating srcTexel and desTexel stripes that follow a cosine
 * curve around ptX,ptY.
 */
package dallavan.com.lib_blender.custom.blend;

public class CosineStripeX extends BaseBlender {

    public CosineStripeX(){
        blurAmount = 0.45f;
    }

    @Override
    public String getPath() {
        // The band index is floor(r*(0.55-blurV)); with blurV 0.45 and r 25 it is 2, which is
        // even, so srcTexel. GLSL mod keeps negative steps alternating.
        return " float r = cos((s-ptX)*100.0) + (t-ptY)*100.0 ;\n" +
                "float step= floor(r*(0.5-blurV+0.05));\n" +
                "if(mod(step, 2.0)==0.0){   texel=srcTexel;\n" +
                "}else{   texel=desTexel;\n" +
                "}\n";
    }
}
