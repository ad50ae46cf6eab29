/*
 * Builds its snippet whatever the flags are. The sign of (s-ptX)*(t-ptY) picks srcTexel or
 * desTexel, with a linear blend where the product lies within ±blurV/25.
 */
package dallavan.com.lib_blender.custom.blend;

public class DiagonalBlender extends BaseBlender {
    @Override
    public String getPath() {
        // For example, blurV=0.05 gives delta=0.002, and a product of 0 gives param 0.5, an even
        // mix.
        return " float absV = (s-ptX)*(t-ptY);\n" +
                "float delta=blurV/25.0;\n" +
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
