package com.calvanix.photoeditor.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

/**
 * A TextureView that sizes itself to show a video at its own aspect ratio, as large as fits in
 * the given bounds. The parent centres it.
 */
public class FixedTextureView extends TextureView {

    public FixedTextureView(Context context) {
        super(context);
    }

    public FixedTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fits a videoWidth x videoHeight video into maxWidth x maxHeight. Does nothing while either
     * video size is unknown (0).
     */
    public void layoutVideo(int maxWidth, int maxHeight, int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return;
        }
        int width = maxWidth;
        int height = (int) ((long) maxWidth * videoHeight / videoWidth);
        if (height > maxHeight) {
            height = maxHeight;
            width = (int) ((long) maxHeight * videoWidth / videoHeight);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else if (lp.width == width && lp.height == height) {
            return;
        }
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }
}
