// Part of the backend stand-in (the app's servers, which no run may reach): reads the seed data (stubs/backend/data, on the class path).
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Seed {
    private Seed() {
    }

    static JsonObject json(String name) throws IOException {
        InputStream in = open(name);
        try {
            return new JsonParser().parse(new InputStreamReader(in, Req.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    /** A file under data/files, or null when there is none. */
    static byte[] file(String name) throws IOException {
        if (name == null || name.contains("..") || name.contains("/")) {
            return null;
        }
        InputStream in = Seed.class.getResourceAsStream("/backend/data/files/" + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String mimeOf(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (lower.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    private static InputStream open(String name) throws IOException {
        InputStream in = Seed.class.getResourceAsStream("/backend/data/" + name);
        if (in == null) {
            throw new IOException("missing seed data backend/data/" + name);
        }
        return in;
    }
}
