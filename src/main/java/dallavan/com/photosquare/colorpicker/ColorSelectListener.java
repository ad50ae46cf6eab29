/*
 * Receives the color the picker shows after each horizontal scroll or tap.
 */
package dallavan.com.photosquare.colorpicker;

public interface ColorSelectListener {
    void onColorSelected(int newColor);
}
