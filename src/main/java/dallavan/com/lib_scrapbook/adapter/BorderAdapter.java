/*
 * Passes the tapped row index straight to onBorderSelected; it is a position in the path list
 * given to the constructor, so it names a border only if that list runs in border order.
 */
package dallavan.com.lib_scrapbook.adapter;

import java.util.List;

/**
 * The border previews; a tap gives the border's index.
 */
public class BorderAdapter extends AssetAdapter {
    private final Listener listener;

    public BorderAdapter(List<String> paths, Listener listener) {
        super(paths);
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onBorderSelected(position);
    }

    public interface Listener {
        void onBorderSelected(int position);
    }
}
