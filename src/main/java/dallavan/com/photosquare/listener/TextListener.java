package dallavan.com.photosquare.listener;

import android.graphics.Typeface;

/**
 * The style panel of the selected text sticker. The names are the first commit's; the parameters
 * and notes say what each sets.
 */
public interface TextListener {
    void onFontChanged(Typeface typeface);

    void onFontNameChanged(String fontName);

    void onSizeChanged(int color);

    void onLetterSpacingChanged(int textSize);

    void onLineSpacingChanged(int padding);

    /**
     * Aligns the text left.
     */
    void onBoldToggled();

    /**
     * Centres the text.
     */
    void onItalicToggled();

    /**
     * Aligns the text right.
     */
    void onUnderlineToggled();

    /**
     * The opacity of the selected sticker, 0 to 255.
     */
    void onStrokeChanged(int opacity);
}
