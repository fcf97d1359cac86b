/*
 * Turns edit-screen events into RxJava Action1 handlers that drive a BaseEditScreen, and holds the
 * shared export steps that subclasses use in their save actions. Photo saves go through saveImage
 * and video saves through exportVideo. Both then go through insertMedia, which reports back on the
 * main thread. exportVideo crops the edited overlay bitmap to its drawn area and picks one of
 * several FFmpeg command sets from three things: music, watermark and whether cacheMedia has
 * already split the source into video and audio files in EditCache. The items list, the paused and
 * saving flags and currentEffect are shared between the actions, the effect methods and the
 * lifecycle callbacks.
 */
package com.calvanix.photoeditor.edit.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.base.mvp.BasePresenter;
import com.calvanix.photoeditor.reactive.IgnoringSubscriber;
import com.calvanix.photoeditor.edit.FFmpegHelper;
import com.calvanix.photoeditor.edit.MediaPagerAdapter.VideoItem;
import com.calvanix.photoeditor.edit.cache.EditCache;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.BitmapSaver;
import com.calvanix.photoeditor.edit.music.MusicTrack;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.share.util.FileCopier;
import com.calvanix.photoeditor.util.DialogUtils;
import com.calvanix.photoeditor.util.Triple;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.model.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;

/**
 * Subclasses supply the two save actions; everything else here is shared wiring between the view's
 * events and the screen.
 */
public abstract class BaseEditPresenter extends BasePresenter {

    /**
     * insertMedia calls this on the main thread with the cloned MediaInfo that now points at the
     * saved file.
     */
    public interface SaveCallback {
        void onSaved(MediaInfo result);
    }

    /**
     * Target of nearly every action; set in the constructor and dropped in onDestroy.
     */
    BaseEditScreen screen;
    FragmentActivity activity;
    /**
     * Local list of pager items; the positions passed to screen.setMediaItems index into this list.
     */
    List<MediaItem> items = new LinkedList<>();
    /**
     * Set by onPause and cleared by onResume; while true, effects cannot be shown.
     */
    boolean paused = false;
    /**
     * Raised by a subclass for the length of a save; like paused, it stops effects from being
     * shown.
     */
    boolean saving = false;
    /**
     * Last item shown by showEffect; onResume shows it again, and hideEffect (for a playing item)
     * and onDestroy clear it.
     */
    VideoItem currentEffect;

    public BaseEditPresenter(FragmentActivity activity, BaseEditScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    public Action1<Void> finishAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                activity.finish();
            }
        };
    }

    /**
     * pair.first and pair.second go straight to screen.shareMedia along with the activity.
     */
    public Action1<Pair<Integer, Uri>> shareMediaAction() {
        return new Action1<Pair<Integer, Uri>>() {
            @Override
            public void call(Pair<Integer, Uri> pair) {
                screen.shareMedia(activity, pair.first, pair.second);
            }
        };
    }

    /**
     * Receives the media to export and an optional music track; the implementation is expected to
     * call exportVideo off the main thread.
     */
    public abstract Action1<Pair<MediaInfo, MusicTrack>> getVideoSaveAction();

    public abstract Action1<MediaInfo> getPhotoSaveAction();

    /**
     * pair.first is the media to delete from the gallery and pair.second its index in items. The
     * gallery delete runs on an io thread, and the local list and the pager are updated afterwards
     * on the main thread.
     */
    public Action1<Pair<MediaInfo, Integer>> deleteMediaAction() {
        return new Action1<Pair<MediaInfo, Integer>>() {
            @Override
            public void call(final Pair<MediaInfo, Integer> pair) {
                final Dialog dialog = DialogUtils.showLoading(activity);
                Observable.fromCallable(new Func0<Integer>() {
                    @Override
                    public Integer call() {
                        // With no MediaInfo only the gallery delete is skipped.
                        int ret = pair.second;
                        if (pair.first != null) {
                            GalleryManager.getInstance().deleteMedia(pair.first.path, pair.first.type);
                        }
                        // Example with 5 items: deleting index 4 (the last) gives itemCount 4 and
                        // position 3. Deleting index 2 gives 2 % 4 = 2, so the item that followed
                        // slides into the same slot; for any index that is not the last, the
                        // modulo leaves it unchanged.
                        boolean isLast = pair.second == items.size() - 1;
                        int itemCount = items.size() - 1;
                        // Deleting the only item yields -1, but by then the list is empty, so the
                        // subscriber takes the finish branch and the -1 is never shown.
                        if (itemCount == 0) {
                            ret = -1;
                        } else {
                            // position to show once the deleted item is gone
                            ret = isLast ? itemCount - 1 : ret % itemCount;
                        }

                        return ret;
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer newPosition) {
                        DialogUtils.dismiss(dialog);
                        // Removal waits until the gallery delete has finished, so the io thread
                        // read the list size before anything was removed.
                        items.remove(items.get(pair.second));
                        // An emptied list still goes to the screen with position 0 before the
                        // activity finishes.
                        if (items != null && items.size() > 0) {
                            screen.setMediaItems(items, newPosition);
                        } else {
                            screen.setMediaItems(items, 0);
                            activity.finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure only the dialog goes away; items and the pager keep the
                        // entry.
                        DialogUtils.dismiss(dialog);
                    }
                });
            }
        };
    }

    public Action1<Void> resetAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                screen.reset();
            }
        };
    }

    public Action1<Void> clearAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                screen.clear();
            }
        };
    }

    public Action1<Void> closeTextAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                screen.closeText();
            }
        };
    }

    public Action1<Void> closeMusicAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                screen.closeMusic();
            }
        };
    }

    public Action1<Void> shareAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                screen.share();
            }
        };
    }

    /**
     * A null bitmap only closes the panel and leaves graffitiUsed and the overlays as they were.
     * The sticker and text actions below follow the same pattern.
     */
    public Action1<Bitmap> applyPaintAction() {
        return new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap != null) {
                    screen.graffitiUsed = true;
                    screen.setEditLayerBitmap(bitmap);
                    screen.refreshWatermark();
                }
                screen.closePainter();
            }
        };
    }

    /**
     * Counterpart of applyCropResultAction: a non-null bitmap updates only the preview and sets no
     * used flag.
     */
    public Action1<Bitmap> applyCropPreviewAction() {
        return new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap != null) {
                    screen.onPhotoEdited(bitmap);
                }
                screen.closeCrop();
            }
        };
    }

    public Action1<Bitmap> applyStickerAction() {
        return new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap != null) {
                    screen.emojiUsed = true;
                    screen.setEditLayerBitmap(bitmap);
                    screen.refreshWatermark();
                }
                screen.closeSticker();
            }
        };
    }

    public Action1<Bitmap> applyTextAction() {
        return new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap != null) {
                    screen.textUsed = true;
                    screen.setEditLayerBitmap(bitmap);
                    screen.refreshWatermark();
                }
                screen.closeText();
            }
        };
    }

    /**
     * The crop replaces the result bitmap only, not the preview.
     */
    public Action1<Bitmap> applyCropResultAction() {
        return new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap != null) {
                    screen.rotateUsed = true;
                    screen.onBitmapChanged(bitmap);
                }
                screen.closeCrop();
            }
        };
    }

    /**
     * pair.first must not be null. A track with an empty localPath still goes to setMusic but
     * leaves musicUsed false.
     */
    public Action1<Pair<MusicTrack, Integer>> applyMusicAction() {
        return new Action1<Pair<MusicTrack, Integer>>() {
            @Override
            public void call(Pair<MusicTrack, Integer> pair) {
                // The flag depends only on localPath being non-empty; the track and the Integer
                // are passed on unchanged either way.
                screen.musicUsed = !TextUtils.isEmpty(pair.first.localPath);
                screen.setMusic(pair.first, pair.second);
                screen.refreshWatermark();
                screen.closeMusic();
            }
        };
    }

    /**
     * A filter replaces both the preview and the result bitmap and sets artUsed; unlike paint,
     * sticker and text, it does not refresh the watermark.
     */
    public Action1<Bitmap> applyFilterAction() {
        return new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap != null) {
                    screen.artUsed = true;
                    screen.onPhotoEdited(bitmap);
                    screen.onBitmapChanged(bitmap);
                }
                screen.closeArtFilter();
            }
        };
    }

    public Action1<Void> closePainterAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                screen.closePainter();
            }
        };
    }

    public Action1<Void> openPainterAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                screen.openPainter();
            }
        };
    }

    public Action1<Void> closeArtFilterAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                screen.closeArtFilter();
            }
        };
    }

    /**
     * Updates only the preview; no panel is closed and a null bitmap does nothing.
     */
    public Action1<Bitmap> setPreviewAction() {
        return new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap != null) {
                    screen.onPhotoEdited(bitmap);
                }
            }
        };
    }

    public Action1<Void> openCropAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                screen.openCrop();
            }
        };
    }

    public Action1<Void> openStickerAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                screen.openSticker();
            }
        };
    }

    public Action1<Void> closeStickerAction() {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                screen.closeSticker();
            }
        };
    }

    /**
     * Returns at once, since cacheMedia does its work on an io thread.
     */
    public Action1<String> cacheMediaAction() {
        return new Action1<String>() {
            @Override
            public void call(String path) {
                cacheMedia(path);
            }
        };
    }

    /**
     * The triple carries the item, the updateBars flag and the button visibility, in that order,
     * for showEffect; removeEffectAction passes the same triple to hideEffect.
     */
    public Action1<Triple<VideoItem, Boolean, Integer>> applyEffectAction() {
        return new Action1<Triple<VideoItem, Boolean, Integer>>() {
            @Override
            public void call(Triple<VideoItem, Boolean, Integer> triple) {
                showEffect(triple.first, triple.second, triple.third);
            }
        };
    }

    public Action1<Triple<VideoItem, Boolean, Integer>> removeEffectAction() {
        return new Action1<Triple<VideoItem, Boolean, Integer>>() {
            @Override
            public void call(Triple<VideoItem, Boolean, Integer> triple) {
                hideEffect(triple.first, triple.second, triple.third);
            }
        };
    }

    /**
     * Writes the screen's edited bitmap to file and returns that same file, or null when the
     * screen has no bitmap; callers treat null as a failed save.
     */
    protected File saveImage(File file) {
        Bitmap result = screen.getEditedBitmap(true);
        if (result == null) {
            g.e("BaseEditPresenter", "null image result");
            return null;
        }

        BitmapSaver.save(result, file.getAbsolutePath());
        return file;
    }

    protected void insertMedia(MediaInfo media, boolean hasWaterMark, File file, final SaveCallback callback) {
        // The clone keeps the caller's MediaInfo unchanged; both path fields of the copy point at
        // the new file.
        final MediaInfo newMediaInfo = media.clone();
        newMediaInfo.path = file.getAbsolutePath();
        newMediaInfo.originalPath = file.getAbsolutePath();
        newMediaInfo.hasWaterMark = hasWaterMark;
        GalleryManager.getInstance().addMedia(newMediaInfo, new Action1<MediaInfo>() {
            @Override
            public void call(MediaInfo insertedInfo) {
                // Whatever thread addMedia calls back on, the callback runs on the main thread and
                // receives the local copy rather than insertedInfo.
                Observable.just(newMediaInfo).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<MediaInfo>() {
                    @Override
                    public void call(MediaInfo mediaInfo) {
                        callback.onSaved(mediaInfo);
                    }
                });
            }
        });
    }

    /**
     * Writes the edited video to file. Returns file, or null when a straight copy of the source
     * fails; a failed FFmpeg run, metadata parse errors and other failures propagate to the caller.
     */
    protected File exportVideo(File file, Pair<MediaInfo, MusicTrack> pair) throws IOException {
        MediaInfo media = pair.first;
        MusicTrack musicTrack = pair.second;
        boolean noWatermark = screen.watermarkDisabled;
        FFmpegHelper fFmpegHelper = FFmpegHelper.getInstance();
        // The retriever is released in the finally block even when setDataSource throws, and that
        // exception still reaches the caller.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String widthString;
        String heightString;
        String orientationString;
        try {
            retriever.setDataSource(media.path);
            widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            orientationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } finally {
            retriever.release();
        }
        Pair<Integer, Integer> size;
        // Dimensions from the file's metadata take precedence; the MediaInfo size is the fallback
        // when either value is missing.
        if (!TextUtils.isEmpty(widthString) && !TextUtils.isEmpty(heightString)) {
            g.b("BaseEditPresenter", "find width");
            size = new Pair<Integer, Integer>(Integer.parseInt(widthString), Integer.parseInt(heightString));
        } else {
            g.b("BaseEditPresenter", "cannot find width");
            size = new Pair<Integer, Integer>(media.width, media.height);
        }

        boolean saveOriginal = false;
        Bitmap mask;
        mask = screen.getEditedBitmap(true);
        int offsetX = 0;
        int offsetY = 0;
        // With no result bitmap and the watermark kept, or no music to add, the source is copied
        // unchanged. With the watermark removed, none of the cropping below runs and both offsets
        // stay 0.
        if (mask == null && (!noWatermark || musicTrack == null)) {
            saveOriginal = true;
        } else if (!noWatermark) {
            try {
                if (size.first != mask.getWidth() || size.second != mask.getHeight()) {
                    // When the mask size differs from the video size and a rotation is known, the
                    // mask is turned back by the complement of that rotation; for example,
                    // rotation 90 rotates the mask by 270.
                    if (!TextUtils.isEmpty(orientationString)) {
                        mask = BitmapSaver.rotate(mask, 360 - Integer.valueOf(orientationString));
                    }
                }
                long lastTime = System.currentTimeMillis();
                // optimize bitmap size
                int maskWidth = mask.getWidth();
                int maskHeight = mask.getHeight();
                // The bounds are found on a copy scaled down 4 times per axis: a 1080x1920 mask is
                // scanned as 270x480, which is 129600 pixels instead of about 2 million.
                int wScale = 4;
                int hScale = 4;
                Bitmap newBitmap = BitmapSaver.scale(mask, new Pair<Integer, Integer>(maskWidth / wScale, maskHeight / hScale));
                int newWidth = newBitmap.getWidth();
                int newHeight = newBitmap.getHeight();
                int[] pixels = new int[newWidth * newHeight];
                newBitmap.getPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);
                // bounds of the non-transparent pixels on the downscaled copy
                int minX = newWidth + 1;
                int maxX = -1;
                int minY = newHeight + 1;
                int maxY = -1;
                for (int i = 0; i < newWidth; i++) {
                    for (int j = 0; j < newHeight; j++) {
                        // Only a pixel whose whole ARGB value is 0 counts as empty.
                        if (pixels[j * newWidth + i] != 0) {
                            if (i < minX) {
                                minX = i;
                            }
                            if (i > maxX) {
                                maxX = i;
                            }
                            if (j < minY) {
                                minY = j;
                            }
                            if (j > maxY) {
                                maxY = j;
                            }
                        }
                    }
                }
                long pastTime = System.currentTimeMillis() - lastTime;
                g.b("BaseEditPresenter", "minX:\t" + minX + "maxX:\t" + maxX + "minY:\t" + minY + "maxY:\t" + maxY);
                // Bounds are mapped back to full size; for example, minX 10 and maxX 60 give
                // offsetX 40 and cropWidth 200.
                offsetX = minX * wScale;
                offsetY = minY * hScale;
                int cropWidth = (maxX - minX) * wScale;
                int cropHeight = (maxY - minY) * hScale;
                // 6 pixels of padding are added only when they still fit inside the mask; the
                // scaled-down scan can miss up to one scale step at the edge.
                if (offsetX + cropWidth < maskWidth - 6) {
                    cropWidth += 6;
                }
                if (offsetY + cropHeight < maskHeight - 6) {
                    cropHeight += 6;
                }
                // Moves the origin back by half a scale step, which is 2 pixels; for example,
                // offsetX 40 becomes 38. An offset of 2 or less is left as it is.
                if (offsetX > 0.5 * wScale) {
                    offsetX -= 0.5 * wScale;
                }
                if (offsetY > 0.5 * hScale) {
                    offsetY -= 0.5 * hScale;
                }
                // Throws if the rectangle runs past the mask; the catch below handles that like
                // any other failure.
                mask = Bitmap.createBitmap(mask, offsetX, offsetY, cropWidth, cropHeight);
                g.b("BaseEditPresenter", "pass:\t" + pastTime);
            } catch (Throwable throwable) {
                // Any failure during cropping falls back to the full, uncropped mask at offset 0,
                // or to a straight copy when no mask can be obtained.
                mask = screen.getEditedBitmap(true);
                offsetX = 0;
                offsetY = 0;
                if (mask == null && !noWatermark) {
                    saveOriginal = true;
                }
            }
        }

        if (saveOriginal) {
            try {
                FileCopier.copy(new File(media.path), file);
            } catch (IOException e) {
                g.e("BaseEditPresenter", Log.getStackTraceString(e));
                file = null;
            }
            return file;
        }

        // Video and audio files that cacheMedia split from this source earlier; null when nothing
        // is cached.
        Pair<File, File> mediaPair = EditCache.getInstance().getMediaFiles(media.path);
        boolean hasCache = mediaPair != null;

        if (musicTrack != null) {
            String audioPath;
            if (musicTrack.fromAssets) {
                audioPath = FileUtils.getAssetPath(musicTrack.localPath);
            } else {
                audioPath = musicTrack.localPath;
            }

            // If the track's audio cannot be extracted, the cached split is skipped, and the track
            // path is used as it stands against the source video.
            File audioFile = EditCache.getInstance().extractAudioFile(audioPath);
            if (audioFile != null) {
                audioPath = audioFile.getAbsolutePath();
            } else {
                hasCache = false;
            }

            String[] commands = null;
            // Four command sets, one for each combination of watermark kept or removed and cache
            // present or absent; the watermarked variants place the mask at offsetX and offsetY.
            if (!noWatermark) {
                if (hasCache) {
                    g.b("BaseEditPresenter", "has waterMark hasMusic hasCache");
                    commands = fFmpegHelper.buildOverlayCommand(mediaPair.first.getAbsolutePath(), mask, offsetX, offsetY, audioPath, file.getAbsolutePath());
                } else {
                    g.b("BaseEditPresenter", "has waterMark hasMusic noCache");
                    commands = fFmpegHelper.buildWatermarkWithAudioCommands(media, audioPath, mask, offsetX, offsetY, size, file.getAbsolutePath());
                }
            } else {
                if (hasCache) {
                    g.b("BaseEditPresenter", "no waterMark hasMusic hasCache");
                    commands = fFmpegHelper.buildCopyMuxCommand(mediaPair.first.getAbsolutePath(), audioPath, file.getAbsolutePath());
                } else {
                    g.b("BaseEditPresenter", "no waterMark hasMusic noCache");
                    commands = fFmpegHelper.buildMuxCommand(media.path, audioPath, file.getAbsolutePath());
                }
            }
            checkExport(fFmpegHelper.runCommands(commands), file);
        } else {
            // Without music the mask is never null here, because a null mask with no track has
            // already taken the straight-copy path; the cached variant muxes the cached audio file
            // back in.
            String[] cmd;
            if (hasCache) {
                g.b("BaseEditPresenter", "has waterMark noMusic has cache");
                cmd = fFmpegHelper.buildOverlayCommand(mediaPair.first.getAbsolutePath(), mask, offsetX, offsetY, mediaPair.second.getAbsolutePath(), file.getAbsolutePath());
            } else {
                g.b("BaseEditPresenter", "has waterMark noMusic nocache");
                cmd = fFmpegHelper.buildWatermarkCommands(media.path, mask, offsetX, offsetY, size, file.getAbsolutePath());
            }
            checkExport(fFmpegHelper.runCommands(cmd), file);
        }
        return file;
    }

    /**
     * A failed FFmpeg run throws, so the caller reports the save as failed; what the run left at
     * the output is deleted.
     */
    private static void checkExport(FFmpegHelper.TranscodeResult result, File file) throws IOException {
        if (!result.success) {
            file.delete();
            throw new IOException("video export failed", result.error);
        }
    }

    /**
     * Splits a source video into separate video and audio files and registers them in EditCache,
     * so a later exportVideo can use them. It runs on an io thread and its Boolean result is
     * ignored; a missing or empty source, or a cache hit, skips the split.
     */
    public void cacheMedia(final String path) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File srcFile = new File(path);
                boolean result = false;
                if (srcFile.exists() && srcFile.length() > 0) {
                    EditCache cache = EditCache.getInstance();
                    if (cache.getMediaFiles(path) != null) {
                        g.b("BaseEditPresenter", "hit cache");
                        result = true;
                    } else {
                        Pair<String, String> targetPair = cache.buildMediaPaths(path);
                        if (targetPair == null) {
                            result = false;
                        } else {
                            File videoFile = new File(targetPair.first);
                            File audioFile = new File(targetPair.second);
                            // Leftover target files from an earlier run are removed so that the
                            // split writes fresh output.
                            if (videoFile.exists()) {
                                videoFile.delete();
                            }
                            if (audioFile.exists()) {
                                audioFile.delete();
                            }
                            String[] command = FFmpegHelper.getInstance().buildSplitCommands(path, targetPair.first, targetPair.second);
                            FFmpegHelper.TranscodeResult splitResult = FFmpegHelper.getInstance().runCommands(command);
                            g.b("BaseEditPresenter", "cache to\t" + targetPair.first + "\t" + targetPair.second);
                            // The pair is registered only when the split succeeds.
                            result = splitResult.success && cache.cacheMediaPair(path, targetPair);
                        }
                    }
                }
                return result;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new IgnoringSubscriber());
    }

    /**
     * Shows only non-playing items, and never while paused or saving. The item is remembered so
     * onResume can show it again.
     */
    public void showEffect(VideoItem item, boolean updateBars, int buttonVisibility) {
        if (!paused && !saving && !item.playing) {
            screen.showEffect(item, updateBars, buttonVisibility);
            currentEffect = item;
        }
    }

    /**
     * Only playing items are hidden and clear currentEffect; a non-playing item leaves it set.
     */
    public void hideEffect(VideoItem item, boolean updateBars, int buttonVisibility) {
        if (item.playing) {
            screen.hideEffect(item, updateBars, buttonVisibility);
            currentEffect = null;
        }
    }

    /**
     * Called before a video save and on pause; it acts only when the current effect is playing.
     */
    protected void hideCurrentEffect() {
        if (currentEffect != null && currentEffect.playing) {
            screen.hideEffect(currentEffect, false, View.GONE);
        }
    }

    /**
     * Uses the same gate as showEffect, but leaves currentEffect as it is and always passes false
     * and View.GONE.
     */
    private void showCurrentEffect() {
        if (currentEffect != null && !paused && !saving && !currentEffect.playing) {
            screen.showEffect(currentEffect, false, View.GONE);
        }
    }

    @Override
    public void onResume() {
        // paused is cleared first because showCurrentEffect checks it.
        paused = false;
        showCurrentEffect();
    }

    @Override
    public void onPause() {
        // paused is set before hiding, so showEffect calls made during the pause do nothing.
        paused = true;
        hideCurrentEffect();
    }

    @Override
    public void onDestroy() {
        // Drops every reference the actions use; the presenter is not expected to receive calls
        // after this.
        currentEffect = null;
        activity = null;
        screen = null;
        items = null;
    }
}
