package com.calvanix.photoeditor.common.service.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.model.CloudFile;

import java.io.File;
import java.util.List;

/**
 * The camera's cloud sticker list (file list type "fx_sticker"), kept in the app's storage.
 */
public class CloudFileDao {
    private final CloudFileStore store;

    public CloudFileDao(Context context) {
        store = new CloudFileStore(context, "fx_sticker");
    }

    public void updateFiles(List<CloudFile> files) {
        store.write(files);
    }

    public List<CloudFile> getCloudFiles() {
        return store.read();
    }

    public void clear() {
        store.clear();
    }

    /**
     * What is on disk for the sticker: its full package unpacked gives DOWNLOAD_SUCCESS, only the
     * small one DOWNLOAD_ALMOST_SUCCESS, neither NOT_DOWNLOADED.
     */
    public int getDownloadStatus(Sticker sticker) {
        if (hasFiles(sticker.localDir)) {
            return Sticker.DOWNLOAD_SUCCESS;
        }
        if (hasFiles(sticker.smallLocalDir)) {
            return Sticker.DOWNLOAD_ALMOST_SUCCESS;
        }
        return Sticker.NOT_DOWNLOADED;
    }

    private static boolean hasFiles(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        String[] names = new File(dir).list();
        return names != null && names.length > 0;
    }
}
