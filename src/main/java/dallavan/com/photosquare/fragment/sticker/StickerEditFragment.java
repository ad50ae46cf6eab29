/*
 * Builds the focused sticker's edit panel. An opacity slider starts from the shared
 * AppConfig.stickerAlpha and reports each progress change, and an adjust button asks for the arrow
 * pad. Both go to the same OnStickerAdjustListener that StickerAdjustFragment uses.
 */
package dallavan.com.photosquare.fragment.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.photomix.photosquare.R;

import dallavan.com.photosquare.ultility.config.AppConfig;

/**
 * The focused sticker's menu: its opacity, and the button that opens the arrow pad.
 */
public class StickerEditFragment extends Fragment {
    /**
     * The slider's 0 is alpha 20, so a sticker never disappears.
     */
    private static final int MIN_ALPHA = 20;
    private StickerAdjustFragment.OnStickerAdjustListener listener;

    public static StickerEditFragment newInstance(Bundle args, StickerAdjustFragment.OnStickerAdjustListener listener) {
        StickerEditFragment fragment = new StickerEditFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_sticker_edit, container, false);
        SeekBar opacity = (SeekBar) view.findViewById(R.id.seek_sticker_opacity);
        // Alpha is shifted into the slider's scale by MIN_ALPHA; for example, a stored alpha of
        // 255 puts the thumb at 235.
        opacity.setProgress(AppConfig.stickerAlpha - MIN_ALPHA);
        // The listener is attached after setProgress, so placing the thumb at the stored alpha
        // does not report a change.
        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress goes on unchanged, in the slider's own scale, whether it came from the
                // user or from code.
                listener.onStickerOpacityChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.btn_sticker_adjust).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the shared listener to open the arrow pad; this fragment does no fragment
                // transaction itself.
                listener.openStickerMenu();
            }
        });
        return view;
    }
}
