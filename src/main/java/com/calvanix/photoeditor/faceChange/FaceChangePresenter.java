/*
 * Produces the face-changed picture for one source image and style, and hands out file copies of
 * stored results. changeFace runs on an io thread. It resolves the image's md5 through
 * FaceChangeCache and returns a stored result if one exists. Otherwise it calls the art-effect
 * API, by md5 if this presenter already uploaded that image, else by uploading the file. Each
 * decoded result is saved back under md5 and style, where getCachedFile and getCachedFileAsync
 * find it. setSourcePath must run before changeFace or the cached-file methods, since they read
 * sourceFile.
 */
package com.calvanix.photoeditor.faceChange;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.g;
import com.bytedance.retrofit2.b.e;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.base.mvp.BasePresenter;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.faceChange.cache.FaceChangeCache;
import com.calvanix.photoeditor.share.util.FileCopier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.concurrent.Callable;

import okio.Okio;

import rx.Observable;

public class FaceChangePresenter extends BasePresenter {
    private static final String TAG = FaceChangePresenter.class.getSimpleName();
    private FaceChangeScreen screen;
    private Activity activity;
    private File sourceFile;
    /**
     * Holds the md5 values of images this presenter has uploaded. A hit lets changeFace try the
     * md5 request before sending the file again. An md5 is added only after an uploaded result
     * decodes to a non-null bitmap.
     */
    private HashSet<String> uploadedKeys;
    //按风格缓存的结果图片副本，避免重复复制
    private ArrayMap<String, File> fileCache = new ArrayMap<>();

    private Bitmap reusableBitmap;//复用的bitmap，避免内存频繁分配释放

    public FaceChangePresenter(Activity activity, FaceChangeScreen screen) {
        this.activity = activity;
        this.screen = screen;
        uploadedKeys = new HashSet<>();
    }

    public void setSourcePath(String sourcePath) {
        this.sourceFile = new File(sourcePath);
    }

    /**
     * 换脸,网络操作
     */
    public Observable<Pair<Bitmap, Integer>> changeFace(final String style) {
        // The pair holds the bitmap and a status. Status 0 means a result was decoded from disk or
        // the network, though the bitmap can still be null if decoding failed. A null pair means
        // nothing was produced.
        return Observable.fromCallable(new Callable<Pair<Bitmap, Integer>>() {
            @Override
            public Pair<Bitmap, Integer> call() throws Exception {
                Pair<Bitmap, Integer> result = null;
                //根据图片的md5值检查缓存中是否有对应的图片缓存，如果有则使用缓存图片，不再请求网络
                String md5 = FaceChangeCache.getInstance().getMd5(sourceFile.getAbsolutePath());
                // The md5 is computed from the file once per path. Later calls for other styles
                // reuse the value stored by putMd5.
                if (TextUtils.isEmpty(md5)) {
                    md5 = com.bytedance.common.utility.c_2.a(sourceFile);
                    FaceChangeCache.getInstance().putMd5(md5, sourceFile.getAbsolutePath());
                }
                File effectCachedFile = FaceChangeCache.getInstance().getCachedFile(md5, style);
                // Only an existing, non-empty file counts as a hit. Anything else goes to the
                // request path below.
                if (effectCachedFile != null && effectCachedFile.exists() && effectCachedFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(effectCachedFile.getAbsolutePath());
                    result = new Pair<>(bitmap, 0);
                } else {
                    // When NetworkUtils.c(activity) returns false, no request is made and null is
                    // returned.
                    if (NetworkUtils.c(activity)) {
                        try {
                            // The md5 request sends an empty body. It is tried only for images
                            // this presenter uploaded before.
                            if (uploadedKeys.contains(md5)) {
                                com.bytedance.retrofit2.b.c body = new com.bytedance.retrofit2.b.c();
                                com.bytedance.retrofit2.t<com.bytedance.retrofit2.b.f> response = ApiFactory.getArtEffectApi().changeFaceFromMd5(style, md5, body).a();
                                if (response.d()) {
                                    InputStream inputStream = response.e().d_();
                                    Bitmap resultBitmap = decodeResult(inputStream);
                                    inputStream.close();
                                    if (resultBitmap != null) {
                                        FaceChangeCache.getInstance().saveBitmap(resultBitmap, md5, style);
                                    }
                                    // A non-null pair is set even when decoding gave null, so the
                                    // upload below is skipped in that case.
                                    result = new Pair<>(resultBitmap, 0);
                                } else {
                                    // Codes 454 and 455 come back as the pair's status with no
                                    // bitmap. Any other code leaves result null, so the file
                                    // upload below is tried.
                                    if (response.b() == 454) {
                                        result = new Pair<>(null, 454);
                                    } else if (response.b() == 455) {
                                        result = new Pair<>(null, 455);
                                    }
                                }
                            }
                            // 按md5请求未得到结果时，上传原图
                            if (result == null) {
                                com.bytedance.retrofit2.b.c body = new com.bytedance.retrofit2.b.c();
                                body.a("image", new e("image/*", sourceFile));
                                com.bytedance.retrofit2.t<com.bytedance.retrofit2.b.f> response = ApiFactory.getArtEffectApi().changeFaceFromFile(style, body).a();
                                if (response.d()) {
                                    InputStream inputStream = response.e().d_();
                                    Bitmap resultBitmap = decodeResult(inputStream);
                                    inputStream.close();
                                    if (resultBitmap != null) {
                                        FaceChangeCache.getInstance().saveBitmap(resultBitmap, md5, style);
                                        // Recording the md5 here means the next style for this
                                        // image first tries changeFaceFromMd5.
                                        uploadedKeys.add(md5);
                                    }
                                    result = new Pair<>(resultBitmap, 0);
                                } else {
                                    if (response.b() == 454) {
                                        result = new Pair<>(null, 454);
                                    } else if (response.b() == 455) {
                                        result = new Pair<>(null, 455);
                                    }
                                }
                            }
                        } catch (Throwable throwable) {
                            g.e(TAG, Log.getStackTraceString(throwable));
                            // An exception (no connection, a timeout, a broken answer) gives no
                            // pair, which the caller shows as a network error.
                            result = null;
                        }
                    } else {
                        g.e(TAG, "no network.");
                    }
                }
                return result;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());

    }

    /**
     * Reads the whole response into memory, then decodes it into the pixels of reusableBitmap. If
     * that attempt throws, for example when the new image cannot reuse that bitmap, it falls back
     * to a fresh decode. The returned bitmap always becomes the next reuse target. Returns null
     * when reading fails or the bytes don't decode.
     */
    private Bitmap decodeResult(InputStream inputStream) {
        byte[] data;
        try {
            data = Okio.buffer(Okio.source(inputStream)).readByteArray();
        } catch (IOException e) {
            g.e(TAG, Log.getStackTraceString(e));
            return null;
        }
        if (reusableBitmap != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inBitmap = reusableBitmap;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                reusableBitmap = bitmap;
                return bitmap;
            } catch (Throwable t) {
                g.e(TAG, Log.getStackTraceString(t));
            }
        }
        reusableBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return reusableBitmap;
    }

    /**
     * Finds a file only after changeFace has recorded this path's md5 and saved a result for the
     * style. Otherwise it returns null. The file's existence on disk is not checked here.
     */
    public File getCachedFile(String style) {
        String md5 = FaceChangeCache.getInstance().getMd5(sourceFile.getAbsolutePath());
        File file = FaceChangeCache.getInstance().getCachedFile(md5, style);
        return file;
    }

    /**
     * 获取缓存文件，异步
     */
    public Observable<File> getCachedFileAsync(final String style) {
        // Copies the stored result for a style into a new file named by FileUtils.createFileName,
        // working on an io thread and delivering on the main thread. The copy is kept in fileCache
        // per style, so later calls return it without copying again. A missing or empty copy is
        // discarded and null is emitted.
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                File cropped = fileCache.get(style);
                if (cropped == null) {
                    File file = getCachedFile(style);
                    if (file != null) {
                        cropped = new File(FileUtils.createFileName(activity, "calvanix_single_"));
                        FileCopier.copy(file, cropped);
                        if (cropped != null && cropped.exists() && cropped.length() > 0) {
                            fileCache.put(style, cropped);
                        } else {
                            cropped = null;
                        }
                    }
                }
                return cropped;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public void destroy() {
        // Drops references so the activity and screen can be collected. changeFace and
        // getCachedFileAsync read fields nulled here, so the presenter is not reusable afterwards.
        reusableBitmap = null;
        fileCache.clear();
        fileCache = null;
        uploadedKeys = null;
        activity = null;
        screen = null;
    }
}
