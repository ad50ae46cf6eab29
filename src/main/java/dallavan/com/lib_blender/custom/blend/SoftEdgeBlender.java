/*
 * Builds its snippet whatever the flags are, as a hard edge along a parabola around ptX. The
 * parabola grows steeper as blurV falls; srcTexel lies below it and desTexel above.
 */
package dallavan.com.lib_blender.custom.blend;

public class SoftEdgeBlender extends BaseBlender {
    public SoftEdgeBlender() {
        // Overrides BaseBlender's 0.05; if blurV carries this value, the parabola factor is
        // (0.5-0.45)*100+1=6.
        blurAmount = 0.45f;
    }

    @Override
    public String getPath() {
        return "float absV= (s-ptX)*(s-ptX)*((0.5-blurV)*100.0+1.0) + (t-0.5-ptY);\n" +
                "if(absV < 0.0){texel=srcTexel;}\n" +
                "else{texel=desTexel; }\n";
    }
}
