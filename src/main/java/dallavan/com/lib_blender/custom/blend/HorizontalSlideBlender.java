/*
 * Without the shader, a horizontal edge at t=ptY fades linearly from srcTexel to desTexel across
 * ±blurV. With the shader, two copies shifted ±0.2 in s and clamped to 0..1 are joined by
 * smoothstep between s=0.3 and s=0.7.
 */
package dallavan.com.lib_blender.custom.blend;

public class HorizontalSlideBlender extends BaseBlender {
    @Override
    public String getPath() {
        // For example, ptY=0.5 and blurV=0.05 give param 0 at t=0.45, 0.5 at t=0.5 and 1 at
        // t=0.55. In shader mode, effect() applies only to the right-hand copy t2.
        return !shaderEnabled ? "if(t<(ptY-blurV)){\n" +
                "\t\ttexel=srcTexel;\n" +
                "}else if(t< (ptY+blurV)){\n" +
                " \tfloat param= (t-ptY+blurV)/(2.0*blurV);\n" +
                " \ttexel= mix(srcTexel, desTexel, param);\n" +
                "}else{\n" +
                "\t\ttexel=desTexel;\n" +
                "}" :
                "float s=coordX;\n" +
                        "float t=coordY;\n" +
                        "vec3 t1=texture2D(inputImageTexture, vec2(clamp(s+0.2, 0.0, 1.0), t)).rgb;\n" +
                        "vec3 t2=texture2D(inputImageTexture, vec2(clamp(s-0.2, 0.0, 1.0), t)).rgb;" +
                        (effectEnabled ? "t2=effect(t2);" : "") +
                        "float param=  smoothstep(0.3,0.7,s);\n" +
                        "texel = mix(t1,t2,param);\n ";
    }
}
