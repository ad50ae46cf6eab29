/*
 * GLSL mask like CosineMaskX with the axes swapped: the sign of the cosine of scaled t-ptY times
 * s-ptX picks the texel.
 */
package dallavan.com.lib_blender.custom.blend;

public class CosineMaskY extends BaseBlender {

    public CosineMaskY(){
        blurAmount = 0.45f;
    }

    @Override
    public String getPath() {
        // At blurV 0.55 this becomes srcTexel where s>ptX; pixels on s=ptX give a zero product and
        // take desTexel.
        return " float v1 = cos((t-ptY)*150.0*(0.55 - blurV)) ;\n" +
                "float v2=  s- ptX;\n" +
                " if(v1*v2 > 0.0){texel=srcTexel;}\n" +
                " else{texel = desTexel;}\n";
    }
}
