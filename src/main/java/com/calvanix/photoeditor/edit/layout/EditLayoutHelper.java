package com.calvanix.photoeditor.edit.layout;

import android.view.View;

import com.calvanix.photoeditor.edit.panel.BottomPanelController;

/**
 * The editor screens' BottomPanelController, bound to the views a panel hides (top bar, back
 * button, bottom bar) and to the edit area it shrinks.
 */
public class EditLayoutHelper extends BottomPanelController {

    /** Any of the views may be null; back may be null when it lies inside the top bar. */
    public void bindViews(View top, View back, View bottom, View edit) {
        topLayout = top;
        backView = back;
        bottomLayout = bottom;
        editLayout = edit;
    }
}
