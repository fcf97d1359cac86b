/*
 * Binds the cover layout's views and turns user actions into two subjects that
 * FaceChangeCoverActivity subscribes to. closeSubject fires for the toolbar back button and
 * menuSubject for the chosen MenuPopup item. Both the face-change button and the cover view log
 * the same event and open the menu.
 */
package com.calvanix.photoeditor.faceChange.cover;

import android.app.Activity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.BaseScreen;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.widget.MenuItem;
import com.calvanix.photoeditor.widget.MenuPopup;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public class FaceChangeCoverScreen extends BaseScreen {
    private static final String TAG = FaceChangeCoverScreen.class.getSimpleName();

    @BindView(R.id.bar_title)
    TextView mTitle;
    @BindView(R.id.face_change)
    TextView mFaceChangeButton;

    /**
     * These are public so the activity can subscribe. They emit from view click callbacks on the
     * main thread.
     */
    public PublishSubject<Void> closeSubject = PublishSubject.create();
    public PublishSubject<MenuItem> menuSubject = PublishSubject.create();


    MenuPopup menu;
    private Activity activity;

    public FaceChangeCoverScreen(Activity activity){
        this.activity = activity;
        // Binding to the decor view needs the activity's content view to be set already. It must
        // happen before mTitle and mFaceChangeButton are used below.
        ButterKnife.bind(this,activity.getWindow().getDecorView());

        menu = new MenuPopup(this.activity);
        mTitle.setText(R.string.face_change);

        mFaceChangeButton.setOnClickListener(v -> {
            DefaultEventLogger.logEvent("change_face_click_button");
            menu.show(this.activity);
        });

        populateMenu();
    }

    private void populateMenu() {
        List<MenuItem> items = new ArrayList<>();
        // The tags "camera" and "album" are what FaceChangeCoverPresenter.onMenuItemClick branches
        // on.
        items.add(new MenuItem("camera",  activity.getResources().getString(R.string.camera), R.drawable.ic_camera_windows));
        items.add(new MenuItem("album",  activity.getResources().getString(R.string.album), R.drawable.ic_window_change));

        menu.setItems(items, c -> {
            menuSubject.onNext(c);
        });
    }

    @OnClick(R.id.toolbar_back)
    void onToolBarClick(){
        // The emission carries no value; subscribers react only to the event.
        closeSubject.onNext(null);
    }

    @OnClick(R.id.cover)
    void onCoverClick(){
        DefaultEventLogger.logEvent("change_face_click_button");
        menu.show(this.activity);
    }

    @Override
    public void destroy() {
        super.destroy();

        closeSubject = null;
        menuSubject = null;

        activity = null;
        menu = null;
    }
}
