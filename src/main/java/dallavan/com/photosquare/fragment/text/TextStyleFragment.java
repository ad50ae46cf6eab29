/*
 * Builds the text style panel and forwards each pick to the listeners given to newInstance. Fonts
 * go to the FontAdapter.OnFontClickListener, while textures, outline, spacing and colour all go to
 * one OnTextStyleListener. The texture strip takes the first asset of each pattern pack in
 * SquareAssets.assets. A ColorPickerFragment is added into this fragment's child manager each time
 * the view is built.
 */
package dallavan.com.photosquare.fragment.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.photomix.photosquare.R;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.photosquare.adapter.square.PatternAdapter;
import dallavan.com.photosquare.adapter.text.FontAdapter;
import dallavan.com.photosquare.colorpicker.ColorPickerFragment;
import dallavan.com.photosquare.colorpicker.ColorSelectListener;
import dallavan.com.photosquare.ultility.config.SquareAssets;

/**
 * The text's style: font, colour, texture fill (the first picture of each pattern pack), outline
 * and letter spacing.
 */
public class TextStyleFragment extends Fragment {
    /**
     * Handed to FontAdapter, in this order, together with the text_font_names strings.
     */
    public static final Typeface[] TYPEFACES = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SERIF,
            Typeface.create(Typeface.SERIF, Typeface.ITALIC), Typeface.MONOSPACE};
    private OnTextStyleListener listener;
    private FontAdapter.OnFontClickListener fontListener;

    public static TextStyleFragment newInstance(OnTextStyleListener listener, FontAdapter.OnFontClickListener fontListener) {
        TextStyleFragment fragment = new TextStyleFragment();
        fragment.listener = listener;
        fragment.fontListener = fontListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_text_style, container, false);
        RecyclerView fonts = (RecyclerView) view.findViewById(R.id.text_font_list);
        fonts.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        fonts.setAdapter(new FontAdapter(getActivity(), TYPEFACES, getResources().getStringArray(R.array.text_font_names), fontListener));

        List<String> textures = new ArrayList<>();
        // Packs are probed from pattern1 upward and the loop stops at the first key that is
        // missing or empty. With pattern1 and pattern2 present, the strip holds two textures, and
        // a pattern4 after a missing pattern3 is never reached.
        for (int pack = 1; SquareAssets.assets.get("pattern" + pack) != null
                && !SquareAssets.assets.get("pattern" + pack).isEmpty(); pack++) {
            textures.add(SquareAssets.assets.get("pattern" + pack).get(0));
        }
        RecyclerView textureList = (RecyclerView) view.findViewById(R.id.text_texture_list);
        textureList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        textureList.setAdapter(new PatternAdapter(getActivity(), textures, new PatternAdapter.OnPatternClickListener() {
            @Override
            public void onAssetPicked(String asset) {
                listener.onTextureChanged(asset);
            }
        }));

        ((SeekBar) view.findViewById(R.id.seek_text_outline)).setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both sliders report raw progress in their own scale, with no conversion here, on
                // every step of a drag.
                listener.onTextOutlineChanged(progress);
            }
        });
        ((SeekBar) view.findViewById(R.id.seek_text_spacing)).setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onTextSpacingChanged(progress);
            }
        });

        Bundle args = new Bundle();
        // The picker gets Color.WHITE under PREV_BORDER_COLOR_KEY, the same starting value
        // BackgroundFragment passes to its colour picker.
        args.putInt(ColorPickerFragment.PREV_BORDER_COLOR_KEY, Color.WHITE);
        ColorPickerFragment picker = new ColorPickerFragment().setColorSelectListener(new ColorSelectListener() {
            @Override
            public void onColorSelected(int newColor) {
                listener.onTextColorChanged(newColor);
            }
        });
        picker.setArguments(args);
        getChildFragmentManager().beginTransaction().add(R.id.text_color_picker, picker).commit();
        return view;
    }

    /**
     * One implementer receives every style change except the font, which goes to the separate font
     * listener.
     */
    public interface OnTextStyleListener {
        void onTextureChanged(String asset);

        void onTextColorChanged(int color);

        void onTextOutlineChanged(int outline);

        void onTextSpacingChanged(int spacing);
    }

    /**
     * Empty touch-tracking callbacks, so each slider above only overrides onProgressChanged.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
