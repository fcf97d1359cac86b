/*
 * Shows the style list as horizontal rows, each with a thumbnail, a name and a selection mask. On
 * each bind it reads the filter's selected and canUse flags without changing them; ArtFilterScreen
 * changes those flags and then calls notifyItemChanged. Row clicks go to the listener with the
 * bound position and filter.
 */
package com.calvanix.photoeditor.edit.artfilter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.artfilter.model.ArtFilter;
import com.calvanix.photoeditor.image.ImageLoader;

import java.util.List;

public class ArtFilterAdapter extends RecyclerView.Adapter<ArtFilterAdapter.Holder> {

    /**
     * Set to null when the adapter is detached from its RecyclerView.
     */
    private Context context;
    private List<ArtFilter> filters;
    private OnFilterClickListener listener;
    private int normalColor;
    private int selectedColor;

    public ArtFilterAdapter(Context context, List<ArtFilter> filters) {
        this.context = context;
        this.filters = filters;
        // Both colours are read once here and reused on each bind, orange for the selected row.
        selectedColor = context.getResources().getColor(R.color.editor_orange);
        normalColor = context.getResources().getColor(R.color.zi1);
    }

    public void setListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_art_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final ArtFilter filter = filters.get(position);
        // Position 0 shows the picture being edited, which setOriginalUrl can change. It therefore
        // skips the memory cache and the disk cache and does not animate.
        if (position == 0) {
            ImageLoader.with(context).load(filter.url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .into(holder.mIconView);
        } else {
            ImageLoader.with(context).load(filter.url).into(holder.mIconView);
        }
        holder.mNameView.setText(filter.name);
        // The position captured here is the one at bind time and is what the listener receives as
        // the index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFilterClick(position, filter);
                }
            }
        });

        // An unusable filter is drawn at half alpha with the mask hidden, whatever its selected
        // flag. The usable branch resets alpha to 1 because recycled holders may still carry 0.5
        // from an earlier row.
        if (!filter.canUse) {
            holder.mMaskView.setVisibility(View.INVISIBLE);
            holder.mNameView.setTextColor(normalColor);
            holder.itemView.setAlpha(0.5f);
        } else {
            holder.itemView.setAlpha(1);
            if (filter.selected) {
                holder.mMaskView.setVisibility(View.VISIBLE);
                holder.mNameView.setTextColor(selectedColor);
            } else {
                holder.mMaskView.setVisibility(View.INVISIBLE);
                holder.mNameView.setTextColor(normalColor);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return filters == null ? 0 : filters.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        context = null;
    }

    static class Holder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_art_filter)
        ImageView mIconView;
        @BindView(R.id.iv_selected)
        View mMaskView;
        @BindView(R.id.tv_name)
        TextView mNameView;

        public Holder(View itemView) {
            super(itemView);
            // ButterKnife fills mIconView, mMaskView and mNameView here through
            // ArtFilterAdapter$Holder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnFilterClickListener {
        void onFilterClick(int index, ArtFilter artFilter);
    }

}
