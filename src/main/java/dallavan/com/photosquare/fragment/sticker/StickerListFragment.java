/*
 * Shows one sticker group's asset paths as a five-column grid, handing the paths and the click
 * listener straight to StickerAdapter.
 */
package dallavan.com.photosquare.fragment.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photomix.photosquare.R;

import java.util.List;

import dallavan.com.photosquare.adapter.sticker.StickerAdapter;

/**
 * The stickers of one group; a click hands the sticker's asset path on.
 */
public class StickerListFragment extends Fragment {
    private static final int COLUMNS = 5;
    /**
     * Kept as the list object passed to newInstance, not a copy, and not stored in the fragment's
     * arguments.
     */
    private List<String> paths;
    private StickerAdapter.OnStickerClickListener listener;

    public static StickerListFragment newInstance(List<String> paths, StickerAdapter.OnStickerClickListener listener) {
        StickerListFragment fragment = new StickerListFragment();
        fragment.paths = paths;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.square_sticker_list, container, false);
        // COLUMNS is the span count, so 12 stickers fill two full rows and two cells of a third.
        list.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        list.setAdapter(new StickerAdapter(getActivity(), paths, listener));
        return list;
    }
}
