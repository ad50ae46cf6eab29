/*
 * Flower shape centred on ptX,ptY: desTexel inside petals where r <= sin(2*num*angle)/2, and
 * srcTexel elsewhere.
 */
package dallavan.com.lib_blender.custom.blend;

public class RadialWedgeBlend extends BaseBlender {

    public RadialWedgeBlend(){
        blurAmount = 0.25f;
    }

    @Override
    public String getPath() {
        // num is floor(blurV/0.05)+1; blurV 0.12 gives 3, so sin(6*angle) yields six petals
        // reaching radius 0.5, and negative lobes leave no petal.
        return "float r= sqrt((s-ptX)*(s-ptX) + (t-ptY)*(t-ptY));\n" +
                "float angle = atan((t-ptY), (s-ptX));\n" +
                "float num=floor(blurV/0.05)+1.0;\n" +
                "float absV= sin(num*2.0*angle)/2.0;\n" +
                "if(absV<r){\n" +
                "     texel=srcTexel;\n" +
                "}else{     texel=desTexel;\n" +
                "}\n";
    }
}
