/*
 * Concentric rings around ptX,ptY that alternate srcTexel and desTexel by distance.
 */
package dallavan.com.lib_blender.custom.blend;

public class RadialRingStripe extends BaseBlender {

    public RadialRingStripe(){
        blurAmount = 0.45f;
    }

    @Override
    public String getPath() {
        // Ring width is 1/(90*(0.5-blurV)+5); blurV 0.45 gives about 0.105, so r 0.2 falls in band
        // 1 and takes desTexel.
        return "float r= sqrt((s-ptX)*(s-ptX) + (t-ptY)*(t-ptY));\n" +
                "float step= floor(r*(90.0*(0.5-blurV)+5.0));\n" +
                "if(mod(step, 2.0)==0.0){   texel=srcTexel;\n" +
                "}else{   texel=desTexel;\n" +
                "}\n";
    }
}
