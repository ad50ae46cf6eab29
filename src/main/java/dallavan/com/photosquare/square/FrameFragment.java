/*
 * Shows the frame menu: a horizontal list of frame asset paths from SquareAssets and a close
 * button. Frame taps go to the FrameAdapter.OnFrameClickListener and the close button goes to
 * OnFrameListener.onSquareClosed. newInstance stores both listeners on the instance, and
 * onCreateView reads them, so the fragment has to be built through newInstance before its view is
 * created.
 */
package dallavan.com.photosquare.square;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photomix.photosquare.R;

import dallavan.com.photosquare.adapter.square.FrameAdapter;
import dallavan.com.photosquare.ultility.config.SquareAssets;

/**
 * The list of frames to lay over the photo.
 */
public class FrameFragment extends Fragment {
    /**
     * Receives only the close event; frame picks bypass the fragment and go straight to
     * frameListener inside the adapter.
     */
    private OnFrameListener listener;
    private FrameAdapter.OnFrameClickListener frameListener;

    public static FrameFragment newInstance(OnFrameListener listener, FrameAdapter.OnFrameClickListener frameListener) {
        FrameFragment fragment = new FrameFragment();
        fragment.listener = listener;
        fragment.frameListener = frameListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain frame_list and btn_menu_close, since both are looked up and used
        // without a null check.
        View view = inflater.inflate(R.layout.square_menu_frame, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.frame_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The asset list is read from the shared map each time the view is built, so SquareAssets
        // must already be filled. A missing "square_frame" key hands FrameAdapter a null list,
        // because Map.get returns null.
        list.setAdapter(new FrameAdapter(getActivity(), SquareAssets.assets.get("square_frame"), frameListener));
        view.findViewById(R.id.btn_menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSquareClosed();
            }
        });
        return view;
    }

    /**
     * Implemented by the host to take the menu down when the close button is tapped.
     */
    public interface OnFrameListener {
        void onSquareClosed();
    }
}
