/*
 * Group icon list built on PatternAdapter with no pattern listener.
 */
package dallavan.com.photosquare.adapter.sticker;

import android.content.Context;

import java.util.List;

import dallavan.com.photosquare.adapter.square.PatternAdapter;

/**
 * The sticker groups, one icon each; the sticker menu overrides onItemClick to open the clicked
 * group.
 */
public class StickerGroupAdapter extends PatternAdapter {

    public StickerGroupAdapter(Context context, List<String> iconPaths) {
        // The base onItemClick calls that null listener, so users must override it.
        super(context, iconPaths, null);
    }

    /**
     * A group's stickers come through StickerAdapter's listener.
     */
    public interface OnGroupClickListener {
    }
}
