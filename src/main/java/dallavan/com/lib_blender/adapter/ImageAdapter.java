/*
 * Feeds a horizontal strip of thumbnails loaded from the app's assets and keeps one of them
 * highlighted with a border. A tap moves the highlight and tells the ItemClickListener the tapped
 * position. It then redraws the old and new rows so that only the new one shows the border.
 */
package dallavan.com.lib_blender.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dallavan.com.lib_blender.custom.border.BorderImageView;
import dallavan.com.lib_blender.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

// 블렌딩 이펙트 어댑터
public class ImageAdapter extends RecyclerView.Adapter {

    /**
     * Callback 리스너
     */
    public interface ItemClickListener {
        public void onItemClick(int position);
    }

    private ArrayList<String> paths = new ArrayList<>();
    private Context context;
    private ItemClickListener listener;
    /**
     * Starts at 1 and changes on each tap; only the row at this position draws the border.
     */
    private int selectedPosition = 1;

    private int borderColor = Color.rgb(0, 235, 232);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageViewHolder) holder, position);
    }

    /**
     * 생성자
     *
     * @param paths    패스들
     */
    public ImageAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    /**
     * 리스너를 설정 함수
     *
     * @param listener 설정할 리스너
     * @return 어댑터 자신
     */
    public ImageAdapter setListener(ItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 뷰홀더 생성 및 리턴
     *
     * @param parent   부모 
     * @param viewType 뷰 타입
     * @return 뷰홀더
     */
    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.blend_item, parent, false);
        return new ImageViewHolder(v);
    }

    public void bindHolder(final ImageViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage("assets://" + paths.get(position), holder.borderImage);

        // Decoded again on every bind, including rows that are not selected.
        Bitmap borderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_border_layout);

        holder.borderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the old position so that its row can be redrawn without the border once
                // selectedPosition changes.
                int lastPos = selectedPosition;
                selectedPosition = position;
                if (listener != null) {
                    listener.onItemClick(position);
                    // Both rows are rebound, so bindHolder clears the border on the old row and
                    // draws it on the new one.
                    notifyItemChanged(lastPos);
                    notifyItemChanged(selectedPosition);
                }
            }
        });

        if (position == selectedPosition) {
            holder.borderImage.setBorderColor(borderColor);
            holder.borderImage.setShowBorder(true);
            holder.borderImage.setBorderWidth(1f); // 테두리 얼마나 두껍게 뭍일 것인지 지정
            holder.borderImage.setBorderBitmap(true, borderBitmap);
        } else {
            // Holders are recycled, so a view that showed the border must have it turned off here.
            holder.borderImage.setShowBorder(false);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * 뷰홀더 클래스
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        BorderImageView borderImage;

        public ImageViewHolder(View itemView) {
            super(itemView);

            borderImage = (BorderImageView) itemView.findViewById(R.id.blend_img);
        }
    }
}
