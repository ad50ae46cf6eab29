/*
 * GLSL that splits the image along the line s+t=splitV, with srcTexel below it, desTexel beyond
 * it, and a mix across a ±blurV band.
 */
package dallavan.com.lib_blender.custom.blend;

public class DiagonalSplitBlend extends BaseBlender {

    @Override
    public String getPath() {
        // splitV is (|ptX|+|ptY|)/2+0.5, so ptX=ptY=0 puts the split at s+t=0.5 and it never drops
        // below that.
        return " float splitV = (abs(ptX)+abs(ptY))/2.0+0.5;\n" +
                "if(t+s<(splitV - blurV)){\n" +
                "\t\ttexel=srcTexel;\n" +
                "}else if(t+s< (splitV + blurV)){\n" +
                " \tfloat dis= distance(s, t, 1.0, 1.0,-splitV-blurV);\n" +
                " \ttexel= mix(srcTexel, desTexel, 1.0- dis/(blurV*1.4142));\n" +
                "}else{\n" +
                "\t\ttexel=desTexel;\n" +
                "}";
    }
}
