/*
 * Sets up the shared edit activity: it inflates the subclass layout, builds the screen and the
 * presenter, logs an entry event and connects each screen event stream to a presenter action. Back
 * presses go to the screen, and destroying the activity empties the shared EditCache. Subclasses
 * supply the layout, the views, the screen, the presenter and the overlay controller.
 */
package com.calvanix.photoeditor.edit.activity;

import android.os.Bundle;

import com.calvanix.photoeditor.base.mvp.MvpActivity;
import com.calvanix.photoeditor.edit.cache.EditCache;
import com.calvanix.photoeditor.edit.panel.BottomPanelController;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.ActivityResumeHelper;
import com.calvanix.photoeditor.event.DefaultEventLogger;

public abstract class EditActivity2<P extends BaseEditPresenter, S extends BaseEditScreen>
        extends MvpActivity<P, S> {
    /**
     * Sent as the "from" value of the editing_enter event. Nothing in this class assigns it, so
     * the event logs null unless a subclass sets it before onCreate reaches that call.
     */
    public String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow(false);
        setContentView(getLayoutId());
        initViews();

        // The screen is assigned before createPresenter runs, so a subclass can read it there.
        // Both run after setContentView and initViews, so each finds the layout already inflated.
        screen = createScreen();
        presenter = createPresenter();

        DefaultEventLogger.logEvent("editing_enter", "from", source);

        // Each line feeds one screen stream into one presenter action, so screen and presenter
        // must both be non-null by this point.
        subscribe(screen.finishEvents, presenter.finishAction());
        subscribe(screen.stickerClicks, presenter.openStickerAction());
        subscribe(screen.artFilterResult, presenter.applyFilterAction());
        subscribe(screen.editDoneEvents, presenter.closeArtFilterAction());
        subscribe(screen.clearEvents, presenter.clearAction());
        subscribe(screen.paintBitmaps, presenter.applyPaintAction());
        subscribe(screen.paintDone, presenter.closePainterAction());
        subscribe(screen.paintClicks, presenter.openPainterAction());
        subscribe(screen.stickerApply, presenter.applyStickerAction());
        subscribe(screen.stickerClose, presenter.closeStickerAction());
        subscribe(screen.resetEvents, presenter.resetAction());
        subscribe(screen.shareEvents, presenter.shareAction());
        subscribe(screen.shareRequests, presenter.shareMediaAction());
        subscribe(screen.mediaChanges, presenter.deleteMediaAction());

        subscribe(screen.cropClicks, presenter.openCropAction());
        subscribe(screen.artFilterOutput, presenter.setPreviewAction());
        // cropBitmaps is subscribed twice, so every crop bitmap reaches both the preview action
        // and the result action.
        subscribe(screen.cropBitmaps, presenter.applyCropPreviewAction());
        subscribe(screen.cropBitmaps, presenter.applyCropResultAction());
        subscribe(screen.textDone, presenter.closeTextAction());
        subscribe(screen.textBitmaps, presenter.applyTextAction());
        subscribe(screen.musicClose, presenter.closeMusicAction());

        subscribe(screen.musicApply, presenter.applyMusicAction());
        subscribe(screen.videoShowRequests, presenter.applyEffectAction());
        subscribe(screen.videoHideRequests, presenter.removeEffectAction());
        subscribe(screen.pathEvents, presenter.cacheMediaAction());
        subscribe(screen.mediaEvents, presenter.getPhotoSaveAction());
        subscribe(screen.mediaMusicEvents, presenter.getVideoSaveAction());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityResumeHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // EditCache is one shared instance, so its content is dropped whenever an edit activity is
        // destroyed. This runs before super.onDestroy.
        EditCache.getInstance().clearCache();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity closes only if the screen's own
        // handling leads to it.
        screen.onBackPressed();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract S createScreen();

    public abstract P createPresenter();

    public abstract BottomPanelController getOverlayController();
}
