/*
 * GLSL that assigns srcTexel where the cosine of scaled s-ptX and the offset t-ptY share a sign,
 * and desTexel otherwise.
 */
package dallavan.com.lib_blender.custom.blend;

public class CosineMaskX extends BaseBlender {

    public CosineMaskX(){
        blurAmount = 0.45f;
    }

    @Override
    public String getPath() {
        // At blurV 0.55 the cosine stays at 1, so the mask reduces to srcTexel wherever t>ptY; a
        // zero product falls to desTexel.
        return " float v1 =  cos((s-ptX)*150.0*(0.55 - blurV)) ;\n" +
                "float v2=  t- ptY;\n" +
                " if(v1*v2 > 0.0){texel=srcTexel;}\n" +
                " else{texel = desTexel;}\n";
    }
}
