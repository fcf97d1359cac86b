/*
 * Hosts the face-style screen for one photo path passed in the launching Intent, wiring a
 * FaceChangeScreen (views and click streams) to a FaceChangePresenter (style requests and result
 * files). onCreate builds both, subscribes to the screen's style, back, save and share subjects,
 * and only then calls showCover, which emits the first style; the order matters because a
 * PublishSubject does not replay to late subscribers. Each selected style runs
 * presenter.changeFace and sends the result pair to one of the screen's preview or error displays.
 * Saving decodes the presenter's cached file on an io thread and registers it with GalleryManager,
 * and sharing hands that file to the screen's popup.
 */
package com.calvanix.photoeditor.faceChange;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.article.common.utility.ToastUtils2;
import com.bytedance.common.utility.Logger2;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.MvpActivity;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.ActivityResumeHelper;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.faceChange.cache.FaceChangeCache;
import com.calvanix.photoeditor.share.util.FileCopier;
import com.calvanix.photoeditor.util.DialogUtils;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.model.MediaInfo;
import com.ss.android.common.util.NetworkUtils;

import java.io.File;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FaceChangeActivity extends MvpActivity<FaceChangePresenter, FaceChangeScreen> {

    private static final String TAG = FaceChangeActivity.class.getSimpleName();

    /**
     * imagePath and source come from the "image_path" and "from" extras; source is only ever
     * compared with "camera", so any other value, including null, counts as album input.
     */
    String imagePath;
    String source;


    /**
     * Launches the screen; path must be non-empty, or onCreate finishes straight away.
     */
    public static void start(Activity activity, String path, String from) {
        Intent intent = new Intent(activity, FaceChangeActivity.class);
        intent.putExtra("image_path", path);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.d(TAG,"onCreate...");
        setStatusBarEnabled(false);
        setContentView(R.layout.activity_change_face);

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("image_path");
        source = intent.getStringExtra("from");
        // Without a path there is nothing to transform, so the activity closes before the screen
        // or presenter is built.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }


        screen = new FaceChangeScreen(this, imagePath,source);
        presenter = new FaceChangePresenter(this, screen);

        presenter.setSourcePath(imagePath);

        // These subscriptions must exist before showCover below, because showCover emits the first
        // style through styleSelected and earlier emissions would be lost.
        subscribe(screen.styleSelected, type -> loadPreview(type));
        subscribe(screen.backClicks, o -> onBackPressed());
        subscribe(screen.saveClicks, type -> saveToGallery(type));
        subscribe(screen.shareClicks, type -> shareStyle(type));

        screen.showCover();
    }


    /**
     * Cleared on the first result that reaches the main thread, so the preview-enter event is
     * logged once per activity instance.
     */
    boolean isFirstPreview = true;
    private void loadPreview(String type) {
        // The loading dialog is dismissed in both the success and the error callback.
        Dialog dialog = DialogUtils.showLoadingDialog(this, getString(R.string.art_filter_loading));

        // changeFace yields a pair whose first is the result bitmap and whose second is a status
        // code; a null pair is treated as a network failure.
        presenter.changeFace(type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    DialogUtils.dismissDialog(dialog);
                    if (screen != null) {

                        if(isFirstPreview){
                            isFirstPreview = false;
                            try{
                                JSONObject params = new JSONObject();
                                params.put("mode",("camera".equals(source)?"camera":"album"));
                                // "result" is "yes" only when a bitmap came back, whatever the
                                // status code.
                                if(pair != null && pair.first != null){
                                    params.put("result", "yes");
                                }else{
                                    params.put("result", "no");
                                }
                                DefaultEventLogger.logEvent("change_effect_preview_enter",params);
                            }catch (Exception e){

                            }
                        }

                        Logger2.d(TAG, "loadChangeFaceStyle pair " + pair);
                        // A null pair goes to the network error and a bitmap to showPreview; with
                        // no bitmap the status picks the message, e.g. 1000 shows the upload
                        // error, 454 or 455 the no-face error, and any other code the network
                        // error.
                        if (pair == null) {
                            screen.showNetworkError();
                        } else if (pair.first != null) {
                            screen.showPreview(pair.first);
                        } else {
                            // 454 and 455 mean no face was found in the photo
                            if(pair.second != 454 && pair.second!=455){
                                if(pair.second==1000){
                                    screen.showUploadError();
                                }else{
                                    screen.showNetworkError();
                                }
                            }else{
                                screen.showNoFaceError();
                            }


                        }
                    }
                }, throwable -> {
                    DialogUtils.dismissDialog(dialog);
                    // Any thrown error, including one raised inside changeFace, is shown to the
                    // user as a network error.
                    Logger2.e(TAG, Log.getStackTraceString(throwable));
                    if (screen != null) {
                        screen.showNetworkError();
                    }
                });
    }

    /**
     * type is the current style name from the screen's save click, or null when the screen has no
     * current item.
     */
    private void saveToGallery(final String type) {
        Logger2.d(TAG, "saveToGallery begin.... thread name = " + Thread.currentThread().getName());
        if (TextUtils.isEmpty(type)) {
            Logger2.d(TAG, "saveToGallery style is null will return ");
            return;
        }


        try{
            JSONObject params = new JSONObject();
            params.put("mode",("camera".equals(source)?"camera":"album"));
            params.put("effect",type);
            DefaultEventLogger.logEvent("change_effect_save",params);
        }catch (Exception e){

        }

        // Decoding, copying and writing run on Schedulers.io() and the toast on the main thread; a
        // missing or undecodable cached file yields false and the failure toast.
        Observable.fromCallable(() -> {
            boolean success = false;
            Logger2.d(TAG, "saveToGallery save thread name = " + Thread.currentThread().getName());
            File cachedFile = presenter.getCachedFile(type);
            if (cachedFile != null && cachedFile.exists()) {
                Bitmap decodedBitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
                if (decodedBitmap == null) {
                    return false;
                }
                // copy gives a mutable ARGB_8888 bitmap, which is written under a
                // "calvanix_single_" prefix; the new path and size are recorded in a MediaInfo for
                // the gallery.
                Bitmap cachedBitmap = decodedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                String path = FileUtils.saveBitmapWithPrefix(cachedBitmap, "calvanix_single_");
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.type = 1;
                mediaInfo.mediaSource = 2;
                mediaInfo.path = path;
                mediaInfo.width = cachedBitmap.getWidth();
                mediaInfo.height = cachedBitmap.getHeight();
                mediaInfo.hasWaterMark = true;
                GalleryManager.getInstance().addMedia(mediaInfo, null);
                // The unread-media counter is bumped only after the gallery entry has been added.
                AppSettings.getInstance().incrementUnreadMediaNumber();
                success = true;
            }
            return success;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Action1<Boolean>) aBoolean -> {
                    Logger2.d(TAG, "saveToGallery toast thread name = " + Thread.currentThread().getName());
                    if (aBoolean) {
                        ToastUtils2.displayToast(getApplicationContext(), R.string.success_saved_to_gallery);
                    } else {
                        ToastUtils2.displayToast(getApplicationContext(), R.string.face_change_save_fail);
                    }
                });
    }

    private void shareStyle(final String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }

        // The network check comes before the cached-file lookup; when offline a toast is shown and
        // nothing else happens.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils2.displayToast(this, R.string.please_check_network);
            return;
        }

        // The popup opens only when the async lookup returns a file that exists; otherwise the
        // click has no visible effect.
        presenter.getCachedFileAsync(type).subscribe((Action1<File>) shareFile -> {
            if (shareFile != null && shareFile.exists()) {
                screen.showShareDialog(shareFile);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        ActivityResumeHelper.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share popup; only when none was visible does it clear the
        // saved selection and leave the screen.
        boolean dismiss = screen.dismissSharePopup();
        if (!dismiss) {
            AppSettings.getInstance().clearFaceChangeSelection();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the input file of a camera session is deleted, while album input stays on disk; the
        // cache is cleared in either case.
        if("camera".equals(source) && !TextUtils.isEmpty(imagePath)){
            FileCopier.deleteFile(imagePath);
        }
        FaceChangeCache.getInstance().clear();
    }
}
