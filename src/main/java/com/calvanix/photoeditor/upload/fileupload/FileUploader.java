/*
 * Sends one file as a multipart POST and parses the JSON reply. upload checks the path and URL,
 * runs the request synchronously on a fresh OkHttpClient, and decodes a 2xx body with
 * UploadHelper.gson. The form is wrapped in ProgressRequestBody, so progress covers the whole
 * multipart body, not only the file bytes.
 */
package com.calvanix.photoeditor.upload.fileupload;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.calvanix.photoeditor.api.BackendUrls;
import com.calvanix.photoeditor.model.ImageUploadResponse;
import com.calvanix.photoeditor.upload.UploadHelper;
import com.calvanix.photoeditor.upload.callback.ProgressListener;
import com.calvanix.photoeditor.upload.callback.ProgressRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploader {

    /**
     * Is the default target, kept unless the three-argument constructor replaces it.
     */
    private String uploadUrl = BackendUrls.resolve("https://images.example/im/image/upload/");
    private String filePath;
    private File file;
    private Call call;
    private final int type;

    public FileUploader(String filePath, int type) {
        this.filePath = filePath;
        this.type = type;
    }

    /**
     * Sends the file to the given URL (one a server handed out, used as it is) instead of the
     * image upload server.
     */
    public FileUploader(String uploadUrl, String filePath, int type) {
        this(filePath, type);
        this.uploadUrl = uploadUrl;
    }
    @Nullable
    public ImageUploadResponse upload(ProgressListener progressListener) throws IOException {
        return upload(progressListener, ImageUploadResponse.class);
    }

    /**
     * As {@link #upload(ProgressListener)}, with the server's answer read as the given type.
     */
    @Nullable
    public <T> T upload(ProgressListener progressListener, Class<T> responseType) throws IOException {
        // Returns null rather than throwing for an empty path, an empty URL or a missing file.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(uploadUrl)) return null;
        file = new File(filePath);
        if (!file.exists()) return null;
        Response response = executeRequest(progressListener);
        // A non-2xx status closes the response and throws, so server errors arrive as exceptions,
        // not null.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Upload failed with HTTP " + response.code());
        }
        // string() reads and closes the whole body, and malformed JSON throws from Gson.
        return UploadHelper.gson.fromJson(response.body().string(), responseType);
    }

    private Response executeRequest(ProgressListener progressListener) throws IOException {
        //build multipart upload request
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        builder.addFormDataPart("file", file.getName(), requestBody);
        // Sends the type as a decimal string field beside the file part.
        builder.addFormDataPart("type", String.valueOf(type));
        ProgressRequestBody fileRequestBody = new ProgressRequestBody(builder.build(), progressListener);
        Request request = new Request.Builder().url(uploadUrl).post(fileRequestBody).build();
        //通过OkHttpClient发起请求 这个client 可以根据你具体的情况封装
        call = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build().newCall(request);
        // Blocks until the server answers or a timeout runs out: 15 s to connect, 30 s to read or
        // write.
        Response response = call.execute();
        return response;
    }
}
