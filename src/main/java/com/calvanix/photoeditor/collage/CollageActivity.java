/*
 * Runs the collage editor for a set of media paths passed in through start(). onCreate reads the
 * paths, loads templates for both ratios when there are 1 to 9 paths, and setupViews wires the
 * horizontal template strip, the ratio toggle, and the cancel and confirm buttons. Picking a
 * template in the adapter re-renders CollageView at the current ratio, and the toggle swaps which
 * ratio's list the adapter shows. Confirm renders the collage to a bitmap, writes it to a file,
 * saves it to the gallery, and finishes with RESULT_OK. onDestroy logs a leave event built from
 * the save state, the selected position and the ratio.
 */
package com.calvanix.photoeditor.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.e;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.collage.view.CollageView;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.ActivityResumeHelper;
import com.calvanix.photoeditor.event.EventLogger;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.model.CollageTemplate;
import com.calvanix.photoeditor.model.MediaInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollageActivity extends BaseActivity {

    final String tag = CollageActivity.class.getSimpleName();

    @BindView(R.id.templateRecyclerView)
    RecyclerView mTemplateRecyclerView;
    @BindView(R.id.collageView)
    CollageView mCollageView;
    @BindView(R.id.ok_action)
    ImageView mOkImageView;
    @BindView(R.id.cancel_action)
    ImageView mCancelImageView;
    @BindView(R.id.ll_ratioChange)
    View mRatioChangeLayout;
    @BindView(R.id.ratioChangeView)
    ImageView mRatioChangeView;

    /**
     * Stays null unless the launching intent carries a non-empty "media_info" array, so onCreate
     * and bindFirstTemplate test it before use.
     */
    private String[] mediaPaths = null;

    private CollageTemplateAdapter adapter;

    private List<CollageTemplate> templates = null;

    /**
     * Filled once in onCreate for the current path count, with a key for every RatioType; the
     * ratio toggle only reads from it and never reloads.
     */
    private Map<CollageConstant.RatioType,List<CollageTemplate>> templatesByRatio = null;

    // 是否保存了

    private boolean saved = false;

    /**
     * Shared by the template listener, the confirm handler and onDestroy. It starts as oneToOne
     * and flips between the two values on each ratio click.
     */
    private CollageConstant.RatioType ratioType;

    private int selectedIndex = 0;
    /**
     * Set on any toggle click, even when a second click returns to the first ratio; it is reported
     * as switch_ratio.
     */
    private boolean ratioChanged = false;

    /**
     * Rejects a null fragment or empty data before building the intent. The array travels under
     * the "media_info" key that readMediaPaths reads, and the result goes back to the fragment
     * under requestCode.
     */
    public static final void start(Fragment fragment, final String[] datas, final int requestCode) throws IllegalArgumentException {
        if (fragment == null || datas == null || datas.length == 0) {
            throw new IllegalArgumentException("input data Illegal");
        }
        Intent intent = new Intent(fragment.getContext(), CollageActivity.class);
        intent.putExtra("media_info", datas);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collage);
        // Binding must follow setContentView so that the @BindView fields resolve before
        // setupViews uses them.
        ButterKnife.bind(this);

        readMediaPaths();


        ratioType = CollageConstant.RatioType.oneToOne;
        // Templates load only for 1 to 9 paths. With 0 or 10 or more, templates stays null, and
        // bindFirstTemplate then hides the collage and removes the confirm listener.
        if (mediaPaths != null && mediaPaths.length > 0 && mediaPaths.length < 10) {
            templatesByRatio = CollageTemplateManager.getInstance(this).loadTemplatesByRatio(mediaPaths.length);
            templates = templatesByRatio != null ? templatesByRatio.get(ratioType) : null;
        }
        setupViews();
    }

    public void setupViews() {

        mTemplateRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mTemplateRecyclerView.addItemDecoration(new CollageItemDecoration(this));
        adapter = new CollageTemplateAdapter(getApplicationContext());
        adapter.setTemplates(templates,ratioType);
        mTemplateRecyclerView.setAdapter(adapter);

        // Runs for user clicks and also for the automatic selection the adapter makes when it
        // binds its selected position. It reads ratioType when it fires, so it always uses the
        // current ratio.
        adapter.setListener(collageTemplate
                -> mCollageView.changeTemplate(collageTemplate)
                .withRatio(ratioType)
                .refresh());

        mCancelImageView.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        mOkImageView.setOnClickListener(view -> {
            long startTime = System.currentTimeMillis();
            Bitmap bitmap;
            // The output is always 1080 wide; threeToFour gives 1080x1440, a 3:4 portrait.
            if (ratioType == CollageConstant.RatioType.oneToOne) {
                bitmap = mCollageView.createBitmap(1080, 1080);
            } else {
                bitmap = mCollageView.createBitmap(1080, 1440);
            }
            if (bitmap == null) {
                Log.e(tag, "save picture fail");
            } else {
                String imagePath = FileUtils.saveBitmapWithPrefix(bitmap, "calvanix_collage_");
                Log.e(tag, "onClick imagePath = " + imagePath + " time --> " + (System.currentTimeMillis() - startTime));
                // The size is read before recycle because the bitmap must not be touched
                // afterwards; only the file path and the size are passed on.
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                Log.e(tag, "onClick width = " + width + ", height = " + height);
                bitmap.recycle();

                final MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.type = 1;
                mediaInfo.mediaSource = 3;
                mediaInfo.path = imagePath;
                mediaInfo.width = width;
                mediaInfo.height = height;
                mediaInfo.hasWaterMark = true;

                GalleryManager galleryManager = GalleryManager.getInstance();
                // The callback is posted to a view so the UI work runs on the main thread. The
                // finishing and destroyed check skips it if the activity closed while saving.
                galleryManager.saveMedia(mediaInfo, mediaInfo1 -> mOkImageView.post(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        Logger.d(tag, mediaInfo1.path + " saved!");
                        AppSettings.getInstance().setUnreadMediaNumber(AppSettings.getInstance().getUnreadMediaNumber() + 1);
                        e.a(getApplicationContext(), R.string.success_saved_to_gallery);
                        // saved becomes true only here, so onDestroy reports "confirm" only after
                        // a gallery save reached this point.
                        saved = true;
                        setResult(RESULT_OK);
                        finish();
                    }
                }));
            }
        });
        // After the list swap, notifyDataSetChanged rebinds the items. Rebinding the item at the
        // adapter's selected position selects it again, which re-renders the collage at the new
        // ratio.
        mRatioChangeLayout.setOnClickListener(v -> {
            ratioChanged = true;
            if (ratioType == CollageConstant.RatioType.oneToOne) {
                ratioType = CollageConstant.RatioType.threeToFour;
                mRatioChangeView.setImageResource(R.drawable.collage_ratio_3_4);
            } else {
                ratioType = CollageConstant.RatioType.oneToOne;
                mRatioChangeView.setImageResource(R.drawable.collage_ratio_1_1);
            }
            templates = templatesByRatio != null?templatesByRatio.get(ratioType):null;
            adapter.setTemplates(templates,ratioType);

            adapter.notifyDataSetChanged();
        });
        // Called last because it may clear the confirm listener that was set above.
        bindFirstTemplate();
    }

    private void readMediaPaths() {
        final Intent intent = getIntent();
        if (intent != null) {
            String[] selectedMediaPaths = intent.getStringArrayExtra("media_info");
            if (selectedMediaPaths != null && selectedMediaPaths.length > 0) {
                mediaPaths = selectedMediaPaths;
            }
        }
    }

    /**
     * Binds the first template of the current ratio. If there are no paths or no templates, the
     * collage is hidden and confirm does nothing.
     */
    private void bindFirstTemplate() {
        CollageTemplate collageTemplate = null;
        if (templates != null && templates.size() > 0) {
            collageTemplate = templates.get(0);
        }
        if (mediaPaths != null && mediaPaths.length > 0 && collageTemplate != null) {
            mCollageView.bindData(collageTemplate, mediaPaths,ratioType);
        } else {
            mCollageView.setVisibility(View.GONE);
            mOkImageView.setOnClickListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            ActivityResumeHelper.onResume(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
        // If params is null, the event is still logged without params. template_position is
        // 1-based, so selected position 0 is sent as 1. Any exception is caught so that
        // super.onDestroy still runs.
        JSONObject params = mCollageView.getTrackEventJson();
            if (params != null) {
                params.put("action", saved?"confirm":"cancel");
                params.put("template_position", adapter.getSelectedPosition() + 1);
                params.put("switch_ratio", ratioChanged?"true":"false");
                params.put("aspect_ratio", ratioType == CollageConstant.RatioType.oneToOne?"1:1":"3:4");
            }
            EventLogger.logEvent("album_collage_leave", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
