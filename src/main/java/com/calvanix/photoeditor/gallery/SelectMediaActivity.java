/*
 * Builds its screen in code: a bar with back and an OK button over a three-column grid, then loads
 * the pickable media off the main thread into the adapter. The adapter's canToggle callback
 * enforces the photo limit and keeps photos and a video apart. onSelectionChanged enables OK only
 * while something is selected. OK hands the selected paths back through returnSelection, and
 * onDestroy drops a pending load.
 */
package com.calvanix.photoeditor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.utility.e;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.model.MediaInfo;

import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Picks media of the app's store and the device's photos for a post: up to nine photos, or one
 * video. Returns RESULT_OK with "paths" (String[]) and "type" (1 photo, 2 video), or
 * RESULT_CANCELED on back.
 */
public class SelectMediaActivity extends BaseActivity {

    private static final int COLUMNS = 3;
    private static final int MAX_PHOTOS = 9;

    private GalleryAdapter adapter;
    private TextView nextButton;
    /**
     * The media load, kept so onDestroy can cancel it and the list never reaches a destroyed
     * screen.
     */
    private Subscription loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(0xFFFFFFFF);

        FrameLayout bar = new FrameLayout(this);
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.abc_ic_ab_back_material);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setColorFilter(0xFF222222);
        back.setOnClickListener(v -> onBackPressed());
        int backSize = (int) e.b(this, 48);
        bar.addView(back, new FrameLayout.LayoutParams(backSize, backSize, Gravity.START | Gravity.CENTER_VERTICAL));
        nextButton = new TextView(this);
        nextButton.setText(android.R.string.ok);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setPadding((int) e.b(this, 16), 0, (int) e.b(this, 16), 0);
        // OK starts disabled and dimmed, since nothing is selected yet; onSelectionChanged
        // switches both.
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.4f);
        nextButton.setOnClickListener(v -> returnSelection());
        bar.addView(nextButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        page.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) e.b(this, 56)));

        RecyclerView recyclerView = new RecyclerView(this);
        adapter = GalleryAdapter.setUpGrid(recyclerView, COLUMNS);
        // Turns on the adapter's check mode; which toggles succeed is decided by canToggle below.
        adapter.setCheckEnabled(true);
        adapter.setSelectionListener(new GalleryAdapter.SelectionListener() {
            @Override
            public void onThumbnailClick(View thumbnailView) {
            }

            @Override
            public void onSelectModeChanged(boolean isSelected) {
            }

            @Override
            public boolean canToggle(Set<MediaItem> selectedItems, MediaItem cursorItem, boolean toSelect) {
                // Clearing a check is never refused, whatever is selected.
                if (!toSelect) {
                    return true;
                }
                // Photos and a video are not mixed, and a post holds one video.
                for (MediaItem selected : selectedItems) {
                    // With a photo selected, a video fails the type test. With a video selected,
                    // any further item fails: a video through the second test and a photo through
                    // the first. An empty selection skips the loop.
                    if (selected.type != cursorItem.type || cursorItem.type == MediaInfo.TYPE_VIDEO) {
                        return false;
                    }
                }
                // With 8 photos selected a ninth is allowed; with 9 selected a tenth is refused.
                return selectedItems.size() < MAX_PHOTOS;
            }

            @Override
            public void onSelectionChanged(Set<MediaItem> selectedItems) {
                nextButton.setEnabled(!selectedItems.isEmpty());
                nextButton.setAlpha(selectedItems.isEmpty() ? 0.4f : 1f);
            }
        });
        page.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(page);

        // The true flag is the one the single picker passes in MODE_BEAUTIFY, so the app's videos
        // are listed too. The query runs on the io scheduler.
        loading = Observable.fromCallable(() -> GalleryManager.getInstance().getPickableMedia(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The list is set on the main thread and the grid redrawn; a failed load is
                    // only logged, leaving the grid empty.
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }, throwable -> Log.e("SelectMediaActivity", "loadMedia", throwable));
    }

    private void returnSelection() {
        Set<MediaItem> selected = adapter.getSelectedItems();
        // Guards the tap even though OK is disabled while nothing is selected.
        if (selected.isEmpty()) {
            return;
        }
        String[] paths = new String[selected.size()];
        int type = MediaInfo.TYPE_PHOTO;
        int index = 0;
        for (MediaItem item : selected) {
            paths[index++] = item.path;
            // canToggle lets only items of one type be selected together, so the last item's type
            // stands for the whole result. The TYPE_PHOTO start value is always overwritten, since
            // the set is not empty here.
            type = item.type;
        }
        Intent data = new Intent();
        data.putExtra("paths", paths);
        data.putExtra("type", type);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (loading != null) {
            loading.unsubscribe();
        }
        super.onDestroy();
    }
}
