/*
 * Makes a grey copy of the source and a brush whose shader is the source itself, so each touch
 * paints a disc of the original colours onto the grey copy at the spot touched. Touch points are
 * mapped from view to bitmap coordinates first. Apply hands over the painted copy; both buttons
 * pop the back stack.
 */
package dallavan.com.photosquare.fragment.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.photomix.photosquare.R;

/**
 * Colour splash: the picture turns grey and the finger paints its colours back. Apply hands the
 * painted picture to the listener; both Apply and Cancel close the screen. The picture handed in
 * is not changed.
 */
public class SplashFragment extends Fragment implements View.OnClickListener {
    private SplashListener listener;
    private Bitmap source;
    private Bitmap result;
    private Paint brush;
    private float brushRadius;

    public static SplashFragment newInstance(SplashListener listener, Bitmap source) {
        SplashFragment fragment = new SplashFragment();
        fragment.listener = listener;
        fragment.source = source;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pip_edit, container, false);
        // A separate bitmap of the same size, so the source keeps its colours for the brush to
        // sample.
        result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 turns every pixel into its grey value.
        grey.setSaturation(0f);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Source and result share size and origin, so a shape drawn with this shader copies the
        // source pixels under it; CLAMP repeats the edge pixels for the parts of a disc that fall
        // outside the picture.
        brush.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A 1200 × 800 picture gives a brush radius of 80 pixels.
        brushRadius = Math.max(source.getWidth(), source.getHeight()) / 15f;

        final ImageView preview = (ImageView) view.findViewById(R.id.iv_pip_edit_preview);
        preview.setImageBitmap(result);
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The inverted image matrix takes view points into bitmap space, whatever the
                // ImageView's scaling.
                Matrix toBitmap = new Matrix();
                preview.getImageMatrix().invert(toBitmap);
                // The image matrix is measured from the content box, so the padding is taken off
                // first.
                float[] point = {event.getX() - preview.getPaddingLeft(), event.getY() - preview.getPaddingTop()};
                toBitmap.mapPoints(point);
                // Every touch event, whether down, move or up, stamps a single disc; nothing joins
                // one event's disc to the next.
                new Canvas(result).drawCircle(point[0], point[1], brushRadius, brush);
                preview.invalidate();
                // Returning true keeps the move events of the gesture coming.
                return true;
            }
        });
        TextView hint = new TextView(getActivity());
        hint.setText(R.string.pip_splash_hint);
        hint.setTextColor(0xFFFFFFFF);
        ((ViewGroup) view.findViewById(R.id.layout_pip_edit_controls)).addView(hint);
        view.findViewById(R.id.btn_pip_edit_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_pip_edit_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pip_edit_apply) {
            listener.onBitmapCommitted(result);
        }
        // Runs for Cancel too, closing the screen without reporting anything.
        getFragmentManager().popBackStack();
    }

    public interface SplashListener {
        void onBitmapCommitted(Bitmap image);
    }
}
