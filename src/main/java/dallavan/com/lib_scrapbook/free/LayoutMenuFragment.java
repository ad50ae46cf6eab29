/*
 * Arrangement menu: newInstance stores the thumbnail paths and listeners, MenuFragment fills the
 * row through createAdapter, and the back control only tells the host through onLayoutMenuBack.
 */
package dallavan.com.lib_scrapbook.free;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dallavan.com.lib_scrapbook.adapter.LayoutAdapter;

import java.util.List;

/**
 * The arrangement menu: the thumbnails of the arrangements for the current photo count (none when
 * the list is null). It stays open after a choice.
 */
public class LayoutMenuFragment extends MenuFragment {
    /**
     * A List rather than an ArrayList, passed to LayoutAdapter as it is.
     */
    private List<String> thumbs;
    private Listener listener;
    private LayoutAdapter.Listener itemListener;

    public static LayoutMenuFragment newInstance(Bundle args, Listener listener, LayoutAdapter.Listener itemListener,
                                                 List<String> thumbs) {
        LayoutMenuFragment fragment = new LayoutMenuFragment();
        fragment.setArguments(args);
        fragment.thumbs = thumbs;
        fragment.listener = listener;
        fragment.itemListener = itemListener;
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // A thumbnail tap goes to itemListener only, so nothing here closes the menu after a
        // choice.
        return new LayoutAdapter(thumbs, itemListener);
    }

    @Override
    public void onClick(View v) {
        listener.onLayoutMenuBack();
    }

    public interface Listener {
        void onLayoutMenuBack();
    }
}
