/*
 * Shows a photo with a horizontal list of colour-matrix filters, each item drawn on a small
 * thumbnail; tapping one stores its index and previews the filtered photo. Apply filters the full
 * photo with the stored index, Cancel skips that, and both pop the back stack and call onDefault.
 * Index 0 is the unchanged photo, so Apply without a choice returns an unfiltered copy.
 */
package dallavan.com.lib_filter.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.photomix.photosquare.R;

/**
 * Shows a photo over a row of colour filters. Apply hands the filtered copy to the listener,
 * Cancel hands nothing; both close the screen and then call onDefault.
 */
public class FilterFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by newInstance; read for the preview and the filters, and never changed or recycled
     * here.
     */
    private Bitmap source;
    private OnFilterListener listener;
    /**
     * Index of the chosen filter, 0 until the user taps one.
     */
    private int selected;
    private ImageView preview;

    public static FilterFragment newInstance(Bitmap source, OnFilterListener listener) {
        FilterFragment fragment = new FilterFragment();
        fragment.source = source;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * The colour matrix of each filter, in the order of R.array.filter_names; 0 is the original.
     */
    static ColorMatrix filterAt(int index) {
        ColorMatrix matrix = new ColorMatrix();
        // Unknown indices, 0 among them, leave the identity matrix, which changes no colour.
        switch (index) {
            case 1: // mono
                matrix.setSaturation(0);
                break;
            case 2: // sepia
                // postConcat applies the shift after the greying, so every grey pixel gains 40 red
                // and 20 green and loses 20 blue.
                matrix.setSaturation(0);
                matrix.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 20, 0, 0, 1, 0, -20, 0, 0, 0, 1, 0}));
                break;
            case 3: // warm
                // Red is multiplied by 1.15 and blue by 0.85, so a channel of 200 becomes 230 and
                // 170.
                matrix.setScale(1.15f, 1f, 0.85f, 1f);
                break;
            case 4: // cool
                matrix.setScale(0.85f, 1f, 1.15f, 1f);
                break;
            case 5: // vivid
                matrix.setSaturation(1.6f);
                break;
            case 6: // fade
                // Each channel becomes 0.8 times itself plus 40: 0 turns into 40 and 255 into 244.
                matrix.set(new float[]{0.8f, 0, 0, 0, 40, 0, 0.8f, 0, 0, 40, 0, 0, 0.8f, 0, 40, 0, 0, 0, 1, 0});
                break;
            case 7: // invert
                // Each channel becomes 255 minus itself; alpha is kept.
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case 8: // contrast
                matrix.set(new float[]{1.3f, 0, 0, 0, -38, 0, 1.3f, 0, 0, -38, 0, 0, 1.3f, 0, -38, 0, 0, 0, 1, 0});
                break;
            default:
                break;
        }
        return matrix;
    }

    /**
     * A new bitmap of the source's size, drawn through the filter at index.
     */
    static Bitmap applyFilter(Bitmap source, int index) {
        // Always ARGB_8888 whatever the source config, and always a new bitmap, even for index 0.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(filterAt(index)));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        preview = (ImageView) view.findViewById(R.id.filter_preview);
        preview.setImageBitmap(source);
        view.findViewById(R.id.btn_filter_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_filter_cancel).setOnClickListener(this);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.filter_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        int thumbSize = getResources().getDimensionPixelSize(R.dimen.filter_thumb_size);
        float scale = (float) thumbSize / Math.max(source.getWidth(), source.getHeight());
        // A 4000 by 3000 photo with a 200 px thumb size gives scale 0.05 and a 200 by 150 thumb;
        // Math.max keeps a very thin side from rounding to 0, which createScaledBitmap refuses.
        Bitmap thumb = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)), Math.max(1, Math.round(source.getHeight() * scale)), true);
        // One thumbnail serves all items; each row filters it when bound.
        list.setAdapter(new FilterAdapter(thumb, getResources().getStringArray(R.array.filter_names)));
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_filter_apply) {
            // Filters the full-size source, not the preview, so the result has the source's size.
            listener.onFilterSelected(applyFilter(source, selected));
        }
        // The screen is closed on both buttons before the listener hears onDefault.
        getFragmentManager().popBackStack();
        listener.onDefault();
    }

    private void select(int index) {
        selected = index;
        // Index 0 shows the source itself; any other makes a new filtered bitmap on each tap.
        preview.setImageBitmap(index == 0 ? source : applyFilter(source, index));
    }

    public interface OnFilterListener {
        void onFilterSelected(Bitmap bitmap);

        void onDefault();
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {
        private final Bitmap thumb;
        private final String[] names;

        FilterAdapter(Bitmap thumb, String[] names) {
            this.thumb = thumb;
            this.names = names;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            // Every bind filters the thumbnail anew, so notifyDataSetChanged refilters every
            // visible row.
            holder.image.setImageBitmap(applyFilter(thumb, position));
            holder.name.setText(names[position]);
            // Marks the chosen row so its selected state shows.
            holder.itemView.setSelected(position == selected);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current place, not the position captured
                    // at bind time.
                    select(holder.getAdapterPosition());
                    // Rebinds all rows so the old choice loses its selected state and the new one
                    // gains it.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return names.length;
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView name;

            Holder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.filter_thumb);
                name = (TextView) itemView.findViewById(R.id.filter_name);
            }
        }
    }
}
