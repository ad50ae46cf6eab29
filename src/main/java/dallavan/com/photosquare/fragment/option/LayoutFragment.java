/*
 * Shows a thumbnail for each PIP mask id from MaskCollection in a horizontal row, and reports a
 * tapped thumbnail's index to the host as a layout choice.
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

import com.me.hoavt.photo.pip.utils.MaskCollection;
import com.photomix.photosquare.R;

import java.util.List;

import dallavan.com.photosquare.listener.ItemListener;

/**
 * The list of PIP layouts, one thumbnail each, in MaskCollection's order.
 */
public class LayoutFragment extends OptionFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root is itself the RecyclerView.
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_pip_list, container, false);
        // The ids are read again each time the view is created; the list index is what the host
        // receives.
        final List<Integer> thumbs = new MaskCollection().getMaskIds();
        view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        view.setAdapter(new ThumbAdapter(new ThumbAdapter.Source() {
            @Override
            public int getCount() {
                return thumbs.size();
            }

            @Override
            public void show(ImageView image, int position) {
                image.setImageResource(thumbs.get(position));
            }

            // The position is the index in getMaskIds, and the host must implement ItemListener.
            @Override
            public void onPicked(int position) {
                ((ItemListener) listener).onLayoutPicked(position);
            }
        }));
        return view;
    }
}
