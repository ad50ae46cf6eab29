/*
 * Reports the tapped thumbnail's position through onComposeSelected; the position is in the path
 * list passed in, and the base class does the binding and the highlight.
 */
package dallavan.com.lib_scrapbook.adapter;

import java.util.List;

/**
 * The arrangement thumbnails for the current photo count; a tap gives the arrangement's index.
 */
public class LayoutAdapter extends AssetAdapter {
    private final Listener listener;

    public LayoutAdapter(List<String> paths, Listener listener) {
        super(paths);
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onComposeSelected(position);
    }

    public interface Listener {
        void onComposeSelected(int position);
    }
}
