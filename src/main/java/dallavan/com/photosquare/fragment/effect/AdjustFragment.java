package dallavan.com.photosquare.fragment.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.photomix.photosquare.R;

import dallavan.com.photosquare.ultility.BitmapHolder;

/**
 * Brightness, contrast and saturation of the photo; each slider's middle leaves the photo as it
 * is. Apply writes the result to BitmapHolder, tells the listener and closes the screen.
 */
public class AdjustFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private OnAdjustListener listener;
    private Bitmap source;
    private Bitmap result;
    private ImageView preview;
    private SeekBar brightness, contrast, saturation;

    /**
     * A null source takes the photo from BitmapHolder.
     */
    public static AdjustFragment newInstance(OnAdjustListener listener, Bitmap source) {
        AdjustFragment fragment = new AdjustFragment();
        fragment.listener = listener;
        fragment.source = source;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_adjust, container, false);
        if (source == null) {
            source = BitmapHolder.previewBitmap != null ? BitmapHolder.previewBitmap : BitmapHolder.tempBitmap;
        }
        preview = (ImageView) view.findViewById(R.id.effect_preview);
        preview.setImageBitmap(source);
        brightness = (SeekBar) view.findViewById(R.id.seek_adjust_brightness);
        contrast = (SeekBar) view.findViewById(R.id.seek_adjust_contrast);
        saturation = (SeekBar) view.findViewById(R.id.seek_adjust_saturation);
        brightness.setOnSeekBarChangeListener(this);
        contrast.setOnSeekBarChangeListener(this);
        saturation.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.btn_effect_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_effect_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Brightness adds -100..100 to each channel; contrast scales by 0..2 about mid-grey.
        float offset = brightness.getProgress() - 100;
        float scale = contrast.getProgress() / 100f;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation.getProgress() / 100f);
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset + 128 * (1 - scale),
                0, scale, 0, 0, offset + 128 * (1 - scale),
                0, 0, scale, 0, offset + 128 * (1 - scale),
                0, 0, 0, 1, 0}));
        result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        preview.setImageBitmap(result);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_effect_apply && result != null) {
            BitmapHolder.previewBitmap = result;
            listener.onFilterBitmapReady(result);
        }
        getFragmentManager().popBackStack();
    }

    public interface OnAdjustListener {
        void onFilterBitmapReady(Bitmap bitmap);
    }
}
