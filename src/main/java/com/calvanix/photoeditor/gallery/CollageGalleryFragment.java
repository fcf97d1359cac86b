/*
 * Multi-select photo grid for a collage: a three-column GalleryAdapter lets the user tick photos,
 * and the next button sends their paths to CollageActivity. onMediaLoaded fills the adapter from
 * mediaItems and toggles the empty-state text. The selection listener enforces the limit on each
 * toggle and keeps the subtitle and button in sync, and openCollage re-checks the two-to-nine
 * range before launching. Any RESULT_OK delivered to the fragment clears the selection.
 */
package com.calvanix.photoeditor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bytedance.common.utility.g;
import com.bytedance.common.utility.k;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.collage.CollageActivity;
import com.calvanix.photoeditor.event.EventLogger;
import com.calvanix.photoeditor.view.RecyclerViewFastScroller;

import java.util.Set;

public class CollageGalleryFragment extends GalleryFragment2 {
    private static final String TAG = CollageGalleryFragment.class.getSimpleName();

    private GalleryAdapter adapter;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fast_scroller)
    RecyclerViewFastScroller mFastScroller;
    @BindView(R.id.sub_title)
    TextView mSubTitleText;
    @BindView(R.id.next)
    TextView mBtnNext;
    @BindView(R.id.tv_no_photo)
    View mNoPhotoText;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_gallery, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The span count 3 here must match the one given to GridSpacingDecoration below, or the
        // spacing will not line up with the columns.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new GalleryAdapter(getContext(), itemSize, itemSize);
        adapter.setMultiSelectEnabled(true);
        mRecyclerView.setAdapter(adapter);
        mFastScroller.setRecyclerView(mRecyclerView);
        mRecyclerView.addItemDecoration(new GalleryAdapter.GridSpacingDecoration(3, itemSpacing, false));
        // Runs on every layout pass; the fast scroller shows only when the adapter holds more
        // items than there are child views laid out.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

            if (adapter.getItemCount() > mRecyclerView.getChildCount())
                mFastScroller.setVisibility(View.VISIBLE);
            else {
                mFastScroller.setVisibility(View.GONE);
            }
        });
        adapter.setCheckEnabled(true);
        adapter.setSelectionListener(selectionListener);
        // Starts disabled because nothing is selected; onSelectionChanged enables it from two
        // photos upward.
        mBtnNext.setEnabled(false);

        return view;
    }

    // limits the selection to nine photos and updates the subtitle and next button
    private GalleryAdapter.SelectionListener selectionListener = new GalleryAdapter.SelectionListener() {
        @Override
        public void onThumbnailClick(View thumbnailView) {
        }

        @Override
        public void onSelectModeChanged(boolean isSelected) {

        }

        @Override
        public boolean canToggle(Set<MediaItem> selectedItems, MediaItem cursorItem, boolean toSelect) {
            // Projects the count after the toggle: with 9 selected, selecting another gives 10 and
            // is refused, while deselecting from 9 gives 8 and passes.
            int _selectedCount = selectedItems.size() + (toSelect ? 1 : -1);
            if (_selectedCount > 9) {
                k.a(getContext(), R.string.alert_collage_select_photoga);
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onSelectionChanged(Set<MediaItem> selectedItems) {
            int s = selectedItems.size();
            // Zero or one photo keeps the generic prompt and the button off, matching the minimum
            // of two that openCollage requires.
            if (s == 0 || s == 1) {
                mSubTitleText.setText(R.string.choose_n_photo);
                mBtnNext.setEnabled(false);
            } else {
                mSubTitleText.setText(getString(R.string.collage_n_photo_selected, s));
                mBtnNext.setEnabled(true);
            }
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Loading starts only after onCreateView has built the adapter that onMediaLoaded fills.
        loadMedia();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the @BindView fields through the binding's unbind, which throws if called a
        // second time.
        unbinder.unbind();
    }

    @Override
    protected void onMediaLoaded() {
        adapter.setItems(mediaItems);
        adapter.notifyDataSetChanged();
        // A null or empty list shows the no-photo text, but the adapter still receives it.
        if (mediaItems == null || mediaItems.size() == 0) {
            mNoPhotoText.setVisibility(View.VISIBLE);
        }else {
            mNoPhotoText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        g.b(TAG, "onActivityResult result = " + resultCode);
        // Any RESULT_OK, whatever the request code, clears the selection; the null checks skip
        // this when the fragment is detached or no adapter was built.
        if (resultCode == Activity.RESULT_OK && getActivity() != null && adapter != null) {
            adapter.clearSelection();
        }
    }

    @OnClick(R.id.back)
    void onBackClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.next)
    void onNextBtnClick() {
        openCollage();
        EventLogger.logEvent("album_collage_click_next");
    }

    private void openCollage() {
        Set<MediaItem> selectedItems = adapter.getSelectedItems();
        // Enforces the same 2 to 9 range as the listener and rejects with the same message
        // resource.
        if (selectedItems.size() < 2 || selectedItems.size() > 9) {
            k.a(getContext(), R.string.alert_collage_select_photoga);
            return;
        }

        // Paths are copied in the set's iteration order, which becomes the order passed to
        // CollageActivity.
        String[] imagePaths = new String[selectedItems.size()];
        int index = 0;
        for (MediaItem item : selectedItems) {
            imagePaths[index] = item.path;
            index++;
        }

        CollageActivity.start(this, imagePaths, 1);
    }
}
