/*
 * Forwards a tapped position to Listener.onLayoutSelected, where it is an index into the
 * background path list, not an arrangement.
 */
package dallavan.com.lib_scrapbook.adapter;

import java.util.List;

/**
 * The background previews; a tap gives the background's index.
 */
public class BackgroundAdapter extends AssetAdapter {
    private final Listener listener;

    public BackgroundAdapter(List<String> paths, Listener listener) {
        super(paths);
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onLayoutSelected(position);
    }

    public interface Listener {
        void onLayoutSelected(int position);
    }
}
