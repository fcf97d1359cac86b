/*
 * Hosts the sticker panel. configure supplies the canvas size, category tag and the close and
 * apply subjects before the view is created, and onCreateView then builds the StickerScreen and
 * the StickerCategoryLoader. Once the view exists, categories load through a single tracked
 * subscription, which each reload replaces and onDestroyView releases. The remaining public
 * methods delegate to the screen, so they need the view to have been created.
 */
package com.calvanix.photoeditor.edit.sticker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.MvpFragment;
import com.calvanix.photoeditor.edit.panel.EditCallback;
import com.calvanix.photoeditor.util.Triple;

import java.util.List;

import rx.Subscription;
import rx.subjects.PublishSubject;

public class StickerFragment extends MvpFragment<StickerCategoryLoader, StickerScreen> {

    private String categoryTag;
    private PublishSubject<Void> closeSubject;
    private PublishSubject<Bitmap> applySubject;
    private boolean configured;
    private int canvasWidth, canvasHeight;
    private Subscription loadSubscription;

    public void configure(int width, int height, String tag, PublishSubject<Void> close,
                          PublishSubject<Bitmap> apply) {
        canvasWidth = width;
        canvasHeight = height;
        categoryTag = tag;
        closeSubject = close;
        applySubject = apply;
        configured = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // Without configure there is nothing to show, so the fragment removes itself and returns
        // no view.
        if (!configured) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(this).commit();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_sticker_new, container, false);
        screen = new StickerScreen(view, canvasWidth, canvasHeight, closeSubject, applySubject);
        presenter = new StickerCategoryLoader(getActivity());
        // From here on, only the screen holds the subjects.
        applySubject = null;
        closeSubject = null;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadStickers();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here stops a pending load from calling setCategories on a screen whose
        // view is gone.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        super.onDestroyView();
    }

    private void loadStickers() {
        // Cancelling the previous load keeps a slower, older result from overwriting the
        // categories for a newer tag.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = presenter.loadCategories(categoryTag)
                .subscribe(categories -> {
                    if (!com.bytedance.common.utility.f.a(categories)) {
                        screen.setCategories(categories);
                    }
                }, throwable -> com.bytedance.common.utility.g.e("StickerFragment", Log.getStackTraceString(throwable)));
    }

    public void showEditorAction(EditCallback callback) {
        screen.showEditorAction(callback);
    }

    public List<Triple<String, String, Integer>> getStickerRecords() {
        return screen.getStickerRecords();
    }

    public void clearStickers() {
        screen.clearStickerRecords();
        // An empty tag makes the next load match action types against "NONE".
        categoryTag = "";
    }

    public void updateStickers(int width, int height, String tag) {
        this.categoryTag = tag;
        // The resize takes effect at once, while the reloaded categories arrive later on the main
        // thread.
        loadStickers();
        screen.setCanvasSize(width, height);
    }
}
