/*
 * Hosts the color strip built by ColorAdapter and keeps an indicator and a highlight view painted
 * with the color sitting in the middle of it. onAttach stores the context. onViewCreated then
 * reads the color array, screen width and an item dimension, and builds the strip only when both
 * sizes are positive. The middle item is found as the first visible position plus half of the
 * adapter's static visible count, and the padding items let the end colors reach that slot. The
 * color passed in the arguments, scrolling and tapping all recolor the indicator and highlight;
 * scrolling and tapping also notify the ColorSelectListener.
 */
package dallavan.com.photosquare.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dallavan.com.photosquare.model.support.DisplayUtil;
import dallavan.com.photosquare.ultility.Logger;

import com.photomix.photosquare.R;

public class ColorPickerFragment extends Fragment implements ColorAdapter.ColorClickListener {

    public static final String PREV_BORDER_COLOR_KEY = "EXTRA_PREV_BORDER_COLOR";
    public static final String HAS_TRANSPARENT_COLOR_KEY = "EXTRA_HAS_TRANSPARENT_COLOR";

    private static final String TAG = ColorPickerFragment.class.getSimpleName();
    private RecyclerView recyclerView;

    private ImageView indicator;
    private View highlightView;
    private ColorAdapter adapter;
    private LinearLayoutManager layoutManager;
    private int childWidth;
    private Context context;
    /**
     * Half of the width left over after rounding item widths. It is used as the side margin of the
     * RecyclerView and as the scroll offset in selectColor.
     */
    private float remainWidth;

    private ColorSelectListener colorSelectListener = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_picker, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Init UI for components
     */
    private void initViews() {

        int[] colors = context.getResources().getIntArray(R.array.color_design_picker);

        recyclerView = (RecyclerView) getView().findViewById(R.id.rv_picker);
        indicator = (ImageView) getView().findViewById(R.id.iv_indicator);
        highlightView = getView().findViewById(R.id.view_highlight);

        int[] sizePhone = DisplayUtil.getScreenSize((Activity) context);
        int widthPhone = sizePhone[0];
        int widthEachItem = (int) context.getResources().getDimension(R.dimen.margin_padding_45);

        // When the screen or item size is not positive, the whole setup is skipped and adapter and
        // layoutManager stay null; onItemClick checks for that.
        if (widthPhone > 0 && widthEachItem > 0) {
            setupRecyclerView(colors, widthPhone, widthEachItem);
        }
    }


    /**
     * Init widget recycler view
     */
    private void setupRecyclerView(int[] colors, int widthPhone, int widthEachItem) {
        Logger.logWithTag(TAG, "recyclerview: width=" + widthPhone + "_height=" + widthEachItem);
        adapter = new ColorAdapter(context, colors, widthPhone).setColorClickListener(this);

        // Example: width 1440 gives 35 items of 41 px, and (41.14 - 41) * 35 / 2 = 2.5, so
        // Math.round puts 3 px of margin on each side. An exact fit such as 1080 / 27 leaves 0.
        remainWidth = (1f * widthPhone / ColorAdapter.VISIBLE_ITEM_COUNT - adapter.getItemWidth()) * ColorAdapter.VISIBLE_ITEM_COUNT / 2;
        Logger.logWithTag(TAG, "remainWidth=" + remainWidth);

        FrameLayout.LayoutParams paramsRecycler = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        paramsRecycler.setMargins(Math.round(remainWidth), 0, Math.round(remainWidth), 0);
        recyclerView.setLayoutParams(paramsRecycler);

        Logger.logWithTag(TAG, "adapter.getWidthItem()=" + adapter.getItemWidth());
        ViewGroup.LayoutParams paramsHighlight = highlightView.getLayoutParams();
        // Highlight and indicator are sized to match one item.
        paramsHighlight.width = adapter.getItemWidth();
        highlightView.setLayoutParams(paramsHighlight);

        ViewGroup.LayoutParams paramsIndicator = indicator.getLayoutParams();
        paramsIndicator.width = adapter.getItemWidth();
        paramsIndicator.height = adapter.getItemWidth();
        indicator.setLayoutParams(paramsIndicator);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // selectColor and the scroll listener are set up only when arguments were passed; getInt
        // yields 0 if the key is missing.
        if (getArguments() != null) {
            int prevColor = getArguments().getInt(PREV_BORDER_COLOR_KEY);

            Logger.logWithTag(TAG, "prevColor=" + prevColor);
            selectColor(prevColor);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dx != 0) {
                        // Integer division gives 35 / 2 = 17, so with first visible 0 the middle
                        // is position 17, the first real color when 17 padding items precede it.
                        int middleItem = layoutManager.findFirstVisibleItemPosition() + ColorAdapter.VISIBLE_ITEM_COUNT / 2;
                        int color = adapter.getColors().get(middleItem);

                        indicator.setColorFilter(color);
                        highlightView.setBackgroundColor(color);

                        if (colorSelectListener != null) {
                            colorSelectListener.onColorSelected(color);
                        }

                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    Logger.logWithTag(TAG, "newState=" + newState);
                    // When scrolling stops, middleItem - paddingCount reduces to the first visible
                    // position (17 - 17 at 1440 px, 13 - 13 at 1080 px). That position is then
                    // scrolled flush to offset 0, snapping a half-visible item into place.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Logger.logWithTag(TAG, "SCROLL_STATE_IDLE findFirstVisibleItemPosition=" + layoutManager.findFirstVisibleItemPosition());
                        Logger.logWithTag(TAG, "recyclerView.getChildCount()=" + recyclerView.getChildCount() + "_A2=" + recyclerView.getChildCount() / 2);

                        int middleItem = layoutManager.findFirstVisibleItemPosition() +
                                ColorAdapter.VISIBLE_ITEM_COUNT / 2;
                        layoutManager.scrollToPositionWithOffset(middleItem - adapter.getPaddingCount(), 0);
                    }
                }
            });
        }
    }

    /**
     * Needs the adapter and layoutManager from setupRecyclerView. Subtracting paddingCount from
     * the adapter index applies the same shift onItemClick uses. A color not in the list gives -1
     * - paddingCount, which falls to the else branch and position 0.
     */
    public void selectColor(int prevColor) {
        Logger.logWithTag(TAG, "xxx = " + adapter.indexOfColor(prevColor));
        Logger.logWithTag(TAG, "xxx2 = " + prevColor);

        childWidth = (int) context.getResources().getDimension(R.dimen.margin_padding_16);
        Logger.logWithTag(TAG, "sizeWidthChild=" + childWidth);

        childWidth = 0;
        int prevIdx = adapter.indexOfColor(prevColor) - adapter.getPaddingCount();
        Logger.logWithTag(TAG, "prevIdx=" + prevIdx);
        if (prevIdx >= 0 && prevIdx < adapter.getItemCount()) {
            layoutManager.scrollToPositionWithOffset(prevIdx, Math.round(remainWidth));
        } else {
            //Activate color first position if there are no preview color
            layoutManager.scrollToPositionWithOffset(0, Math.round(remainWidth));
        }
        indicator.setColorFilter(prevColor);
        highlightView.setBackgroundColor(prevColor);
    }

    public ColorPickerFragment setColorSelectListener(ColorSelectListener colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
        return this;
    }

    @Override
    public void onItemClick(int position) {
        // Bails out before the views and strip are built, or for an out-of-range position.
        if (recyclerView == null
                || indicator == null
                || highlightView == null
                || adapter == null
                || layoutManager == null
                || position < 0
                || position >= adapter.getColors().size()) {
            return;
        }
        Logger.logWithTag(TAG, "onItemClicked at " + position);
        int prevColor = adapter.getColors().get(position);
        Logger.logWithTag(TAG, "prevColor=" + prevColor);

        // Tapping position 20 with 17 padding items puts position 3 at offset 0, so the tapped
        // item sits 17 places in, the middle slot that onScrolled reads.
        layoutManager.scrollToPositionWithOffset(position - adapter.getPaddingCount(), 0);
        indicator.setColorFilter(prevColor);
        highlightView.setBackgroundColor(prevColor);

        if (colorSelectListener != null) {
            colorSelectListener.onColorSelected(prevColor);
        }

    }
}
