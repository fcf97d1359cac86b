package com.calvanix.photoeditor.edit.medialib.illustrator.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writing, decoding, scaling and rotating the editors' bitmaps. */
public final class BitmapSaver {

    private static final String TAG = "BitmapSaver";

    private BitmapSaver() {
    }

    /** Writes the bitmap to path as JPEG; false when it could not be written. */
    public static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the data is written or the failure already reported
                }
            }
        }
    }

    /**
     * The file at path, sampled down by the largest power of two that leaves its longer side at
     * least maxSide; null when it cannot be decoded.
     */
    public static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A new, mutable bitmap of size.first x size.second with the bitmap drawn to fill it. */
    public static Bitmap scale(Bitmap bitmap, Pair<Integer, Integer> size) {
        int w = Math.max(1, size.first);
        int h = Math.max(1, size.second);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (scaled == bitmap || !scaled.isMutable()) {
            Bitmap copy = scaled.copy(Bitmap.Config.ARGB_8888, true);
            if (scaled != bitmap) {
                scaled.recycle();
            }
            scaled = copy;
        }
        return scaled;
    }

    /** The bitmap turned clockwise by degrees; the bitmap itself for a multiple of 360. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
