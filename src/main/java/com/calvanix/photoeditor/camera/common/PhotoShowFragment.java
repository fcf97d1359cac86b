/*
 * Shows a saved photo and turns its save and share buttons into streams of the photo path.
 * onCreateView builds the PhotoShowScreen with the path set beforehand through setPhotoPath, and
 * onViewCreated subscribes the buttons so each click emits the path on saveClicks or shareClicks.
 */
package com.calvanix.photoeditor.camera.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.MvpFragment;

import rx.subjects.PublishSubject;

public class PhotoShowFragment extends MvpFragment<PhotoShowPresenter, PhotoShowScreen> {

    public String photoPath;
    public PublishSubject<String> saveClicks = PublishSubject.create();
    public PublishSubject<String> shareClicks = PublishSubject.create();

    /**
     * Must be called before the view is created, since onCreateView hands the path to the screen
     * at that point.
     */
    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_show, container, false);
        screen = new PhotoShowScreen(getActivity(), root, photoPath);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each click emits photoPath as it is at click time, which is null if it was never set.
        subscribe(screen.saveButton, v -> saveClicks.onNext(photoPath));
        subscribe(screen.shareButton, v -> shareClicks.onNext(photoPath));
    }
}
