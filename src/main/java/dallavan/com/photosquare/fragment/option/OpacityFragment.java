/*
 * Holds the opacity and panel type across view creation, so setOpacity works before and after the
 * slider exists. Only changes the user drags are reported, through OpacityListener.
 */
package dallavan.com.photosquare.fragment.option;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.photomix.photosquare.R;

/**
 * A slider for the opacity of the selected sticker, 0 to 255. The panel type tells the host what
 * the panel was opened for (0: a sticker from its tool menu).
 */
public class OpacityFragment extends OptionFragment {
    /**
     * Only stored here for the host to read back; this class never uses it.
     */
    private int panelType;
    private int opacity = 255;
    private SeekBar slider;

    public int getPanelType() {
        return panelType;
    }

    public void setPanelType(int panelType) {
        this.panelType = panelType;
    }

    public void setOpacity(int opacity) {
        // Kept so that onCreateView can apply it if the slider does not exist yet.
        this.opacity = opacity;
        if (slider != null) {
            slider.setProgress(opacity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pip_opacity, container, false);
        slider = (SeekBar) view.findViewById(R.id.sb_pip_opacity);
        // Set before the listener is attached, so this start value is never reported.
        slider.setProgress(opacity);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set through setOpacity arrives with fromUser false and is ignored; the
                // host must implement OpacityListener.
                if (fromUser) {
                    ((OpacityListener) listener).onStickerOpacityChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    public interface OpacityListener {
        void onStickerOpacityChanged(int value);
    }
}
