/*
 * Shows the stored media in a grid and turns a tap into an editor launch. The constructor builds
 * the RecyclerView through GalleryAdapter.setUpGrid and routes the adapter's callbacks back here.
 * Taps go to openEditor. Selection-mode changes update the selectionMode flag and are passed on to
 * the outer listener. setData replaces the adapter's list, and handleBackPressed reads the same
 * flag to decide whether back clears the selection.
 */
package com.calvanix.photoeditor.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvanix.photoeditor.edit.activity.EditActivity;
import com.calvanix.photoeditor.model.MediaInfo;

import java.util.List;
import java.util.Set;

/**
 * The gallery's grid of stored media, three to a row. A tap opens the item in the editor, which
 * pages through the same list (GalleryManager's items) from that position. A long press starts
 * selecting items; back ends the selection first.
 */
public class GalleryPage extends FrameLayout {

    /**
     * Told each time the adapter enters or leaves selection mode, so the hosting screen can change
     * its own controls.
     */
    public interface SelectionModeChangeListener {
        void onSelectionModeChanged(boolean selectionMode);
    }

    private static final int COLUMNS = 3;

    private final RecyclerView recyclerView;
    private final GalleryAdapter adapter;
    private SelectionModeChangeListener selectionModeChangeListener;
    /**
     * Mirrors the adapter's selection mode as last reported through onSelectModeChanged;
     * handleBackPressed depends on it.
     */
    private boolean selectionMode;

    public GalleryPage(Context context) {
        this(context, null);
    }

    public GalleryPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        adapter = GalleryAdapter.setUpGrid(recyclerView, COLUMNS);
        adapter.setMultiSelectEnabled(true);
        adapter.setSelectionListener(new GalleryAdapter.SelectionListener() {
            @Override
            public void onThumbnailClick(View thumbnailView) {
                Object tag = thumbnailView.getTag();
                // The thumbnail's tag holds its adapter position; a view with no Integer tag opens
                // nothing.
                if (tag instanceof Integer) {
                    openEditor((Integer) tag);
                }
            }

            @Override
            public void onSelectModeChanged(boolean isSelected) {
                selectionMode = isSelected;
                if (selectionModeChangeListener != null) {
                    selectionModeChangeListener.onSelectionModeChanged(isSelected);
                }
            }

            @Override
            public boolean canToggle(Set<MediaItem> selectedItems, MediaItem cursorItem, boolean toSelect) {
                // Any item may be selected or cleared, with no limit on count or mix of types.
                return true;
            }

            @Override
            public void onSelectionChanged(Set<MediaItem> selectedItems) {
            }
        });
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSelectionModeChangeListener(SelectionModeChangeListener listener) {
        this.selectionModeChangeListener = listener;
    }

    public void setData(List<MediaItem> items) {
        adapter.setItems(items);
        // The whole grid is rebound, since the new list may differ at every position.
        adapter.notifyDataSetChanged();
    }

    /** Ends the selection if one is going on; false when back is not used here. */
    public boolean handleBackPressed() {
        if (selectionMode) {
            adapter.clearSelection();
            return true;
        }
        return false;
    }

    private void openEditor(int position) {
        MediaItem item = adapter.getItem(position);
        // When the adapter has no item for this position, nothing opens.
        if (item == null) {
            return;
        }
        Context context = getContext();
        GalleryManager manager = GalleryManager.getInstance();
        MediaInfo info = manager.getMediaInfo(context, item.path, item.type);
        // Media the manager does not know yet gets a MediaInfo built from its path and type before
        // the editor starts.
        if (info == null) {
            info = manager.createMediaInfo(context, item.path, item.type);
        }
        EditActivity.start(context, info, position, "gallery");
    }
}
