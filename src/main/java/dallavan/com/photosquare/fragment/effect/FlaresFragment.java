/*
 * Reuses the overlay screen's picker, preview and opacity slider for flare pictures. It swaps in
 * its own asset folder and the SCREEN blend, and sends Apply and Cancel to its own listener rather
 * than to the overlay listener.
 */
package dallavan.com.photosquare.fragment.effect;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

/**
 * Lays a light flare over the photo, the way OverlayFragment lays a texture.
 */
public class FlaresFragment extends OverlayFragment {
    private OnFlaresListener flaresListener;

    /**
     * A null source takes the photo from BitmapHolder.
     */
    public static FlaresFragment newInstance(OnFlaresListener listener, Bitmap source) {
        FlaresFragment fragment = new FlaresFragment();
        fragment.flaresListener = listener;
        fragment.source = source;
        return fragment;
    }

    @Override
    protected String folder() {
        return "overlay/flare/";
    }

    @Override
    protected PorterDuff.Mode blendMode() {
        // SCREEN only lightens, so the flare brightens the photo and never darkens it.
        return PorterDuff.Mode.SCREEN;
    }

    /**
     * The result is not passed on here: onClick has already stored it in
     * BitmapHolder.previewBitmap, and the listener is told to restore from there before the screen
     * closes.
     */
    @Override
    protected void onApply(Bitmap result) {
        flaresListener.onCurrentBitmapRestored();
        flaresListener.onFlareClosed();
    }

    @Override
    protected void onClose() {
        flaresListener.onFlareClosed();
    }

    public interface OnFlaresListener {
        void onCurrentBitmapRestored();

        void onFlareClosed();
    }
}
