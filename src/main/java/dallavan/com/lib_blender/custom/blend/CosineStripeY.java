/*
 * Cosine stripes as in CosineStripeX with s and t swapped, so the curve runs along t.
 */
package dallavan.com.lib_blender.custom.blend;

public class CosineStripeY extends BaseBlender {

    public CosineStripeY(){
        blurAmount = 0.45f;
    }

    @Override
    public String getPath() {
        // At blurV 0.55 the factor is zero, so step is always 0 and every pixel takes srcTexel.
        return " float r = cos((t-ptY)*100.0) + (s-ptX)*100.0 ;\n" +
                "float step= floor(r*(0.5-blurV+0.05));\n" +
                "if(mod(step, 2.0)==0.0){   texel=srcTexel;\n" +
                "}else{   texel=desTexel;\n" +
                "}\n";
    }
}
