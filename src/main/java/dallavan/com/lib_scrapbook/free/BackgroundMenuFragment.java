/*
 * Background menu: newInstance puts the preview paths and two listeners on a new fragment,
 * MenuFragment's onCreateView then calls createAdapter to fill the row, and the back control
 * reaches onClick, which only hands the host onMenuBack.
 */
package dallavan.com.lib_scrapbook.free;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dallavan.com.lib_scrapbook.adapter.BackgroundAdapter;

import java.util.ArrayList;

/**
 * The background menu: one preview per background.
 */
public class BackgroundMenuFragment extends MenuFragment {
    /**
     * Plain fields outside the arguments bundle: only newInstance sets them, so the fragment has
     * to be built through it.
     */
    private ArrayList<String> previews;
    private Listener listener;
    private BackgroundAdapter.Listener itemListener;

    public static BackgroundMenuFragment newInstance(Bundle args, ArrayList<String> previews, Listener listener,
                                                     BackgroundAdapter.Listener itemListener) {
        BackgroundMenuFragment fragment = new BackgroundMenuFragment();
        fragment.setArguments(args);
        fragment.previews = previews;
        fragment.listener = listener;
        fragment.itemListener = itemListener;
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Taps on a preview go straight to itemListener and never pass through this fragment.
        return new BackgroundAdapter(previews, itemListener);
    }

    @Override
    public void onClick(View v) {
        listener.onMenuBack();
    }

    public interface Listener {
        void onMenuBack();
    }
}
