/*
 * Keeps its own copy of every shown value (colours, slider values, sub-list state) so that setters
 * called before onCreateView are applied once the views exist. Buttons and sliders report through
 * the host listener, cast to TextListener. Slider callbacks only pass on user drags, so values set
 * from code are not echoed back. The colour and font buttons toggle a sub list that takes the
 * sliders' place.
 */
package dallavan.com.photosquare.fragment.option;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.photomix.photosquare.R;

import java.util.ArrayList;

import dallavan.com.photosquare.adapter.text.FontAdapter;
import dallavan.com.photosquare.fragment.text.TextStyleFragment;
import dallavan.com.photosquare.listener.TextListener;

/**
 * The style panel of the selected text sticker: alignment buttons, size, spacing and opacity
 * sliders, and the colour list or the Square editor's font list (the sub list), shown in place of
 * the sliders. Values set before the panel has its views are shown once it has them.
 */
public class BackgroundPatternFragment extends OptionFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The floor applies only to sizes the user drags to; values set from code are not clamped.
     */
    private static final int MIN_TEXT_SIZE = 8;

    /**
     * The colour adapter reads this field on every call, so a list swapped in later is picked up
     * once it is notified.
     */
    private ArrayList<String> colors = new ArrayList<>();
    private boolean subListShown;
    /**
     * Which sub list the toggle refers to; it starts on the colour list.
     */
    private int subListId = R.id.rv_pip_text_colors;
    private int textSize = 40;
    private int textSpacing = 10;
    private int textOpacity = 255;
    /**
     * Null until onCreateView, and every view update checks it first.
     */
    private View root;

    /**
     * The swatches of the colour list, as colour strings.
     */
    public void setColors(ArrayList<String> colors) {
        // The list is replaced, not copied, and a redraw is requested only when the views exist.
        this.colors = colors;
        if (root != null) {
            ((RecyclerView) root.findViewById(R.id.rv_pip_text_colors)).getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void clearData() {
        // The adapter is not notified here, so a list already on screen changes only at its next
        // bind.
        colors = new ArrayList<>();
    }

    public boolean isSubListShown() {
        return subListShown;
    }

    public void hideSubList() {
        showSubList(false);
    }

    /**
     * Shows the list, or hides it when it is already shown.
     */
    private void showSubList(int id) {
        // With colours shown, tapping colour hides them. Tapping font instead gives shown = false,
        // so the font list opens in their place.
        boolean shown = subListShown && subListId == id;
        subListId = id;
        showSubList(!shown);
    }

    private void showSubList(boolean shown) {
        // Recorded even without views, so that onCreateView can apply it later.
        subListShown = shown;
        if (root != null) {
            root.findViewById(R.id.rv_pip_text_colors).setVisibility(shown && subListId == R.id.rv_pip_text_colors ? View.VISIBLE : View.GONE);
            root.findViewById(R.id.rv_pip_text_fonts).setVisibility(shown && subListId == R.id.rv_pip_text_fonts ? View.VISIBLE : View.GONE);
            // The sliders show only while no sub list is open.
            root.findViewById(R.id.layout_pip_text_sliders).setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }

    public void setTextSizeProgress(int value) {
        textSize = value;
        // Setting progress from code reaches onProgressChanged with fromUser false, so the
        // listener is not told.
        setSlider(R.id.sb_pip_text_size, value);
    }

    public void setTextSpacingProgress(int value) {
        textSpacing = value;
        setSlider(R.id.sb_pip_text_spacing, value);
    }

    public void setTextOpacityProgress(int value) {
        textOpacity = value;
        setSlider(R.id.sb_pip_text_opacity, value);
    }

    private void setSlider(int id, int value) {
        if (root != null) {
            ((SeekBar) root.findViewById(id)).setProgress(value);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_pip_text, container, false);
        for (int id : new int[]{R.id.btn_pip_text_color, R.id.btn_pip_text_font, R.id.btn_pip_align_left, R.id.btn_pip_align_center, R.id.btn_pip_align_right}) {
            root.findViewById(id).setOnClickListener(this);
        }
        for (int id : new int[]{R.id.sb_pip_text_size, R.id.sb_pip_text_spacing, R.id.sb_pip_text_opacity}) {
            ((SeekBar) root.findViewById(id)).setOnSeekBarChangeListener(this);
        }
        // These run after the listeners are attached, but the fromUser check keeps them from
        // reaching the host.
        setTextSizeProgress(textSize);
        setTextSpacingProgress(textSpacing);
        setTextOpacityProgress(textOpacity);
        RecyclerView colorList = (RecyclerView) root.findViewById(R.id.rv_pip_text_colors);
        colorList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(new ThumbAdapter(new ThumbAdapter.Source() {
            @Override
            public int getCount() {
                return colors.size();
            }

            @Override
            public void show(ImageView image, int position) {
                // Each colour string must be one that Color.parseColor accepts, or it throws.
                image.setImageDrawable(new ColorDrawable(Color.parseColor(colors.get(position))));
            }

            @Override
            public void onPicked(int position) {
                ((TextListener) listener).onTextColorChanged(Color.parseColor(colors.get(position)));
            }
        }));
        RecyclerView fonts = (RecyclerView) root.findViewById(R.id.rv_pip_text_fonts);
        fonts.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Font thumbnails pair TextStyleFragment.TYPEFACES with the names array in the same order.
        fonts.setAdapter(new FontAdapter(getActivity(), TextStyleFragment.TYPEFACES, getResources().getStringArray(R.array.text_font_names), new FontAdapter.OnFontClickListener() {
            @Override
            public void onTypefaceChanged(Typeface typeface) {
                ((TextListener) listener).onFontChanged(typeface);
            }
        }));
        // Applies sub-list state that was set while the panel had no views.
        showSubList(subListShown);
        return root;
    }

    @Override
    public void onClick(View view) {
        // The host must implement TextListener, or this cast throws.
        TextListener textListener = (TextListener) listener;
        switch (view.getId()) {
            case R.id.btn_pip_text_color:
                showSubList(R.id.rv_pip_text_colors);
                break;
            case R.id.btn_pip_text_font:
                showSubList(R.id.rv_pip_text_fonts);
                break;
            case R.id.btn_pip_align_left:
                textListener.onTextAlignLeftChanged();
                break;
            case R.id.btn_pip_align_center:
                textListener.onTextAlignCenterChanged();
                break;
            case R.id.btn_pip_align_right:
                textListener.onTextAlignRightChanged();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made through the setters.
        if (!fromUser) {
            return;
        }
        TextListener textListener = (TextListener) listener;
        switch (seekBar.getId()) {
            case R.id.sb_pip_text_size:
                // A drag to 3 reports 8, while a drag to 40 reports 40.
                textListener.onTextSizeChanged(Math.max(MIN_TEXT_SIZE, progress));
                break;
            case R.id.sb_pip_text_spacing:
                textListener.onTextPaddingChanged(progress);
                break;
            case R.id.sb_pip_text_opacity:
                textListener.onTextOpacityChanged(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
