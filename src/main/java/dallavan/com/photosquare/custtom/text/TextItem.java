/*
 * Turns an editable text into a bitmap for the CollageView. The Editable is shared with the
 * keyboard and changes without any setter, so getBitmap compares it with the last rendered string,
 * while the style setters mark dirty. Either case renders a fresh bitmap on the next draw.
 */
package dallavan.com.photosquare.custtom.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;

import com.photomix.photosquare.R;

/**
 * A text typed through the CollageView, drawn with its paint (colour or texture shader, typeface,
 * letter spacing) and an optional black outline.
 */
public class TextItem extends CollageItem {
    private final Editable text;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private int outline;
    private Bitmap bitmap;
    private String renderedText;
    /**
     * A change made directly on getTextPaint does not set this, so it shows only after the text or
     * another setter changes.
     */
    private boolean dirty = true;

    public TextItem(CollageView collageView) {
        super(collageView);
        float density = collageView.getResources().getDisplayMetrics().density;
        text = new SpannableStringBuilder(collageView.getContext().getString(R.string.square_text_default));
        textPaint.setTextSize(36 * density);
        padding = 8 * density;
    }

    @Override
    public ItemType getType() {
        return ItemType.TEXT;
    }

    /**
     * The text, edited in place by the keyboard.
     */
    public Editable getText() {
        return text;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public float getPadding() {
        return padding;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        dirty = true;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        dirty = true;
    }

    /**
     * A texture fill; null goes back to the plain colour.
     */
    public void setShader(Shader shader) {
        textPaint.setShader(shader);
        dirty = true;
    }

    /**
     * Width in px of the outline around the letters; 0 draws none.
     */
    public void setOutline(int outline) {
        this.outline = outline;
        dirty = true;
    }

    /**
     * Extra space between letters, in hundredths of the text size.
     */
    public void setSpacing(int spacing) {
        textPaint.setLetterSpacing(spacing / 100f);
        dirty = true;
    }

    @Override
    public Bitmap getBitmap() {
        String current = text.toString();
        if (dirty || bitmap == null || !current.equals(renderedText)) {
            bitmap = render(current);
            renderedText = current;
            dirty = false;
        }
        return bitmap;
    }

    private Bitmap render(String value) {
        // A limit of -1 keeps trailing empty strings, so a text ending in a newline gets an extra
        // blank line of height.
        String[] lines = value.split("\n", -1);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, textPaint.measureText(line));
        }
        // The outline stroke is 2×outline wide with half outside the glyphs, so the margin grows
        // by outline. At density 1 with outline 3, a 100 px line gives a 122 px wide bitmap; empty
        // text still gives 22 px, never zero width.
        float margin = padding + outline;
        Bitmap result = Bitmap.createBitmap((int) Math.ceil(textWidth + 2 * margin),
                (int) Math.ceil(lineHeight * lines.length + 2 * margin), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The copy keeps size, typeface and spacing so the outline lines up with the fill; the
        // shader is removed so the outline is plain black.
        TextPaint outlinePaint = new TextPaint(textPaint);
        outlinePaint.setShader(null);
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(outline * 2);
        for (int i = 0; i < lines.length; i++) {
            // ascent is negative, so margin - ascent puts the first baseline just below the top
            // margin; each later line sits one descent-minus-ascent lower.
            float y = margin - metrics.ascent + i * lineHeight;
            if (outline > 0) {
                // Outline first and the fill over it, so only the stroke's outer half shows.
                canvas.drawText(lines[i], margin, y, outlinePaint);
            }
            canvas.drawText(lines[i], margin, y, textPaint);
        }
        return result;
    }
}
