/*
 * Binds a list of StickerItem2 entries to image rows. Each icon loads through ImageLoader with an
 * ImageTransformation transition, and each tap is forwarded with its position and item to an
 * optional OnStickerClickListener. Local items load without a placeholder, while cloud items show
 * shape_emoji_placeholder until their icon arrives.
 */
package com.calvanix.photoeditor.edit.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.image.ImageTransformation;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.EmojiViewHolder> {

    /**
     * Kept by reference as passed in, and nothing in this adapter calls a notify method, so
     * callers that change this list must notify the adapter themselves.
     */
    private List<StickerItem2> items;
    private OnStickerClickListener clickListener;

    public StickerAdapter(List<StickerItem2> items) {
        this.items = items;
    }

    public void setClickListener(OnStickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji,
                parent, false);
        return new EmojiViewHolder(itemView);
    }

    // single view type shared by all pages through the common view pool
    @Override
    public int getItemViewType(int position) {
        return 10086;
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        final StickerItem2 emojiItem = items.get(position);
        // The branch only decides whether a placeholder is set; both paths load iconUrl the same
        // way.
        if (emojiItem.fromLocal) {
            ImageLoader.with(holder.itemView.getContext())
                    .load(items.get(position).iconUrl)
                    .transition(DrawableTransitionOptions.with(new ImageTransformation()))
                    .into(holder.image);
        } else {
            ImageLoader.with(holder.itemView.getContext())
                    .load(items.get(position).iconUrl)
                    .placeholder(R.drawable.shape_emoji_placeholder)
                    .transition(DrawableTransitionOptions.with(new ImageTransformation()))
                    .into(holder.image);
        }
        // The listener is read at tap time, not bind time, so setClickListener may come after
        // binding; with no listener set, a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onStickerClick(position, emojiItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            // The row root itself is the image, so item_emoji must inflate to an ImageView or this
            // cast throws ClassCastException.
            image = (ImageView) itemView;
        }
    }

    public interface OnStickerClickListener {
        /**
         * @param index sticker的下标
         * @param emoji emoji对应的StickerItem2数据
         */
        void onStickerClick(int index, StickerItem2 emoji);
    }
}
