/*
 * Font list: each row is a TextView showing a name in its own typeface, and a click hands the
 * typeface at that row to the listener. The typefaces and names arrays are read side by side by
 * position.
 */
package dallavan.com.photosquare.adapter.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.photomix.photosquare.R;

/**
 * A row of typefaces, each showing its own name; a click hands the typeface on.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {
    private final Context context;
    private final Typeface[] typefaces;
    /**
     * Matched to typefaces by index; it needs at least as many entries as there are typefaces.
     */
    private final String[] names;
    private final OnFontClickListener listener;

    public FontAdapter(Context context, Typeface[] typefaces, String[] names, OnFontClickListener listener) {
        this.context = context;
        this.typefaces = typefaces;
        this.names = names;
        this.listener = listener;
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(LayoutInflater.from(context).inflate(R.layout.square_item_font, parent, false));
    }

    @Override
    public void onBindViewHolder(final FontHolder holder, int position) {
        holder.name.setText(names[position]);
        holder.name.setTypeface(typefaces[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a recycled holder reports its current
                // row.
                listener.onTypefaceChanged(typefaces[holder.getAdapterPosition()]);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from typefaces alone.
        return typefaces.length;
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        final TextView name;

        FontHolder(View itemView) {
            super(itemView);
            // The item layout's root must itself be a TextView for this cast.
            name = (TextView) itemView;
        }
    }

    public interface OnFontClickListener {
        void onTypefaceChanged(Typeface typeface);
    }
}
