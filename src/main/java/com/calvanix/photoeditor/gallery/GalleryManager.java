package com.calvanix.photoeditor.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.raizlabs.android.dbflow.sql.language.n;
import com.calvanix.photoeditor.model.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The app's own media store: photos, videos and GIFs that the app saved (or imported) are
 * MediaRecords in the DBFlow database, and the gallery lists them newest first. It also holds the
 * list of items the gallery shows, which the editor pages through.
 */
public class GalleryManager {

    private static final String TAG = "GalleryManager";

    private static volatile GalleryManager instance;

    private volatile List<MediaItem> items;

    public static GalleryManager getInstance() {
        if (instance == null) {
            synchronized (GalleryManager.class) {
                if (instance == null) {
                    instance = new GalleryManager();
                }
            }
        }
        return instance;
    }

    /** The items the gallery shows (and the editor pages through); null before any was set. */
    public List<MediaItem> getItems() {
        return items;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    /** The picked items become the list the editor pages through. */
    public void setSelectedItems(List<MediaItem> selected) {
        this.items = selected;
    }

    /** The stored media, newest first. */
    public List<MediaItem> getMediaList() {
        List<MediaItem> list = new ArrayList<>();
        for (MediaRecord record : queryAll()) {
            list.add(record.toMediaItem());
        }
        return list;
    }

    /** The path of the newest stored media, or null when there is none. */
    public String getLatestMediaPath() {
        List<MediaRecord> records = queryAll();
        return records.isEmpty() ? null : records.get(0).path;
    }

    /**
     * What a picker lists: the stored photos (and videos when asked), then the device's photos
     * that are not stored.
     */
    public List<MediaItem> getPickableMedia(Context context, boolean withVideos) {
        List<MediaItem> shown = new ArrayList<>();
        for (MediaItem item : getMediaList()) {
            if (item.type == MediaInfo.TYPE_PHOTO || (withVideos && item.type == MediaInfo.TYPE_VIDEO)) {
                shown.add(item);
            }
        }
        for (MediaItem item : getDevicePhotos(context)) {
            if (!shown.contains(item)) {
                shown.add(item);
            }
        }
        return shown;
    }

    /** The device's photos (MediaStore), newest first; empty when they cannot be read. */
    private List<MediaItem> getDevicePhotos(Context context) {
        List<MediaItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    list.add(new MediaItem(path, MediaInfo.TYPE_PHOTO));
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot read the device's photos", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private List<MediaRecord> queryAll() {
        return n.a().a(MediaRecord.class).orderBy(MediaQueries.AddedTime, false).queryList();
    }

    private MediaRecord find(String path) {
        return n.a().a(MediaRecord.class).a(MediaQueries.PathCondition.a(path)).b();
    }

    /** The stored info of the media at path, or null when it is not in the store. */
    public MediaInfo getMediaInfo(Context context, String path, int type) {
        MediaRecord record = find(path);
        return record == null ? null : record.toMediaInfo();
    }

    /** A new info for a file that is not in the store, with the size read from the file. */
    public MediaInfo createMediaInfo(Context context, String path, int type) {
        MediaInfo info = new MediaInfo();
        info.path = path;
        info.originalPath = path;
        info.type = type;
        info.mediaSource = MediaInfo.SOURCE_ALBUM;
        readFileInfo(info);
        return info;
    }

    /** Reads the file's size, dimensions and rotation into info again; null when the file is gone. */
    public MediaInfo refreshMediaInfo(Context context, MediaInfo info) {
        if (info == null || TextUtils.isEmpty(info.path) || !new File(info.path).exists()) {
            return null;
        }
        readFileInfo(info);
        return info;
    }

    /**
     * Stores the media in the background; callback (may be null) gets the stored info on that
     * thread. Size and dimensions the caller left unset are read from the file.
     */
    public void saveMedia(final MediaInfo info, final Action1<MediaInfo> callback) {
        Observable.fromCallable(new Callable<MediaInfo>() {
            @Override
            public MediaInfo call() {
                store(info);
                return info;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<MediaInfo>() {
            @Override
            public void call(MediaInfo stored) {
                if (callback != null) {
                    callback.call(stored);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Log.e(TAG, "saveMedia " + info.path, e);
            }
        });
    }

    public void addMedia(MediaInfo info, Action1<MediaInfo> callback) {
        saveMedia(info, callback);
    }

    /** Writes the record now, on the calling thread. */
    void store(MediaInfo info) {
        if (TextUtils.isEmpty(info.originalPath)) {
            info.originalPath = info.path;
        }
        if (info.size <= 0 || info.width <= 0 || info.height <= 0) {
            readFileInfo(info);
        }
        MediaRecord.fromMediaInfo(info).save();
    }

    /** Removes the media from the store, the shown list and the disk. */
    public boolean deleteMedia(String path, int type) {
        boolean deleted = false;
        MediaRecord record = find(path);
        if (record != null) {
            deleted = record.delete();
        }
        List<MediaItem> shown = items;
        if (shown != null) {
            synchronized (shown) {
                Iterator<MediaItem> it = shown.iterator();
                while (it.hasNext()) {
                    if (TextUtils.equals(it.next().path, path)) {
                        it.remove();
                    }
                }
            }
        }
        File file = new File(path);
        if (file.exists()) {
            deleted = file.delete() || deleted;
        }
        return deleted;
    }

    /** Size in bytes, width, height and rotation of the file at info.path, as far as readable. */
    private static void readFileInfo(MediaInfo info) {
        File file = new File(info.path);
        if (!file.exists()) {
            return;
        }
        info.size = file.length();
        if (info.type == MediaInfo.TYPE_VIDEO) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(info.path);
                info.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), info.width);
                info.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), info.height);
                info.rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), info.rotation);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(duration)) {
                    info.videoDuration = Long.parseLong(duration);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot read video " + info.path, e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // released already
                }
            }
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            info.width = options.outWidth;
            info.height = options.outHeight;
        }
        if (info.type == MediaInfo.TYPE_PHOTO) {
            try {
                int orientation = new ExifInterface(info.path).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                info.rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            } catch (IOException e) {
                Log.w(TAG, "cannot read exif " + info.path, e);
            }
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return TextUtils.isEmpty(value) ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
