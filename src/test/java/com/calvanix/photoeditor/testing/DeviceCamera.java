package com.calvanix.photoeditor.testing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * A device's cameras: takePicture hands over the picture file's JPEG, as the camera's picture format
 * says; while previewing, a preview callback gets the picture, scaled to the preview size, as NV21
 * frames (30 a second) on the main looper, as a device's camera hands them.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    /** The JPEG file that takePicture hands over (no bytes while there is none) and the preview shows. */
    public static File picture;
    @RealObject
    Camera camera;
    private Camera.PreviewCallback previewCallback;
    private byte[] frame;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (picture == null || previewCallback == null || !isPreviewing() || isReleased()) {
                return;
            }
            if (frame == null) {
                frame = nv21(picture, camera.getParameters().getPreviewSize());
            }
            invokePreviewCallback(frame.clone());
            handler.postDelayed(this, 33);
        }
    };

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        camera.setParameters(parameters);
        try {
            jpeg.onPictureTaken(picture == null ? new byte[0] : Files.readAllBytes(picture.toPath()), camera);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        previewCallback = callback;
        startFrames();
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        frame = null; // the preview size may have changed
        startFrames();
    }

    private void startFrames() {
        handler.removeCallbacks(nextFrame);
        handler.postDelayed(nextFrame, 33);
    }

    /**
     * The picture scaled to fit size, centred, its corner's colour around it (a code keeps its
     * square modules and its margin), in NV21: the luminance, then V and U at half the size.
     */
    private static byte[] nv21(File picture, Camera.Size size) {
        Bitmap source = BitmapFactory.decodeFile(picture.getPath());
        Bitmap scaled = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        canvas.drawColor(source.getPixel(0, 0));
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                new RectF(0, 0, size.width, size.height), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(source, fit, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] argb = new int[size.width * size.height];
        scaled.getPixels(argb, 0, size.width, 0, 0, size.width, size.height);
        byte[] nv21 = new byte[argb.length * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int c = argb[y * size.width + x];
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                nv21[y * size.width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = argb.length + (y / 2) * size.width + x;
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }
}
