package dallavan.com.lib_blender.custom.blend;

public class LinearBlendDiagonalAlt extends BaseBlender {

    @Override
    public String getPath() {
        // A pixel with absV exactly -blurV enters the mix branch with weight 0, while absV exactly
        // blurV goes straight to desTexel.
        return " float absV = 5.0*(s-ptX) - 2.0*(t-ptY);\n" +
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
