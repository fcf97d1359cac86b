/*
 * Loads the music track list off the main thread. With a network connection it asks the cloud file
 * service for music files and turns them into tracks. It falls back to the bundled default tracks
 * when offline or when the service returns no files. Results arrive on the Android main thread.
 */
package com.calvanix.photoeditor.edit.music;

import android.app.Activity;

import com.bytedance.common.utility.CollectionUtils;
import com.bytedance.common.utility.NetworkUtils;
import com.calvanix.photoeditor.base.mvp.FragmentPresenter;
import com.calvanix.photoeditor.common.service.cloud.CloudFileApi2;
import com.calvanix.photoeditor.common.service.ServiceLocator;
import com.calvanix.photoeditor.model.CloudFile;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class MusicPresenter extends FragmentPresenter {
    private Activity activity;

    public MusicPresenter(Activity activity) {
        this.activity = activity;
    }

    public Observable<List<MusicTrack>> loadMusic() {
        // fromCallable defers all of this until subscription, and an exception thrown inside
        // reaches the subscriber's error handler.
        return Observable.fromCallable(() -> {
            List<MusicTrack> tracks;
            if (NetworkUtils.isNetworkAvailable(activity)) {
                CloudFileApi2 api = ServiceLocator.getInstance().getService(CloudFileApi2.class);
                List<CloudFile> cloudFiles = api.getMusicFiles();
                if (!CollectionUtils.isEmpty(cloudFiles)) {
                    tracks = new ArrayList<>();
                    MusicTrack.loadCloudTracks(activity, tracks, cloudFiles);
                } else {
                    tracks = MusicTrack.loadDefaultTracks(activity);
                }
            } else {
                tracks = MusicTrack.loadDefaultTracks(activity);
            }
            return tracks;
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public void destroy() {
        activity = null;
    }
}
