package com.calvanix.photoeditor.gallery;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.calvanix.photoeditor.model.MediaInfo;

/**
 * One row of the app's own media store (DBFlow table MediaRecord): a photo, video or GIF the app
 * saved or imported, keyed by its path.
 */
public class MediaRecord extends BaseModel {

    @PrimaryKey
    public String path;
    public String originalPath;
    /** 1 photo, 2 video, 3 GIF. */
    public int type;
    public int width;
    public int height;
    public int rotation;
    public long size;
    public int mediaSource;
    public boolean hasWaterMark;
    public long videoDuration;
    /** When the media was stored, in ms; the gallery lists the newest first. */
    public long addedTime;

    public MediaRecord() {
    }

    public static MediaRecord fromMediaInfo(MediaInfo info) {
        MediaRecord record = new MediaRecord();
        record.path = info.path;
        record.originalPath = info.originalPath;
        record.type = info.type;
        record.width = info.width;
        record.height = info.height;
        record.rotation = info.rotation;
        record.size = info.size;
        record.mediaSource = info.mediaSource;
        record.hasWaterMark = info.hasWaterMark;
        record.videoDuration = info.videoDuration;
        record.addedTime = System.currentTimeMillis();
        return record;
    }

    public MediaInfo toMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.path = path;
        info.originalPath = originalPath;
        info.type = type;
        info.width = width;
        info.height = height;
        info.rotation = rotation;
        info.size = size;
        info.mediaSource = mediaSource;
        info.hasWaterMark = hasWaterMark;
        info.videoDuration = videoDuration;
        return info;
    }

    public MediaItem toMediaItem() {
        return new MediaItem(path, type);
    }
}
