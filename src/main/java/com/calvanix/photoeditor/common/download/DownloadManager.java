package com.calvanix.photoeditor.common.download;

import android.content.Context;
import android.text.TextUtils;

import com.calvanix.photoeditor.upload.api.NetworkError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to a file over OkHttp. The file is written next to its destination and moved
 * there only when complete and, when an md5 is given, only when its md5 matches; otherwise it is
 * deleted and the callback gets onFailure. Callbacks run on OkHttp's threads.
 */
public class DownloadManager {

    private static volatile DownloadManager instance;

    private final OkHttpClient client;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Starts downloading url to destPath. md5 (hex, any case) may be empty to skip the check; tag
     * names the kind of download ("music", "sticker").
     */
    public void download(Context context, final String destPath, String url, final String md5,
                         final DownloadCallback callback, String tag) {
        Request request;
        try {
            request = new Request.Builder().url(url).tag(tag).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is a NetworkError, for which the camera shows its toast.
                callback.onFailure(new NetworkError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + call.request().url());
                    }
                    save(response.body(), new File(destPath), md5, callback);
                    callback.onSuccess(destPath);
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void save(ResponseBody body, File dest, String md5, DownloadCallback callback)
            throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File part = new File(dest.getPath() + ".download");
        long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    callback.onProgress((float) done / total);
                }
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        } finally {
            out.close();
            in.close();
        }
        if (!TextUtils.isEmpty(md5)) {
            String actual = md5Of(part);
            if (!md5.equalsIgnoreCase(actual)) {
                part.delete();
                throw new IOException("md5 mismatch for " + dest.getName() + ": " + actual + " != " + md5);
            }
        }
        if (dest.exists()) {
            dest.delete();
        }
        if (!part.renameTo(dest)) {
            part.delete();
            throw new IOException("cannot move download to " + dest);
        }
    }

    private static String md5Of(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    /** Stops all running downloads; their callbacks get onFailure. */
    public void cancelDownloads() {
        client.dispatcher().cancelAll();
    }

    public abstract static class DownloadCallback {

        /** path: where the file now is. */
        public abstract void onSuccess(String path);

        /** progress: the part downloaded, 0 to 1; only when the server gives the length. */
        public void onProgress(float progress) {
        }

        public abstract void onFailure(Exception e);
    }
}
