/*
 * Without the shader, a vertical edge at s=ptX fades linearly from srcTexel to desTexel across
 * ±blurV. With the shader, two copies shifted ±0.2 in t and clamped to 0..1 are joined by
 * smoothstep between t=0.3 and t=0.7.
 */
package dallavan.com.lib_blender.custom.blend;

public class VerticalSlideBlender extends BaseBlender {
    @Override
    public String getPath() {
        // For example, ptX=0.5 and blurV=0.05 give param 0 at s=0.45 and 1 at s=0.55. In shader
        // mode, effect() applies only to t2, the copy that dominates once t is past 0.7.
        return !shaderEnabled ? "if(s<(ptX-blurV)){\n" +
                "\t\ttexel=srcTexel;\n" +
                "}else if(s<(ptX+blurV)){\n" +
                " \tfloat param= (s-ptX+blurV)/(2.0*blurV);\n" +
                "     texel= mix(srcTexel, desTexel, param);\n" +
                "}else{\n" +
                "\t\ttexel=desTexel;\n" +
                "}\n" :
                "float s=coordX;\n" +
                        "float t=coordY;\n" +
                        "vec3 t1=texture2D(inputImageTexture, vec2(s,clamp(t+0.2, 0.0, 1.0))).rgb;\n" +
                        "vec3 t2=texture2D(inputImageTexture, vec2(s,clamp(t-0.2, 0.0, 1.0))).rgb;" +
                        (effectEnabled ? "t2=effect(t2);" : "") +
                        "float param=  smoothstep(0.3,0.7,t);\n" +
                        "texel = mix(t1,t2,param);\n ";
    }
}
