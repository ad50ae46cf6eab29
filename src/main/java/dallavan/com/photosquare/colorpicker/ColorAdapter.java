/*
 * Turns an int color array into a horizontal strip of equal-width items, an odd number of which
 * fill the given screen width. The constructor copies the colors, picks that count, derives the
 * item width from it and pads both ends with transparent items so the first and last real colors
 * can be scrolled toward the middle. The count lives in a static field that the picker fragment
 * reads for its layout and centering math. Taps on padding items are ignored.
 */
package dallavan.com.photosquare.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import dallavan.com.photosquare.ultility.Logger;

import com.photomix.photosquare.R;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter {
    private static final String TAG = ColorAdapter.class.getSimpleName();
    /**
     * Shared by all instances and overwritten by every constructor call; 23 only holds until the
     * first adapter is built.
     */
    public static int VISIBLE_ITEM_COUNT = 23;
    private ArrayList<Integer> colors = new ArrayList<>();
    private Context context;
    private ColorClickListener clickListener;
    private int itemWidth;
    private int paddingCount;

    public ColorAdapter(Context context, int[] colors, int width) {
        this.context = context;

        this.colors.clear();
        for (int i = 0; i < colors.length; i++) {
            this.colors.add(colors[i]);
        }

        VISIBLE_ITEM_COUNT = computeVisibleCount(width);
        Logger.logWithTag(TAG, "NUM_ITEM_VISIBLE=" + VISIBLE_ITEM_COUNT);
        // itemWidth must be set before addPaddingItems, which divides by it. For example, width
        // 1440 picks 35 items, giving round(41.14) = 41 px.
        itemWidth = Math.round(1f * width / VISIBLE_ITEM_COUNT);
        addPaddingItems(width);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindColor((ColorViewHolder) viewHolder, i);
    }

    /**
     * Picks an odd item count between 19 and 35: the first one that divides the width exactly,
     * otherwise the one leaving the smallest fractional remainder.
     */
    private int computeVisibleCount(int width) {
        int M = 19;
        int M_min = 19;
        float R_min = Float.MAX_VALUE;
        ArrayList<Integer> arr = new ArrayList<>();
        // Walks the odd counts 19, 21, ..., 35. For width 1080, 27 is the first exact divisor and
        // wins. For 1440 none divide, and 35 leaves the smallest fractional part (41.14, remainder
        // .14). Only a strictly smaller remainder replaces R_min, so ties keep the smaller count.
        while (M <= 35) {
            if (width % M == 0) {
                arr.add(M);
            }
            float R_i = 1f * width / M - width / M;
            if (Float.compare(R_min, R_i) > 0) {
                R_min = R_i;
                M_min = M;
            }
            M += 2;
        }
        if (!arr.isEmpty()) {
            M_min = arr.get(0);
        }
        return M_min;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    private void addPaddingItems(int widthPhone) {
        int half = widthPhone / 2;
        // Guards the division when width is 0: computeVisibleCount then returns 19, itemWidth is 0
        // and paddingCount comes out 0. For 1440 px the half is 720, and 720 / 41 = 17 padding
        // items per side.
        int widthItemSafe = (itemWidth <= 0) ? 1 : itemWidth;
        paddingCount = half / widthItemSafe;
        Logger.logWithTag(TAG, "HALF: 1=" + half + "_2=" + widthItemSafe + "_3=" + paddingCount);
        for (int i = 0; i < paddingCount; i++) {
            colors.add(0, Color.TRANSPARENT);
            colors.add(Color.TRANSPARENT);
        }
        // With exactly 17 padding items, one more transparent item is appended, so the tail has
        // 18.
        if (paddingCount == 17) {
            colors.add(Color.TRANSPARENT);
        }
    }

    public int getPaddingCount() {
        return paddingCount;
    }

    public ColorViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        return new ColorViewHolder(view);
    }

    public void bindColor(ColorViewHolder holder, final int position) {
        holder.itemView.setBackgroundColor(colors.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only positions past the padding fire the listener. With 17 padding items,
                // positions 17 through getItemCount() - 18 are live.
                if (clickListener != null && position >= paddingCount && position < getItemCount() - paddingCount) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public ArrayList<Integer> getColors() {
        return colors;
    }

    public int getCenterPosition(){
        return getColors().size()/2;
    }

    public int indexOfColor(int color) {
        // Returns the first matching adapter index, padding included, or -1 when the color is
        // absent.
        return colors.indexOf(new Integer(color));
    }

    public ColorAdapter setColorClickListener(ColorClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public interface ColorClickListener {
        void onItemClick(int position);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;

        public ColorViewHolder(View itemView) {
            super(itemView);
            // Forces each item's inner layout to the adapter's computed itemWidth, which is why
            // this holder is an inner class.
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
            layoutParams.width = itemWidth;
            itemLayout.setLayoutParams(layoutParams);
        }
    }
}
