/*
 * Process-wide store that maps each source path to its md5, and each md5 and style to a saved
 * result file. Results are written as .jpg files under face_change_cache in the app's files
 * directory. FaceChangePresenter fills it via putMd5 and saveBitmap and reads it via getMd5 and
 * getCachedFile. Map access is serialized on the instance monitor. The maps start empty and live
 * only in memory.
 */
package com.calvanix.photoeditor.faceChange.cache;

import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.BitmapSaver;
import com.calvanix.photoeditor.reactive.IgnoringSubscriber;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.Callable;

import rx.Observable;

public class FaceChangeCache {
    private static final String TAG = FaceChangeCache.class.getSimpleName();
    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static FaceChangeCache instance;
    private String cacheDir;

    //图片的md5值对应图片路径
    private ArrayMap<String, String> md5ByPath;

    // md5+style对应的滤镜图片
    private ArrayMap<String, String> cachedFileByKey;

    /**
     * The path last handed out by newTempPath. It is deleted when the next one is created or on
     * clear.
     */
    private String lastTempPath;

    private FaceChangeCache(){
        initCacheDir();
        md5ByPath = new ArrayMap<>();
        cachedFileByKey = new ArrayMap<>();
    }

    private void initCacheDir(){
        cacheDir = EyeUApplication.getInstance().getFilesDir().getAbsolutePath() + "/face_change_cache";
        File file = new File(cacheDir);
        if(!file.exists())
        {
            file.mkdirs();
        }
    }

    public static FaceChangeCache getInstance(){
        if(instance == null) {
            synchronized (FaceChangeCache.class) {
                if(instance == null) {
                    instance = new FaceChangeCache();
                }
            }
        }

        return instance;
    }

    /**
     * Keeps at most one file from this method on disk by deleting the previous path before making
     * a new name.
     */
    public String newTempPath(){
        if(!TextUtils.isEmpty(lastTempPath)){
            File file = new File(lastTempPath);
            if(file != null && file.exists()){
                file.delete();
            }
        }

        lastTempPath = FileUtils.createFileName(EyeUApplication.getInstance(), "calvanix_single_");
        return lastTempPath;
    }

    public synchronized void putMd5(String md5, String path){
        md5ByPath.put(path, md5);
    }

    public synchronized String getMd5(String path){
        return md5ByPath.get(path);
    }


    public synchronized File getCachedFile(String key, String style){
        // Returns a File for the recorded path without checking that it still exists. changeFace
        // tests exists and length itself.
        String path = cachedFileByKey.get(key + style);
        File file = path != null ? new File(path) : null;
        return file;
    }

    /**
     * Writes the bitmap without holding the lock, then registers the file only if BitmapSaver
     * reports success and the file is non-empty. Any failure, including temp-file creation, leaves
     * the map unchanged, so a later lookup simply misses.
     */
    public void saveBitmap(Bitmap bitmap, String key, String style){
        StringBuffer bf = new StringBuffer("cache_");
        // File name is cache_filter_yyyyMMdd_HHmmss_<unique>.jpg, so two results saved in the same
        // second get files of their own.
        bf.append("filter_").append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())).append("_");
        File file;
        try {
            file = File.createTempFile(bf.toString(), ".jpg", new File(cacheDir));
        } catch (IOException e) {
            return;
        }
        boolean success = BitmapSaver.save(bitmap, file.getAbsolutePath());
        if(success && file.exists() && file.length() > 0){
            synchronized (this) {
                cachedFileByKey.put(key + style, file.getAbsolutePath());
            }
        }
    }

    public void clear(){
        // Deletes on an io thread and returns at once. Deleting and clearing happen under the
        // instance monitor, so lookups made meanwhile wait and then see empty maps.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (FaceChangeCache.this) {
                Collection<String> files = md5ByPath.values();
                for(String path : files){
                    File file = new File(path);
                    file.delete();
                }

                files = cachedFileByKey.values();
                for(String path : files){
                    File file = new File(path);
                    file.delete();
                }

                if(!TextUtils.isEmpty(lastTempPath)){
                    File file = new File(lastTempPath);
                    if(file != null && file.exists()){
                        file.delete();
                    }
                }

                md5ByPath.clear();
                cachedFileByKey.clear();
                }

                return true;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new IgnoringSubscriber());
    }

}
