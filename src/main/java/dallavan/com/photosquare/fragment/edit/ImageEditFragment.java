/*
 * Shows a preview of the source with a flare in the chosen colour, plus a row of colour buttons
 * built from FLARE_COLORS and the matching names array. Every button and Apply render again from
 * the untouched source with addFlare, so flares never pile up. flare holds the chosen index and
 * starts at the first colour.
 */
package dallavan.com.photosquare.fragment.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photomix.photosquare.R;

/**
 * Lays a lens flare over a picture: a glow in the upper left and a small spot across from it.
 * Each button picks the flare's colour; Apply hands the picture with the flare to the listener;
 * both Apply and Cancel close the screen. The picture handed in is not changed.
 */
public class ImageEditFragment extends Fragment implements View.OnClickListener {
    /**
     * Indexes line up with R.array.pip_flare_names, which must hold at least this many names.
     */
    static final int[] FLARE_COLORS = {0xFFFFB74D, 0xFF81D4FA, 0xFFF48FB1, 0xFFFFFFFF};

    private ImageEditListener listener;
    private Bitmap source;
    private ImageView preview;
    private int flare;

    public static ImageEditFragment newInstance(ImageEditListener listener, Bitmap source) {
        ImageEditFragment fragment = new ImageEditFragment();
        fragment.listener = listener;
        fragment.source = source;
        return fragment;
    }

    static Bitmap addFlare(Bitmap source, int color) {
        // Copies into a mutable ARGB_8888 bitmap, because a Canvas needs a mutable one and the
        // source must stay unchanged.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth(), h = result.getHeight();
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SCREEN blending can only brighten: dark areas take the colour and white stays white.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // Sizes follow the longer side: on a 1000×800 picture the glow is centred at (300, 240)
        // with radius 600, and the spot at (750, 600) with radius 100.
        drawGlow(canvas, paint, w * 0.3f, h * 0.3f, Math.max(w, h) * 0.6f, color);
        drawGlow(canvas, paint, w * 0.75f, h * 0.75f, Math.max(w, h) * 0.1f, color);
        return result;
    }

    private static void drawGlow(Canvas canvas, Paint paint, float x, float y, float radius, int color) {
        // Full colour at the centre fades to transparent at the radius, where the circle ends the
        // draw; one paint serves both glows, with its shader replaced each time.
        paint.setShader(new RadialGradient(x, y, radius, color, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawCircle(x, y, radius, paint);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pip_edit, container, false);
        preview = (ImageView) view.findViewById(R.id.iv_pip_edit_preview);
        preview.setImageBitmap(addFlare(source, FLARE_COLORS[flare]));
        LinearLayout controls = (LinearLayout) view.findViewById(R.id.layout_pip_edit_controls);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        String[] names = getResources().getStringArray(R.array.pip_flare_names);
        for (int i = 0; i < FLARE_COLORS.length; i++) {
            // Inflated with the parent for layout params but not attached; addView attaches it
            // below.
            TextView button = (TextView) inflater.inflate(R.layout.item_pip_flare, controls, false);
            button.setText(names[i]);
            button.setBackgroundColor(FLARE_COLORS[i]);
            // Copied to a final local so each listener keeps its own index.
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flare = index;
                    preview.setImageBitmap(addFlare(source, FLARE_COLORS[flare]));
                }
            });
            controls.addView(button);
        }
        view.findViewById(R.id.btn_pip_edit_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_pip_edit_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pip_edit_apply) {
            // Rebuilt from source and the current index, so the listener gets a bitmap separate
            // from the one shown in the preview.
            listener.onBitmapChanged(addFlare(source, FLARE_COLORS[flare]));
        }
        getFragmentManager().popBackStack();
    }

    public interface ImageEditListener {
        void onBitmapChanged(Bitmap image);
    }
}
