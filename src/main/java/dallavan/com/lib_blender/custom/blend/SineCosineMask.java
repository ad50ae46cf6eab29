/*
 * Periodic blob mask: srcTexel where the cosine of scaled s-ptX plus the sine of scaled t-ptY is
 * negative, otherwise desTexel.
 */
package dallavan.com.lib_blender.custom.blend;

public class SineCosineMask extends BaseBlender {

    @Override
    public String getPath() {
        // The scale is (0.65-blurV)*100, so blurV 0.45 gives 20, while at 0.65 every pixel sums to
        // 1 and takes desTexel.
        return " float absV=cos((s-ptX)*(0.65-blurV)*100.0)+sin((t-ptY)*(0.65-blurV)*100.0);\n" +
                "if(absV<0.0){     texel=srcTexel;\n" +
                "}else{     texel=desTexel;\n" +
                "}\n";
    }
}
