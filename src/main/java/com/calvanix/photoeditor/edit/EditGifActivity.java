/*
 * Lets the user pick the fast or normal version of a GIF, type a one-line caption over it, and
 * save or share the result. onCreate reads the two GIF paths, the media info and the frame
 * directory, then builds the speed chooser and the caption box. Centring a speed sets speedIndex
 * and previews that GIF. Save or share renders the caption and watermark bitmaps on the UI thread,
 * then SaveMediaTask draws them onto every frame in the work directory in the background and
 * passes the output to the gallery, a share popup or a toast. savedFlags and savedPaths, indexed
 * by speedIndex, let an unchanged result be reused; any text change clears the flags, and back
 * skips the discard dialog when the current speed is saved.
 */
package com.calvanix.photoeditor.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.e;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.camera.CameraConfig;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.dialog.AlertDialogHelper;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.ActivityResumeHelper;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.IllustratorDimens;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.share.SharePopupView;
import com.calvanix.photoeditor.util.DialogUtils;
import com.calvanix.photoeditor.util.FileShareHelper;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;
import com.calvanix.photoeditor.view.SpeedyScrollCenterLinearLayoutManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGifActivity extends BaseActivity {

    @BindView(R.id.share_popup_stub)
    ViewStub mSharePopupStub;
    @BindView(R.id.iv_save)
    ImageView mSave;
    @BindView(R.id.iv_share)
    ImageView mShare;
    @BindView(R.id.fl_painter_writer_capture_layer)
    FrameLayout mPainterWriterCaptureLayer;
    @BindView(R.id.rv_speed_chooser)
    AutoHorizontalCenterRecycleView mSpeedChooser;
    @BindView(R.id.bottomActionBar)
    RelativeLayout mBottomActionBar;
    @BindView(R.id.gif_simpleDraweeView)
    ImageView mGifImageView;
    @BindView(R.id.iv_water_mark)
    ImageView mWaterMark;
    @BindView(R.id.tv_text_add)
    EditText mTextAdd;
    @BindView(R.id.shelter)
    View mShelter;
    @BindView(R.id.rl_speed_chooser)
    RelativeLayout mSpeedChooserLayout;
    @BindView(R.id.iv_back)
    ImageView mBack;

    /**
     * 0 is the quick speed and 1 the normal one, following the label order; it also indexes the
     * two-slot savedFlags and savedPaths.
     */
    private int speedIndex;
    /**
     * Null when the caption is empty; it is built on the UI thread before each task and read by
     * the task on its worker thread.
     */
    private Bitmap textBitmap;
    private Bitmap watermarkBitmap;

    private String normalGifPath;
    private String fastGifPath;

    /**
     * Every file in this directory is treated as a frame and decoded when a GIF is generated.
     */
    private String workDir;

    private SharePopupView sharePopup;
    private MediaInfo mediaInfo;

    /**
     * One flag per speed, set once that speed's output has been saved or shared with the current
     * caption.
     */
    private boolean[] savedFlags = new boolean[2];
    /** The saved GIF of each speed, shared again while its flag holds. */
    private String[] savedPaths = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("editGif");
        setContentView(R.layout.fragment_gif_edit);
        // Views must be bound before the setup calls below, which all use the bound fields.
        ButterKnife.bind(this);

        // Must run before setupTextInput, whose speed chooser decoration reads itemMargin and
        // verticalMargin and whose scroll callback loads the paths read here.
        initFromIntent();
        setupTextInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DefaultEventLogger.logEvent("camera_gif_enter");
        ActivityResumeHelper.onResume(this);
        // The chooser is re-centred on each resume, not only on the first.
        mSpeedChooser.scrollToCenter();
    }

    private void initFromIntent() {
        itemMargin = (int) e.b(EditGifActivity.this, 32);
        verticalMargin = (int) e.b(EditGifActivity.this, 3);

        workDir = FileUtils.getWorkDir(this);

        Intent intent = getIntent();
        fastGifPath = intent.getStringExtra("FAST_GIF_PATH");
        normalGifPath = intent.getStringExtra("NORMAL_GIF_PATH");

        // Its path is overwritten by SaveMediaTask with the file it produces or reuses.
        mediaInfo = (MediaInfo) intent.getSerializableExtra("media_param");
    }

    private void setupTextInput() {
        setupSpeedChooser();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Tapping the shelter ends editing; the focus listener below then hides the shelter again.
        mShelter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTextAdd.clearFocus();
                imm.hideSoftInputFromWindow(mTextAdd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // While the field has focus the hint is cleared and the shelter shown; losing focus
        // restores the hint and hides the shelter.
        mTextAdd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                ActivityResumeHelper.onResume(EditGifActivity.this);
                EditText editor = (EditText) view;
                if (hasFocus) {
                    editor.setHint("");
                    showShelter();
                } else {
                    editor.setHint(getResources().getString(R.string.tap_to_add_text));
                    hideShelter();
                }
            }
        });
        // createTextBitmap reads the caption's rendered pixels from this drawing cache.
        mTextAdd.setDrawingCacheEnabled(true);
        mTextAdd.setSingleLine();

        mTextAdd.addTextChangedListener(new TextWatcher() {
            // The width limit is computed once, when the watcher is created.
            float maxWidth = e.b(getApplicationContext(), 240);
            String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.d("EditGifActivity", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d("EditGifActivity", "onTextChanged");
                Editable editable = mTextAdd.getText();
                // Remove characters before the cursor until the text fits the maximum width
                while (mTextAdd.getPaint().measureText(editable.toString()) > this.maxWidth) {
                    // Each pass deletes the single character just before the selection end; the
                    // cursor moves back with it, so a long paste is trimmed from its end until it
                    // fits.
                    int deleteIndex = Selection.getSelectionEnd(editable);
                    editable.delete(deleteIndex - 1, deleteIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d("EditGifActivity", "afterTextChanged");
                String newText = s.toString();
                // Only a real change of content clears the flags; callbacks that leave the text as
                // it was keep both saved results valid.
                if (!newText.equals(lastText)) {
                    Logger.d("EditGifActivity", "text has changed");
                    // Both saved GIFs lack the new text.
                    Arrays.fill(savedFlags, false);
                    lastText = newText;
                }
            }
        });
        // The keyboard shows a Done key and no full-screen extract editor.
        mTextAdd.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mTextAdd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mTextAdd.clearFocus();
                    imm.hideSoftInputFromWindow(mTextAdd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the action to the default handling as well.
                return false;
            }
        });
    }

    private void setupSpeedChooser() {
        // Half the width is used as padding before the first label and after the last, so either
        // end label can be scrolled to the centre; with a width of 1080 the padding is 540.
        centerOffset = (IllustratorDimens.width) / 2;
        speedLayoutManager = new SpeedyScrollCenterLinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL,
                false);
        mSpeedChooser.init(centerOffset, speedLayoutManager, new AutoHorizontalCenterRecycleView.ScrollListener() {

            @Override
            public void onScrolled(int currentPos, int dS) {
            }

            @Override
            public void onScrollToCenter(int position) {
                // Scrolling a label into the centre is what finally fixes the chosen speed.
                speedIndex = position;
                speedAdapter.setSelectedIndex(position);
                // Position 1 shows the normal GIF and any other position the fast one; both caches
                // are skipped, so each switch reads the file again.
                ImageLoader.with(EditGifActivity.this).load(position == 1 ? normalGifPath : fastGifPath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transition(new DrawableTransitionOptions().crossFade(300))
                        .into(mGifImageView);
            }

        });
        mSpeedChooser.setLayoutManager(speedLayoutManager);

        // This order defines the index mapping used throughout: 0 quick, 1 normal.
        speedLabels = new String[]{getString(R.string.quick_speed), getString(R.string.normal_speed)};
        speedAdapter = new TextListAdapter(this, Arrays.asList(speedLabels), (position, offset) -> {
            speedIndex = position;
            // Scrolls so the tapped label lands at the centre; a label reported at offset 700 with
            // a centre of 540 scrolls 160 to the right.
            mSpeedChooser.smoothScrollBy(offset - centerOffset, 0);
        });
        speedAdapter.setTextSize(16);
        speedAdapter.setItemHeight((int) e.b(this, 32));
        mSpeedChooser.setAdapter(speedAdapter);
        mSpeedChooser.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPos = parent.getChildAdapterPosition(view);
                // Only the first label gets the large left padding; the rest are spaced by
                // itemMargin.
                if (itemPos == 0) {
                    outRect.left = centerOffset;
                } else {
                    outRect.left = itemMargin;
                }
                // Only the last label gets the large right padding, so the list can scroll it to
                // the centre.
                if (itemPos == (parent.getAdapter().getItemCount() - 1)) {
                    outRect.right = centerOffset;
                } else {
                    outRect.right = 0;
                }
                outRect.bottom = verticalMargin;
                outRect.top = verticalMargin;
            }
        });
    }

    private SpeedyScrollCenterLinearLayoutManager speedLayoutManager;

    private int centerOffset;
    int itemMargin;
    int verticalMargin;

    private String[] speedLabels;
    private TextListAdapter speedAdapter;

    @OnClick({R.id.iv_save, R.id.iv_share})
    void onSaveOrShareClick(View view) {
        // Both buttons share this handler; the view id selects the task action.
        int action = view.getId() == R.id.iv_save ? SaveMediaTask.ACTION_SAVE : SaveMediaTask.ACTION_SHARE;
        // Both bitmaps are built here on the UI thread because they read views and resources,
        // before the background task uses them.
        textBitmap = createTextBitmap();
        watermarkBitmap = createWatermarkBitmap();
        // The thread pool executor runs the task at once instead of queuing it behind other tasks
        // on the default serial executor.
        new SaveMediaTask(this, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @OnClick({R.id.iv_back})
    void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves text editing, then closes a visible share popup, and only then asks
        // about discarding.
        if (mTextAdd.hasFocus()) {
            mTextAdd.clearFocus();
        } else if (sharePopup != null && sharePopup.getVisibility() == View.VISIBLE) {
            sharePopup.hide();
        } else {
            confirmDiscard();
        }
    }

    private void confirmDiscard() {
        // No prompt is needed when the current speed was already saved or shared with the current
        // caption.
        if (savedFlags[speedIndex]) {
            finish();
        } else {
            AlertDialogHelper.builder(this)
                    .setMessage(R.string.discard_this_shot)
                    .setTitle("")
                    .setNegativeButton(R.string.keep_shot, (dialog, which) -> {
                    })
                    .setPositiveButton(R.string.discard_shot, (dialog, which) -> {
                        finish();
                    })
                    .show();
        }
    }

    private void showShelter() {
        if (mShelter != null) {
            mShelter.setVisibility(View.VISIBLE);
        }
    }

    private void hideShelter() {
        if (mShelter != null) {
            mShelter.setVisibility(View.GONE);
        }
    }

    private Bitmap createTextBitmap() {
        Bitmap bitmap = null;
        // With an empty caption this returns null and no text is drawn on the frames.
        if (!mTextAdd.getText().toString().isEmpty()) {
            // The old cache is dropped and focus cleared first, so the next capture is rebuilt
            // from the caption as it now stands, out of editing state.
            mTextAdd.destroyDrawingCache();
            mTextAdd.clearFocus();
            bitmap = mTextAdd.getDrawingCache();
            // Scales the capture to the full screen width; a 810 px wide capture on a 1080 px
            // screen gets a scale of about 1.33.
            float scale = (float) CameraConfig.screenWidth / bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private Bitmap createWatermarkBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.water_mark);
        // The watermark is about 37% of the screen width, roughly 400 px on a 1080 px screen, with
        // height scaled by the same factor.
        int targetW = (int) (CameraConfig.screenWidth * 0.37037036F);
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        float scale = (float) targetW / sourceWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
        return bitmap;
    }

    private JSONObject buildShotInfo() {
        JSONObject shotInfo = new JSONObject();
        try {
            // Index 1 is reported as "normal" and anything else as "fast".
            shotInfo.put("speed", speedIndex == 1 ? "normal" : "fast");

            // The flag is stored as the string "true" or "false", not as a JSON boolean.
            shotInfo.put("text", TextUtils.isEmpty(mTextAdd.getText().toString()) ? "false" : "true");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // A null result makes callers skip the analytics event.
            shotInfo = null;
        }

        return shotInfo;
    }

    static class SaveMediaTask extends AsyncTask<Void, Void, Void> {
        static final int ACTION_SAVE = 1;
        static final int ACTION_SHARE = 0;
        final int action;
        /**
         * The weak reference does not by itself keep the activity alive while the task runs; each
         * stage re-checks that it still exists.
         */
        private final WeakReference<EditGifActivity> activityRef;
        /**
         * Set only if the activity was alive at start, and dismissed in the save callback.
         */
        private Dialog progressDialog;
        /** True once this task wrote a new GIF; an unchanged one is already in the gallery. */
        private boolean generated;

        public SaveMediaTask(EditGifActivity activity, int action) {
            this.action = action;
            this.activityRef = new WeakReference<EditGifActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            EditGifActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isDestroyed()) {
                progressDialog = DialogUtils.showLoading(activity);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            EditGifActivity activity = this.activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return null;
            } else if (activity.isDestroyed()) {
                return null;
            } else {
                generateFinalMediaFile(activity);
                return null;
            }
        }

        private void generateFinalMediaFile(EditGifActivity activity) {
            Logger.d("EditGifActivity", "generateFinalMediaFile>>");
            // A speed already saved with the current caption reuses its earlier output instead of
            // encoding again.
            if (!activity.savedFlags[activity.speedIndex]) {
                File workDir = new File(activity.workDir);
                // Each generation writes to a fresh temporary file, and that path replaces the one
                // in mediaInfo for the later save and share.
                activity.mediaInfo.path = FileUtils.createTempFile("calvanix_single_").getAbsolutePath();
                // Frames are passed to CameraConfig one at a time and written out by save once all
                // have been added.
                CameraConfig cameraConfig = new CameraConfig(activity, activity.speedIndex, activity.mediaInfo.path);
                // The camera numbers its frames; listFiles gives them in no set order.
                File[] frames = workDir.listFiles();
                // File sorts by path name, comparing character by character.
                Arrays.sort(frames);
                for (File file : frames) {
                    // The decoded frame is copied into a mutable ARGB_8888 bitmap because Canvas
                    // can only draw into a mutable bitmap.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath()).copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bitmap);

                    // Watermark sits at 60% of the screen width across and about 3% down; on a
                    // 1080 px screen that is x 648, y about 32.
                    int targetX = (int) (CameraConfig.screenWidth * 0.6F);
                    int targetY = (int) (CameraConfig.screenWidth * 0.02962963F);
                    canvas.drawBitmap(activity.watermarkBitmap, targetX, targetY, null);

                    // Map the text position from the 270dp preview onto the output frame
                    targetX = (int) (e.c(activity.getApplicationContext(), activity.mTextAdd.getX() - activity.mPainterWriterCaptureLayer.getX()) / 270.0 * CameraConfig.screenWidth);
                    // The vertical offset uses the same screenWidth / 270 factor as the horizontal
                    // one, so a converted offset of 135 becomes 540 on a 1080 px screen in both
                    // directions.
                    targetY = (int) (e.c(activity.getApplicationContext(), activity.mTextAdd.getY() - activity.mPainterWriterCaptureLayer.getY()) / 270.0 * CameraConfig.screenWidth);
                    // Without a caption the frame carries only the watermark.
                    if (activity.textBitmap != null) {
                        canvas.drawBitmap(activity.textBitmap, targetX, targetY, null);
                    }
                    cameraConfig.addFrame(bitmap);
                }
                cameraConfig.save();
                // Marks the output as new, so onPostExecute registers it with the gallery before
                // reporting it.
                generated = true;
                Logger.d("EditGifActivity", "generateFinalMediaFile<<");
            } else {
                // Reuses the file written for this speed the last time it was saved or shared.
                activity.mediaInfo.path = activity.savedPaths[activity.speedIndex];
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            EditGifActivity activity = this.activityRef.get();
            // Nothing is reported if the activity has gone away while the frames were encoded.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // Runs once the file is in the gallery, or straight away for a reused file, and
            // reports the result for the current speed.
            rx.functions.Action1<MediaInfo> onSaved = (info) -> {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                // The UI work is posted to the UI thread, whichever thread calls this back.
                activity.runOnUiThread(() -> {
                    // Recording the flag and path lets a later save, share or back press reuse
                    // this file until the caption changes.
                    activity.savedFlags[activity.speedIndex] = true;
                    activity.savedPaths[activity.speedIndex] = info.path;
                    DialogUtils.dismiss(progressDialog);
                    if (this.action == ACTION_SHARE) {
                        if (activity.sharePopup == null) {
                            // A ViewStub can be inflated only once, so the popup is created on the
                            // first share and reused afterwards.
                            activity.sharePopup = (SharePopupView) activity.mSharePopupStub.inflate();
                        }
                        activity.sharePopup.reset();
                        // Shares a single item: the media type and a share URI built for the
                        // output file.
                        activity.sharePopup.show(activity, new int[]{info.type},
                                new Uri[]{FileShareHelper.getShareUri(activity, new File(info.path))}, null);
                        JSONObject shotInfo = activity.buildShotInfo();
                        if (shotInfo != null) {
                            DefaultEventLogger.logEvent("camera_gif_share", shotInfo);
                        }
                    } else {
                        // Saving only confirms with a message; no popup is shown.
                        e.a(activity, R.string.success_saved_to_gallery);
                        JSONObject shotInfo = activity.buildShotInfo();
                        if (shotInfo != null) {
                            DefaultEventLogger.logEvent("camera_gif_save", shotInfo);
                        }
                    }
                    Logger.d("EditGifActivity", info.path + " saved!");
                });
            };
            // Only newly generated files go through the gallery; a reused one is already stored
            // there.
            if (generated) {
                GalleryManager.getInstance().saveMedia(activity.mediaInfo, onSaved);
            } else {
                onSaved.call(activity.mediaInfo);
            }
        }
    }

}
