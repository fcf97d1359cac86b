/*
 * Shrinks, re-orients and measures image files with Android's BitmapFactory. compressImage decodes
 * at a reduced sample size, turns the bitmap upright from its EXIF orientation, and writes it as
 * JPEG. compressImageFile fixes quality 30 and a 720x720 target. readImageSize reads only the
 * header to get the dimensions.
 */
package com.calvanix.photoeditor.upload.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtils {
    private static File cacheFile = null;
    /**
     * Takes the smaller rounded ratio, then raises odd values by one. For example, 4000x3000
     * toward 720x720 gives ratios 4 and 6, so 4 (1000x750), and 500x400 gives 1, raised to 2
     * (250x200).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        inSampleSize = inSampleSize % 2 == 1 ? inSampleSize + 1 : inSampleSize;

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String imagePath, int w, int h) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, which the sample size needs, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        imagePath = imagePath.startsWith("file://") ? imagePath.replace("file://", "") : imagePath;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
        if (bm == null) {
            Log.e("BitmapFileUtil", "getSmallBitmap decode error. " + imagePath);
            return bm;
        }
        return bm;
    }


    public static File compressImage(String imagePath, File outPutFile, int quality, int maxWidth, int maxHeight) throws IOException {
        File bitmapFile = outPutFile;
        Bitmap bm = decodeSampledBitmap(imagePath, maxWidth, maxHeight);
        // If decoding fails, the original file is returned and outPutFile is left untouched.
        if (bm == null) {
            bitmapFile = new File(imagePath);
        } else {
            // Reads the rotation from the source file, because the decoded bitmap carries no EXIF
            // data.
            int degree = readExifRotation(imagePath);
            if (degree != 0) {
                bm = rotateBitmap(bm, degree);
            }
            FileOutputStream out = new FileOutputStream(bitmapFile);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            bm.recycle();
            bm = null;
        }
        return bitmapFile;
    }
    public static File compressImageFile(String imagePath, File outPutFile) throws IOException {
        return compressImage(imagePath, outPutFile, 30, 720, 720);
    }

    /**
     * Only the three pure rotation tags give a non-zero angle. Mirrored orientations, a missing
     * tag or an unreadable file all give 0.
     */
    public static int readExifRotation(String path) {
        int degree = 0;

        try {

            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    // 因为要调用 Bitmap 去做旋转，所以该方法最好在异步线程执行。
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // A 90 or 270 degree turn swaps width and height, and filtering smooths the resampled
            // pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }


    /**
     * Decodes only the header, so large images cost no pixel memory. size needs two slots and
     * receives the width, then the height.
     */
    public static void readImageSize(@Nullable final  String uri,int[] size) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.replace("file://", "") : uri, options);
        size[0]  = options.outWidth;
        size[1] = options.outHeight;
    }
}
