/*
 * Without the shader, it splits at s=splitV with a linear fade across ±blurV. With the shader, t1
 * repeats t every 0.33 through mod and t2 is shifted by 0.25 and clamped. The middle of t then
 * shows t2 and the top and bottom show t1, with smoothstep edges at 0.25–0.35 and 0.65–0.75.
 */
package dallavan.com.lib_blender.custom.blend;

public class VerticalSplitBlender extends BaseBlender {
    @Override
    public String getPath() {
        // At t=0.7 the upper smoothstep gives 0.5, an even mix, while t below 0.25 keeps pure t1.
        // effect() is applied only to t2.
        return !shaderEnabled ? "if(s<(splitV-blurV)){\n" +
                "\t\ttexel=srcTexel;\n" +
                "}else if(s<(splitV+blurV)){\n" +
                " \tfloat param= (s-splitV+blurV)/(2.0*blurV);\n" +
                "     texel= mix(srcTexel, desTexel, param);\n" +
                "}else{\n" +
                "\t\ttexel=desTexel;\n" +
                "}\n" :
                "float s=coordX;\n" +
                        "float t=coordY;\n" +
                        "vec3 t1=texture2D(inputImageTexture, vec2(s,mod(t,0.33))).rgb;\n" +
                        "vec3 t2=texture2D(inputImageTexture, vec2(s,clamp(t-0.25, 0.0, 1.0))).rgb;" + (effectEnabled ? "t2=effect(t2);" : "") +
                        "if(t<0.5){\n" +
                        "     float param=  smoothstep(0.25,0.35,t);\n" +
                        "     texel = mix(t1,t2,param);\n" +
                        " }else{\n" +
                        "     float param=  smoothstep(0.65,0.75,t);\n" +
                        "     texel = mix(t2,t1,param);\n" +
                        " }\n";
    }
}
