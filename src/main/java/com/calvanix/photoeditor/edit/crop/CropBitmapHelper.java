package com.calvanix.photoeditor.edit.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.calvanix.photoeditor.edit.crop.view.CropParams;

/**
 * Cuts the crop that GestureCropImageView describes out of the full bitmap.
 */
public final class CropBitmapHelper {

    private CropBitmapHelper() {
    }

    /**
     * Turns the bitmap by params.angle, scales it by params.scale about the centre of its frame
     * (the bitmap turned by the nearest quarter turn) and cuts params.cropRect (fractions of the
     * frame) out of it. With recycleSource the source bitmap is recycled afterwards.
     */
    public static Bitmap crop(Activity activity, Bitmap bitmap, CropParams params, boolean recycleSource)
            throws Exception {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("no bitmap to crop");
        }
        int quarter = Math.round(params.angle / 90f) % 4;
        if (quarter < 0) {
            quarter += 4;
        }
        int frameWidth = quarter % 2 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        int frameHeight = quarter % 2 == 0 ? bitmap.getHeight() : bitmap.getWidth();

        float left = params.cropRect.left * frameWidth;
        float top = params.cropRect.top * frameHeight;
        int width = Math.round(params.cropRect.width() * frameWidth);
        int height = Math.round(params.cropRect.height() * frameHeight);
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("empty crop " + width + "x" + height);
        }

        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(params.angle);
        matrix.postScale(params.scale, params.scale);
        matrix.postTranslate(frameWidth / 2f - left, frameHeight / 2f - top);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (recycleSource) {
            bitmap.recycle();
        }
        return result;
    }
}
