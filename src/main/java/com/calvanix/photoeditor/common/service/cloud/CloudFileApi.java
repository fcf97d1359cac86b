package com.calvanix.photoeditor.common.service.cloud;

import android.content.Context;

import com.calvanix.photoeditor.model.CloudFile;

import java.util.List;

/**
 * The editor's cloud sticker list (file list type "emoji"), kept in the app's storage.
 */
public class CloudFileApi {
    private final CloudFileStore store;

    public CloudFileApi(Context context) {
        store = new CloudFileStore(context, "emoji");
    }

    public void updateFiles(List<CloudFile> files) {
        store.write(files);
    }

    public List<CloudFile> getStickerFiles() {
        return store.read();
    }
}
