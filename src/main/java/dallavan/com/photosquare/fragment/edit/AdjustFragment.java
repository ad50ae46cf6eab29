/*
 * Shows three sliders that redraw a preview of the source through one colour matrix on every
 * change, always starting again from the untouched source rather than the last preview. The
 * picture comes from newInstance or, when none was given, from BitmapHolder at view creation;
 * fromHolder remembers which, so Apply knows whether to write back. Apply builds the result once
 * more from the slider values and passes it on, and then the fragment pops itself.
 */
package dallavan.com.photosquare.fragment.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.photomix.photosquare.R;

import dallavan.com.photosquare.ultility.BitmapHolder;

/**
 * Brightness, contrast and saturation of a picture. Apply hands the adjusted copy to the
 * listener; both buttons close the screen. The picture handed in is not changed. Without one
 * (the Square editor) it works on the photo BitmapHolder keeps and leaves the result there too.
 */
public class AdjustFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private AdjustListener listener;
    private Bitmap source;
    private boolean fromHolder;
    private ImageView preview;
    private SeekBar brightness, contrast, saturation;

    public static AdjustFragment newInstance(AdjustListener listener, Bitmap source) {
        AdjustFragment fragment = new AdjustFragment();
        fragment.listener = listener;
        fragment.source = source;
        return fragment;
    }

    /**
     * brightness -100..100 is added to each channel; contrast and saturation scale them (1: as is).
     */
    static Bitmap adjust(Bitmap source, int brightness, float contrast, float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation is set first and the contrast and brightness matrix is post-concatenated, so
        // it works on the already desaturated colours.
        matrix.setSaturation(saturation);
        // The offset keeps mid grey fixed under contrast: with contrast 1.5 and brightness 0,
        // shift is -64, so 128 maps to 128·1.5−64 = 128 while 200 goes to 236.
        float shift = (1f - contrast) * 128f + brightness;
        // The alpha row is identity, so transparency is kept; the colour matrix clamps each
        // channel to 0..255.
        matrix.postConcat(new ColorMatrix(new float[]{contrast, 0, 0, 0, shift, 0, contrast, 0, 0, shift, 0, 0, contrast, 0, shift, 0, 0, 0, 1, 0}));
        // Drawn into a new ARGB_8888 bitmap, so the source is never written.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    private Bitmap adjusted() {
        // The sliders run 0..200 and start at 100, giving brightness −100..100 and contrast and
        // saturation 0..2, so the start position leaves the picture unchanged.
        return adjust(source, brightness.getProgress() - 100, contrast.getProgress() / 100f, saturation.getProgress() / 100f);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pip_edit, container, false);
        if (source == null) {
            // previewBitmap, which Apply also writes, is preferred over tempBitmap, so adjustments
            // made through the holder build on each other across visits.
            source = BitmapHolder.previewBitmap != null ? BitmapHolder.previewBitmap : BitmapHolder.tempBitmap;
            fromHolder = true;
        }
        preview = (ImageView) view.findViewById(R.id.iv_pip_edit_preview);
        preview.setImageBitmap(source);
        LinearLayout controls = (LinearLayout) view.findViewById(R.id.layout_pip_edit_controls);
        brightness = addSlider(controls, R.string.pip_brightness, 200, 100);
        contrast = addSlider(controls, R.string.pip_contrast, 200, 100);
        saturation = addSlider(controls, R.string.pip_saturation, 200, 100);
        view.findViewById(R.id.btn_pip_edit_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_pip_edit_cancel).setOnClickListener(this);
        return view;
    }

    private SeekBar addSlider(LinearLayout controls, int label, int max, int progress) {
        TextView name = new TextView(getActivity());
        name.setText(label);
        name.setTextColor(0xFFFFFFFF);
        controls.addView(name);
        SeekBar slider = new SeekBar(getActivity());
        slider.setMax(max);
        // Progress is set before the listener is attached, so no onProgressChanged runs while the
        // other sliders are still null.
        slider.setProgress(progress);
        slider.setOnSeekBarChangeListener(this);
        controls.addView(slider);
        return slider;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pip_edit_apply) {
            Bitmap result = adjusted();
            if (fromHolder) {
                BitmapHolder.previewBitmap = result;
            }
            listener.onBitmapApplied(null, result);
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setImageBitmap(adjusted());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface AdjustListener {
        /**
         * extras: none are sent.
         */
        void onBitmapApplied(Bundle extras, Bitmap bitmap);
    }
}
