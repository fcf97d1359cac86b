// Stand-in for the zoomable image view's tap callback (com.photo.zoom.widget.PhotoTapListener): no registry serves it.
package com.photo.zoom.widget;

import android.widget.ImageView;

/** Single-tap callback of {@link ZoomImageView}. */
public interface PhotoTapListener {
    /**
     * @param view the tapped view
     * @param x    tap position relative to the displayed image's width (0 = left edge, 1 = right edge)
     * @param y    tap position relative to the displayed image's height (0 = top edge, 1 = bottom edge)
     */
    void onPhotoTap(ImageView view, float x, float y);
}
