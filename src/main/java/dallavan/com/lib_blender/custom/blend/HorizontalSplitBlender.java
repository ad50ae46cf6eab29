/*
 * Without the shader, it splits at s=splitV with a linear fade across ±blurV. With the shader, t1
 * repeats s every 0.33 through mod and t2 is shifted by 0.25 and clamped. The centre then shows t2
 * and the sides show t1, with smoothstep edges at 0.25–0.35 and 0.65–0.75.
 */
package dallavan.com.lib_blender.custom.blend;

public class HorizontalSplitBlender extends BaseBlender {
    @Override
    public String getPath() {
        // At s=0.3 the left smoothstep gives 0.5, an even mix. At s=0.8 param is 1, so
        // mix(t2,t1,1) yields t1. effect() applies only to t2.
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
                        "vec3 t1=texture2D(inputImageTexture, vec2(mod(s,0.33),t)).rgb;\n" +
                        "vec3 t2=texture2D(inputImageTexture, vec2(clamp(s-0.25, 0.0, 1.0), t)).rgb;" + (effectEnabled ? "t2=effect(t2);" : "") +
                        "if(s<0.5){\n" +
                        "     float param=  smoothstep(0.25,0.35,s);\n" +
                        "     texel = mix(t1,t2,param);\n" +
                        " }else{\n" +
                        "     float param=  smoothstep(0.65,0.75,s);\n" +
                        "     texel = mix(t2,t1,param);\n" +
                        " }\n";
    }
}
