/*
 * Measures its text with a StaticLayout that is built lazily and cached. Every setter that affects
 * size or wrapping calls changed, which drops the cache and redraws, so getContentWidth,
 * getContentHeight and drawContent always use the same layout. The content size is the layout plus
 * padding on each side, and Sticker's matrix then places and scales it like any picture.
 */
package com.me.hoavt.photo.pip.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.me.hoavt.photo.pip.PIPViewParent;

/**
 * A sticker showing text, wrapped at the maximum width, inside a padding.
 */
public class TextSticker extends Sticker {
    /**
     * Any align value other than these two is laid out left-aligned.
     */
    private static final int ALIGN_CENTER = 18;
    private static final int ALIGN_RIGHT = 19;

    /**
     * Separate from Sticker's paint because StaticLayout needs a TextPaint; drawContent copies the
     * alpha and colour filter across.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int textSize = 40;
    private int padding = 10;
    private int align = 17;
    private int color = Color.WHITE;
    /**
     * No wrapping limit until setMaxWidth is called.
     */
    private float maxWidth = Float.MAX_VALUE;
    private StaticLayout layout;

    public TextSticker(PIPViewParent parent) {
        super(parent);
        textPaint.setTextSize(textSize);
    }

    public void setText(String text) {
        this.text = text;
        changed();
    }

    public String getText() {
        return text;
    }

    /**
     * The widest the sticker gets, padding included; longer text wraps.
     */
    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        changed();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        changed();
    }

    /**
     * The font assets/fonts/fontName; the font stays as it was when there is no such file.
     */
    public void setFont(Context context, String fontName) {
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void setTextColor(int color) {
        // Colour affects only drawing, not the layout, so the cache is kept.
        this.color = color;
        parent.invalidate();
    }

    /**
     * In pixels.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        changed();
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * The space around the text, in pixels.
     */
    public void setTextPadding(int padding) {
        this.padding = padding;
        changed();
    }

    /**
     * The padding set by setTextPadding.
     */
    public int getTextSpacing() {
        return padding;
    }

    /**
     * 17 left, 18 centre, 19 right.
     */
    public void setTextAlign(int align) {
        this.align = align;
        changed();
    }

    @Override
    public void applySpacing() {
        // Grows the padding by SPACING_STEP through setTextPadding, so the layout is rebuilt.
        setTextPadding(padding + SPACING_STEP);
    }

    private void changed() {
        layout = null;
        parent.invalidate();
    }

    private StaticLayout getLayout() {
        if (layout == null) {
            // The width is the text's natural width, capped at maxWidth less the padding, and at
            // least 1. For example, 500 px of text with maxWidth 300 and padding 10 wraps at
            // min(500, 280) = 280, giving a content width of 300.
            int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
            // Casting Float.MAX_VALUE to int gives Integer.MAX_VALUE, so with no limit set the
            // subtraction stays positive.
            width = Math.max(1, Math.min(width, (int) maxWidth - 2 * padding));
            Layout.Alignment alignment = align == ALIGN_CENTER ? Layout.Alignment.ALIGN_CENTER
                    : align == ALIGN_RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
            layout = new StaticLayout(text, textPaint, width, alignment, 1f, 0f, false);
        }
        return layout;
    }

    @Override
    public float getContentWidth() {
        // The layout's width is the wrap width chosen above, so short lines of wrapped text are
        // aligned within it.
        return getLayout().getWidth() + 2 * padding;
    }

    @Override
    public float getContentHeight() {
        return getLayout().getHeight() + 2 * padding;
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint) {
        StaticLayout textLayout = getLayout();
        textPaint.setColor(color);
        // Set after setColor, which replaces the alpha. It scales the colour's alpha by the
        // sticker's opacity, for example 255 * 128 / 255 = 128, and so also picks up the halved
        // opacity of the shadow pass.
        textPaint.setAlpha(Color.alpha(color) * paint.getAlpha() / 255);
        // Carries the black SRC_IN filter during the shadow pass and null otherwise.
        textPaint.setColorFilter(paint.getColorFilter());
        canvas.save();
        // Centres the layout on (0, 0), leaving the padding equally outside on each side.
        canvas.translate(-textLayout.getWidth() / 2f, -textLayout.getHeight() / 2f);
        textLayout.draw(canvas);
        canvas.restore();
    }
}
