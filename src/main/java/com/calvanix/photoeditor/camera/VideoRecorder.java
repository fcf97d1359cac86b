package com.calvanix.photoeditor.camera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.bytedance.article.common.utility.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records RGBA frames (width x height, 4 bytes per pixel, top row first) into an H.264 MP4
 * without sound. Frames are converted and encoded on a thread of their own and stamped with the
 * time writeFrame was called. Width and height must be even.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";
    private static final String MIME = "video/avc";
    private static final long TIMEOUT_US = 10000L;

    private final int width;
    private final int height;
    private final HandlerThread thread;
    private final Handler handler;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private int trackIndex = -1;
    private boolean muxerStarted;
    private volatile boolean failed;
    private volatile boolean stopped;
    private long startTimeNs = -1L;
    private int frameCount;
    private int writtenFrames;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public VideoRecorder(int width, int height, File output) {
        this.width = width;
        this.height = height;
        thread = new HandlerThread("VideoRecorder");
        thread.start();
        handler = new Handler(thread.getLooper());
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "cannot set up the encoder: " + e);
            failed = true;
        }
    }

    /** Queues one frame; ignored after stopRecording or a failure. */
    public void writeFrame(byte[] rgba) {
        if (stopped || failed || rgba == null || rgba.length < width * height * 4) {
            return;
        }
        long now = SystemClock.elapsedRealtimeNanos();
        if (startTimeNs < 0L) {
            startTimeNs = now;
        }
        final long presentationUs = (now - startTimeNs) / 1000L;
        frameCount++;
        handler.post(() -> encodeFrame(rgba, presentationUs));
    }

    /** Frames handed to writeFrame. */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Ends the stream and waits for the file to be finished. True when at least one frame was
     * written and nothing failed.
     */
    public boolean stopRecording() {
        if (stopped) {
            return !failed && writtenFrames > 0;
        }
        stopped = true;
        handler.post(this::finish);
        thread.quitSafely();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return !failed && writtenFrames > 0;
    }

    private void encodeFrame(byte[] rgba, long presentationUs) {
        if (failed) {
            return;
        }
        try {
            int inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (inputIndex >= 0) {
                ByteBuffer input = encoder.getInputBuffer(inputIndex);
                byte[] yuv = toNv12(rgba);
                input.clear();
                input.put(yuv);
                encoder.queueInputBuffer(inputIndex, 0, yuv.length, presentationUs, 0);
                writtenFrames++;
            }
            drain(false);
        } catch (RuntimeException e) {
            Logger.e(TAG, "encoding failed: " + e);
            failed = true;
        }
    }

    private void finish() {
        try {
            if (!failed && encoder != null) {
                int inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    encoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    drain(true);
                }
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "finishing failed: " + e);
            failed = true;
        }
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        } catch (RuntimeException e) {
            Logger.w(TAG, "encoder release: " + e);
        }
        try {
            if (muxer != null) {
                if (muxerStarted) {
                    muxer.stop();
                } else {
                    failed = true;
                }
                muxer.release();
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "muxer stop failed: " + e);
            failed = true;
        }
        encoder = null;
        muxer = null;
    }

    /** Moves the encoded output into the muxer; at the end of stream until it is all out. */
    private void drain(boolean endOfStream) {
        while (true) {
            int outputIndex = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (outputIndex >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(outputIndex);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && muxerStarted && output != null) {
                    output.position(bufferInfo.offset);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, output, bufferInfo);
                }
                encoder.releaseOutputBuffer(outputIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** RGBA to NV12 (Y plane, then interleaved U and V at half resolution), BT.601. */
    private byte[] toNv12(byte[] rgba) {
        int frameSize = width * height;
        byte[] yuv = new byte[frameSize * 3 / 2];
        int uvIndex = frameSize;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = (row * width + col) * 4;
                int r = rgba[p] & 0xFF;
                int g = rgba[p + 1] & 0xFF;
                int b = rgba[p + 2] & 0xFF;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[row * width + col] = (byte) clamp(y);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uvIndex++] = (byte) clamp(u);
                    yuv[uvIndex++] = (byte) clamp(v);
                }
            }
        }
        return yuv;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
