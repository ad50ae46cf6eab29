/*
 * Grid of saved pictures: the adapter binds each MediaItem's file through Glide and its selected
 * flag to the check box, and the click listeners, set once per holder, send taps to
 * ItemClickListener or flip the selection while telling SelectionListener. The items list is
 * shared with the caller and is the only store of selection state.
 */
package dallavan.com.photosquare.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import dallavan.com.photosquare.model.MediaItem;

import com.bumptech.glide.Glide;
import com.photomix.photosquare.R;

import java.io.File;
import java.util.List;

/**
 * One row per saved picture. A tap on the picture opens it; a tap on its check box selects or
 * unselects it. The selection listener hears of the change before the item's selected flag flips.
 */
public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.ViewHolder> {

    public interface SelectionListener {
        void onItemChecked(MediaItem item);

        void onItemUnchecked(MediaItem item);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * Not copied: changes the caller makes to this list show up here, and setSelected changes the
     * caller's items.
     */
    private final List<MediaItem> items;
    private SelectionListener selectionListener;
    private ItemClickListener itemClickListener;

    public StudioAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the adapter so it can be chained after the constructor; setItemClickListener returns
     * nothing.
     */
    public StudioAdapter setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_studio, parent, false));
        // Set once per holder, so the position is read at click time with getAdapterPosition and
        // stays right after the holder is recycled for another row.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                MediaItem item = items.get(position);
                // Listeners see the state before the flip: a selected item reports
                // onItemUnchecked.
                if (selectionListener != null) {
                    if (item.isSelected()) {
                        selectionListener.onItemUnchecked(item);
                    } else {
                        selectionListener.onItemChecked(item);
                    }
                }
                // The flag flips whether or not a listener is set.
                item.setSelected(!item.isSelected());
                // Rebinds the row so the check box is redrawn from the flipped flag.
                notifyItemChanged(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MediaItem item = items.get(position);
        // Loaded from the file path and cropped to fill the cell.
        Glide.with(context).load(new File(item.getPath())).centerCrop().into(holder.photo);
        // Set on every bind, since a recycled holder still shows the last item's state.
        holder.check.setChecked(item.isSelected());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.img_studio_photo);
            check = (CheckBox) itemView.findViewById(R.id.cb_studio_select);
        }
    }
}
