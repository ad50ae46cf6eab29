/*
 * Supplies the default Blender behaviour that every blend subclass inherits. It holds the state
 * the subclasses read when building their GLSL snippet: the blur amount, the shader and effect
 * flags, and a name taken from the runtime class. Subclasses override getPath, and some change
 * blurAmount in their constructors. The thumbnail is loaded lazily from assets.
 */
package dallavan.com.lib_blender.custom.blend;

import android.graphics.Bitmap;

import dallavan.com.lib_blender.util.AppUtils;

public class BaseBlender implements Blender {
    /**
     * Uses the runtime subclass name, so a RadialBlender looks up
     * "thumbs/blenders/RadialBlender.png" when the shader is enabled and ".jpg" when it is not.
     */
    protected String name = getClass().getSimpleName();
    protected float blurAmount = 0.05f;
    private Bitmap thumbnail;
    protected boolean shaderEnabled;
    protected boolean effectEnabled;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public float getBlurAmount() {
        return blurAmount;
    }

    @Override
    public String[] getOptions() {
        return new String[0];
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public String getThumbPath() {
        return null;
    }

    @Override
    public Bitmap getThumbnail() {
        if (thumbnail == null) {
            // The extension follows shaderEnabled at the first successful load, and later flag
            // changes do not replace the cached bitmap. A null result is retried on the next call.
            thumbnail = AppUtils.getInstance().loadAssetBitmap(thumbsDir  + name + (shaderEnabled ? ".png" : ".jpg"));
        }
        return thumbnail;
    }

    @Override
    public void setShaderEnabled(boolean enabled) {
        this.shaderEnabled = enabled;
    }

    @Override
    public void setEffectEnabled(boolean enabled) {
        this.effectEnabled = enabled;
    }
}
