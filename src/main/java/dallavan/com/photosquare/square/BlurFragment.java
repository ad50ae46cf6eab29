/*
 * Builds the blur menu: a preview of the photo given to newInstance, a strength slider and two
 * buttons, all reported through OnBlurListener. The slider starts from the shared
 * SquareFragment.blurRadius, the same value the cascade menu's strength slider starts from.
 */
package dallavan.com.photosquare.square;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.photomix.photosquare.R;

/**
 * The blur of the background built from the photo, and the choice of another photo as its source.
 */
public class BlurFragment extends Fragment implements View.OnClickListener {
    private OnBlurListener listener;
    private Bitmap photo;

    public static BlurFragment newInstance(OnBlurListener listener, Bitmap photo) {
        BlurFragment fragment = new BlurFragment();
        fragment.listener = listener;
        fragment.photo = photo;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_menu_blur, container, false);
        ((ImageView) view.findViewById(R.id.img_blur_photo)).setImageBitmap(photo);
        view.findViewById(R.id.btn_blur_pick).setOnClickListener(this);
        view.findViewById(R.id.btn_menu_close).setOnClickListener(this);
        SeekBar strength = (SeekBar) view.findViewById(R.id.seek_blur);
        // Set before the listener is attached, so showing the current radius does not call
        // onBlurChanged.
        strength.setProgress(SquareFragment.blurRadius);
        strength.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Raw progress is passed on as the size, with no scaling here.
                listener.onBlurChanged(progress);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the pick and close buttons use this listener, so every click that is not the pick
        // button closes the menu.
        if (v.getId() == R.id.btn_blur_pick) {
            listener.onPickImageRequested();
        } else {
            listener.onSquareClosed();
        }
    }

    public interface OnBlurListener {
        void onBlurChanged(int size);

        void onPickImageRequested();

        void onSquareClosed();
    }

    /**
     * A SeekBar listener that only needs onProgressChanged.
     */
    abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
