/*
 * Builds its screen in code: a bar with back and the caller's title and subtitle, over a
 * three-column grid of the media GalleryManager returns for the mode. Callers launch it through
 * start, which packs the title, subtitle and mode into the intent that onCreate reads back. A tap
 * on a thumbnail ends the activity with that item, and onDestroy cancels a load still running.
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

import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Picks one of the app's stored media or of the device's photos. Returns RESULT_OK with "path"
 * and "type" (1 photo, 2 video), or RESULT_CANCELED on back. Photos only, except in
 * MODE_BEAUTIFY, which also lists the app's videos.
 */
public class SingleImageSelectActivity extends BaseActivity {

    /**
     * Values of the "mode" extra; only MODE_BEAUTIFY changes what loadMedia asks for.
     */
    public static final int MODE_PHOTO = 0;
    public static final int MODE_BEAUTIFY = 1;

    private static final int COLUMNS = 3;

    private int mode;
    private GalleryAdapter adapter;
    private Subscription loading;

    /**
     * Same as the five-argument start with MODE_PHOTO.
     */
    public static void start(Activity activity, int requestCode, String title, String subTitle) {
        start(activity, requestCode, title, subTitle, MODE_PHOTO);
    }

    public static void start(Activity activity, int requestCode, String title, String subTitle, int mode) {
        Intent intent = new Intent(activity, SingleImageSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("mode", mode);
        // The result comes back to the calling activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to MODE_PHOTO, the photos-only list.
        mode = getIntent().getIntExtra("mode", MODE_PHOTO);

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
        LinearLayout titles = new LinearLayout(this);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(this);
        // A missing title or subtitle extra yields null, which the TextView shows as empty text.
        title.setText(getIntent().getStringExtra("title"));
        title.setTextColor(0xFF222222);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titles.addView(title);
        TextView subTitle = new TextView(this);
        subTitle.setText(getIntent().getStringExtra("sub_title"));
        subTitle.setTextColor(0xFF777777);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titles.addView(subTitle);
        bar.addView(titles, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        page.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) e.b(this, 56)));

        FrameLayout content = new FrameLayout(this);
        RecyclerView recyclerView = new RecyclerView(this);
        adapter = GalleryAdapter.setUpGrid(recyclerView, COLUMNS);
        adapter.setSelectionListener(new GalleryAdapter.SelectionListener() {
            @Override
            public void onThumbnailClick(View thumbnailView) {
                Object tag = thumbnailView.getTag();
                // The tag holds the thumbnail's adapter position. Without an Integer tag, or
                // without an item at that position, the tap is ignored and the screen stays open.
                MediaItem item = tag instanceof Integer ? adapter.getItem((Integer) tag) : null;
                if (item != null) {
                    Intent data = new Intent();
                    data.putExtra("path", item.path);
                    data.putExtra("type", item.type);
                    // The result is set before finish so the caller receives path and type. The
                    // type is the item's own, so in MODE_BEAUTIFY it may be a video.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onSelectModeChanged(boolean isSelected) {
            }

            @Override
            public boolean canToggle(Set<MediaItem> selectedItems, MediaItem cursorItem, boolean toSelect) {
                // No item can ever be selected here; picking happens only by tap.
                return false;
            }

            @Override
            public void onSelectionChanged(Set<MediaItem> selectedItems) {
            }
        });
        content.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The content frame takes all the height left under the bar through its weight of 1.
        page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(page);

        loadMedia();
    }

    private void loadMedia() {
        // MODE_BEAUTIFY passes true, which adds the app's videos to the list. The query runs on
        // the io scheduler and its result is set on the main thread.
        loading = Observable.fromCallable(() -> GalleryManager.getInstance().getPickableMedia(this, mode == MODE_BEAUTIFY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // A failed load is only logged, leaving the grid empty.
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }, throwable -> Log.e("SingleImageSelect", "loadMedia", throwable));
    }

    @Override
    protected void onDestroy() {
        // Cancels a load still running, so its result never reaches the adapter of a destroyed
        // activity.
        if (loading != null) {
            loading.unsubscribe();
        }
        super.onDestroy();
    }
}
