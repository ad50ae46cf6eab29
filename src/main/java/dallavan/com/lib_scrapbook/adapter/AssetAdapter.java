package dallavan.com.lib_scrapbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dallavan.com.lib_scrapbook.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of asset images, shown through Universal Image Loader, that marks the last tapped one.
 * A null list shows nothing.
 */
abstract class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.Holder> {
    protected final List<String> paths;
    /**
     * -1 means nothing is highlighted until the first tap.
     */
    private int selected = -1;

    AssetAdapter(List<String> paths) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.paths = paths != null ? paths : new ArrayList<String>();
    }

    protected abstract void onItemClick(int position);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_asset, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ImageLoader.getInstance().displayImage("assets://" + paths.get(position), holder.image);
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position rather than the bound one, because the
                // listener lives on after the bind.
                selected = holder.getAdapterPosition();
                // Rebinding every row clears the old highlight and sets the new one.
                notifyDataSetChanged();
                onItemClick(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.free_item_image);
        }
    }
}
