/*
 * The same cosine split as CosineBlendX with s and t swapped, so the wave runs along t and the
 * boundary is offset by s-ptX.
 */
package dallavan.com.lib_blender.custom.blend;

public class CosineBlendY extends BaseBlender {

    @Override
    public String getPath() {
        // The blend band is ±2*blurV around absV=0; for example, absV=-blurV gives a weight of
        // (-blurV+2blurV)/(4blurV)=0.25.
        return " float absV = cos((t-ptY)*10.0) + (s-ptX)*10.0 ;\n" +
                "float delta=blurV*2.0;\n" +
                "if(absV< -delta){\n" +
                "\t\ttexel=srcTexel;\n" +
                "}else if(absV < delta){\n" +
                " \tfloat param= (absV+delta)/(2.0*delta);\n" +
                " \ttexel= mix(srcTexel, desTexel, param);\n" +
                "}else{\n" +
                "\t\ttexel=desTexel;\n" +
                "}";
    }
}
