package com.calvanix.photoeditor.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay over the preview for tracked faces. No faces are handed to it, so it draws nothing
 * and keeps nothing.
 */
public class FaceTrackingView extends View {
    public FaceTrackingView(Context context) {
        super(context);
    }

    public FaceTrackingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceTrackingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The portrait size of the preview frames, which face coordinates would be given in. */
    public void setPreviewSize(int width, int height) {
    }
}
