package com.calvanix.photoeditor.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bytedance.article.common.utility.Logger;
import com.calvanix.photoeditor.camera.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

/**
 * Records the camera's GIF: every interval-th RGBA frame (width x height, from the renderer) is
 * cropped to a square from row cropTop, scaled to CameraConfig.DEFAULT_SIZE and stored in the
 * work folder as a numbered JPEG, which the GIF editor reads again. stop() lets the pending frames
 * be written and then tells the finish listener on the main thread; saveGif() then writes the
 * normal-speed GIF to the output path and the fast one to FileUtils.getFastGifPath.
 */
public class GifRecorder {
    private static final String TAG = "GifRecorder";

    private final Activity activity;
    private final int width;
    private final int height;
    private final String outputPath;
    private final File workDir;
    private final HandlerThread thread;
    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnFinishListener onFinishListener;
    private volatile boolean stopped;
    private int frameCounter;
    private int savedFrames;

    public interface OnFinishListener {
        void onFinish();
    }

    public GifRecorder(Activity activity, int width, int height, String outputPath, String workDir) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.outputPath = outputPath;
        this.workDir = new File(workDir);
        if (!this.workDir.isDirectory()) {
            this.workDir.mkdirs();
        }
        thread = new HandlerThread("GifRecorder");
        thread.start();
        handler = new Handler(thread.getLooper());
        // The previous frames are deleted off the main thread, as the recorder's first task, so
        // before any frame of this recording is written.
        handler.post(() -> {
            File[] old = this.workDir.listFiles();
            if (old != null) {
                for (File file : old) {
                    FileUtils.deleteFile(file);
                }
            }
        });
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    /** Keeps every interval-th frame; the buffer is copied before this returns. */
    public void addFrame(ByteBuffer rgba, int cropTop, int interval) {
        if (stopped) {
            return;
        }
        int step = Math.max(1, interval);
        if (frameCounter++ % step != 0) {
            return;
        }
        int side = Math.min(width, height);
        int top = Math.max(0, Math.min(cropTop, height - side));
        int from = top * width * 4;
        int to = from + side * width * 4;
        byte[] data = rgba.array();
        if (to > data.length) {
            return;
        }
        byte[] rows = Arrays.copyOfRange(data, from, to);
        final int index = savedFrames++;
        handler.post(() -> writeFrame(rows, side, index));
    }

    private void writeFrame(byte[] rows, int side, int index) {
        Bitmap bitmap = Bitmap.createBitmap(width, side, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rows));
        int left = (width - side) / 2;
        Bitmap square = Bitmap.createBitmap(bitmap, left, 0, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, CameraConfig.DEFAULT_SIZE, CameraConfig.DEFAULT_SIZE, true);
        File file = new File(workDir, String.format(Locale.US, "frame_%03d.jpg", index));
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.e(TAG, "cannot write " + file + ": " + e);
        }
        if (scaled != square) {
            scaled.recycle();
        }
        if (square != bitmap) {
            square.recycle();
        }
        bitmap.recycle();
    }

    /** Stops taking frames; the listener is told once the taken ones are written. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        handler.post(() -> mainHandler.post(() -> {
            if (onFinishListener != null) {
                onFinishListener.onFinish();
            }
        }));
        thread.quitSafely();
    }

    /** Writes both GIFs from the stored frames; false without frames or when writing fails. */
    public boolean saveGif() {
        File[] frames = workDir.listFiles();
        if (frames == null || frames.length == 0) {
            return false;
        }
        Arrays.sort(frames);
        CameraConfig normal = new CameraConfig(activity, CameraConfig.SPEED_NORMAL, outputPath);
        CameraConfig fast = new CameraConfig(activity, CameraConfig.SPEED_FAST, FileUtils.getFastGifPath(activity));
        for (File frame : frames) {
            Bitmap bitmap = BitmapFactory.decodeFile(frame.getAbsolutePath());
            if (bitmap == null) {
                continue;
            }
            CameraConfig.addFrameToEach(bitmap, normal, fast);
            bitmap.recycle();
        }
        boolean normalSaved = normal.save();
        boolean fastSaved = fast.save();
        return normalSaved && fastSaved;
    }
}
