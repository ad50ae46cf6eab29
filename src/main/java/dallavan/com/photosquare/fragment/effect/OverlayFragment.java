/*
 * Builds a preview by blending a picked asset picture over the photo, then laying the photo back
 * on top at the slider's inverse opacity. Picking a picture and moving the slider both rebuild the
 * preview from the untouched source. Apply stores the last result in BitmapHolder and hands it to
 * onApply, while Cancel calls onClose. Subclasses change the asset folder, the blend mode and
 * where Apply and Cancel go.
 */
package dallavan.com.photosquare.fragment.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.me.hoavt.photo.pip.utils.BitmapUtils;
import com.photomix.photosquare.R;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.photosquare.adapter.square.PatternAdapter;
import dallavan.com.photosquare.ultility.BitmapHolder;

/**
 * Lays a texture or a noise picture (argument "overlay": "TEXTURE" or "NOISE") over the photo,
 * stretched to it, at the chosen opacity. The photo is BitmapHolder's; Apply writes the result
 * there before telling the listener.
 */
public class OverlayFragment extends Fragment implements View.OnClickListener, PatternAdapter.OnPatternClickListener {
    /**
     * Each folder is expected to hold the pictures 1.png up to this number.
     */
    private static final int PICTURE_COUNT = 4;
    private OnOverlayListener listener;
    /**
     * Protected so subclass factories can set it; when it is null, onCreateView fills it in from
     * BitmapHolder.
     */
    protected Bitmap source;
    /**
     * Stays null until a picture is picked, and Apply only acts when it is set.
     */
    private Bitmap result;
    private String overlayPath;
    private ImageView preview;
    private SeekBar opacity;

    public static OverlayFragment newInstance(Bundle args, OnOverlayListener listener) {
        OverlayFragment fragment = new OverlayFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    /**
     * The asset folder of the pictures offered.
     */
    protected String folder() {
        // Any value other than "TEXTURE", including a missing key, picks the noise folder.
        return "TEXTURE".equals(getArguments().getString("overlay")) ? "overlay/texture/" : "overlay/noise/";
    }

    protected PorterDuff.Mode blendMode() {
        // MULTIPLY lets a texture only darken the photo; SCREEN lets noise only lighten it.
        return "TEXTURE".equals(getArguments().getString("overlay")) ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.SCREEN;
    }

    protected void onApply(Bitmap result) {
        listener.onOverlayBitmapReady(getArguments(), result);
        listener.onOverlayClosed();
    }

    protected void onClose() {
        listener.onOverlayClosed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_effect, container, false);
        // The preview bitmap wins over the temp bitmap, so an earlier applied effect is kept.
        if (source == null) {
            source = BitmapHolder.previewBitmap != null ? BitmapHolder.previewBitmap : BitmapHolder.tempBitmap;
        }
        preview = (ImageView) view.findViewById(R.id.effect_preview);
        preview.setImageBitmap(source);
        List<String> paths = new ArrayList<>();
        // For a texture this gives "overlay/texture/1.png" through "overlay/texture/4.png".
        for (int i = 1; i <= PICTURE_COUNT; i++) {
            paths.add(folder() + i + ".png");
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.effect_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new PatternAdapter(getActivity(), paths, this));
        opacity = (SeekBar) view.findViewById(R.id.seek_effect_opacity);
        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every slider move redraws the whole blend; before a picture is picked,
                // updatePreview returns at once.
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.btn_effect_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_effect_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAssetPicked(String asset) {
        overlayPath = asset;
        updatePreview();
    }

    private void updatePreview() {
        // Nothing is drawn until a picture has been picked.
        if (overlayPath == null) {
            return;
        }
        // A fresh mutable copy on each call keeps blends from piling up and leaves source
        // unchanged for the next redraw.
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(blendMode()));
        // A null source rect takes the whole picture, stretched to the photo's size whatever its
        // aspect ratio.
        canvas.drawBitmap(BitmapUtils.loadAssetBitmap(getActivity(), overlayPath), null,
                new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        // The photo laid back over the full blend: the opacity fades the picture, never the photo.
        Paint photo = new Paint();
        // With a max of 100 and progress 40, this is 255 - 10200/100 = 153, so about 60% of the
        // photo covers the blend. Progress 0 gives 255 and hides the picture, while full progress
        // gives 0 and shows the full blend.
        photo.setAlpha(255 - opacity.getProgress() * 255 / opacity.getMax());
        canvas.drawBitmap(source, 0, 0, photo);
        preview.setImageBitmap(result);
    }

    @Override
    public void onClick(View v) {
        // Apply with no picture picked yet falls through and behaves like Cancel.
        if (v.getId() == R.id.btn_effect_apply && result != null) {
            // Stored before onApply so the listener already finds the new bitmap in BitmapHolder.
            BitmapHolder.previewBitmap = result;
            onApply(result);
        } else {
            onClose();
        }
    }

    public interface OnOverlayListener {
        void onOverlayBitmapReady(Bundle arguments, Bitmap result);

        void onOverlayClosed();
    }
}
