/*
 * Horizontal bands keyed on t-ptY, with srcTexel on even band indices and desTexel on odd ones.
 */
package dallavan.com.lib_blender.custom.blend;

public class HorizontalStripe extends BaseBlender {

    public HorizontalStripe(){
        blurAmount = 0.45f;
    }

    @Override
    public String getPath() {
        // Example: blurV 0.45 and t-ptY=-0.05 give floor(-0.475)=-1, and mod(-1,2)=1, so desTexel.
        return "float r= t-ptY;\n" +
                "float step= floor(r*(90.0*(0.5-blurV)+5.0));\n" +
                "if(mod(step, 2.0)==0.0){   texel=srcTexel;\n" +
                "}else{   texel=desTexel;\n" +
                "}\n";
    }
}
