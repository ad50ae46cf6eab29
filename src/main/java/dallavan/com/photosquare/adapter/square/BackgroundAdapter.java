/*
 * Category list built on PatternAdapter with no pattern listener.
 */
package dallavan.com.photosquare.adapter.square;

import android.content.Context;

import java.util.List;

/**
 * The background categories, one icon each; the background menu overrides onItemClick to open
 * the clicked category.
 */
public class BackgroundAdapter extends PatternAdapter {

    public BackgroundAdapter(Context context, List<String> iconPaths) {
        // The base onItemClick calls that listener, so any user of this adapter has to override
        // onItemClick.
        super(context, iconPaths, null);
    }

    /**
     * The background's choices come through PatternAdapter's and ColorAdapter's listeners.
     */
    public interface OnBackgroundClickListener {
    }
}
