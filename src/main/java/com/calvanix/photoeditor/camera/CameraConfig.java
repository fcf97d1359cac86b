package com.calvanix.photoeditor.camera;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bytedance.article.common.utility.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated GIF from frames. The camera's GIF frames are squares of DEFAULT_SIZE; the GIF
 * editor draws its watermark and text in that frame width (screenWidth). Speed index 1 plays at
 * the recorded 5 frames a second, 0 twice as fast. Colours are reduced to a fixed 6x7x6 palette.
 * <p>
 * Usage: new CameraConfig(activity, speedIndex, path), addFrame for each frame, then save.
 * addFrameToEach gives one frame to several GIFs and encodes it only once for them.
 */
public class CameraConfig {
    private static final String TAG = "CameraConfig";

    /** Side of the camera's square GIF frames, in pixels. */
    public static final int DEFAULT_SIZE = 480;

    /** Width of the frames the GIF editor draws on. */
    public static int screenWidth = DEFAULT_SIZE;

    public static final int SPEED_FAST = 0;
    public static final int SPEED_NORMAL = 1;

    private static final byte[] PALETTE = buildPalette();

    private final int delayCentiseconds;
    private OutputStream out;
    private int width;
    private int height;
    private boolean failed;

    public CameraConfig(Activity activity, int speedIndex, String path) {
        this.delayCentiseconds = speedIndex == SPEED_NORMAL ? 20 : 10;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            Logger.e(TAG, "cannot open " + path + ": " + e);
            failed = true;
        }
    }

    /** Adds a frame. The first frame fixes the GIF's size; later ones are scaled to it. */
    public void addFrame(Bitmap bitmap) {
        addFrameToEach(bitmap, this);
    }

    /**
     * Adds the frame to each GIF as addFrame does. Its image data is encoded once for GIFs of the
     * same size, and each writes it after its own frame delay.
     */
    public static void addFrameToEach(Bitmap bitmap, CameraConfig... gifs) {
        if (bitmap == null) {
            return;
        }
        CameraConfig encodedFor = null;
        byte[] image = null;
        for (CameraConfig gif : gifs) {
            if (gif.failed) {
                continue;
            }
            try {
                if (gif.width == 0) {
                    gif.width = bitmap.getWidth();
                    gif.height = bitmap.getHeight();
                    gif.writeHeader();
                }
                if (encodedFor == null || encodedFor.width != gif.width || encodedFor.height != gif.height) {
                    image = gif.encodeImage(bitmap);
                    encodedFor = gif;
                }
                gif.writeFrame(image);
            } catch (IOException e) {
                Logger.e(TAG, "addFrame failed: " + e);
                gif.failed = true;
            }
        }
    }

    /** Ends and closes the GIF; true when it holds at least one frame and was written fully. */
    public boolean save() {
        if (out == null) {
            return false;
        }
        try {
            try {
                if (!failed && width > 0) {
                    out.write(0x3B);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "save failed: " + e);
            failed = true;
        }
        out = null;
        return !failed && width > 0;
    }

    private void writeHeader() throws IOException {
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(out, width);
        writeShort(out, height);
        // Global colour table of 256 entries, 8 bits per colour.
        out.write(0xF7);
        out.write(0);
        out.write(0);
        out.write(PALETTE);
        // Application extension: loop for ever.
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 0x03, 0x01, 0x00, 0x00, 0x00});
    }

    /** Writes a frame: its image, as encodeImage made it, after the frame delay. */
    private void writeFrame(byte[] image) throws IOException {
        // Graphic control extension: the frame delay.
        out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
        writeShort(out, delayCentiseconds);
        out.write(0);
        out.write(0);
        out.write(image);
    }

    /** The frame's image descriptor and image data, scaled to this GIF's size. */
    private byte[] encodeImage(Bitmap bitmap) throws IOException {
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        if (frame != bitmap) {
            frame.recycle();
        }
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Image descriptor: the whole canvas, no local colour table.
        image.write(0x2C);
        writeShort(image, 0);
        writeShort(image, 0);
        writeShort(image, width);
        writeShort(image, height);
        image.write(0);
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            indices[i] = (byte) paletteIndex(pixels[i]);
        }
        writeLzw(image, indices);
        return image.toByteArray();
    }

    private static int paletteIndex(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return ((r * 5 + 127) / 255) * 42 + ((g * 6 + 127) / 255) * 6 + (b * 5 + 127) / 255;
    }

    private static byte[] buildPalette() {
        byte[] palette = new byte[256 * 3];
        for (int r = 0; r < 6; r++) {
            for (int g = 0; g < 7; g++) {
                for (int b = 0; b < 6; b++) {
                    int index = (r * 42 + g * 6 + b) * 3;
                    palette[index] = (byte) (r * 255 / 5);
                    palette[index + 1] = (byte) (g * 255 / 6);
                    palette[index + 2] = (byte) (b * 255 / 5);
                }
            }
        }
        return palette;
    }

    /** LZW with 8-bit pixels, as GIF image data: code size byte, sub-blocks, terminator. */
    private static void writeLzw(OutputStream out, byte[] indices) throws IOException {
        final int clearCode = 256;
        final int endCode = 257;
        out.write(8);
        BitWriter bits = new BitWriter(out);
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int nextCode = 258;
        bits.write(clearCode, codeSize);
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.write(prefix, codeSize);
            if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
                codeSize++;
            }
            if (nextCode < 4096) {
                table.put(key, nextCode++);
            } else {
                bits.write(clearCode, codeSize);
                table.clear();
                codeSize = 9;
                nextCode = 258;
            }
            prefix = k;
        }
        bits.write(prefix, codeSize);
        if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
            codeSize++;
        }
        bits.write(endCode, codeSize);
        bits.flush();
        out.write(0);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /** Packs codes least significant bit first into sub-blocks of up to 255 bytes. */
    private static class BitWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockLength;
        private int accumulator;
        private int accumulatedBits;

        BitWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            accumulator |= code << accumulatedBits;
            accumulatedBits += size;
            while (accumulatedBits >= 8) {
                addByte(accumulator & 0xFF);
                accumulator >>>= 8;
                accumulatedBits -= 8;
            }
        }

        void flush() throws IOException {
            if (accumulatedBits > 0) {
                addByte(accumulator & 0xFF);
                accumulator = 0;
                accumulatedBits = 0;
            }
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }

        private void addByte(int value) throws IOException {
            block[blockLength++] = (byte) value;
            if (blockLength == 255) {
                out.write(255);
                out.write(block, 0, 255);
                blockLength = 0;
            }
        }
    }
}
