/*
 * Tiles are built in code, each a fixed-width FrameLayout as tall as the list, with one padded
 * image inside. The adapter keeps the caller's list itself, not a copy, so changes the caller
 * makes to it appear once the caller notifies the changed rows. Which tile is highlighted depends
 * only on each item's enabled flag, and the adapter never sets that flag itself.
 */
package com.calvanix.photoeditor.edit;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import rx.subjects.PublishSubject;

/**
 * The watermark picker: one tile per EditItem, showing the drawable whose id is its kind. The
 * enabled item is highlighted. A click sends the item's index on selections; the caller updates
 * the enabled flags and notifies the changed rows.
 */
public class WaterMarkAdapter extends RecyclerView.Adapter<WaterMarkAdapter.Holder> {
    /**
     * White with alpha 0x66, that is 102 of 255, so the selected tile is tinted while its image
     * still shows through.
     */
    private static final int SELECTED_COLOR = Color.argb(0x66, 0xff, 0xff, 0xff);

    /**
     * A PublishSubject passes on only the clicks made after someone subscribes, so earlier taps
     * are lost.
     */
    public PublishSubject<Integer> selections = PublishSubject.create();

    private final List<EditItem> items;

    public WaterMarkAdapter(List<EditItem> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp times density, truncated: at density 2.0 a tile is 144 px wide with 16
        // px of padding, and at 1.5 it is 108 px with 12 px.
        int size = (int) (72 * density);
        int padding = (int) (8 * density);
        FrameLayout tile = new FrameLayout(context);
        tile.setLayoutParams(new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setPadding(padding, padding, padding, padding);
        tile.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Holder holder = new Holder(tile, image);
        tile.setOnClickListener(v -> {
            // The position is read at click time, so it stays right after rows move; NO_POSITION,
            // as for a row just removed, sends nothing.
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                selections.onNext(index);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        EditItem item = items.get(position);
        holder.image.setImageResource(item.drawableRes);
        // The background is set on every bind, because a recycled tile would otherwise keep the
        // color of the item it showed before.
        holder.itemView.setBackgroundColor(item.enabled ? SELECTED_COLOR : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound and items.get is never reached.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(FrameLayout itemView, ImageView image) {
            super(itemView);
            this.image = image;
        }
    }
}
