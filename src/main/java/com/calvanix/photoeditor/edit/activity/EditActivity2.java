package com.calvanix.photoeditor.edit.activity;

import android.os.Bundle;

import com.calvanix.photoeditor.base.mvp.MvpActivity;
import com.calvanix.photoeditor.edit.cache.EditCache;
import com.calvanix.photoeditor.edit.controller.BottomPanelController;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.ActivityResumeHelper;
import com.calvanix.photoeditor.event.DefaultEventLogger;

/**
 * Base edit activity. It creates the screen and presenter and connects each screen event stream to
 * the matching presenter action.
 */
public abstract class EditActivity2<P extends BaseEditPresenter, S extends BaseEditScreen>
        extends MvpActivity<P, S> {
    public String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is configured before the content view is set. The screen and presenter are
        // created only after the layout and initViews.
        configureWindow(false);
        setContentView(getLayoutId());
        initViews();

        screen = createScreen();
        presenter = createPresenter();

        // source holds whatever was assigned before this point, and null otherwise.
        DefaultEventLogger.logEvent("editing_enter", "from", source);

        // Each stream is subscribed exactly once. A stream added to the screen stays disconnected
        // from the presenter unless a line is added here.
        subscribe(screen.finishEvents, presenter.finishAction());
        subscribe(screen.updatePreviewEvents, presenter.updatePreviewAction());
        subscribe(screen.applyFilterEvents, presenter.applyFilterAction());
        subscribe(screen.editDoneEvents, presenter.onEditDoneAction());
        subscribe(screen.clearEvents, presenter.clearAction());
        subscribe(screen.applyFrameEvents, presenter.applyFrameAction());
        subscribe(screen.restoreEvents, presenter.onRestoreAction());
        subscribe(screen.saveStateEvents, presenter.onSaveStateAction());
        subscribe(screen.applyStickerEvents, presenter.applyStickerAction());
        subscribe(screen.refreshPreviewEvents, presenter.refreshPreviewAction());
        subscribe(screen.resetEvents, presenter.resetAction());
        subscribe(screen.shareEvents, presenter.shareAction());
        subscribe(screen.shareMediaEvents, presenter.showImageAction());
        subscribe(screen.deleteEvents, presenter.deleteMediaAction());

        subscribe(screen.reloadEvents, presenter.reloadAction());
        subscribe(screen.setPreviewEvents, presenter.setPreviewAction());
        subscribe(screen.applyOverlayEvents, presenter.applyOverlayAction());
        subscribe(screen.applyMosaicEvents, presenter.applyMosaicAction());
        subscribe(screen.undoEvents, presenter.undoAction());
        subscribe(screen.applyTextEvents, presenter.applyTextAction());
        subscribe(screen.redoEvents, presenter.redoAction());

        subscribe(screen.applyMusicEvents, presenter.applyMusicAction());
        subscribe(screen.itemReadyEvents, presenter.applyEffectAction());
        subscribe(screen.itemDetachedEvents, presenter.removeEffectAction());
        subscribe(screen.cacheMediaEvents, presenter.cacheMediaAction());
        subscribe(screen.savePhotoEvents, presenter.getPhotoSaveAction());
        subscribe(screen.saveVideoEvents, presenter.getVideoSaveAction());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityResumeHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The shared edit cache is emptied before the activity's own teardown.
        EditCache.getInstance().clearCache();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the screen and super.onBackPressed is not called, so the screen alone
        // decides whether to leave.
        screen.handleBack();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract S createScreen();

    public abstract P createPresenter();

    public abstract BottomPanelController getOverlayController();
}
