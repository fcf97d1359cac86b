/*
 * Drives an editor for a single media item: the media being shown sits at index 0 of items, and
 * each save or share replaces that entry with the new file and refreshes the screen. Saves render
 * the edit on an io thread, then on the main thread pass the file to insertMedia, reset the
 * screen, mark it saved and raise the unread count. Shares write files to share paths and then
 * hand a Uri to shareMediaAction. Display copies made for image sharing are kept in tempFiles and
 * deleted in onDestroy.
 */
package com.calvanix.photoeditor.edit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;

import com.bytedance.article.common.utility.e;
import com.bytedance.common.utility.f;
import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.BitmapSaver;
import com.calvanix.photoeditor.edit.music.MusicTrack;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.reactive.IgnoringSubscriber;
import com.calvanix.photoeditor.util.DialogUtils;
import com.calvanix.photoeditor.util.FileShareHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;

public class EditDirectPresenter extends BaseEditPresenter {
    /**
     * Holds the last media given to showMedia; this class reads it only to pass it on to the
     * screen.
     */
    private MediaInfo media;
    /**
     * Collects the display copies written by shareImageAction until onDestroy deletes them. Share
     * files are never added.
     */
    private List<File> tempFiles = new ArrayList<>();

    public EditDirectPresenter(FragmentActivity activity, EditDirectScreen screen) {
        super(activity, screen);
    }

    public void showMedia(MediaInfo media) {
        // A null media is ignored. A non-null one is appended to items and shown from position 0,
        // the entry that the save and share actions later replace.
        if (media != null) {
            this.media = media;
            MediaItem item = new MediaItem();
            item.path = media.path;
            item.type = media.type;
            items.add(item);
            screen.setMediaItems(items, 0);
            ((EditDirectScreen) screen).setMediaInfo(this.media);
        }
    }

    @Override
    public rx.functions.Action1<Void> finishAction() {
        return v -> {
            // RESULT_OK is set before finish, so the caller gets it whatever happened during the
            // edit.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        };
    }

    @Override
    public rx.functions.Action1<Pair<MediaInfo, MusicTrack>> getVideoSaveAction() {
        return pair -> {
            final MediaInfo info = pair.first;

            final Dialog dialog = DialogUtils.showLoading(activity);
            // saving stays true until the export result or its error arrives on the main thread,
            // and both paths clear it.
            saving = true;
            hideCurrentEffect();
            File localDir = FileUtils.getVideoDir();
            // The name is snapedit_ plus a local yyyyMMdd_HHmmss stamp, so two saves within the
            // same second get the same file name.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File target = new File(localDir, "snapedit_" + time + ".mp4");
            Observable.fromCallable(
                    () -> {
                        long start = System.currentTimeMillis();
                        File file = exportVideo(target, pair);
                        // onSave receives the export time in milliseconds and is called on the io
                        // thread. The photo save instead passes -1 from the main thread.
                        screen.onSave(System.currentTimeMillis() - start);
                        return file;
                    }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(outFile -> {
                saving = false;
                // A null file from exportVideo only closes the dialog. No message is shown and
                // nothing is inserted.
                if (outFile == null) {
                    DialogUtils.dismiss(dialog);
                } else {
                    // insertMedia gets the screen's isNotLastWatermark flag and the exported file.
                    // Its callback's MediaInfo supplies the type and path for the new item 0.
                    insertMedia(info, ((EditDirectScreen) screen).isNotLastWatermark(), outFile, savedInfo -> {
                        // The callback may run after the screen or items have been cleared, and it
                        // then does nothing.
                        if (screen == null || items == null) {
                            return;
                        }

                        DialogUtils.dismiss(dialog);
                        // resetEdits(true) runs before item 0 is swapped, so the edits are cleared
                        // before the saved file is shown.
                        screen.resetEdits(true);

                        MediaItem mi = new MediaItem();
                        mi.type = savedInfo.type;
                        mi.path = savedInfo.path;

                        items.set(0, mi);
                        screen.setMediaItems(items, 0);
                        ((EditDirectScreen) screen).setMediaInfo(savedInfo);
                        screen.markAsSaved();
                        e.a(activity, activity.getString(R.string.success_saved_to_gallery));
                        incrementEditCount();
                    });
                }
            }, error -> {
                // On error the dialog closes and saving is cleared, but item 0 and the screen are
                // left as they were.
                DialogUtils.dismiss(dialog);
                saving = false;
                e.a(activity, activity.getString(R.string.edit_video_failed));
                g.e("EditDirectPresenter", Log.getStackTraceString(error));
            });
        };
    }

    /**
     * This action overrides nothing. It exports to FileUtils' share path instead of the video
     * directory and switches the screen to that file without inserting it. It uses
     * resetEdits(false) where the saves pass true.
     */
    public rx.functions.Action1<Pair<MediaInfo, MusicTrack>> shareVideoAction() {
        return pair -> {
            final MediaInfo info = pair.first;

            final Dialog dialog = DialogUtils.showLoading(activity);
            saving = true;
            hideCurrentEffect();
            Observable.fromCallable(
                    () -> exportVideo(new File(FileUtils.getShareVideoPath(activity)),
                            pair)).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(file -> {
                        saving = false;
                        DialogUtils.dismiss(dialog);
                        if (file != null) {
                            screen.resetEdits(false);
                            // Only the clone is changed, and both its path and originalPath become
                            // the exported file.
                            final MediaInfo newInfo = info.clone();
                            newInfo.path = file.getAbsolutePath();
                            newInfo.originalPath = file.getAbsolutePath();
                            newInfo.hasWaterMark = ((EditDirectScreen) screen).isNotLastWatermark();

                            MediaItem mi = new MediaItem();
                            mi.type = newInfo.type;
                            mi.path = newInfo.path;
                            items.set(0, mi);
                            screen.setMediaItems(items, 0);
                            ((EditDirectScreen) screen).setMediaInfo(newInfo);
                            ((EditDirectScreen) screen).lockWatermarkForVideo();
                            // The share runs 1500 ms later on the main looper, after the screen
                            // already shows the exported file. A null file skips this whole block.
                            new Handler(Looper.getMainLooper()).postDelayed(
                                    () -> shareMediaAction().call(new Pair<>(newInfo.type,
                                            FileShareHelper.getShareUri(activity, file))), 1500);
                        }
                    }, throwable -> {
                        DialogUtils.dismiss(dialog);
                        saving = false;
                        // Errors close the dialog and clear saving, with no message to the user.
                        g.e("EditDirectPresenter", Log.getStackTraceString(throwable));
                    });
        };
    }

    @Override
    public rx.functions.Action1<MediaInfo> getPhotoSaveAction() {
        return info -> {
            final Dialog dialog = DialogUtils.showLoading(activity);

            File localDir = FileUtils.getPhotoDir();
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File target = new File(localDir, "snapedit_" + time + ".jpg");
            Observable.fromCallable(
                    () -> saveImage(target)).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(file -> {
                if (file == null) {
                    DialogUtils.dismiss(dialog);
                } else {
                    screen.onSave(-1L);
                    insertMedia(info, ((EditDirectScreen) screen).isNotLastWatermark(),
                            file, savedInfo -> {
                        if (items == null || screen == null) {
                            return;
                        }
                        DialogUtils.dismiss(dialog);

                        MediaItem mi = new MediaItem();
                        mi.type = savedInfo.type;
                        mi.path = savedInfo.path;
                        // Here item 0 is swapped before resetEdits(true), the reverse of the order
                        // in the video save.
                        items.set(0, mi);
                        screen.setMediaItems(items, 0);
                        screen.resetEdits(true);

                        ((EditDirectScreen) screen).setMediaInfo(savedInfo);
                        screen.markAsSaved();
                        e.a(activity, activity.getString(R.string.success_saved_to_gallery));
                        incrementEditCount();
                    });
                }
            }, error -> {
                DialogUtils.dismiss(dialog);
                g.e("EditDirectPresenter", Log.getStackTraceString(error));
            });
        };
    }

    /**
     * Writes screen.getEditedBitmap(false) to the file's path with BitmapSaver and returns the
     * same File. A null bitmap is logged and returns null instead.
     */
    protected File saveBitmap(File file) {
        Bitmap bitmap = screen.getEditedBitmap(false);
        if (bitmap == null) {
            g.e("EditDirectPresenter", "null image result");
            return null;
        } else {
            BitmapSaver.save(bitmap, file.getAbsolutePath());
        }
        return file;
    }

    public rx.functions.Action1<MediaInfo> shareImageAction() {
        return info -> {
            final Dialog dialog = DialogUtils.showLoading(activity);

            // Both files use the same name from FileUtils.getFileName(info), one under the share
            // path and one under the display path.
            File shareFile = new File(FileUtils.getShareFilePath(activity,
                    FileUtils.getFileName(info)));
            File displayFile = new File(FileUtils.getDisplayFilePath(activity,
                    FileUtils.getFileName(info)));
            Observable.fromCallable(() -> {
                // The display copy holds getEditedBitmap(false) and the share copy holds what
                // saveImage writes. Neither return value is checked, and only the display copy is
                // queued for deletion.
                saveBitmap(displayFile);
                saveImage(shareFile);
                tempFiles.add(displayFile);
                return null;
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(ignored -> {
                        DialogUtils.dismiss(dialog);
                        screen.resetEdits(false);

                        final MediaInfo newInfo = info.clone();
                        newInfo.path = displayFile.getAbsolutePath();
                        newInfo.originalPath = displayFile.getAbsolutePath();
                        // The screen shows the display copy, marked as having no watermark. The
                        // shared Uri comes from shareFile, so the file shown and the file shared
                        // are different, and sharing starts at once with no delay.
                        newInfo.hasWaterMark = false;

                        MediaItem mi = new MediaItem();
                        mi.type = newInfo.type;
                        mi.path = newInfo.path;
                        items.set(0, mi);
                        screen.setMediaItems(items, 0);
                        ((EditDirectScreen) screen).setMediaInfo(newInfo);
                        ((EditDirectScreen) screen).lockWatermarkForVideo();
                        shareMediaAction().call(new Pair<>(newInfo.type,
                                FileShareHelper.getShareUri(activity, shareFile)));
                    }, throwable -> {
                        DialogUtils.dismiss(dialog);
                        g.e("EditDirectPresenter", Log.getStackTraceString(throwable));
                    });
        };
    }

    private void incrementEditCount() {
        AppSettings appSettings = AppSettings.getInstance();
        // Read-modify-write of the unread count, run once per completed save.
        appSettings.setUnreadMediaNumber(appSettings.getUnreadMediaNumber() + 1);
    }

    @Override
    public void onDestroy() {
        // When the check on tempFiles passes, the display copies are deleted on an io thread and
        // the list is emptied. Delete results and any error go unused, and super.onDestroy runs
        // without waiting for them.
        if (!f.a(tempFiles)) {
            Observable.fromCallable(() -> {
                for (File file : tempFiles) {
                    file.delete();
                }
                tempFiles.clear();
                return null;
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new IgnoringSubscriber());
        }

        super.onDestroy();
    }
}
