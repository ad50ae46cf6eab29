package dallavan.com.lib_blender.custom.blend;

public class LinearBlendDiagonal extends BaseBlender {

    @Override
    public String getPath() {
        // The weight (absV+blurV)/(2blurV) runs from 0 to 1 across the band; with blurV 0.1 and
        // absV 0.05 it is 0.75.
        return " float absV = 2.0*(s-ptX)+ 5.0*(t-ptY);\n" +
                "if(absV< -blurV){\n" +
                "\t\ttexel=srcTexel;\n" +
                "}else if(absV < blurV){\n" +
                " \tfloat param= (absV+blurV)/(2.0*blurV);\n" +
                " \ttexel= mix(srcTexel, desTexel, param);\n" +
                "}else{\n" +
                "\t\ttexel=desTexel;\n" +
                "}";
    }
}
