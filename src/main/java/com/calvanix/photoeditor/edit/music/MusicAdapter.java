/*
 * Shows music tracks as rows of album art and name, drawing the selected track bold in a highlight
 * color with a spinning album image. setTracks swaps in the list and redraws every row.
 * onBindViewHolder reads each track's downloaded, selected and localPath flags. The Holder's
 * animating flag keeps the spin state, so attach and detach can restart or stop the animation. Row
 * clicks go to the single registered OnItemClickListener, carrying the position and track from
 * that bind.
 */
package com.calvanix.photoeditor.edit.music;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.image.ImageTransformation;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.Holder> {

    private int selectedColor;
    private int defaultColor;
    private List<MusicTrack> tracks;
    private OnItemClickListener itemClickListener;
    /**
     * Loaded once in the constructor, and this one instance is shared by every row that spins.
     */
    private Animation rotateAnimation;

    public MusicAdapter(Context context) {
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_music_rotation);
        defaultColor = context.getResources().getColor(R.color.zi1);
        selectedColor = context.getResources().getColor(R.color.editor_orange);
    }

    /**
     * The list is kept by reference, so later changes to a track's flags need their own
     * notifyItemChanged calls, as MusicScreen makes.
     */
    public void setTracks(List<MusicTrack> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_music, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final MusicTrack track = tracks.get(position);
        // Only tracks not yet downloaded get a placeholder while the icon loads; both branches
        // apply the same ImageTransformation transition.
        if (track.downloaded) {
            ImageLoader.with(holder.itemView.getContext())
                    .load(track.icon)
                    .transition(DrawableTransitionOptions.with(new ImageTransformation()))
                    .into(holder.albumImage);
        } else {
            ImageLoader.with(holder.itemView.getContext())
                    .load(track.icon)
                    .placeholder(R.drawable.shape_emoji_placeholder)
                    .transition(DrawableTransitionOptions.with(new ImageTransformation()))
                    .into(holder.albumImage);
        }
        holder.albumName.setText(track.name);
        holder.albumName.setTextColor(track.selected ? selectedColor : defaultColor);
        holder.albumName.setTypeface(track.selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // A new listener is made on every bind and captures that bind's position and track. The
        // registered listener is read at click time, so one set later still gets clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, track);
                }
            }
        });
        // Only a selected track with a local path spins; the 'none' entry and cloud tracks whose
        // download has not finished have no localPath and stay still.
        if (track.selected && !TextUtils.isEmpty(track.localPath)) {
            holder.animating = true;
            holder.albumImage.startAnimation(rotateAnimation);
        } else {
            // Holders are recycled, so a row that spun for an earlier track must have its
            // animation cleared when it is rebound to one that should not spin.
            if (holder.animating) {
                holder.animating = false;
                holder.albumImage.clearAnimation();
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(Holder holder) {
        super.onViewAttachedToWindow(holder);
        // Detaching clears the animation but leaves animating true, so reattaching starts it
        // again.
        if (holder.animating) {
            holder.albumImage.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onViewDetachedFromWindow(Holder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.animating) {
            holder.albumImage.clearAnimation();
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setTracks is first called, so the list is empty while tracks load.
        return tracks == null ? 0 : tracks.size();
    }

    static class Holder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_album) ImageView albumImage;
        @BindView(R.id.tv_album_name) TextView albumName;
        /**
         * Set and cleared only in onBindViewHolder; attach and detach only read it.
         */
        boolean animating = false;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MusicTrack track);
    }
}
