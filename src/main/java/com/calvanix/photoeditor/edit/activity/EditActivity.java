/*
 * Opens the editor on one MediaInfo passed by Intent, and gives its parent activity the edit
 * screen, presenter and layout. The static starters put the media, a position and a source tag
 * into extras, and initViews reads them back. createEditScreen then builds the screen from the
 * media and source. createEditPresenter builds the presenter from that screen, the position and a
 * flag derived from the source.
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
public class EditActivity extends EditActivity2 {
    private MediaInfo mediaInfo;
    private int position;
    /**
     * True only when the launch source is exactly "store_beautify"; the value is handed to the
     * presenter.
     */
    private boolean storeBeautify = false;

    /**
     * The extra keys must match the ones read in initViews; startForResult uses the same keys.
     */
    public static void start(Context context, MediaInfo info, int position, String from) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("media_info", info);
        intent.putExtra("position", position);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, MediaInfo info,
            int position, int requestCode, String from) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("media_info", info);
        intent.putExtra("position", position);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override public BaseEditPresenter createPresenter() {
        return createEditPresenter();
    }

    @Override public BaseEditScreen createScreen() {
        return createEditScreen();
    }

    @Override public int getLayoutId() {
        return R.layout.activity_edit;
    }

    public EditPresenter createEditPresenter() {
        // Casts the inherited screen, so the screen must already exist. position and storeBeautify
        // only carry launch values if initViews ran first.
        return new EditPresenter(this, (BaseEditScreen) screen, position, storeBeautify);
    }

    public EditScreen createEditScreen() {
        // mediaInfo and source come from initViews; if the media extra was absent, mediaInfo is
        // null here.
        return new EditScreen(this, mediaInfo, source);
    }

    @Override public void initViews() {
        Intent intent = getIntent();
        // Without the media extra nothing is read: position stays 0, storeBeautify stays false and
        // source keeps its earlier value.
        if (intent.hasExtra("media_info")) {
            mediaInfo = (MediaInfo) intent.getSerializableExtra("media_info");
            position = intent.getIntExtra("position", 0);
            source = intent.getStringExtra("from");
            // Calling equals on the literal keeps a null "from" extra from throwing. For example,
            // "store_beautify" gives true and null gives false.
            storeBeautify = "store_beautify".equals(source);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public BottomPanelController getOverlayController() {
        // Returns null until the screen exists; after that it assumes the screen is an EditScreen.
        return screen != null ? ((EditScreen) screen).getBottomPanel() : null;
    }
}
