/*
 * Frame list: clicks report the position instead of the asset path.
 */
package dallavan.com.photosquare.adapter.square;

import android.content.Context;

import java.util.List;

/**
 * The frames; a click hands the frame's index on.
 */
public class FrameAdapter extends PatternAdapter {
    private final OnFrameClickListener frameListener;

    public FrameAdapter(Context context, List<String> paths, OnFrameClickListener frameListener) {
        // No pattern listener is needed, as onItemClick is overridden below.
        super(context, paths, null);
        this.frameListener = frameListener;
    }

    @Override
    protected void onItemClick(int position) {
        // The index in the paths list, not the path itself.
        frameListener.onFrameItemClick(position);
    }

    public interface OnFrameClickListener {
        void onFrameItemClick(int index);
    }
}
