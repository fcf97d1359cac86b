package com.calvanix.photoeditor.edit.artfilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.g;
import com.bytedance.retrofit2.b.e;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.base.mvp.FragmentPresenter;
import com.calvanix.photoeditor.base.mvp.MvpFragment;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.edit.artfilter.model.ArtFilter;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.BitmapSaver;
import com.calvanix.photoeditor.edit.panel.BottomPanelAnimator;
import com.calvanix.photoeditor.edit.panel.EditCallback;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.model.MediaInfo;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * Hosts ArtFilterScreen and renders the styles it asks for on the server (/prisma), keeping each
 * result of the current picture in a file per style. Two uses: the art filter page (init, with the
 * photo's path) and the editor's panel (show, with the edited picture), where the host must be an
 * EditActivity2. init or show must be called before the view is created.
 */
public class ArtFilterFragment extends MvpFragment<FragmentPresenter, ArtFilterScreen> {
    private static final String TAG = "ArtFilterFragment";

    private PublishSubject<Bitmap> backSubject;
    private PublishSubject<Pair<MediaInfo, String>> saveSubject;
    private PublishSubject<Bitmap> applySubject;
    private PublishSubject<Bitmap> previewSubject;
    private List<ArtFilter> filters;
    private String path;
    private Bitmap picture;
    private MediaInfo mediaInfo;
    private boolean standalone;
    private boolean ready = false;

    /**
     * The picture sent to the server; in the editor a temp copy of the edited picture. It and the
     * result files are set on the main thread only, and only for the current picture (keepFor).
     */
    private File sourceFile;
    private final Map<String, File> resultFiles = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The style last asked for; results for other styles that arrive late are dropped. */
    private String pendingStyle;
    private Subscription renderSubscription;

    /** For the art filter page: close and save requests go to the activity. */
    public void init(PublishSubject<Bitmap> close, PublishSubject<Pair<MediaInfo, String>> save,
                     List<ArtFilter> filters, String path) {
        this.backSubject = close;
        this.saveSubject = save;
        this.filters = filters;
        this.path = path;
        this.standalone = false;
        ready = true;
    }

    /**
     * For the editor's panel: back sends the picture as it was, apply the rendered one, and each
     * rendered style is previewed on the preview subject.
     */
    public void show(PublishSubject<Bitmap> back, PublishSubject<Bitmap> apply, PublishSubject<Bitmap> preview,
                     List<ArtFilter> filters, Bitmap picture, MediaInfo info) {
        this.backSubject = back;
        this.applySubject = apply;
        this.previewSubject = preview;
        this.filters = filters;
        this.picture = picture;
        this.mediaInfo = info;
        this.standalone = true;
        ready = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without init or show the fragment removes itself and shows no view.
        if (!ready) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_art_filter, container, false);
        if (standalone) {
            screen = new ArtFilterScreen(getActivity(), view, backSubject, applySubject, filters, mediaInfo, true);
            screen.setPreview(picture, previewSubject);
        } else {
            screen = new ArtFilterScreen(getActivity(), view, backSubject, saveSubject, filters, false);
        }
        subscribe(screen.styleSubject, this::render);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!standalone) {
            loadPhoto();
        }
    }

    /** The page's photo, sampled down towards screen size, and its MediaInfo. */
    private void loadPhoto() {
        final int maxSize = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        sourceFile = new File(path);
        Observable.fromCallable(() -> {
            Bitmap bitmap = BitmapSaver.decode(path, maxSize);
            MediaInfo info = GalleryManager.getInstance().createMediaInfo(getActivity(), path, 1);
            return new Pair<>(bitmap, info);
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    if (screen == null) {
                        return;
                    }
                    if (pair.second != null) {
                        screen.updateMediaInfo(pair.second);
                    }
                    if (pair.first != null) {
                        screen.applyOriginalBitmap(pair.first);
                    }
                }, throwable -> g.e(TAG, Log.getStackTraceString(throwable)));
    }

    private void render(final String style) {
        pendingStyle = style;
        if (renderSubscription != null && !renderSubscription.isUnsubscribed()) {
            renderSubscription.unsubscribe();
        }
        final File cached = getArtFilterFile(style);
        final Bitmap source = picture;
        renderSubscription = Observable.fromCallable(() -> {
            if (cached != null) {
                return new Pair<>(BitmapFactory.decodeFile(cached.getAbsolutePath()), 0);
            }
            return requestStyle(style, source);
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (screen == null || !style.equals(pendingStyle)) {
                        return;
                    }
                    if (result != null && result.first != null) {
                        screen.showBitmap(result.first);
                    } else if (result != null && result.second == 455) {
                        screen.showNeedFace();
                    } else {
                        screen.showNoNetwork();
                    }
                }, throwable -> {
                    g.e(TAG, Log.getStackTraceString(throwable));
                    if (screen != null && style.equals(pendingStyle)) {
                        screen.showNoNetwork();
                    }
                });
    }

    /**
     * Runs on the io thread. The bitmap and 0, or null and the server's error code (454, 455);
     * null without network. The files it writes are kept only while source is the current picture.
     */
    private Pair<Bitmap, Integer> requestStyle(String style, Bitmap source) throws Exception {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            g.e(TAG, "no network.");
            return null;
        }
        File file = sourceFile;
        if (file == null || !file.exists()) {
            if (source == null) {
                return null;
            }
            file = new File(FileUtils.createFileName(getActivity(), "art_source_"));
            if (!BitmapSaver.save(source, file.getAbsolutePath())) {
                return null;
            }
            final File saved = file;
            keepFor(source, () -> sourceFile = saved);
        }
        com.bytedance.retrofit2.b.c body = new com.bytedance.retrofit2.b.c();
        body.a("image", new e("image/*", file));
        com.bytedance.retrofit2.t<com.bytedance.retrofit2.b.f> response =
                ApiFactory.getArtEffectApi().artFilterFromFile(style, body).a();
        if (!response.d()) {
            return new Pair<>(null, response.b());
        }
        Bitmap bitmap;
        try (InputStream in = response.e().d_()) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap != null) {
            // one name per style: a late result of another style, rendered in the same second, can't overwrite it
            File result = new File(FileUtils.createFileName(getActivity(), "art_result_" + style + "_"));
            if (BitmapSaver.save(bitmap, result.getAbsolutePath())) {
                keepFor(source, () -> resultFiles.put(style, result));
            }
        }
        return new Pair<>(bitmap, 0);
    }

    /**
     * Runs the write on the main thread unless setPreview has meanwhile replaced source, the
     * picture the request was made for: a late request must not store the old picture's files
     * for the new one.
     */
    private void keepFor(Bitmap source, Runnable write) {
        mainHandler.post(() -> {
            if (source == picture) {
                write.run();
            }
        });
    }

    /** The rendered result of the style for the current picture, or null if there is none. */
    public File getArtFilterFile(String style) {
        File file = resultFiles.get(style);
        return file != null && file.exists() && file.length() > 0 ? file : null;
    }

    public String getSelectedStyleName() {
        return screen != null ? screen.getSelectedStyleName() : null;
    }

    /**
     * A new picture (the edited photo as it is now) drops the results of the old one; null keeps
     * the current picture.
     */
    public void setPreview(Bitmap picture, MediaInfo info, int selectedIndex) {
        if (picture != null && picture != this.picture) {
            this.picture = picture;
            deleteFiles();
        }
        if (info != null) {
            mediaInfo = info;
        }
        if (screen != null) {
            screen.updateState(picture, info, selectedIndex);
        }
    }

    /** Deletes the result files and, in the editor, the temp source copy, and forgets them. */
    private void deleteFiles() {
        for (File file : resultFiles.values()) {
            file.delete();
        }
        resultFiles.clear();
        if (standalone && sourceFile != null) {
            sourceFile.delete();
        }
        sourceFile = null;
    }

    /** Closes the panel through the host's panel controller, running the callback's steps. */
    public void setCallback(EditCallback callback) {
        if (screen != null) {
            screen.attachAnimator(new BottomPanelAnimator(callback));
        }
    }

    /** Back hands the picture back as it was. */
    public void onBackPressed() {
        if (screen != null) {
            screen.returnOriginal();
        }
    }

    public void reset() {
        if (screen != null) {
            screen.reset();
        }
    }

    @Override
    public void onDestroy() {
        if (renderSubscription != null && !renderSubscription.isUnsubscribed()) {
            renderSubscription.unsubscribe();
        }
        deleteFiles();
        super.onDestroy();
    }
}
