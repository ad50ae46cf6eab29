/*
 * Contributes no shader code, whatever its shader or effect flags are.
 */
package dallavan.com.lib_blender.custom.blend;

public class EmptyBlender extends BaseBlender {
    @Override
    public String getPath() {
        return "";
    }

}
