/*
 * Unlike the other pickers, turns the tapped position back into its entry in paths, so the
 * listener receives the asset path string rather than an index.
 */
package dallavan.com.lib_scrapbook.adapter;

import java.util.List;

/**
 * Sticker images; a tap gives the sticker's asset path.
 */
public class StickerAdapter extends AssetAdapter {
    private final Listener listener;

    public StickerAdapter(List<String> paths, Listener listener) {
        super(paths);
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        listener.onStickerPathSelected(paths.get(position));
    }

    public interface Listener {
        void onStickerPathSelected(String path);
    }
}
