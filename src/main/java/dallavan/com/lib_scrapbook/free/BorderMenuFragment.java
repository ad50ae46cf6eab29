/*
 * Photo border menu: newInstance stores previews and listeners, MenuFragment builds the row
 * through createAdapter, and the back control ends in onFrameMenuBack.
 */
package dallavan.com.lib_scrapbook.free;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dallavan.com.lib_scrapbook.adapter.BorderAdapter;

import java.util.ArrayList;

/**
 * The photo border menu: one preview per border.
 */
public class BorderMenuFragment extends MenuFragment {
    private ArrayList<String> previews;
    private Listener listener;
    private BorderAdapter.Listener itemListener;

    /**
     * Unlike the background menu, the previews come last here, after both listeners.
     */
    public static BorderMenuFragment newInstance(Bundle args, Listener listener, BorderAdapter.Listener itemListener,
                                                 ArrayList<String> previews) {
        BorderMenuFragment fragment = new BorderMenuFragment();
        fragment.setArguments(args);
        fragment.previews = previews;
        fragment.listener = listener;
        fragment.itemListener = itemListener;
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // A border tap goes straight to itemListener, not through this fragment.
        return new BorderAdapter(previews, itemListener);
    }

    @Override
    public void onClick(View v) {
        // The back control is the only view wired to this fragment.
        listener.onFrameMenuBack();
    }

    public interface Listener {
        void onFrameMenuBack();
    }
}
