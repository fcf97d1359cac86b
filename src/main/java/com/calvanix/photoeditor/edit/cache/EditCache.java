/*
 * Keeps a per-process cache of edited images and derived media files in an edit_cache folder under
 * the app's files directory. Bitmaps are written to timestamped JPEG files and recorded in maps:
 * origin files by absolute path to the value from c_2.a, filter results by key plus effect name,
 * and video/audio pairs by key. Media paths are first derived with buildMediaPaths, produced
 * elsewhere, then registered with cacheMediaPair once both files exist. Every map access after
 * construction holds the instance lock. clearCache deletes every recorded file and empties the
 * maps on a background thread.
 */
package com.calvanix.photoeditor.edit.cache;

import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.c_2;
import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.reactive.IgnoringSubscriber;
import com.calvanix.photoeditor.edit.FFmpegHelper;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.BitmapSaver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class EditCache {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static EditCache instance;

    /**
     * Absolute path fixed in the constructor; every cache file path is this directory, a slash and
     * the file name.
     */
    private String cacheDir;

    /**
     * Maps a saved origin file's absolute path to the value c_2.a returned for that file; its keys
     * are the origin files clearCache deletes.
     */
    private ArrayMap<String, String> originKeys;
    /**
     * Maps the plain concatenation key + filterEffect to the absolute path of the saved filter
     * JPEG.
     */
    private ArrayMap<String, String> filterPaths;
    /**
     * Maps a caller key to a (video path, audio path) pair, stored only after both files were seen
     * with content.
     */
    private ArrayMap<String, Pair<String, String>> mediaPairs;

    private EditCache() {
        // The directory has to exist before any save because every cache path points into it; the
        // result of mkdirs is not checked.
        createCacheDir();
        originKeys = new ArrayMap<>();
        filterPaths = new ArrayMap<>();
        mediaPairs = new ArrayMap<>();
    }

    private void createCacheDir() {
        cacheDir = EyeUApplication.getInstance().getFilesDir().getAbsolutePath() + "/edit_cache";
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static EditCache getInstance() {
        if (instance == null) {
            instance = new EditCache();
        }
        return instance;
    }

    /**
     * Returns the target file even when saving fails, so callers must check that it exists and is
     * non-empty.
     */
    public File saveOriginBitmap(Bitmap bitmap) {
        // Start time for the elapsed-milliseconds figure passed to g.e at the end.
        long time = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        sb.append("cache_origin_");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        sb.append(sdf.format(new Date())).append(".jpg");
        File cacheFile = new File(cacheDir + "/" + sb.toString());
        if (BitmapSaver.save(bitmap, cacheFile.getAbsolutePath())) {
            // Only a file that exists with content is registered, so a failed or empty write
            // leaves no map entry.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                String key = c_2.a(cacheFile);
                putOriginKey(key, cacheFile.getAbsolutePath());
            }
        }
        g.e("app","cache time:" + (System.currentTimeMillis() - time));
        return cacheFile;
    }

    private synchronized void putOriginKey(String key, String path) {
        originKeys.put(path, key);
    }

    /**
     * Writes the bitmap to a timestamped cache_filter_ JPEG and, if the file ends up with content,
     * records it under key + filterEffect, replacing any earlier path for that combination.
     */
    public void saveFilterBitmap(Bitmap bitmap, String key, String filterEffect) {
        StringBuffer sb = new StringBuffer();
        sb.append("cache_filter_");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        sb.append(sdf.format(new Date())).append(".jpg");
        File cacheFile = new File(cacheDir + "/" + sb.toString());
        if (BitmapSaver.save(bitmap, cacheFile.getAbsolutePath())) {
            if (cacheFile.exists() && cacheFile.length() > 0) {
                // The save itself runs unlocked; only the map write takes the instance lock.
                synchronized (this) {
                    filterPaths.put(key + filterEffect, cacheFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Derives, without creating anything, the paths a video/audio split of cachePath should use,
     * or returns null when the source is missing or empty. The extension is cut at the last dot
     * only when that dot is not the first character: /x/clip.mp4 gives cacheDir/clip.m4v and
     * cacheDir/clip.m4a, while .clip keeps its whole name.
     */
    public Pair<String, String> buildMediaPaths(String cachePath) {
        Pair<String, String> pair = null;
        File srcFile = new File(cachePath);
        if (srcFile.exists() && srcFile.length() > 0) {
            String fileName = srcFile.getName();
            int dot = fileName.lastIndexOf('.');
            String baseName = dot > 0 ? fileName.substring(0, dot) : fileName;
            String videoCache = baseName + ".m4v";
            String audioCache = baseName + ".m4a";
            pair = new Pair<>(
                    cacheDir + "/" + videoCache, cacheDir + "/" + audioCache);
        }
        return pair;
    }

    /**
     * Returns the registered pair as files only while both paths are non-empty and both files
     * still exist with content; every other case, including an unknown key, gives null.
     */
    public synchronized Pair<File, File> getMediaFiles(String key) {
        Pair<String, String> pair = mediaPairs.get(key);
        if (pair != null) {
            if (TextUtils.isEmpty(pair.first) || TextUtils.isEmpty(pair.second)) {
                return null;
            }
            File videoFile = new File(pair.first);
            File audioFile = new File(pair.second);
            if (videoFile.exists() && videoFile.length() > 0
                    && audioFile.exists() && audioFile.length() > 0) {
                return new Pair<>(videoFile, audioFile);
            }
        }
        return null;
    }

    /**
     * Returns the .m4a cache file for an audio source, reusing one already present with content or
     * else producing it with FFmpeg; null when the source is missing or empty or the output is
     * still missing or empty afterwards.
     */
    public File extractAudioFile(String cachePath) {
        File file = null;
        File srcFile = new File(cachePath);
        if (srcFile.exists() && srcFile.length() > 0) {
            String fileName = srcFile.getName();
            // String.replace swaps every .mp3 occurrence, so song.mp3 becomes song.m4a; a name
            // without .mp3 is kept unchanged.
            String audioCache = fileName.replace(".mp3", ".m4a");
            file = new File(cacheDir + "/" + audioCache);
            if (!file.exists() || file.length() <= 0) {
                FFmpegHelper ffmpegHelper = FFmpegHelper.getInstance();
                String [] commands = ffmpegHelper.buildAudioExtractCommand(
                        cachePath, file.getAbsolutePath());
                ffmpegHelper.runCommands(commands);
                // Checked straight after runCommands returns, so only output present by then
                // counts.
                if (!file.exists() || file.length() <= 0) {
                    file = null;
                }
            }
        }
        return file;
    }

    /**
     * pair and both its paths must be non-null, since new File(null) throws. A successful call
     * replaces any earlier pair for the key and returns true; otherwise the map is left untouched.
     */
    public synchronized boolean cacheMediaPair(String key, Pair<String, String> pair) {
        boolean success = false;
        File videoFile = new File(pair.first);
        File audioFile = new File(pair.second);
        if (videoFile.exists() && videoFile.length() > 0
                && audioFile.exists() && audioFile.length() > 0) {
            mediaPairs.put(key, pair);
            success = true;
        }
        return success;
    }

    public synchronized String getOriginKey(String path) {
        return originKeys.get(path);
    }

    /**
     * The returned file is not checked for existence; null only when nothing was recorded for key
     * + filterEffect.
     */
    public synchronized File getFilterFile(String key, String filterEffect) {
        File file = null;
        String path = filterPaths.get(key + filterEffect);
        if (path != null) {
            file = new File(path);
        }
        return file;
    }

    /**
     * Returns at once; the deletion runs later on an RxJava io thread and its result goes to an
     * IgnoringSubscriber.
     */
    public void clearCache() {
        rx.Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Holding the same lock as the put and get methods keeps them from seeing
                // half-cleared maps. Failed deletes are ignored and the maps are emptied
                // regardless.
                synchronized (EditCache.this) {
                    for (String path : originKeys.keySet()) {
                        File file = new File(path);
                        file.delete();
                    }
                    for (String path : filterPaths.values()) {
                        File file = new File(path);
                        file.delete();
                    }
                    for (Pair<String, String> pair : mediaPairs.values()) {
                        File videoFile = new File(pair.first);
                        File audioFile = new File(pair.second);
                        videoFile.delete();
                        audioFile.delete();
                    }
                    originKeys.clear();
                    filterPaths.clear();
                    mediaPairs.clear();
                }
                return true;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new IgnoringSubscriber());
    }

}
