package com.calvanix.photoeditor.camera.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.calvanix.photoeditor.camera.effect.EffectInfo;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.share.util.FileCopier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Where the app keeps its files, and the small file jobs around them.
 * <ul>
 * <li>Public folder DCIM/CalvaNix: saved photos, videos and GIFs (the gallery's files).</li>
 * <li>Files folder: downloaded stickers, icons and music, unpacked filters and models, copied
 * assets.</li>
 * <li>Cache folder: temp photos, share and display copies, the camera's recording, the GIF frames
 * (the work folder) and GIFs that the GIF editor previews.</li>
 * </ul>
 * Methods without a Context use the one given to init, or else the application context that
 * DBFlow was started with.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String PUBLIC_FOLDER = "CalvaNix";

    private static volatile Context appContext;

    /**
     * The unpacked scene filters by name, filled by FilterIntentService and read by
     * CameraSettings. Several threads fill it at once.
     */
    public static final Map<String, EffectInfo> effectInfoMap = new ConcurrentHashMap<>();

    private FileUtils() {
    }

    public static void init(Context context) {
        remember(context);
    }

    private static void remember(Context context) {
        if (appContext == null && context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    /** The context for the app-private folders, or null before the app has started. */
    private static Context context() {
        Context ctx = appContext;
        if (ctx == null) {
            try {
                ctx = FlowManager.b();
                appContext = ctx;
            } catch (IllegalStateException e) {
                return null;
            }
        }
        return ctx;
    }

    private static File dir(File parent, String name) {
        File d = new File(parent, name);
        if (!d.exists()) {
            d.mkdirs();
        }
        return d;
    }

    private static File filesDir(String name) {
        Context ctx = context();
        return ctx == null ? null : dir(ctx.getFilesDir(), name);
    }

    private static File cacheDir(Context ctx, String name) {
        remember(ctx);
        Context c = ctx != null ? ctx : context();
        return c == null ? null : dir(c.getCacheDir(), name);
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** prefix + time + suffix in dir; a number is added while such a file exists. */
    private static File newFile(File dir, String prefix, String suffix) {
        String base = prefix + stamp();
        File f = new File(dir, base + suffix);
        for (int i = 1; f.exists(); i++) {
            f = new File(dir, base + "_" + i + suffix);
        }
        return f;
    }

    // ---- public folder: the gallery's files

    public static File getPublicDir() {
        return dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), PUBLIC_FOLDER);
    }

    public static File getPhotoDir() {
        return getPublicDir();
    }

    public static File getVideoDir() {
        return getPublicDir();
    }

    /** A new, empty GIF file in the photo folder, named prefix + time. */
    public static File createTempFile(String prefix) {
        File f = newFile(getPhotoDir(), prefix, ".gif");
        try {
            f.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createTempFile " + f, e);
        }
        return f;
    }

    /** Writes the bitmap as JPEG to path. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + path, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Saves the bitmap in the photo folder as prefix + time + ".jpg"; its path, or null. */
    public static String saveBitmapWithPrefix(Bitmap bitmap, String prefix) {
        String path = newFile(getPhotoDir(), prefix, ".jpg").getAbsolutePath();
        return saveBitmap(bitmap, path) ? path : null;
    }

    /** Copies a recorded video into the video folder as prefix + time + ".mp4"; its path, or null. */
    public static String saveVideoToAlbum(String prefix, String videoPath) {
        File dest = newFile(getVideoDir(), prefix, ".mp4");
        try {
            FileCopier.copy(new File(videoPath), dest);
            return dest.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saveVideoToAlbum " + videoPath, e);
            dest.delete();
            return null;
        }
    }

    // ---- cache folder: temp, share, display, camera recording, GIF work

    /** A new temp JPEG path: prefix + time in the temp folder. */
    public static String createFileName(Context context, String prefix) {
        return newFile(cacheDir(context, "temp"), prefix, ".jpg").getAbsolutePath();
    }

    /** The name a share or display copy of the media gets: its file name. */
    public static String getFileName(MediaInfo info) {
        if (info != null && !TextUtils.isEmpty(info.path)) {
            return new File(info.path).getName();
        }
        return "media_" + stamp() + (info != null && info.type == MediaInfo.TYPE_VIDEO ? ".mp4" : ".jpg");
    }

    public static String getShareFilePath(Context context, String fileName) {
        return new File(cacheDir(context, "share"), fileName).getAbsolutePath();
    }

    public static String getDisplayFilePath(Context context, String fileName) {
        return new File(cacheDir(context, "display"), fileName).getAbsolutePath();
    }

    /**
     * The one file a shared video export goes to. The last share's file is deleted here, since
     * ffmpeg does not write over an existing file.
     */
    public static String getShareVideoPath(Context context) {
        File file = new File(cacheDir(context, "share"), "share_video.mp4");
        if (file.exists()) {
            file.delete();
        }
        return file.getAbsolutePath();
    }

    /** A new file for the camera's video recording. */
    public static String getVideoPath(Context context) {
        return newFile(cacheDir(context, "video"), "record_", ".mp4").getAbsolutePath();
    }

    /** The folder the camera writes GIF frames to and the GIF editor reads them from. */
    public static String getWorkDir(Context context) {
        return cacheDir(context, "work").getAbsolutePath();
    }

    /** The GIF the camera makes at normal speed. */
    public static String getNormalGifPath(Context context) {
        return new File(cacheDir(context, "gif"), "normal.gif").getAbsolutePath();
    }

    /** The GIF the camera makes at quick speed. */
    public static String getFastGifPath(Context context) {
        return new File(cacheDir(context, "gif"), "fast.gif").getAbsolutePath();
    }

    private static final String[] TEMP_FOLDERS = {"temp", "share", "display", "video"};

    /** Whether temp files of an earlier run are left over. */
    public static boolean needsCleanup(Context context) {
        remember(context);
        for (String name : TEMP_FOLDERS) {
            String[] left = cacheDir(context, name).list();
            if (left != null && left.length > 0) {
                return true;
            }
        }
        return false;
    }

    /** Deletes the temp files of earlier runs. */
    public static void cleanup(Context context) {
        remember(context);
        for (String name : TEMP_FOLDERS) {
            deleteContents(cacheDir(context, name));
        }
    }

    // ---- files folder: downloads and unpacked resources

    private static final String[] CACHE_FOLDERS = {"download", "stickers", "icons", "music", "emoji"};

    /** The stickers of one edit-panel category. */
    public static String getStickerDir(String tag) {
        File root = filesDir("emoji");
        return root == null ? null : dir(root, tag).getAbsolutePath();
    }

    /** Where a downloaded music track is kept; null before the app has started. */
    public static String getMusicPath(String name) {
        File root = filesDir("music");
        return root == null ? null : new File(root, name + ".mp3").getAbsolutePath();
    }

    /** The unpacked folder of a camera resource ("stickers", "beauty", "reshape") by name. */
    public static String getResourceDir(String type, String name) {
        File root = filesDir(type);
        return root == null ? "" : new File(root, name).getAbsolutePath();
    }

    /** A sticker icon file by name. */
    public static String getIconPath(String fileName) {
        File root = filesDir("icons");
        return root == null ? "" : new File(root, fileName).getAbsolutePath();
    }

    /** Where a resource package of the given type is downloaded to. */
    public static String getDownloadFilePath(String type, String fileName) {
        File root = filesDir("download");
        return root == null ? "" : new File(dir(root, type), fileName).getAbsolutePath();
    }

    /** The folder an asset zip of the given type is unpacked to: its name without ".zip". */
    public static String getUnzipDir(String type, String zipName) {
        File root = filesDir(type);
        if (root == null) {
            return null;
        }
        String name = zipName.endsWith(".zip") ? zipName.substring(0, zipName.length() - 4) : zipName;
        return new File(root, name).getAbsolutePath();
    }

    /**
     * The model folder, copied from assets/dir/name on first use; "" when the model is not
     * there.
     */
    public static String getModelDir(String dir, String name) {
        String path = getAssetPath(dir + File.separator + name);
        return path == null ? "" : path;
    }

    /**
     * A real file (or folder) for an asset path such as "music/Pluto.mp3": copied from the assets
     * on first use. Null when there is no such asset.
     */
    public static String getAssetPath(String assetPath) {
        Context ctx = context();
        if (ctx == null || TextUtils.isEmpty(assetPath)) {
            return null;
        }
        File dest = new File(dir(ctx.getFilesDir(), "assets"), assetPath);
        if (dest.exists()) {
            return dest.getAbsolutePath();
        }
        try {
            return copyAsset(ctx.getAssets(), assetPath, dest) ? dest.getAbsolutePath() : null;
        } catch (IOException e) {
            Log.e(TAG, "getAssetPath " + assetPath, e);
            deleteFile(dest);
            return null;
        }
    }

    private static boolean copyAsset(AssetManager assets, String assetPath, File dest) throws IOException {
        String[] children = assets.list(assetPath);
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                copyAsset(assets, assetPath + "/" + child, new File(dest, child));
            }
            return true;
        }
        InputStream in;
        try {
            in = assets.open(assetPath);
        } catch (IOException e) {
            return false;
        }
        File tmp = new File(dest.getPath() + ".part");
        try {
            FileCopier.copy(in, tmp);
        } finally {
            closeQuietly(in);
        }
        return tmp.renameTo(dest);
    }

    /** Size of the clearable cache (temp files and downloads) in KB. */
    public static long getCacheSize() {
        Context ctx = context();
        if (ctx == null) {
            return 0;
        }
        long bytes = sizeOf(ctx.getCacheDir());
        for (String name : CACHE_FOLDERS) {
            bytes += sizeOf(new File(ctx.getFilesDir(), name));
        }
        return bytes / 1024;
    }

    /** Deletes the temp files and the downloaded stickers, icons and music. */
    public static void clearCache() {
        Context ctx = context();
        if (ctx == null) {
            return;
        }
        deleteContents(ctx.getCacheDir());
        for (String name : CACHE_FOLDERS) {
            deleteContents(new File(ctx.getFilesDir(), name));
        }
    }

    // ---- file jobs

    /** Draws a drawable resource into dir/fileName as PNG. */
    public static boolean saveDrawable(Context context, int resId, String dir, String fileName) {
        remember(context);
        Drawable drawable = context.getResources().getDrawable(resId);
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        File d = new File(dir);
        d.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(d, fileName));
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveDrawable " + fileName, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Unpacks a zip stream into destDir; the stream is closed. */
    public static void unzip(InputStream in, String destDir) throws IOException {
        File root = new File(destDir);
        root.mkdirs();
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("Zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    FileCopier.copy(zip, out);
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String readToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), Charset.forName("UTF-8"));
        } finally {
            closeQuietly(in);
        }
    }

    /** The part of the name after its last dot, "" when it has none. */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        deleteContents(file);
        return file.delete();
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
