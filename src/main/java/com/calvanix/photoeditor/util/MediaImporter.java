package com.calvanix.photoeditor.util;

import android.content.Context;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.gallery.MediaRecord;
import com.calvanix.photoeditor.model.MediaInfo;

/**
 * Brings a file from outside (an album pick) into the app's media store: the info gets the file's
 * path, size, dimensions and rotation, and a MediaRecord is stored for it.
 */
public final class MediaImporter {

    private MediaImporter() {
    }

    public static MediaInfo importMedia(Context context, MediaInfo info, String path) {
        info.path = path;
        info.originalPath = path;
        GalleryManager.getInstance().refreshMediaInfo(context, info);
        MediaRecord.fromMediaInfo(info).save();
        return info;
    }

    public static MediaInfo importMedia(MediaInfo info, String path) {
        return importMedia(FlowManager.b(), info, path);
    }
}
