/*
 * Keeps the items in its own list, filled by setData and addData; setData does not notify, addData
 * notifies only the inserted range, and clear redraws everything. Each cell is a square image
 * cropping the cover that coverUrl picks. A tap passes the position together with the adapter's
 * own list, not a copy, so later changes to the adapter show through it.
 */
package com.calvanix.photoeditor.feed.follow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.gallery.GalleryAdapter;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.ugc.FeedDetailItem;
import com.calvanix.photoeditor.model.ugc.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of feed items, each shown as its square cover picture; a tap reports the position and the
 * whole list.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int pos, List<FeedDetailItem> data);
    }

    private final Context context;
    private final List<FeedDetailItem> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public FeedAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the items; the caller tells the list to redraw. */
    public void setData(List<FeedDetailItem> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    /** Appends a page after the items already shown. */
    public void addData(List<FeedDetailItem> list) {
        // A null or empty page returns before any notify, so no empty insert range is sent.
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(list);
        // With 12 items shown and a page of 6, the inserted range is positions 12 through 17.
        notifyItemRangeInserted(start, list.size());
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // CENTER_CROP fills the square cell, cutting whichever side of the cover is too long.
        ImageView cover = new SquareImageView(parent.getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FeedViewHolder holder = new FeedViewHolder(cover);
        cover.setOnClickListener(v -> {
            // The position is read at tap time; NO_POSITION, while the cell's place is unsettled,
            // or a missing listener drops the tap.
            int pos = holder.getAdapterPosition();
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(pos, data);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        FeedDetailItem item = data.get(position);
        String url = coverUrl(item);
        // A missing cover goes to the loader as an empty string, with the default image color as
        // placeholder and error image.
        ImageLoader.with(context)
                .load(url != null ? url : "")
                .placeholder(R.color.default_image_color)
                .error(R.color.default_image_color)
                .into(holder.cover);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** The GIF cover first, then the cover picture, then the first picture of the post. */
    private static String coverUrl(FeedDetailItem item) {
        if (item == null) {
            return null;
        }
        // An item with a GIF cover uses it even when it also has a cover picture; with neither,
        // the first entry of images is used, and a null or empty images list yields null.
        Image image = item.gif_cover_image != null ? item.gif_cover_image : item.cover_image;
        if (image == null && item.images != null && !item.images.isEmpty()) {
            image = item.images.get(0);
        }
        return image != null ? image.url : null;
    }

    static class FeedViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;

        FeedViewHolder(ImageView itemView) {
            super(itemView);
            cover = itemView;
        }
    }

    /** An image as tall as it is wide. */
    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes the height measure under the same
            // rules as the width, so the view comes out square.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    /**
     * Equal gaps of the given size between the cells of the feed's two-column grid and along its
     * edges.
     */
    public static class SpacingItemDecoration extends GalleryAdapter.GridSpacingDecoration {
        public SpacingItemDecoration(int spacing) {
            super(2, spacing, true);
        }
    }
}
