/*
 * Binds the photo preview layout: it loads the photo into the image view and turns each tap on the
 * save and share buttons into an emission of the tapped View.
 */
package com.calvanix.photoeditor.camera.common;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.FragmentScreen;
import com.calvanix.photoeditor.image.ImageLoader;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Shows the photo just taken, with a save and a share button. Each click of a button is emitted
 * on saveButton / shareButton.
 */
public class PhotoShowScreen extends FragmentScreen {
    public final Observable<View> saveButton;
    public final Observable<View> shareButton;

    private final PublishSubject<View> saveClicks = PublishSubject.create();
    private final PublishSubject<View> shareClicks = PublishSubject.create();

    public PhotoShowScreen(Activity activity, View root, String photoPath) {
        // Callers get the subjects only as Observables, so they can subscribe but cannot push
        // clicks of their own.
        saveButton = saveClicks;
        shareButton = shareClicks;
        ImageView photoView = root.findViewById(R.id.iv_photo_show);
        // Without a path or an activity the image stays empty, but both buttons are still wired.
        if (photoPath != null && activity != null) {
            ImageLoader.with(activity).load(photoPath).into(photoView);
        }
        root.findViewById(R.id.btn_photo_save).setOnClickListener(saveClicks::onNext);
        root.findViewById(R.id.btn_photo_share).setOnClickListener(shareClicks::onNext);
    }
}
