/*
 * Builds a runnable job that uploads one image file and reports the outcome through an optional
 * ProgressCallback. When run, the job posts onStart, may write a compressed temporary copy,
 * measures the file it will send, uploads it with FileUploader, and then posts onSuccess or
 * onFailure. Each callback call goes through runOnMainThread, while the compression and network
 * work stay on the thread that calls run().
 */
package com.calvanix.photoeditor.upload;

import android.support.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.model.ImageUploadResponse;
import com.calvanix.photoeditor.upload.callback.CancellableRunnable;
import com.calvanix.photoeditor.upload.callback.MainThreadTask;
import com.calvanix.photoeditor.upload.callback.ProgressListener;
import com.calvanix.photoeditor.upload.fileupload.FileUploader;
import com.calvanix.photoeditor.upload.result.UploadResult;
import com.calvanix.photoeditor.upload.util.ImageFileUtils;
import com.calvanix.photoeditor.upload.util.StringUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Modifier;

public class UploadHelper {

    /**
     * Declares no allowed values, so it only marks the image-type parameter, and SOURCE retention
     * keeps it out of the class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadImageType {
    }

    /**
     * Maps snake_case JSON keys to camelCase fields, so image_url fills imageUrl, and skips
     * private fields. FileUploader parses replies with this instance.
     */
    public static Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .excludeFieldsWithModifiers(Modifier.PRIVATE)
            .create();

    /**
     * The type is sent as the "type" form field, and 0 also shrinks the image before upload. A
     * null callback still uploads but reports nothing.
     */
    public static CancellableRunnable createUploadTask(final File file, @UploadImageType final int type, @Nullable final UploadCallback.ProgressCallback callback) {

        return new MainThreadTask() {

            @Override
            public void run() {
                if (callback != null) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }

                File fileToUpload = file;
                try {
                    // Is null when there is no callback. The listener fires on the upload thread,
                    // so each percentage is reposted to the main thread.
                    final ProgressListener progressListener = callback == null ? null : new ProgressListener() {
                        @Override
                        protected void onProgress(final int progress) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress);
                                }
                            });
                        }
                    };

                    // type 0 uploads a compressed copy of the image
                    if (type == 0) {
                        fileToUpload = File.createTempFile("thumb_", "." + FileUtils.getExtension(file.getName()));
                        ImageFileUtils.compressImageFile(file.getAbsolutePath(), fileToUpload);
                    }

                    final int[] size = new int[2];
                    // Measures the file actually sent, so for type 0 the reported size is the
                    // compressed copy's, for example 1000x750 for a 4000x3000 original.
                    ImageFileUtils.readImageSize(fileToUpload.getAbsolutePath(), size);
                    FileUploader uploader = new FileUploader(fileToUpload.getAbsolutePath(), type);
                    final ImageUploadResponse response = uploader.upload(progressListener);

                    if (callback != null) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // FileUploader returns null for an empty path or a missing file,
                                // which ends here.
                                if (response == null) {
                                    callback.onFailure(new Exception("Empty response"), "");
                                } else if (response.success() && response.data != null &&
                                        StringUtils.isNotEmpty(response.data.imageUrl)) {
                                    UploadResult result = new UploadResult();
                                    result.imageUrl = response.data.imageUrl;
                                    result.width = size[0];
                                    result.height = size[1];
                                    callback.onSuccess(result);
                                } else {
                                    // A parsed reply without success, data or a non-empty imageUrl
                                    // fails, with the server's toast text as the message.
                                    callback.onFailure(new Exception("upload fail"), response.toast);
                                }
                            }
                        });
                    }
                } catch (final Throwable th) {
                    // Any throwable, including the IOException for a non-2xx status, becomes
                    // onFailure with an empty message.
                    if (callback != null) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(th, "");
                            }
                        });
                    }
                } finally {
                    // Compares references: only the type 0 temp copy differs from the caller's
                    // file, so the original is never deleted here.
                    if (fileToUpload != file) {
                        fileToUpload.delete();
                    }
                }
            }
        };
    }

}
