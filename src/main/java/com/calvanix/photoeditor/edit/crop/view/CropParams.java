package com.calvanix.photoeditor.edit.crop.view;

import android.graphics.RectF;

/**
 * What GestureCropImageView.fillCropParams hands to CropBitmapHelper.crop: the image's rotation in
 * degrees, the scale the rotated image is drawn at relative to its frame, and the crop rectangle
 * as fractions (0..1) of that frame. The frame is the bitmap turned by the nearest quarter turn.
 */
public class CropParams {
    public float angle;
    public float scale = 1f;
    public RectF cropRect = new RectF(0f, 0f, 1f, 1f);
}
