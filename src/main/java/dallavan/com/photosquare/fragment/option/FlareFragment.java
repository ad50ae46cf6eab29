/*
 * Sends one fixed step to the host for each tool button, through the listener cast to
 * ValueListener. The panel keeps no state, and the size and meaning of each step are left to the
 * host.
 */
package dallavan.com.photosquare.fragment.option;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photomix.photosquare.R;

import dallavan.com.photosquare.listener.ValueListener;

/**
 * The tool menu of the selected image sticker: rotate and enlarge by one step, open the opacity
 * panel, or one step of shadow, outline, spacing, curve, fade or blur.
 */
public class FlareFragment extends OptionFragment implements View.OnClickListener {
    /**
     * Every button sends this same value.
     */
    private static final int ONE_STEP = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pip_sticker_tools, container, false);
        view.findViewById(R.id.btn_pip_sticker_rotate).setOnClickListener(this);
        view.findViewById(R.id.btn_pip_sticker_zoom).setOnClickListener(this);
        view.findViewById(R.id.btn_pip_sticker_opacity).setOnClickListener(this);
        for (int id : new int[]{R.id.btn_pip_sticker_shadow, R.id.btn_pip_sticker_outline, R.id.btn_pip_sticker_spacing, R.id.btn_pip_sticker_curve, R.id.btn_pip_sticker_fade, R.id.btn_pip_sticker_blur}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // The host must implement ValueListener, or this cast throws.
        ValueListener valueListener = (ValueListener) listener;
        switch (view.getId()) {
            case R.id.btn_pip_sticker_rotate:
                valueListener.onRotationChanged2(ONE_STEP);
                break;
            case R.id.btn_pip_sticker_zoom:
                valueListener.onScaleChanged2(ONE_STEP);
                break;
            case R.id.btn_pip_sticker_opacity:
                // Only a step is reported; anything shown as a result is the host's doing.
                valueListener.onAlphaChanged(ONE_STEP);
                break;
            case R.id.btn_pip_sticker_shadow:
                valueListener.onShadowChanged(ONE_STEP);
                break;
            case R.id.btn_pip_sticker_outline:
                valueListener.onOutlineChanged(ONE_STEP);
                break;
            case R.id.btn_pip_sticker_spacing:
                valueListener.onSpacingChanged(ONE_STEP);
                break;
            case R.id.btn_pip_sticker_curve:
                valueListener.onCurveChanged(ONE_STEP);
                break;
            case R.id.btn_pip_sticker_fade:
                // The fade button goes to onOpacityChanged2, which is separate from the opacity
                // button's onAlphaChanged.
                valueListener.onOpacityChanged2(ONE_STEP);
                break;
            case R.id.btn_pip_sticker_blur:
                valueListener.onBlurChanged(ONE_STEP);
                break;
        }
    }
}
