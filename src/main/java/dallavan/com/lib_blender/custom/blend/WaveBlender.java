/*
 * Builds its snippet whatever the flags are. The sign of (s-ptX)²+4(s-ptX)(t-ptY)-(t-ptY)² picks
 * srcTexel or desTexel, with a linear blend where the value lies within ±blurV/10.
 */
package dallavan.com.lib_blender.custom.blend;

public class WaveBlender extends BaseBlender {
    public WaveBlender() {
        // Overrides BaseBlender's 0.05; if blurV carries this value, delta is 0.001, which gives a
        // very narrow blend band.
        blurAmount = 0.01f;
    }

    @Override
    public String getPath() {
        return " float absV = (s-ptX)*(s-ptX) + 4.0*(s-ptX)*(t-ptY) - (t-ptY)*(t-ptY);\n" +
                "float delta=blurV/10.0;\n" +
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
