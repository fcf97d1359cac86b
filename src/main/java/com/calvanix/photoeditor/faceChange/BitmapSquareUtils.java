/*
 * Pads a bitmap onto a white square whose side is its longer edge, with the original centred. For
 * example, a 300x200 input gives a 300x300 bitmap with the original drawn at (0, 50).
 */
package com.calvanix.photoeditor.faceChange;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class BitmapSquareUtils {

    public static Bitmap padToSquare(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // 获取位图的宽
        int width = bitmap.getWidth();
        // 获取位图的高
        int height = bitmap.getHeight();

        // 以较大的边长作为正方形的边长
        int targetLength = width > height ? width : height;

        // 生成画板用来画新bitmap
        Bitmap paddedBitmap = Bitmap.createBitmap(targetLength, targetLength, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(paddedBitmap);
        canvas.drawColor(Color.WHITE);

        // 生成bitmap
        try {
            // Integer division puts any odd leftover pixel on the bottom or right. If drawing
            // throws, the original unpadded bitmap is returned instead.
            canvas.drawBitmap(bitmap, (paddedBitmap.getWidth() - bitmap.getWidth()) / 2,
                    (paddedBitmap.getHeight() - bitmap.getHeight()) / 2, null);
            return paddedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }
}
