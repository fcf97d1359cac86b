package com.calvanix.photoeditor.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.bytedance.article.common.utility.e;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the gallery screens: loads the app's stored media (newest first) in the background into
 * {@link #mediaItems}, then calls {@link #onDataReady()} and {@link #onMediaLoaded()} once the view
 * exists. Grid cells are {@link #itemSize} pixels square, three to a row, {@link #itemSpacing}
 * pixels apart.
 */
public abstract class GalleryFragment2 extends Fragment {
    private static final String TAG = "GalleryFragment2";
    private static final int COLUMNS = 3;

    protected List<MediaItem> mediaItems = new ArrayList<>();
    protected int itemSize;
    protected int itemSpacing;

    private Subscription loading;
    private boolean pendingDelivery;
    private boolean stopped;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        itemSpacing = (int) e.b(context, 2);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        itemSize = (screenWidth - itemSpacing * (COLUMNS - 1)) / COLUMNS;
    }

    /** Called by the host activity when this fragment attaches; the media load starts here. */
    public void onAttachedToActivity() {
        loadMedia();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingDelivery) {
            deliver();
        }
    }

    /** Shown again: what another screen saved or deleted meanwhile is read in. */
    @Override
    public void onStart() {
        super.onStart();
        if (stopped) {
            stopped = false;
            loadMedia();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    /** Reads the stored media again; the hooks run when it is in. */
    protected void loadMedia() {
        if (loading != null) {
            loading.unsubscribe();
        }
        loading = Observable.fromCallable(() -> GalleryManager.getInstance().getMediaList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    loading = null;
                    mediaItems = list;
                    if (getView() != null) {
                        deliver();
                    } else {
                        pendingDelivery = true;
                    }
                }, throwable -> {
                    loading = null;
                    Log.e(TAG, "loadMedia", throwable);
                });
    }

    private void deliver() {
        pendingDelivery = false;
        onDataReady();
        onMediaLoaded();
    }

    /** The media list is in {@link #mediaItems} and the view exists. */
    protected void onDataReady() {
    }

    /** Called right after {@link #onDataReady()}. */
    protected void onMediaLoaded() {
    }

    @Override
    public void onDestroy() {
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
        }
        super.onDestroy();
    }
}
