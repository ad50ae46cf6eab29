/*
 * Supplies Sticker with the size of its bitmap plus a spacing margin on each side. The margin
 * enlarges the hit area and the outline, while the bitmap itself stays drawn at its own size.
 */
package com.me.hoavt.photo.pip.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.me.hoavt.photo.pip.PIPViewParent;

/**
 * A sticker showing its bitmap, centred in a clear margin. Without a bitmap it has no size and draws nothing.
 */
public class ImageSticker extends Sticker {
    private int spacing;

    public ImageSticker(PIPViewParent parent) {
        super(parent);
    }

    @Override
    public float getContentWidth() {
        // For example, a 200 px wide bitmap after two spacing steps of 4 gives 200 + 2 * 8 = 216.
        return bitmap != null ? bitmap.getWidth() + 2 * spacing : 0;
    }

    @Override
    public float getContentHeight() {
        return bitmap != null ? bitmap.getHeight() + 2 * spacing : 0;
    }

    @Override
    public void applySpacing() {
        spacing += SPACING_STEP;
        parent.invalidate();
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        }
    }
}
