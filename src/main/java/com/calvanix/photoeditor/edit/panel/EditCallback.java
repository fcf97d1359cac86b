package com.calvanix.photoeditor.edit.panel;

/**
 * Steps of a tool panel opening or closing, as BottomPanelController runs them. Each step is a
 * no-op unless overridden: open calls onOpenStart, onOpenShow (the panel's fragment is added
 * here), then onOpenEnd once the slide is over; close calls onCloseStart, onCloseHide once the
 * panel has slid out, then onCloseEnd.
 */
public abstract class EditCallback {

    public void onOpenStart() {
    }

    public void onOpenShow() {
    }

    public void onOpenEnd() {
    }

    public void onCloseStart() {
    }

    public void onCloseHide() {
    }

    public void onCloseEnd() {
    }
}
