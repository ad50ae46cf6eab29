/*
 * Draws an image and, while showBorder is on, a stroked rectangle of the paint's colour and width
 * along the view's edges, with an optional bitmap stretched beneath the line; each setter stores
 * its value and invalidates so onDraw repaints.
 */
package dallavan.com.lib_blender.custom.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * An image that, while showBorder is set, draws a border over itself: the border bitmap stretched
 * over the view and a line of the border colour along its edges.
 */
public class BorderImageView extends IgnoreRecycleImageView {
    /**
     * Used for the line only; both constructors set it to stroke so drawRect outlines instead of
     * filling.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private boolean showBorder;
    private boolean useBorderBitmap;
    private Bitmap borderBitmap;

    public BorderImageView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    /** The line width in dp. */
    public void setBorderWidth(float width) {
        // Converts dp to pixels, so a width of 2 at density 3 gives a 6 px line.
        paint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setBorderBitmap(boolean useBorderBitmap, Bitmap borderBitmap) {
        this.useBorderBitmap = useBorderBitmap;
        this.borderBitmap = borderBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image comes first so the border is drawn over it.
        super.onDraw(canvas);
        if (!showBorder) {
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        if (useBorderBitmap && borderBitmap != null) {
            // A null source rect takes the whole bitmap and scales it to the view.
            canvas.drawBitmap(borderBitmap, null, bounds, null);
        }
        // A stroke is centred on its path, so insetting by half keeps it all inside: a 6 px line
        // sits 3 px in.
        float inset = paint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
    }
}
