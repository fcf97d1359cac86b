/*
 * Runs the art-style filter screen for one image, given by path. It builds the style list with the
 * original image first and gives the fragment two subjects. The fragment emits on them to ask to
 * close or to save. A close emission finishes the activity on the main thread. A save emission is
 * handled on an IO thread: the activity asks the fragment for the styled file and copies it into
 * the public directory under a timestamped name. It then adds the copy to the gallery and, back on
 * the main thread, sets RESULT_OK or RESULT_CANCELED and finishes. onDestroy unsubscribes all
 * three subscriptions before dropping the subjects.
 */
package com.calvanix.photoeditor.edit.artfilter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.article.common.utility.ToastUtils2;
import com.bytedance.common.utility.Logger2;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.edit.artfilter.model.ArtFilter;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.ActivityResumeHelper;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.share.util.FileCopier;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.observers.Subscribers;
import rx.subjects.PublishSubject;

/**
 * 风格滤镜页面
 */
public class ArtFilterActivity extends BaseActivity {
    /**
     * The fragment emits on this to ask the activity to close; the emitted bitmap is ignored and
     * only the event matters.
     */
    private PublishSubject<Bitmap> closeSubject = PublishSubject.create();
    /**
     * Each save request carries the media info to clone for the gallery entry and the style string
     * that is passed to fragment.getArtFilterFile.
     */
    private PublishSubject<Pair<MediaInfo,String>> saveSubject = PublishSubject.create();
    private Subscription backSubscription;
    private Subscription saveSubscription;
    /**
     * This field is written on an IO thread in the save handler and read on the main thread in
     * onDestroy, and volatile makes the latest write visible there. Each save overwrites it, so
     * onDestroy can cancel only the most recent copy.
     */
    private volatile Subscriber<MediaInfo> copySubscription;

    /**
     * 启动页面
     * @param center
     * @param imagePath
     */
    public static void start(Activity center, String imagePath,String from, int requestCode) {
        // The caller gets the result through onActivityResult with this requestCode, and it is
        // RESULT_OK only after a successful save; onCreate reads the two extras back by the same
        // keys.
        Intent intent = new Intent(center, ArtFilterActivity.class);
        // 图片路径
        intent.putExtra("extra_path", imagePath);
        // 来自
        intent.putExtra("from", from);
        center.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_filter);

        Intent intent = getIntent();
        final String path = intent.getStringExtra("extra_path");
        final String from = intent.getStringExtra("from");
        // A missing or empty path ends the activity before any fragment or subscription exists, so
        // onDestroy then finds all three subscription fields null; the entry event is logged only
        // for a real path.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        } else {
            //埋点
            DefaultEventLogger.logEvent("editing_art_enter","from",from);
        }

        //加载风格
        List<ArtFilter> filters = new ArrayList<>();
        // Entry 0 is the unstyled picture itself, with the image path as its thumbnail and an
        // empty third argument; adapter and screen both treat index 0 as the original.
        filters.add(new ArtFilter(path, getString(R.string.original_image), ""));
        // Filters from the settings take the place of the preset list whenever the settings have
        // any.
        if (AppSettings.getInstance().hasArtFilters()) {
            filters.addAll(AppSettings.getInstance().getArtFilters());
        } else {
            filters.addAll(ArtFilter.getPreset());
        }
        // Index 1, the first real style, starts selected, matching the initial selectedIndex of 1
        // in ArtFilterScreen.
        filters.get(1).selected = true;

        final ArtFilterFragment fragment = new ArtFilterFragment();
        // The fragment gets the subjects, the list and the path before the transaction that adds
        // it is committed.
        fragment.init(closeSubject, saveSubject,filters, path);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.parent, fragment)
                .commit();

        // observeOn moves each close request onto the main thread whatever thread emitted it, and
        // finish is called there.
        backSubscription = closeSubject.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                   public void call(Bitmap bitmap) {
                        finish();
                    }
                });

        // Save requests are observed on the IO scheduler, and fromCallable below has no
        // subscribeOn, so the copy and the gallery insert also run on that IO thread.
        saveSubscription = saveSubject.observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Action1<Pair<MediaInfo, String>>() {
                    @Override
                  public  void call(final Pair<MediaInfo, String> pair) {
                        rx.Observable.fromCallable(new Callable<MediaInfo>() {
                            @Override
                            public MediaInfo call() throws Exception {
                                // A null file from the fragment makes the callable return null,
                                // which the main-thread handler turns into RESULT_CANCELED.
                                File newImageFile = fragment.getArtFilterFile(pair.second);
                                if (newImageFile == null) {
                                    return null;
                                }
                                // The gallery entry is built from a clone, so the pair's MediaInfo
                                // itself gets no new path.
                                MediaInfo mediaInfo = pair.first.clone();
                                File publicDir = FileUtils.getPublicDir();
                                // The name has second resolution: calvanix_ followed by eight date
                                // digits, an underscore, six time digits and .jpg.
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                File copyFile = new File(publicDir, "calvanix_" + timeStamp + ".jpg");
                                FileCopier.copy(newImageFile, copyFile);
                                String filePath = copyFile.getAbsolutePath();
                                // Both paths point at the public copy rather than at the file the
                                // fragment produced.
                                mediaInfo.path = filePath;
                                mediaInfo.originalPath = filePath;
                                GalleryManager.getInstance().addMedia(mediaInfo, null);
                                return mediaInfo;
                            }
                        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(copySubscription = Subscribers.create(new Action1<MediaInfo>() {
                                    @Override
                                    public void call(MediaInfo mediaInfo) {
                                        if (mediaInfo != null) {
                                            ToastUtils2.showToast(getApplicationContext(),R.string.success_saved_to_gallery);
                                            // 埋点
                                            String selectedStyle = fragment.getSelectedStyleName();
                                            if(!TextUtils.isEmpty(selectedStyle) && !TextUtils.isEmpty(selectedStyle))
                                            {
                                                try {
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("art_filter_name",selectedStyle);
                                                    jsonObject.put("from",from);

                                                    DefaultEventLogger.logJsonEvent("editing_save_art",jsonObject);
                                                } catch (JSONException e) {
                                                    //ignore
                                                }
                                            }
                                            //设置结果
                                            setResult(RESULT_OK);
                                        }else{
                                            // A null callable result, meaning no styled file,
                                            // reports a cancel to the caller.
                                            setResult(RESULT_CANCELED);
                                        }
                                        finish();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                  public  void call(Throwable throwable) {
                                        // The error path finishes without calling setResult, so
                                        // the caller receives the default RESULT_CANCELED; the
                                        // stack trace is logged afterwards.
                                        finish();
                                        Logger2.e("ArtFilterActivity", Log.getStackTraceString(throwable));
                                    }
                                }));
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityResumeHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // This stops the two outer subscriptions and any running save copy before the subjects
        // are dropped, so no further close, save or copy results reach this activity.
        if (backSubscription != null && !backSubscription.isUnsubscribed())
        {
            backSubscription.unsubscribe();
        }
        if (saveSubscription != null && !saveSubscription.isUnsubscribed())
        {
            saveSubscription.unsubscribe();
        }
        Subscription copy = copySubscription;
        if (copy != null && !copy.isUnsubscribed())
        {
            copy.unsubscribe();
        }

        closeSubject = null;
        saveSubject = null;
        super.onDestroy();
    }
}
