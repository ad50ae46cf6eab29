/*
 * Sticker menu with two levels in one list: createAdapter shows the group icons with this fragment
 * as listener, a group tap swaps in that group's stickers with the host's listener, and the back
 * control either restores the groups or closes the menu.
 */
package dallavan.com.lib_scrapbook.free;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dallavan.com.lib_scrapbook.AssetPaths;
import dallavan.com.lib_scrapbook.adapter.StickerAdapter;

import java.util.ArrayList;

/**
 * The sticker menu: first the group icons (the first sticker of sticker1, sticker2, ...), then
 * the stickers of the tapped group. Back from the stickers returns to the groups.
 */
public class StickerMenuFragment extends MenuFragment implements StickerAdapter.Listener {
    private ArrayList<String> groupPreviews;
    private Listener listener;
    private StickerAdapter.Listener itemListener;
    /**
     * True while a group's stickers fill the list; decides what the back control does.
     */
    private boolean groupShown;

    public static StickerMenuFragment newInstance(Bundle args, ArrayList<String> groupPreviews, Listener listener,
                                                  StickerAdapter.Listener itemListener) {
        StickerMenuFragment fragment = new StickerMenuFragment();
        fragment.setArguments(args);
        fragment.groupPreviews = groupPreviews;
        fragment.listener = listener;
        fragment.itemListener = itemListener;
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Resets the level, so onClick can reuse this to go back to the groups.
        groupShown = false;
        return new StickerAdapter(groupPreviews, this);
    }

    @Override
    public void onStickerPathSelected(String groupPreview) {
        groupShown = true;
        // The group name comes from the icon's place in the list: the second icon, index 1, gives
        // sticker2; with repeated paths indexOf takes the first match.
        list.setAdapter(new StickerAdapter(AssetPaths.paths.get("sticker" + (groupPreviews.indexOf(groupPreview) + 1)), itemListener));
    }

    @Override
    public void onClick(View v) {
        if (groupShown) {
            // Swaps the adapter in place; the menu itself stays open.
            list.setAdapter(createAdapter());
        } else {
            listener.onStickerMenuBack();
        }
    }

    public interface Listener {
        void onStickerMenuBack();
    }
}
