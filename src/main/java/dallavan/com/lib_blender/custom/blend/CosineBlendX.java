/*
 * getPath returns GLSL that assigns texel either srcTexel or desTexel, depending on which side of
 * a cosine curve around ptX,ptY a pixel falls.
 */
package dallavan.com.lib_blender.custom.blend;

public class CosineBlendX extends BaseBlender {

    @Override
    public String getPath() {
        // Within absV ±2*blurV, the mix weight rises linearly from 0 to 1, so absV=0 gives an even
        // 0.5 blend.
        return " float absV = cos((s-ptX)*10.0) + (t-ptY)*10.0 ;\n" +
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
