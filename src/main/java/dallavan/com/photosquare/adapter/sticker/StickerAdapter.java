/*
 * Sticker list for one group: clicks report the sticker's asset path to its own listener.
 */
package dallavan.com.photosquare.adapter.sticker;

import android.content.Context;

import java.util.List;

import dallavan.com.photosquare.adapter.square.PatternAdapter;

/**
 * The stickers of one group; a click hands the sticker's asset path on.
 */
public class StickerAdapter extends PatternAdapter {
    private final OnStickerClickListener stickerListener;

    public StickerAdapter(Context context, List<String> paths, OnStickerClickListener stickerListener) {
        // The base listener stays null because onItemClick is overridden.
        super(context, paths, null);
        this.stickerListener = stickerListener;
    }

    @Override
    protected void onItemClick(int position) {
        // Same path the base would hand on, but through OnStickerClickListener.
        stickerListener.onStickerSelected(paths.get(position));
    }

    public interface OnStickerClickListener {
        void onStickerSelected(String path);
    }
}
