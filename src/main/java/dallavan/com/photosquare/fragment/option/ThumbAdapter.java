/*
 * Lets each page supply its own count, drawing and tap handling through Source, while the adapter
 * only inflates item_pip_thumb rows and routes taps back with the row's position.
 */
package dallavan.com.photosquare.fragment.option;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.photomix.photosquare.R;

/**
 * A row of small pictures; a tap reports the picture's position.
 */
class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.Holder> {

    /**
     * Count, drawing and tap handling, supplied by each page, often as a closure over the page's
     * fields.
     */
    interface Source {
        int getCount();

        void show(ImageView view, int position);

        void onPicked(int position);
    }

    private final Source source;

    ThumbAdapter(Source source) {
        this.source = source;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pip_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        source.show(holder.image, position);
        // The listener is set again on every bind, since rows are reused for other positions.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not at bind time, so it follows rows that
                // moved; RecyclerView gives -1 (NO_POSITION) for a row that is being removed.
                source.onPicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return source.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            // The root of item_pip_thumb must be an ImageView, or this cast throws.
            image = (ImageView) itemView;
        }
    }
}
