/*
 * Blur menu: newInstance stores the listener and the photo to show, onCreateView wires the back
 * control, the photo and the slider, and every user action is passed straight to the Listener,
 * which owns the blur state.
 */
package dallavan.com.lib_scrapbook.free;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import dallavan.com.lib_scrapbook.R;

/**
 * The blur menu: a 0-100 strength slider that starts at FreeFragment.blurPercent, and the blur
 * source photo, which is tapped to pick another one.
 */
public class BlurMenuFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Listener listener;
    /**
     * Shown as it is in the pick control; no copy or scaling happens here.
     */
    private Bitmap source;

    public static BlurMenuFragment newInstance(Bundle args, Listener listener, Bitmap source) {
        BlurMenuFragment fragment = new BlurMenuFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.source = source;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_menu_blur, container, false);
        // The back control and the photo share this fragment as click listener; onClick tells them
        // apart by id.
        view.findViewById(R.id.free_menu_back).setOnClickListener(this);
        ImageView pick = (ImageView) view.findViewById(R.id.free_blur_pick);
        pick.setImageBitmap(source);
        pick.setOnClickListener(this);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.free_blur_seekbar);
        // The progress is set before the listener is attached, so opening the menu fires no
        // onBlurChanged for the starting value.
        seekBar.setProgress(FreeFragment.blurPercent);
        seekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.free_blur_pick) {
            listener.onPickImageRequested();
        } else {
            listener.onBlurMenuBack();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires on every change, whether from the user or not, with the raw 0-100 progress as the
        // percent.
        listener.onBlurChanged(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface Listener {
        void onBlurMenuBack();

        void onBlurChanged(int percent);

        void onPickImageRequested();
    }
}
