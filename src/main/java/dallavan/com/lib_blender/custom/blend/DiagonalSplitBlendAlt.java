/*
 * Splits along a line parallel to s=t, at t-s=splitV, with srcTexel on the low side and a ±blurV
 * blend.
 */
package dallavan.com.lib_blender.custom.blend;

public class DiagonalSplitBlendAlt extends BaseBlender {

    @Override
    public String getPath() {
        // splitV simplifies to (ptY-ptX)/2, so ptX=ptY puts the boundary on the diagonal t=s; the
        // mix weight divides by blurV*1.4142.
        return " float splitV = (1.0+ptY-ptX)/2.0-0.5;\n" +
                "if(t-s<(splitV - blurV)){\n" +
                "\t\ttexel=srcTexel;\n" +
                "}else if(t-s< (splitV + blurV)){\n" +
                " \tfloat dis= distance(t, s, 1.0, -1.0,-splitV-blurV);\n" +
                " \ttexel= mix(srcTexel, desTexel, 1.0- dis/(blurV*1.4142));\n" +
                "}else{\n" +
                "\t\ttexel=desTexel;\n" +
                "}";
    }
}
