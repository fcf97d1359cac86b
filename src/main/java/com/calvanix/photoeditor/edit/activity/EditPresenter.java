/*
 * Edits items taken from the gallery and saves the result back to it. The constructor copies the
 * gallery's items into the local list and shows the requested position. Each save action shows a
 * loading dialog and exports on an io thread, with exportVideo for videos and saveImage for
 * photos, writing a time-stamped file. It then inserts the file through insertMedia and, in that
 * callback, either finishes with RESULT_OK or puts the new item at the front of the pager. Only
 * the video save raises the saving flag that blocks effects.
 */
package com.calvanix.photoeditor.edit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;

import com.bytedance.article.common.utility.e;
import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.edit.music.MusicTrack;
import com.calvanix.photoeditor.util.DialogUtils;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.model.MediaInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;

public class EditPresenter extends BaseEditPresenter {

    /**
     * When true, a successful save ends the activity instead of showing the new item.
     */
    private boolean finishOnSave;

    public EditPresenter(FragmentActivity activity, BaseEditScreen screen, final int position, boolean finishOnSave) {
        super(activity, screen);
        // Items are copied into this presenter's own LinkedList, so later inserts and deletes here
        // change only that list. A null gallery list leaves it empty and the screen untouched.
        List<MediaItem> srcItems = GalleryManager.getInstance().getItems();
        if (srcItems != null) {
            items.addAll(srcItems);
            screen.setMediaItems(items, position);
        }
        this.finishOnSave = finishOnSave;
    }

    @Override
    public Action1<Pair<MediaInfo, MusicTrack>> getVideoSaveAction() {
        return new Action1<Pair<MediaInfo, MusicTrack>>() {
            @Override
            public void call(final Pair<MediaInfo, MusicTrack> pair) {
                final MediaInfo media = pair.first;
                final Dialog pd = DialogUtils.showLoading(activity);
                // saving is raised before hiding the current effect so that no effect can be shown
                // again while the export runs; both the success and the error handler lower it.
                saving = true;
                hideCurrentEffect();
                File dir = FileUtils.getVideoDir();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Date now = new Date();
                String timeStamp = dateFormatter.format(now);
                // The file name uses the local time to the second in the video directory; the
                // photo action below builds its name the same way.
                final File output = new File(dir, "calvanix_" + timeStamp + ".mp4");
                Observable.fromCallable(new Callable<File>() {
                    @Override
                    public File call() throws Exception {
                        long startTime = System.currentTimeMillis();
                        File result = exportVideo(output, pair);
                        // Reports the export time in milliseconds from the io thread. This happens
                        // only when exportVideo returns, including when it returns null after a
                        // failed copy.
                        screen.onSave(System.currentTimeMillis() - startTime);
                        return result;
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {
                    @Override
                    public void call(final File file) {
                        saving = false;
                        // A null file means the straight copy failed; only the dialog is dismissed
                        // and no message string is used.
                        if (file == null) {
                            DialogUtils.dismiss(pd);
                        } else {
                            // The saved media is always marked as having a watermark, whether or
                            // not the screen disabled it.
                            insertMedia(media, true, file, new SaveCallback() {
                                @Override
                                public void onSaved(MediaInfo newMediaInfo) {
                                    DialogUtils.dismiss(pd);
                                    e.a(activity, activity.getString(R.string.success_saved_to_gallery));
                                    if (finishOnSave) {
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    } else {
                                        MediaItem item = new MediaItem();
                                        item.type = newMediaInfo.type;
                                        item.path = newMediaInfo.path;
                                        // The saved file becomes the first pager item and is shown
                                        // straight away.
                                        items.add(0, item);
                                        screen.setMediaItems(items, 0);
                                        screen.markAsSaved();
                                    }
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors thrown by exportVideo, such as a failed FFmpeg run or unreadable
                        // metadata, end here, so the save is reported as failed.
                        DialogUtils.dismiss(pd);
                        saving = false;
                        e.a(activity, activity.getString(R.string.edit_video_failed));
                        g.e("EditPresenter", Log.getStackTraceString(throwable));
                    }
                });
            }
        };
    }

    @Override
    public Action1<MediaInfo> getPhotoSaveAction() {
        return new Action1<MediaInfo>() {
            @Override
            public void call(final MediaInfo mediaInfo) {
                final Dialog pd = DialogUtils.showLoading(activity);
                File dir = FileUtils.getPhotoDir();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Date now = new Date();
                String timeStamp = dateFormatter.format(now);
                final File output = new File(dir, "calvanix_" + timeStamp + ".jpg");
                Observable.fromCallable(new Callable<File>() {
                    @Override
                    public File call() throws Exception {
                        // Returns null when the screen has no edited bitmap; the subscriber then
                        // only dismisses the dialog.
                        return saveImage(output);
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {
                    @Override
                    public void call(final File file) {
                        if (file == null) {
                            DialogUtils.dismiss(pd);
                        } else {
                            // Photos report -1 instead of an elapsed time, and the call is made on
                            // the main thread, unlike the video path.
                            screen.onSave(-1L);
                            insertMedia(mediaInfo, true, file, new SaveCallback() {
                                @Override
                                public void onSaved(MediaInfo newMediaInfo) {
                                    DialogUtils.dismiss(pd);
                                    e.a(activity, activity.getString(R.string.success_saved_to_gallery));
                                    if (finishOnSave) {
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    } else {
                                        // Unlike the video path, the screen is marked as saved
                                        // before the pager is updated.
                                        screen.markAsSaved();
                                        MediaItem item = new MediaItem();
                                        item.type = newMediaInfo.type;
                                        item.path = newMediaInfo.path;
                                        items.add(0, item);
                                        screen.setMediaItems(items, 0);
                                    }
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Unlike the video path, no failure string is used; only the dialog is
                        // dismissed.
                        DialogUtils.dismiss(pd);
                        g.e("EditPresenter", Log.getStackTraceString(throwable));
                    }
                });
            }
        };
    }
}
