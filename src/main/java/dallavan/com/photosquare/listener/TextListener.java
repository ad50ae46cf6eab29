/*
 * Callbacks for styling the selected text sticker. Numeric settings carry their new value, while
 * alignment is split into three calls without arguments, one per side.
 */
package dallavan.com.photosquare.listener;

import android.graphics.Typeface;

/**
 * The style panel of the selected text sticker.
 */
public interface TextListener {
    void onFontChanged(Typeface typeface);

    void onFontNameChanged(String fontName);

    void onTextColorChanged(int color);

    void onTextSizeChanged(int textSize);

    void onTextPaddingChanged(int padding);

    void onTextAlignLeftChanged();

    void onTextAlignCenterChanged();

    void onTextAlignRightChanged();

    /**
     * The opacity of the selected sticker, 0 to 255.
     */
    void onTextOpacityChanged(int opacity);
}
