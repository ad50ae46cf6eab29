/*
 * Shows five look options and a close button and reports each tap through OnPopularListener. A
 * tapped option is turned into its position in OPTION_IDS, and that position goes to the first
 * listener as onLayerOptionSelected. Every other registered view goes to the second listener as
 * onMenuClosed. The two listeners may be the same object, because each is only asked for its own
 * method.
 */
package dallavan.com.photosquare.square;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photomix.photosquare.R;

/**
 * The popular looks: white fill, photo background, shadow, cascade copies and faded edges, by
 * index 0 to 4.
 */
public class PopularFragment extends Fragment implements View.OnClickListener {
    /**
     * The array order fixes the index reported to the listener. For example, a tap on
     * popular_shadow is found at position 2 and reported as onLayerOptionSelected(2).
     */
    private static final int[] OPTION_IDS = {R.id.popular_white, R.id.popular_background,
            R.id.popular_shadow, R.id.popular_cascade, R.id.popular_fade};
    private OnPopularListener listener;
    /**
     * Only onMenuClosed is ever called on this listener.
     */
    private OnPopularListener closeListener;

    public static PopularFragment newInstance(OnPopularListener listener, OnPopularListener closeListener) {
        PopularFragment fragment = new PopularFragment();
        fragment.listener = listener;
        fragment.closeListener = closeListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_menu_popular, container, false);
        // Each option and the close button share this fragment as their click handler, so onClick
        // has to tell them apart by view id.
        for (int id : OPTION_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.btn_menu_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A linear search over five ids. The return stops the fall-through, so only a view that
        // matches no option, which here is the close button, reaches onMenuClosed.
        for (int i = 0; i < OPTION_IDS.length; i++) {
            if (v.getId() == OPTION_IDS[i]) {
                listener.onLayerOptionSelected(i);
                return;
            }
        }
        closeListener.onMenuClosed();
    }

    public interface OnPopularListener {
        void onLayerOptionSelected(int index);

        void onMenuClosed();
    }
}
