/*
 * Turns clicks on the sticker arrow pad into calls on an OnStickerAdjustListener. newInstance
 * stores the listener before the fragment is shown. onCreateView then wires every id in BUTTON_IDS
 * to this fragment, and onClick maps the clicked id to one listener method. The interface also
 * carries openStickerMenu and onStickerOpacityChanged, which StickerEditFragment calls, so one
 * implementer serves both panels.
 */
package dallavan.com.photosquare.fragment.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photomix.photosquare.R;

/**
 * The arrow pad of the focused sticker: turn, move and zoom by small steps.
 */
public class StickerAdjustFragment extends Fragment implements View.OnClickListener {
    /**
     * Every id here must exist in square_sticker_adjust, since onCreateView calls
     * setOnClickListener on each lookup without a null check.
     */
    private static final int[] BUTTON_IDS = {R.id.btn_sticker_rotate_left, R.id.btn_sticker_rotate_right,
            R.id.btn_sticker_up, R.id.btn_sticker_down, R.id.btn_sticker_left, R.id.btn_sticker_right,
            R.id.btn_sticker_zoom_in, R.id.btn_sticker_zoom_out};
    /**
     * Set only by newInstance and called in onClick without a null check, so the fragment has to
     * be built through newInstance.
     */
    private OnStickerAdjustListener listener;

    public static StickerAdjustFragment newInstance(Bundle args, OnStickerAdjustListener listener) {
        StickerAdjustFragment fragment = new StickerAdjustFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_sticker_adjust, container, false);
        for (int id : BUTTON_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Zoom-out sits in the default branch; of the ids in BUTTON_IDS it is the only one left
        // unmatched, so each of the eight buttons reaches exactly one callback.
        switch (v.getId()) {
            case R.id.btn_sticker_rotate_left:
                listener.stickerRotateLeft();
                break;
            case R.id.btn_sticker_rotate_right:
                listener.stickerRotateRight();
                break;
            case R.id.btn_sticker_up:
                listener.stickerMoveUp();
                break;
            case R.id.btn_sticker_down:
                listener.stickerMoveDown();
                break;
            case R.id.btn_sticker_left:
                listener.stickerMoveLeft();
                break;
            case R.id.btn_sticker_right:
                listener.stickerMoveRight();
                break;
            case R.id.btn_sticker_zoom_in:
                listener.stickerZoomIn();
                break;
            default:
                listener.stickerZoomOut();
                break;
        }
    }

    public interface OnStickerAdjustListener {
        void openStickerMenu();

        void stickerRotateRight();

        void stickerRotateLeft();

        void stickerMoveUp();

        void stickerMoveDown();

        void stickerMoveLeft();

        void stickerMoveRight();

        void stickerZoomIn();

        void stickerZoomOut();

        /**
         * The opacity slider's value, 0 to 235.
         */
        void onStickerOpacityChanged(int value);
    }
}
