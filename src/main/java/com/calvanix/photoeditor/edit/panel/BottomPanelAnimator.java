package com.calvanix.photoeditor.edit.panel;

/**
 * A panel's close, as handed to BottomPanelController.attachBottomPanel: the callbacks to run and
 * how long the slide takes.
 */
public class BottomPanelAnimator {
    private static final long DURATION = 300;

    private final EditCallback callback;

    public BottomPanelAnimator(EditCallback callback) {
        this.callback = callback;
    }

    public EditCallback getCallback() {
        return callback;
    }

    public long getDuration() {
        return DURATION;
    }
}
