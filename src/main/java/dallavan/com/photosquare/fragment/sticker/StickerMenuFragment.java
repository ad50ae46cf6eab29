/*
 * Lists the sticker groups in a horizontal strip and, on a click, stacks a StickerListFragment for
 * that group into the container id given to newInstance. The group icons come from the caller. The
 * sticker paths are read from SquareAssets.assets under "sticker" plus the 1-based group number.
 * Each opened list goes on the back stack, so Back closes it.
 */
package dallavan.com.photosquare.fragment.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photomix.photosquare.R;

import java.util.ArrayList;

import dallavan.com.photosquare.adapter.sticker.StickerAdapter;
import dallavan.com.photosquare.adapter.sticker.StickerGroupAdapter;
import dallavan.com.photosquare.ultility.config.SquareAssets;

/**
 * The sticker groups (sticker1, sticker2 ...), one icon each. A group opens its stickers in a
 * StickerListFragment in the container given.
 */
public class StickerMenuFragment extends Fragment {
    private ArrayList<String> groupIcons;
    private StickerAdapter.OnStickerClickListener listener;
    /**
     * A view id in the hosting layout, outside this fragment's own view, which is why the list is
     * added through getFragmentManager rather than the child manager.
     */
    private int listContainerId;

    public static StickerMenuFragment newInstance(Bundle args, ArrayList<String> groupIcons,
                                                  StickerAdapter.OnStickerClickListener listener, int listContainerId) {
        StickerMenuFragment fragment = new StickerMenuFragment();
        fragment.setArguments(args);
        fragment.groupIcons = groupIcons;
        fragment.listener = listener;
        fragment.listContainerId = listContainerId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_sticker_menu, container, false);
        RecyclerView groups = (RecyclerView) view.findViewById(R.id.sticker_group_list);
        groups.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        groups.setAdapter(new StickerGroupAdapter(getActivity(), groupIcons) {
            @Override
            protected void onItemClick(int position) {
                // Adapter positions start at 0 and group keys at sticker1, so position 2 opens
                // sticker3.
                openGroup(position + 1);
            }
        });
        return view;
    }

    private void openGroup(int group) {
        // An open group gives way to the new one.
        if (getFragmentManager().findFragmentById(listContainerId) instanceof StickerListFragment) {
            // Popping the open list first keeps one list per container on the back stack, instead
            // of one more for every click.
            getFragmentManager().popBackStack();
        }
        getFragmentManager().beginTransaction()
                .add(listContainerId, StickerListFragment.newInstance(SquareAssets.assets.get("sticker" + group), listener))
                .addToBackStack(StickerListFragment.class.getSimpleName())
                .commit();
    }
}
