/*
 * Shows the face-style list as a RecyclerView of icons, loading each item's url into its
 * RoundedImageView and painting the place_holder view with a selected or unselected background
 * according to the item's selected flag. Clicks go to a single ItemClickListener along with the
 * position and the item. The adapter never changes selection itself, so the listener must update
 * the flags and call notifyItemChanged for the look to change.
 */
package com.calvanix.photoeditor.faceChange;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.FaceChangeItem;

import java.util.List;

public class FaceChangeAdapter extends RecyclerView.Adapter<FaceChangeAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {


        @BindView(R.id.face_style_icon)
        RoundedImageView icon;

        @BindView(R.id.place_holder)
        View holder;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int pos, FaceChangeItem item);
    }

    private ItemClickListener listener;
    private Context context;
    /**
     * The list is held by reference, so selected flags the listener changes show up the next time
     * a row is bound.
     */
    private List<FaceChangeItem> items;


    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }


    public FaceChangeAdapter(Context context, List<FaceChangeItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bindHolder(holder, position);
    }

    public Holder createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        View itemView = mInflater.inflate(R.layout.item_change_face, parent, false);
        return new Holder(itemView);
    }

    public void bindHolder(Holder holder, int position) {
        FaceChangeItem item = items.get(position);

        ImageLoader.with(context)
                .load(item.url)
                .into(holder.icon);
        // The lambda captures the position at bind time; it stays right only because rows are
        // rebound, for example through notifyItemChanged, whenever they change.
        holder.itemView.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        });

        if(item.selected){
            holder.holder.setBackgroundResource(R.drawable.bg_change_face_selected);
        }else{
            holder.holder.setBackgroundResource(R.drawable.bg_change_face_unselected);
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // context is replaced with the RecyclerView's own context on attach and set to null on
        // detach.
        context = recyclerView.getContext();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        context = null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }
}
