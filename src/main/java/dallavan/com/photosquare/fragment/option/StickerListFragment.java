/*
 * Draws two linked rows from lists the host hands in: packs on top, and below them the stickers of
 * the pack at index pack. Tapping a pack changes the index and redraws the lower row. Tapping a
 * sticker sends the pack's and the sticker's number fields to ItemListener. The setters do not
 * redraw, so the host calls refreshList afterwards.
 */
package dallavan.com.photosquare.fragment.option;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.me.hoavt.photo.pip.utils.BitmapUtils;
import com.photomix.photosquare.R;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.photosquare.listener.ItemListener;
import dallavan.com.photosquare.model.support.ListItem;

/**
 * The sticker packs above the stickers of the chosen pack. A picked sticker is reported as its
 * pack and sticker numbers.
 */
public class StickerListFragment extends OptionFragment {
    private ArrayList<ListItem> mainStickers = new ArrayList<>();
    /**
     * Runs parallel to mainStickers: entry i holds the stickers of pack i.
     */
    private ArrayList<List<ListItem>> subStickers = new ArrayList<>();
    /**
     * Index into both lists; refreshList sets it back to 0.
     */
    private int pack;
    private RecyclerView packList;
    private RecyclerView stickerList;

    /**
     * Does not redraw; call refreshList after setting both lists.
     */
    public void setMainStickers(ArrayList<ListItem> mainStickers) {
        this.mainStickers = mainStickers;
    }

    public void setSubStickers(ArrayList<List<ListItem>> subStickers) {
        this.subStickers = subStickers;
    }

    public void refreshList() {
        // Back to the first pack, since the old index may not exist in the new lists.
        pack = 0;
        // Before onCreateView there are no adapters, and only the reset takes effect.
        if (packList != null) {
            packList.getAdapter().notifyDataSetChanged();
            stickerList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void clearData() {
        // Nothing is notified, so rows already on screen keep their old count until the next
        // refresh.
        mainStickers = new ArrayList<>();
        subStickers = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pip_stickers, container, false);
        packList = (RecyclerView) view.findViewById(R.id.rv_pip_sticker_packs);
        stickerList = (RecyclerView) view.findViewById(R.id.rv_pip_stickers);
        packList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        stickerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        packList.setAdapter(new ThumbAdapter(new ThumbAdapter.Source() {
            @Override
            public int getCount() {
                return mainStickers.size();
            }

            @Override
            public void show(ImageView image, int position) {
                image.setImageBitmap(BitmapUtils.loadAssetBitmap(getActivity(), mainStickers.get(position).iconPath));
            }

            @Override
            public void onPicked(int position) {
                // Only the sticker row depends on the pack, so only it is redrawn.
                pack = position;
                stickerList.getAdapter().notifyDataSetChanged();
            }
        }));
        stickerList.setAdapter(new ThumbAdapter(new ThumbAdapter.Source() {
            @Override
            public int getCount() {
                // An index past the end of subStickers, an empty list for example, gives an empty
                // row rather than an exception.
                return pack < subStickers.size() ? subStickers.get(pack).size() : 0;
            }

            @Override
            public void show(ImageView image, int position) {
                image.setImageBitmap(BitmapUtils.loadAssetBitmap(getActivity(), subStickers.get(pack).get(position).iconPath));
            }

            // Reports the items' number fields, not list positions, so the host gets the same ids
            // whatever order the lists are in.
            @Override
            public void onPicked(int position) {
                ((ItemListener) listener).onStickerPicked(mainStickers.get(pack).number, subStickers.get(pack).get(position).number);
            }
        }));
        return view;
    }
}
