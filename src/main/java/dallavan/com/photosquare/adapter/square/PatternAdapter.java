/*
 * Base picture row: each bind loads the asset bitmap at that position and sets a click listener
 * that calls onItemClick with the holder's current position. By default onItemClick hands the path
 * to OnPatternClickListener; subclasses replace it to report something else.
 */
package dallavan.com.photosquare.adapter.square;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.me.hoavt.photo.pip.utils.BitmapUtils;
import com.photomix.photosquare.R;

import java.util.List;

/**
 * A row of asset pictures; a click hands the picture's asset path on. The other picture lists
 * extend it and override onItemClick.
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.ThumbHolder> {
    protected final Context context;
    /**
     * Protected so subclasses can map a position back to its path.
     */
    protected final List<String> paths;
    /**
     * Used only by the default onItemClick; subclasses that override it pass null.
     */
    private final OnPatternClickListener listener;

    public PatternAdapter(Context context, List<String> paths, OnPatternClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    protected void onItemClick(int position) {
        listener.onAssetPicked(paths.get(position));
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(context).inflate(R.layout.square_item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(final ThumbHolder holder, int position) {
        // The bitmap is loaded again on every bind; nothing here caches it.
        holder.image.setImageBitmap(BitmapUtils.loadAssetBitmap(context, paths.get(position)));
        // A new listener each bind; the position is read when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ThumbHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_thumb);
        }
    }

    public interface OnPatternClickListener {
        void onAssetPicked(String asset);
    }
}
