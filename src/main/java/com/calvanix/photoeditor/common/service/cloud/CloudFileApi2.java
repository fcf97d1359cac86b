package com.calvanix.photoeditor.common.service.cloud;

import android.content.Context;

import com.calvanix.photoeditor.model.CloudFile;

import java.util.List;

/**
 * The editor's cloud music list (file list type "music"), kept in the app's storage.
 */
public class CloudFileApi2 {
    private final CloudFileStore store;

    public CloudFileApi2(Context context) {
        store = new CloudFileStore(context, "music");
    }

    public void updateFiles(List<CloudFile> files) {
        store.write(files);
    }

    public List<CloudFile> getMusicFiles() {
        return store.read();
    }
}
