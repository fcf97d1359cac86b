/*
 * The adapter owns its own copy of the item list and a LinkedHashSet of picked items, and flags
 * decide what a tap does: checkEnabled or selectMode routes taps to toggle, otherwise the tap goes
 * to the listener. Taps change the selection only through toggle, which asks canToggle first, then
 * updates the set, redraws the cell, reports the new selection and leaves select mode once the
 * selection has emptied. The listener only ever receives copies of the selection. setUpGrid and
 * GridSpacingDecoration size and space the cells so that a row fills the screen's width.
 */
package com.calvanix.photoeditor.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.article.common.utility.e;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of media thumbnails. A tap reports the thumbnail (its tag is the adapter position) unless
 * items are being selected: with check marks enabled every tap toggles an item; with multi-select
 * enabled a long press starts selecting, and the selection mode ends when nothing is selected. The
 * listener may refuse a toggle. The selection keeps the order in which items were picked.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ThumbnailHolder> {

    /**
     * canToggle sees the selection as it was before the change and vetoes it by returning false;
     * onSelectModeChanged fires only when the mode really flips.
     */
    public interface SelectionListener {
        void onThumbnailClick(View thumbnailView);

        void onSelectModeChanged(boolean isSelected);

        boolean canToggle(Set<MediaItem> selectedItems, MediaItem cursorItem, boolean toSelect);

        void onSelectionChanged(Set<MediaItem> selectedItems);
    }

    private final Context context;
    /**
     * Cell size in pixels; zero or less falls back to MATCH_PARENT width or WRAP_CONTENT height in
     * ThumbnailHolder.
     */
    private final int itemWidth;
    private final int itemHeight;
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * Insertion order is the pick order, and MediaItem equality decides membership.
     */
    private final Set<MediaItem> selectedItems = new LinkedHashSet<>();
    private boolean multiSelectEnabled;
    private boolean checkEnabled;
    /**
     * Long-press selection in progress; while set, check boxes show just as with checkEnabled.
     */
    private boolean selectMode;
    private SelectionListener selectionListener;

    public GalleryAdapter(Context context, int itemWidth, int itemHeight) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    /**
     * Makes recyclerView a grid of square cells, columns to a row across the screen's width and
     * 2dp apart, and sets on it the adapter it returns.
     */
    public static GalleryAdapter setUpGrid(RecyclerView recyclerView, int columns) {
        Context context = recyclerView.getContext();
        int spacing = (int) e.b(context, 2);
        // With a 1080-pixel-wide screen, a spacing of 6 and 3 columns, each cell is (1080 - 12) /
        // 3 = 356 pixels; integer division drops any remainder.
        int itemSize = (context.getResources().getDisplayMetrics().widthPixels - spacing * (columns - 1)) / columns;
        recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        // No edge gaps, so the row is cells plus inner gaps only, which is what the width sum
        // above assumes.
        recyclerView.addItemDecoration(new GridSpacingDecoration(columns, spacing, false));
        GalleryAdapter adapter = new GalleryAdapter(context, itemSize, itemSize);
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    public void setMultiSelectEnabled(boolean enabled) {
        // No redraw: this flag only changes what a long press does.
        this.multiSelectEnabled = enabled;
    }

    public void setCheckEnabled(boolean enabled) {
        this.checkEnabled = enabled;
        // Check visibility in every cell depends on this flag.
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /** Replaces the items; selected items no longer listed are dropped. The caller notifies. */
    public void setItems(List<MediaItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // retainAll returns true only when something was dropped, so the listener hears nothing
        // when the selection is unchanged; select mode is left as it is.
        if (selectedItems.retainAll(new HashSet<>(items)) && selectionListener != null) {
            selectionListener.onSelectionChanged(getSelectedItems());
        }
    }

    public Set<MediaItem> getSelectedItems() {
        // A copy in pick order that callers cannot change; later picks do not appear in it.
        return Collections.unmodifiableSet(new LinkedHashSet<>(selectedItems));
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
        // The listener gets the empty selection before it hears that the mode ended.
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(getSelectedItems());
        }
        setSelectMode(false);
    }

    public MediaItem getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        MediaItem item = items.get(position);
        ImageLoader.with(context)
                .load(item.path)
                .centerCrop()
                .placeholder(R.color.default_image_color)
                .into(holder.thumbnail);
        // While selecting, boxes show in every cell, checked or not.
        boolean showCheck = checkEnabled || selectMode;
        holder.check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        holder.check.setImageResource(selectedItems.contains(item)
                ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
    }

    private void onClick(ThumbnailHolder holder) {
        int position = holder.getAdapterPosition();
        // A cell with no adapter position, such as one being removed, ignores the tap.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (checkEnabled || selectMode) {
            toggle(position);
        } else if (selectionListener != null) {
            // The tag is set just before the callback, so the listener reads the current position
            // from the view.
            holder.itemView.setTag(position);
            selectionListener.onThumbnailClick(holder.itemView);
        }
    }

    private boolean onLongClick(ThumbnailHolder holder) {
        int position = holder.getAdapterPosition();
        // A long press only starts a selection; in the other cases false leaves the press
        // unconsumed.
        if (!multiSelectEnabled || checkEnabled || selectMode || position == RecyclerView.NO_POSITION) {
            return false;
        }
        setSelectMode(true);
        toggle(position);
        // If canToggle refused the first pick the selection is still empty, so the mode is left
        // again at once; toggle returns before its own exit check when refused.
        if (selectedItems.isEmpty()) {
            setSelectMode(false);
        }
        // Full redraw, since entering select mode shows boxes on every cell, not only the pressed
        // one.
        notifyDataSetChanged();
        return true;
    }

    private void toggle(int position) {
        MediaItem item = items.get(position);
        // Picking A then B gives the selection [A, B]; tapping A again gives [B].
        boolean toSelect = !selectedItems.contains(item);
        // The veto comes before any change, so a refused toggle leaves the set, the cell and the
        // mode untouched.
        if (selectionListener != null && !selectionListener.canToggle(getSelectedItems(), item, toSelect)) {
            return;
        }
        if (toSelect) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }
        notifyItemChanged(position);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(getSelectedItems());
        }
        // Only long-press mode ends itself; with checkEnabled an empty selection just shows
        // unchecked boxes. The full redraw then hides the boxes in every cell.
        if (selectMode && selectedItems.isEmpty()) {
            setSelectMode(false);
            notifyDataSetChanged();
        }
    }

    private void setSelectMode(boolean selectMode) {
        // No callback when the mode would not change.
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        if (selectionListener != null) {
            selectionListener.onSelectModeChanged(selectMode);
        }
    }

    class ThumbnailHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final ImageView check;

        ThumbnailHolder(Context context) {
            super(new FrameLayout(context));
            FrameLayout cell = (FrameLayout) itemView;
            cell.setLayoutParams(new RecyclerView.LayoutParams(
                    itemWidth > 0 ? itemWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                    itemHeight > 0 ? itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
            thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            check = new ImageView(context);
            int margin = (int) e.b(context, 4);
            FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END);
            checkParams.setMargins(margin, margin, margin, margin);
            cell.addView(check, checkParams);
            // The listeners hold the holder, so the position is read at tap time and not when the
            // cell is made.
            cell.setOnClickListener(v -> onClick(this));
            cell.setOnLongClickListener(v -> onLongClick(this));
        }
    }

    /**
     * Gaps of the given size between the cells of a grid with spanCount columns, and along its
     * outer edges when includeEdge is set.
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Items are laid out row by row, so the remainder gives the column: with 3 columns,
            // position 4 is column 1.
            int column = position % spanCount;
            if (includeEdge) {
                // With spacing 6 and 3 columns, columns 0, 1 and 2 get left/right 6/2, 4/4 and
                // 2/6, so every gap, outer edges included, comes to 6.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets a top gap; every row gets a bottom one.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // With spacing 6 and 3 columns, columns 0, 1 and 2 get left/right 0/4, 2/2 and
                // 4/0: 6 between cells, none at the edges, and each cell loses 4 in all.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Rows after the first get the vertical gap above them, so the first row touches
                // the top.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
