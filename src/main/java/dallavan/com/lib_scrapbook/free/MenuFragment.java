/*
 * Base of the bottom-bar menus: onCreateView inflates the shared layout, wires the back control to
 * the subclass's onClick and fills a horizontal RecyclerView with whatever createAdapter returns.
 */
package dallavan.com.lib_scrapbook.free;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dallavan.com.lib_scrapbook.R;

/**
 * A bottom-bar menu of FreeFragment: a back control and a row of asset previews. The back control
 * calls onClick; the host closes the menu.
 */
abstract class MenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept so subclasses can swap its adapter while the menu is open.
     */
    protected RecyclerView list;

    /**
     * Called each time the view is created, so it should return a fresh adapter.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_menu, container, false);
        view.findViewById(R.id.free_menu_back).setOnClickListener(this);
        list = (RecyclerView) view.findViewById(R.id.free_menu_list);
        // One row scrolling left to right, not reversed.
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(createAdapter());
        return view;
    }
}
