package com.calvanix.photoeditor.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay over the preview for tracked faces. It keeps the preview size that face
 * coordinates are given in; no faces are handed to it, so it draws nothing.
 */
public class FaceTrackingView extends View {
    private int previewWidth;
    private int previewHeight;

    public FaceTrackingView(Context context) {
        super(context);
    }

    public FaceTrackingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceTrackingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The portrait size of the preview frames. */
    public void setPreviewSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
        invalidate();
    }
}
