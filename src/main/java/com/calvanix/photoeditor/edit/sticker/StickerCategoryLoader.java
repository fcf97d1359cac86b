/*
 * Presenter that builds sticker categories off the main thread for StickerFragment and hands them
 * back on the main thread; it holds the activity only as a Context until destroy clears it.
 */
package com.calvanix.photoeditor.edit.sticker;

import android.app.Activity;

import com.calvanix.photoeditor.base.mvp.FragmentPresenter;
import com.calvanix.photoeditor.common.service.ServiceLocator;
import com.calvanix.photoeditor.common.service.cloud.CloudFileApi;
import com.calvanix.photoeditor.model.CloudFile;
import com.ss.android.common.util.NetworkUtils;

import java.util.List;

import rx.Observable;

public class StickerCategoryLoader extends FragmentPresenter {
    private Activity activity;

    public StickerCategoryLoader(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void destroy() {
        activity = null;
    }

    // cloud stickers when online, falling back to the local sticker folders
    public Observable<List<StickerCategory>> loadCategories(String source) {
        // fromCallable defers the work until subscription, so each subscribe repeats the network
        // check and fetch, then emits one list or an error.
        return Observable.fromCallable(() -> {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                List<CloudFile> cloudFiles = ServiceLocator.getInstance()
                        .getService(CloudFileApi.class).getStickerFiles();
                if (!com.bytedance.common.utility.f.a(cloudFiles)) {
                    List<StickerCategory> categories = StickerCategories.loadCloudCategories(activity, source, cloudFiles);
                    // Cloud files that fill no category still fall back to the local folders, for
                    // instance when none of them match the source or a known tag.
                    if (!com.bytedance.common.utility.f.a(categories)) {
                        return categories;
                    } else {
                        return StickerCategories.loadLocalCategories(activity);
                    }
                }
            }
            return StickerCategories.loadLocalCategories(activity);
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
