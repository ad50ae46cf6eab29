/*
 * An ImageView that keeps the last bitmap handed to setImageBitmap in a public field, and stops
 * any Throwable thrown while the superclass draws from leaving onDraw.
 */
package dallavan.com.lib_blender.custom.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IgnoreRecycleImageView extends ImageView {
    public Bitmap bitmap;
    public IgnoreRecycleImageView(Context context) {
        super(context);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Stored before the superclass call, so the field holds the new bitmap, null included,
        // even if that call throws.
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Catching Throwable also swallows Errors, and nothing is logged.
        try {
            super.onDraw(canvas);
        } catch (Throwable t) {
            // Ignore drawing failures, e.g. from a recycled bitmap
        }

    }

}
