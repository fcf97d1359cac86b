/*
 * Binds a list of EffectInfo filters to thumbnail items and tracks one selected index. setFilters
 * copies the list into the adapter. A click reports the item's position plus a signed width that
 * tells which half of the screen the item sits in, then marks the item selected and rebinds every
 * item. A first entry with an empty name is drawn as a no-filter tile whose drawable switches with
 * selection.
 */
package com.calvanix.photoeditor.camera;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.effect.EffectInfo;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.IllustratorDimens;
import com.calvanix.photoeditor.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder>{

    private Context context;
    private List<EffectInfo> effects = new ArrayList<>();

    private OnFilterClickListener listener;

    private final LayoutInflater inflater;
    /**
     * -1 means nothing is selected, because no position matches it.
     */
    private int selectedIndex = -1;

    public interface OnFilterClickListener {
        void onFilterClick(int index,int mLeftOrRight);
    }

    public FilterAdapter(Context context, List<EffectInfo> effects,OnFilterClickListener listener) {
        this.context = context;
        setFilters(effects);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        if (effects == null || effects.isEmpty())
            return;
        final EffectInfo item = effects.get(position);
        // Only position 0 with an empty name is treated as the no-filter tile; it shows a white
        // drawable when selected and a black one otherwise, while every other item loads its
        // payload with a placeholder.
        if (position == 0 && TextUtils.isEmpty(item.name)) {
            ImageLoader.with(context).load(Integer.valueOf(selectedIndex == position ? R.drawable.bg_no_filter_white : R.drawable.bg_no_filter_black))
                    .into(holder.image);
        } else {
            ImageLoader.with(context).load(effects.get(position).payload)
                    .placeholder(R.drawable.shape_filter_place_holder)
                    .into(holder.image);
        }
        // The selector mark never appears on the no-filter tile, because showing it needs a
        // non-empty name.
        if (selectedIndex == position && !TextUtils.isEmpty(item.name))
            holder.selector.setVisibility(View.VISIBLE);
        else
            holder.selector.setVisibility(View.GONE);

        holder.root.setOnClickListener(view -> {
            if (listener != null) {
                Rect outRect = new Rect();
                holder.root.getGlobalVisibleRect(outRect);
                // Example: with screenWidth 1080 the middle is 540; an item visible from 100 to
                // 300 has its center at 200, so a 200-wide item reports -200, while one centered
                // at 700 reports 200.
                int centerX = (outRect.left + outRect.right)/2;
                int mCenterScreenX = IllustratorDimens.screenWidth/2;
                // negative width when the item sits in the left half of the screen
                int leftOrRight = 1;
                if (centerX < mCenterScreenX)
                    leftOrRight = -holder.root.getWidth();
                else
                    leftOrRight = holder.root.getWidth();
                listener.onFilterClick(position,leftOrRight);
                // Selection changes only when a listener is set, and the full rebind refreshes
                // both the old and the new tile.
                setSelectedIndex(position);
            }
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public int getItemCount() {
        return effects == null ? 0 : effects.size();
    }

    public void setFilters(List<EffectInfo> effects) {
        // The adapter keeps its own copy, so later changes to the caller's list are not seen; null
        // or empty input leaves the adapter empty.
        this.effects.clear();
        if (effects != null && !effects.isEmpty()) {
            this.effects.addAll(effects);
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public View root;

        public ImageView image;

        public ImageView selector;

        FilterViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            image = (ImageView) view.findViewById(R.id.image);
            selector = (ImageView) view.findViewById(R.id.selector);
        }

    }
}
