/*
 * Builds the cascade menu: a copy-count slider, a blur-strength slider and a close button, each
 * forwarded straight to OnCascadeListener. The sliders reuse BlurFragment.SeekBarListener. The
 * strength slider starts from SquareFragment.blurRadius, which it shares with the blur menu.
 */
package dallavan.com.photosquare.square;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.photomix.photosquare.R;

/**
 * The cascade background: how many nested copies (1 to 4, reported as 0 to 3) and how strong the
 * blur of the background is.
 */
public class CascadeFragment extends Fragment {
    private OnCascadeListener listener;

    public static CascadeFragment newInstance(OnCascadeListener listener) {
        CascadeFragment fragment = new CascadeFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_menu_cascade, container, false);
        ((SeekBar) view.findViewById(R.id.seek_cascade_count)).setOnSeekBarChangeListener(new BlurFragment.SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onCascadeChanged(progress);
            }
        });
        SeekBar strength = (SeekBar) view.findViewById(R.id.seek_cascade_strength);
        // Set before its listener is attached, so the starting value is not reported as a change.
        strength.setProgress(SquareFragment.blurRadius);
        strength.setOnSeekBarChangeListener(new BlurFragment.SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onCascadeBlurChanged(progress);
            }
        });
        view.findViewById(R.id.btn_menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the same onSquareClosed callback name that BlurFragment's
                // listener has.
                listener.onSquareClosed();
            }
        });
        return view;
    }

    public interface OnCascadeListener {
        void onCascadeChanged(int count);

        void onCascadeBlurChanged(int progress);

        void onSquareClosed();
    }
}
