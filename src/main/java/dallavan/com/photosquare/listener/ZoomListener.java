/*
 * Int-valued sticker callbacks, one per setting; the rotation, scale and opacity names match
 * ValueListener's methods ending in 2, and only the two alignment calls take no value.
 */
package dallavan.com.photosquare.listener;

/**
 * A second set of sticker step callbacks.
 */
public interface ZoomListener {
    void onShadowRadiusChanged(int value);

    void onShadowOffsetChanged(int value);

    void onCurvatureChanged(int value);

    void onOpacityChanged(int value);

    void onBackgroundChanged(int value);

    void onPaddingChanged(int value);

    void onRotationChanged(int value);

    void onScaleChanged(int value);

    void onAlignLeft();

    void onAlignCenter();
}
