package com.calvanix.photoeditor.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.bytedance.article.common.utility.Logger;
import com.calvanix.photoeditor.edit.FFmpegHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Records RGBA frames (width x height, 4 bytes per pixel, top row first) into an MP4 without
 * sound. Frames are stored raw on a thread of their own; stopRecording encodes them through the
 * app's ffmpeg path (FFmpegHelper) at the rate they came in. Width and height must be even.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";

    private final int width;
    private final int height;
    private final File output;
    private final File rawFile;
    private final HandlerThread thread;
    private final Handler handler;
    private OutputStream raw;
    private volatile boolean failed;
    private volatile boolean stopped;
    private long startTimeMs = -1L;
    private long lastTimeMs = -1L;
    private int frameCount;
    private int writtenFrames;

    public VideoRecorder(int width, int height, File output) {
        this.width = width;
        this.height = height;
        this.output = output;
        this.rawFile = new File(output.getPath() + ".rgba");
        thread = new HandlerThread("VideoRecorder");
        thread.start();
        handler = new Handler(thread.getLooper());
        try {
            raw = new BufferedOutputStream(new FileOutputStream(rawFile));
        } catch (IOException e) {
            Logger.e(TAG, "cannot open " + rawFile + ": " + e);
            failed = true;
        }
    }

    /** Queues one frame; ignored after stopRecording or a failure. */
    public void writeFrame(byte[] rgba) {
        if (stopped || failed || rgba == null || rgba.length < width * height * 4) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (startTimeMs < 0L) {
            startTimeMs = now;
        }
        lastTimeMs = now;
        frameCount++;
        handler.post(() -> store(rgba));
    }

    /** Frames handed to writeFrame. */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Ends the recording and waits for the MP4 to be written. True when at least one frame was
     * written and nothing failed.
     */
    public boolean stopRecording() {
        if (stopped) {
            return !failed && writtenFrames > 0;
        }
        stopped = true;
        handler.post(this::closeRaw);
        thread.quitSafely();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!failed && writtenFrames > 0) {
            encode();
        }
        rawFile.delete();
        return !failed && writtenFrames > 0;
    }

    private void store(byte[] rgba) {
        if (failed || raw == null) {
            return;
        }
        try {
            raw.write(rgba, 0, width * height * 4);
            writtenFrames++;
        } catch (IOException e) {
            Logger.e(TAG, "cannot store a frame: " + e);
            failed = true;
        }
    }

    private void closeRaw() {
        try {
            if (raw != null) {
                raw.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "cannot close " + rawFile + ": " + e);
            failed = true;
        }
        raw = null;
    }

    /** The stored frames, played at the rate they were recorded, as MPEG-4 video. */
    private void encode() {
        long elapsed = lastTimeMs - startTimeMs;
        float fps = elapsed > 0 && frameCount > 1 ? (frameCount - 1) * 1000f / elapsed : 30f;
        fps = Math.max(1f, Math.min(60f, fps));
        String command = String.format(Locale.US,
                "ffmpeg -y -f rawvideo -pix_fmt rgba -s %dx%d -r %.2f -i %s -pix_fmt yuv420p -b:v 4800k -vcodec mpeg4 %s",
                width, height, fps, rawFile.getAbsolutePath(), output.getAbsolutePath());
        FFmpegHelper.TranscodeResult result = FFmpegHelper.getInstance().runCommands(new String[]{command});
        if (!result.success || output.length() == 0) {
            Logger.e(TAG, "encoding failed: " + result.error);
            failed = true;
        }
    }
}
