// Part of the backend stand-in (the app's servers, which no run may reach): the style filters of /prisma and /face_swap, plain pixel operations in place of the real models.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes an uploaded image and applies the effect named for a style: grayscale, sepia, invert,
 * posterize, pixelate, mirror or tint:#RRGGBB. A style without a known effect gets a tint made
 * from its name, so each style gives its own result.
 */
final class Images {
    private Images() {
    }

    /** The image in data, or null when data is not an image. */
    static BufferedImage decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The image format of data ("png", "jpeg", ...), or null when data is not an image. */
    static String format(byte[] data) {
        try {
            ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
            try {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                return readers.hasNext() ? readers.next().getFormatName().toLowerCase() : null;
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The source with the effect applied, as JPEG bytes. */
    static byte[] apply(BufferedImage source, String effect, String style) throws IOException {
        int w = source.getWidth();
        int h = source.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        String op = effect != null ? effect : "tint:#" + String.format("%06x", style.hashCode() & 0xffffff);
        int block = Math.max(2, Math.min(w, h) / 16);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb;
                if (op.equals("pixelate")) {
                    rgb = source.getRGB(x - x % block, y - y % block);
                } else if (op.equals("mirror")) {
                    rgb = source.getRGB(w - 1 - x, y);
                } else {
                    rgb = source.getRGB(x, y);
                }
                out.setRGB(x, y, pixel(op, rgb));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    private static int pixel(String op, int rgb) {
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        int gray = (r * 30 + g * 59 + b * 11) / 100;
        if (op.equals("grayscale")) {
            r = g = b = gray;
        } else if (op.equals("sepia")) {
            r = Math.min(255, gray + 40);
            g = Math.min(255, gray + 20);
            b = Math.max(0, gray - 20);
        } else if (op.equals("invert")) {
            r = 255 - r;
            g = 255 - g;
            b = 255 - b;
        } else if (op.equals("posterize")) {
            r = r / 64 * 85;
            g = g / 64 * 85;
            b = b / 64 * 85;
        } else if (op.startsWith("tint:#")) {
            int tint = Integer.parseInt(op.substring(6), 16);
            r = (r + ((tint >> 16) & 0xff)) / 2;
            g = (g + ((tint >> 8) & 0xff)) / 2;
            b = (b + (tint & 0xff)) / 2;
        }
        return (r << 16) | (g << 8) | b;
    }
}
