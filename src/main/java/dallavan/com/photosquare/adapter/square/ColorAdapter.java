/*
 * Turns the colour picker's callback into an OnColorClickListener call.
 */
package dallavan.com.photosquare.adapter.square;

import dallavan.com.photosquare.colorpicker.ColorSelectListener;

/**
 * Hands the colour picker's choice to an OnColorClickListener.
 */
public class ColorAdapter implements ColorSelectListener {
    private final OnColorClickListener listener;

    public ColorAdapter(OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onColorSelected(int newColor) {
        // The int colour passes through unchanged.
        listener.onColorPicked(newColor);
    }

    public interface OnColorClickListener {
        void onColorPicked(int color);
    }
}
