/*
 * Runs the Square editor's background menu, which switches within one view between a category
 * strip and a detail pane. The strip shows the first asset of each pattern pack, and the colour
 * button stands for category 0. Both call loadCategory, which hides the strip, shows the colour
 * picker or that pack's pattern list, and records the category in AppConfig.currentCategory. Picks
 * go to the colour and pattern listeners, the close button to OnBackgroundListener. isDetailShown
 * is public so callers can see which pane is open.
 */
package dallavan.com.photosquare.square;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photomix.photosquare.R;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.photosquare.adapter.square.BackgroundAdapter;
import dallavan.com.photosquare.adapter.square.ColorAdapter;
import dallavan.com.photosquare.adapter.square.PatternAdapter;
import dallavan.com.photosquare.colorpicker.ColorPickerFragment;
import dallavan.com.photosquare.ultility.config.AppConfig;
import dallavan.com.photosquare.ultility.config.SquareAssets;

/**
 * The background categories: category 0 is a solid colour, 1 and up the pattern packs
 * (pattern1, pattern2 ...). A category opens its detail list; back returns to the categories.
 */
public class BackgroundFragment extends Fragment {
    /**
     * True while a detail pane is open; only loadCategory changes it.
     */
    public boolean isDetailShown = false;
    private OnBackgroundListener listener;
    private PatternAdapter.OnPatternClickListener patternListener;
    private ColorAdapter.OnColorClickListener colorListener;
    /**
     * The panes loadCategory toggles; they are set in onCreateView, so loadCategory must not run
     * before it.
     */
    private View categories, colorPicker;
    private RecyclerView patternList;

    public static BackgroundFragment newInstance(OnBackgroundListener listener, PatternAdapter.OnPatternClickListener patternListener,
                                                 ColorAdapter.OnColorClickListener colorListener) {
        BackgroundFragment fragment = new BackgroundFragment();
        fragment.listener = listener;
        fragment.patternListener = patternListener;
        fragment.colorListener = colorListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_menu_background, container, false);
        categories = view.findViewById(R.id.bg_categories);
        colorPicker = view.findViewById(R.id.bg_color_picker);
        patternList = (RecyclerView) view.findViewById(R.id.bg_pattern_list);
        patternList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        List<String> icons = new ArrayList<>();
        // Probes pattern1, pattern2 and so on, stopping at the first missing or empty pack, so
        // strip position 0 is always pattern1 and the icons never skip a pack.
        for (int pack = 1; SquareAssets.assets.get("pattern" + pack) != null
                && !SquareAssets.assets.get("pattern" + pack).isEmpty(); pack++) {
            icons.add(SquareAssets.assets.get("pattern" + pack).get(0));
        }
        RecyclerView categoryList = (RecyclerView) view.findViewById(R.id.bg_category_list);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryList.setAdapter(new BackgroundAdapter(getActivity(), icons) {
            @Override
            protected void onItemClick(int position) {
                // Positions are 0-based and category 0 is taken by the colour, so position 0 opens
                // category 1, which is pattern1.
                loadCategory(position + 1, false);
            }
        });
        view.findViewById(R.id.btn_bg_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategory(0, false);
            }
        });
        view.findViewById(R.id.btn_menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSquareCancelled();
            }
        });
        return view;
    }

    /**
     * Opens the category's detail list, or with back, returns to the category list.
     */
    public void loadCategory(int category, boolean back) {
        // With back true the category is ignored and only the strip returns. For example,
        // loadCategory(3, true) hides both detail panes and leaves currentCategory at its old
        // value, because the method returns before that assignment.
        isDetailShown = !back;
        categories.setVisibility(back ? View.VISIBLE : View.GONE);
        colorPicker.setVisibility(!back && category == 0 ? View.VISIBLE : View.GONE);
        patternList.setVisibility(!back && category > 0 ? View.VISIBLE : View.GONE);
        if (back) {
            return;
        }
        AppConfig.currentCategory = category;
        if (category == 0) {
            // The picker is added once into the child manager and kept, so reopening the colour
            // category shows the same picker.
            if (getChildFragmentManager().findFragmentById(R.id.bg_color_picker) == null) {
                Bundle args = new Bundle();
                args.putInt(ColorPickerFragment.PREV_BORDER_COLOR_KEY, Color.WHITE);
                // A ColorAdapter built on colorListener is set as the picker's select listener.
                ColorPickerFragment picker = new ColorPickerFragment().setColorSelectListener(new ColorAdapter(colorListener));
                picker.setArguments(args);
                getChildFragmentManager().beginTransaction().add(R.id.bg_color_picker, picker).commit();
            }
        } else {
            // A fresh PatternAdapter is set on each visit, so the list shows the pack just chosen,
            // read from SquareAssets.assets under "pattern" plus the category.
            patternList.setAdapter(new PatternAdapter(getActivity(), SquareAssets.assets.get("pattern" + category), patternListener));
        }
    }

    public interface OnBackgroundListener {
        void onSquareCancelled();
    }
}
