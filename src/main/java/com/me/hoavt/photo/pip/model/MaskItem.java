/*
 * Holds the geometry and resource ids of one layout and decodes its two bitmaps lazily, each once,
 * on first request. PIPViewParent reads x, y and both bitmaps' pixel sizes to place the photo
 * window inside the fitted overlay.
 */
package com.me.hoavt.photo.pip.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.me.hoavt.photo.pip.utils.BitmapUtils;

/**
 * One PIP layout. The overlay picture sets the frame; the mask is the window inside it, at (x, y)
 * in overlay pixels, through which the photo shows. resId is the thumbnail of the layout list.
 */
public class MaskItem {
    /**
     * In overlay pixels, the same unit as the decoded bitmaps' sizes.
     */
    public final int x;
    public final int y;
    public final int maskId;
    public final int overlayId;
    public int resId;
    /**
     * Every layout is of the same kind, 0.
     */
    public int type;

    private Bitmap mask;
    private Bitmap overlay;

    public MaskItem(int x, int y, int maskId, int overlayId, int resId) {
        this.x = x;
        this.y = y;
        this.maskId = maskId;
        this.overlayId = overlayId;
        this.resId = resId;
    }

    /**
     * The mask (ARGB_8888: an ALPHA_8 mask leaves a bitmap canvas uncut), decoded on first use.
     */
    public Bitmap getMask(Resources res) {
        if (mask == null) {
            mask = decode(res, maskId);
        }
        return mask;
    }

    public Bitmap getOverlay(Resources res) {
        if (overlay == null) {
            overlay = decode(res, overlayId);
        }
        return overlay;
    }

    /**
     * Decoded at the pixel size of the file, so that x and y fit it.
     */
    private static Bitmap decode(Resources res, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, Android scales drawable-folder images to the screen density. On a 3x
        // screen an mdpi image would come out three times larger while x and y stayed unscaled,
        // which would put the window out of place.
        options.inScaled = false;
        return BitmapFactory.decodeResource(res, id, options);
    }

    public void release() {
        mask = BitmapUtils.recycleAll(mask, overlay);
        overlay = null;
    }
}
