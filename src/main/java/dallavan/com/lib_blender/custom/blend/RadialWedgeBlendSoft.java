/*
 * Wavy circle around ptX,ptY: desTexel inside a radius that ripples between about 0.258 and 0.342,
 * and srcTexel outside it.
 */
package dallavan.com.lib_blender.custom.blend;

public class RadialWedgeBlendSoft extends BaseBlender {

    public RadialWedgeBlendSoft(){
        blurAmount = 0.25f;
    }

    @Override
    public String getPath() {
        // With blurV 0.12, num is 3 and the edge has six bumps; dividing by 24 keeps the ripple to
        // ±1/24 around 0.3.
        return "float r= sqrt((s-ptX)*(s-ptX) + (t-ptY)*(t-ptY));\n" +
                "float angle = atan((t-ptY), (s-ptX));\n" +
                "float num=floor(blurV/0.05)+1.0;\n" +
                "float absV= sin(num*2.0*angle)/24.0+0.3;\n" +
                "if(absV<r){\n" +
                "     texel=srcTexel;\n" +
                "}else{     texel=desTexel;\n" +
                "}\n";
    }
}
