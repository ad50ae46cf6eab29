/*
 * Callbacks from the selected sticker's tool menu, each taking an int. The names ending in 2 sit
 * beside similar names in ZoomListener.
 */
package dallavan.com.photosquare.listener;

/**
 * The tool menu of the selected sticker. Each step callback applies one fixed step.
 */
public interface ValueListener {
    /**
     * Opens the opacity panel.
     */
    void onAlphaChanged(int value);

    void onRotationChanged2(int value);

    void onScaleChanged2(int value);

    void onShadowChanged(int value);

    void onOutlineChanged(int value);

    void onSpacingChanged(int value);

    void onCurveChanged(int value);

    void onOpacityChanged2(int value);

    void onBlurChanged(int value);
}
