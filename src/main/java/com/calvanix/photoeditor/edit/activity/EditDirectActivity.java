/*
 * Opens the direct editor for one MediaInfo, without a position, and links its screen's share
 * events to the presenter's share actions. initViews reads the media and source tag from the
 * Intent. The screen is built from those values and the presenter from the screen. After the
 * parent's onCreate, both share subjects are subscribed and the presenter is asked to show the
 * media.
 */
package com.calvanix.photoeditor.edit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.panel.BottomPanelController;
import com.calvanix.photoeditor.model.MediaInfo;

/**
 * <p/>
 * 编辑界面，有滤镜，贴图，文字，音乐等操作界面
 */
public class EditDirectActivity extends EditActivity2 {
    private MediaInfo mediaInfo;

    /**
     * Unlike EditActivity, no position extra is sent; startForResult also takes requestCode as its
     * last argument.
     */
    public static void start(Context context, MediaInfo info, String from) {
        Intent intent = new Intent(context, EditDirectActivity.class);
        intent.putExtra("media_info", info);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, MediaInfo info,
            String from, int requestCode) {
        Intent intent = new Intent(activity, EditDirectActivity.class);
        intent.putExtra("media_info", info);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override public BaseEditPresenter createPresenter() {
        return createDirectPresenter();
    }

    @Override public BaseEditScreen createScreen() {
        return createDirectScreen();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run after super.onCreate has set screen and presenter to the direct types, or
        // these casts fail. Music shares drive the video-sharing action.
        subscribe(((EditDirectScreen) screen).musicShareSubject,
                ((EditDirectPresenter) presenter).shareVideoAction());
        // Plain shares go to the image-sharing action. After that the media read in initViews is
        // shown, which is null if the extra was absent.
        subscribe(((EditDirectScreen) screen).plainShareSubject,
                ((EditDirectPresenter) presenter).shareImageAction());
        ((EditDirectPresenter) presenter).showMedia(mediaInfo);
    }

    @Override public int getLayoutId() {
        return R.layout.activity_direct_edit;
    }

    public EditDirectPresenter createDirectPresenter() {
        // Casts the inherited screen, so the screen must be created before the presenter.
        return new EditDirectPresenter(this, (EditDirectScreen) screen);
    }

    public EditDirectScreen createDirectScreen() {
        return new EditDirectScreen(this, mediaInfo, source);
    }

    @Override public void initViews() {
        Intent intent = getIntent();
        // If the media extra is missing, mediaInfo stays null and source is left unchanged, so
        // showMedia later receives null.
        if (intent.hasExtra("media_info")) {
            mediaInfo = (MediaInfo) intent.getSerializableExtra("media_info");
            source = intent.getStringExtra("from");
        }
    }

    @Override public BottomPanelController getOverlayController() {
        // Returns null until the screen exists; after that it assumes the screen is an
        // EditDirectScreen.
        return screen != null ? ((EditDirectScreen) screen).getBottomPanel() : null;
    }
}
