package com.calvanix.photoeditor.camera;

import android.Manifest;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindDimen;
import butterknife.BindView;
import com.bytedance.article.common.utility.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseFragment;
import com.calvanix.photoeditor.camera.effect.ColorAdjust;
import com.calvanix.photoeditor.camera.effect.EffectInfo;
import com.calvanix.photoeditor.camera.effect.EffectSession;
import com.calvanix.photoeditor.camera.effect.SceneEffects;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.camera.utils.Accelerometer;
import com.calvanix.photoeditor.common.download.DownloadManager;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.main.Callback;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionDialog;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.util.ScreenInfo;
import com.calvanix.photoeditor.model.EffectItem;
import com.calvanix.photoeditor.model.FilterItem;
import com.calvanix.photoeditor.model.StickerItem;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;
import com.calvanix.photoeditor.view.DoubleSeekBar;
import com.calvanix.photoeditor.view.SpeedyScrollCenterLinearLayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements EyeUApplication.SettingsListener, Callback, CrossPromotionDialog.DismissListener {

    private static final String TAG = NewUICameraFragment.class.getSimpleName();

    private Handler mainHandler;


    private DownloadManager commonConfig = null;

    private AppSettings cameraController2;

    private EffectSession effectManager;

    private HashMap<String, List<Sticker>> classifiedStickers = new HashMap<>();
    private List<String> categoryNames = new ArrayList<>();

    @BindView(R.id.gl_surface) GLSurfaceView mGlSurfaceView;

    @BindView(R.id.iv_reverse) ImageView mReverse;
    @BindView(R.id.iv_more) ImageView mMore;
    @BindView(R.id.ll_flash) View mFlashRootView;
    @BindView(R.id.ll_setting) View mSettingRootView;
    @BindView(R.id.ll_scan_qr_code) View mScanQrCodeView;
    @BindView(R.id.iv_bottom_shelter) ImageView mBottomShelter;
    @BindView(R.id.iv_top_shelter) ImageView mTopShelter;
    @BindView(R.id.iv_mask) ImageView mMaskImageView;
    @BindView(R.id.ll_mask_panel) View mMaskSelectorPanel;
    @BindView(R.id.ll_beauty_panel) View mBeautySelectorPanel;

    @BindView(R.id.recordButton) RecordButton mRecordButton;

    @BindView(R.id.iv_count_down) ImageView mCountDownImage;

    @BindView(R.id.ll_recorder_time) View mRecorderContainer;
    @BindView(R.id.iv_recorder_indicator) ImageView mRecorderIndicator;
    @BindView(R.id.tv_recorder_time) TextView mRecorderTimeText;

    @BindDimen(R.dimen.camera_fragment_recorder_button_size) int mRecordButtonInPx;

    @BindView(R.id.rv_feature_selector) AutoHorizontalCenterRecycleView mFeatureRecycleView;
    @BindView(R.id.rv_classify) AutoHorizontalCenterRecycleView mStickerClassifyRecycleView;

    @BindView(R.id.iv_beauty) ImageView mBeautyImageView;
    @BindView(R.id.iv_contrast) ImageView mContrast;
    @BindView(R.id.intensity_seek_bar) DoubleSeekBar mIntensitySeekBar;
    @BindView(R.id.switch_auto_save) SwitchCompat mAutoSaveSwitch;

    StickerAdapter stickerAdapter;
    BeautyAdapter beautyAdapter;
    SpeedyScrollCenterLinearLayoutManager centerLayoutManager;

    private int classifyOffset;
    private int mCardHeight;
    private int galleryOffset;
    private int edgeMargin;
    private int deviceOrientation;

    private boolean cameraOpened;
    private boolean previewReady;

    private boolean isCameraReady = true;
    private HandlerThread cameraThread = null;
    private Handler cameraHandler = null;
    private CameraPreviewRenderer cameraController = null;

    private Scene mCurrentScene = Scene.NONE;
    private int featureSelectorPosition;


    private Accelerometer mAccelerometer = null;
    private int cameraTimer = 0;

    private boolean isRecording = false;
    private boolean faceReady = false;

    private long focusTime;

    private int captureMode = 1;
    private int aspectMode = 0;
    private boolean isFlashOn = false;
    private float aspectRatio = 0.5f;
    private float eyeCorner = 0;
    private float initStickerClassify = 0;
    private float initFilterPager = 0;

    private int collageIndex;

    private int initialScrollPosition = 1;

    private OrientationEventListener mOrientationListener = null;
    private Bundle mSavedState = null;
    CrossPromotionDialog crossPromotionDialog = null;
    private int mLastOrientation = -1;
    private int mCurrentOrientation = -1;
    ClassifyLoadTask loadEffectsTask = null;
    boolean isNavigating = false;

    public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // For a view being removed this may be RecyclerView.NO_POSITION (-1). That view then
            // gets the inner left margin.
            int pos = parent.getChildAdapterPosition(view);

            // The first item is padded from the edge and later items are spaced by
            // mClassifyTextItemMargin. A single item gets edgeMargin on both sides.
            if (pos == 0) {
                outRect.left = edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }


            if (pos == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeMargin;
            } else {
                outRect.right = 0;
            }

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCardHeight = com.bytedance.article.common.utility.e.a(getContext());

        // All three offsets come from the same e.a value. With 1080 from e.a and a 200 px button,
        // edgeMargin is 540 and classifyOffset is 440.
        galleryOffset = com.bytedance.article.common.utility.e.b(getContext()) + ScreenInfo.getNavigationBarSize(getContext()).y;
        edgeMargin = com.bytedance.article.common.utility.e.a(getContext()) / 2;
        classifyOffset = com.bytedance.article.common.utility.e.a(getContext()) / 2 - mRecordButtonInPx / 2;

        cameraThread = new HandlerThread(TAG);
        // The thread must be started before getLooper(), which returns null for a thread that has
        // not started.
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        commonConfig = DownloadManager.getInstance();
        mainHandler = new Handler();
        cameraController2 = AppSettings.getInstance();
        cameraController2.setListener(this);
        checkChangeFaceButton();
        EyeUApplication.getInstance().addSettingsListener(this);
        effectManager = new EffectSession(EffectSession.getDefaultBeauty(), new ColorAdjust(), new Sticker(), EffectSession.createEffectInfo());

        initFeatureLayout();
        resetEffectValues();
        startCountDown(cameraTimer);

        mAccelerometer = new Accelerometer(getContext().getApplicationContext());
        cameraController = new CameraPreviewRenderer(getContext().getApplicationContext(), mRendererListener, mGlSurfaceView);
        cameraController.setStartTime(focusTime);

        mReverse.setOnClickListener(mClickListener);
        mMore.setOnClickListener(mClickListener);
        mCountDownImage.setOnClickListener(mClickListener);
        mFlashRootView.setOnClickListener(mClickListener);
        mSettingRootView.setOnClickListener(mClickListener);
        mScanQrCodeView.setOnClickListener(mClickListener);
        mTopShelter.setOnClickListener(mClickListener);
        mBottomShelter.setOnClickListener(mClickListener);
        // The switch state drives both autoSaveEnabled and the renderer's mirror flag, and each
        // change is logged.
        mAutoSaveSwitch.setOnCheckedChangeListener((buttonView, postRemote) -> {
            autoSaveEnabled = postRemote;
            if (cameraController != null) {
                cameraController.setMirror(autoSaveEnabled);
            }
            DefaultEventLogger.logStringEvent("camera_auto_save", "mode", autoSaveEnabled ? "on" : "off");
        });
        // The listener is attached first, so a change of state here also reaches the renderer.
        mAutoSaveSwitch.setChecked(autoSaveEnabled);

        GestureDetector detector = new GestureDetector(getContext(), mGestureListener);
        // The touch counts as consumed only when the gesture detector handles it.
        mGlSurfaceView.setOnTouchListener((view1, motionEvent) -> detector.onTouchEvent(motionEvent));
        mGlSurfaceView.setKeepScreenOn(true);
        // The panels swallow every touch so that taps on them never reach the preview's gesture
        // detector.
        mMaskSelectorPanel.setOnTouchListener((view1, motionEvent) -> true);
        mBeautySelectorPanel.setOnTouchListener((view1, motionEvent) -> true);
        mContrast.setOnTouchListener(mContrastTouchListener);
        mBeautyImageView.setTag(mCurrentScene);


        mRecordButton.setCallback(new RecordButton.RecordCallback() {
            @Override
            public void onPressReset() {
                resetRecordState();
            }

            @Override
            public void onShutter() {
                playShutterEffect();
            }

            @Override
            public void onRecordStart() {
                // captureMode 0 records video and 2 records a GIF. Mode 1 starts no recorder here
                // and only runs the timer and indicator.
                resetRecordState();
                if (captureMode == 0) {
                    startVideoRecording();
                } else if (captureMode == 2) {
                    startGifRecording();
                }

                // Removing the timer task before posting keeps it from being queued twice when
                // recording restarts.
                mainHandler.removeCallbacks(mRecordTimerTask);
                mainHandler.post(mRecordTimerTask);
                mRecorderContainer.setVisibility(View.VISIBLE);
                mRecorderIndicator.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.recording_anim));
                // Aspect modes 0 and 3 use white text with a dark shadow. The other modes use
                // black text without a shadow.
                mRecorderTimeText.setTextColor(aspectMode == 0 || aspectMode == 3 ? Color.WHITE : Color.BLACK);
                mRecorderTimeText.setShadowLayer(aspectMode == 0 || aspectMode == 3 ? 8.0f : 0f, 0, 0, Color.parseColor("#4d000000"));

                applyThemeAndVisibility(aspectMode, false, false);
            }

            @Override
            public void onRecordEnd() {
                if (captureMode == 0) {
                    stopVideoRecording();
                } else if (captureMode == 2) {
                    stopGifRecording();
                }
                mRecorderContainer.setVisibility(View.INVISIBLE);
                mRecorderIndicator.clearAnimation();

                applyThemeAndVisibility(aspectMode, true, false);
            }
        });


        // Effects are loaded on the shared thread pool so that other AsyncTasks are not queued
        // behind this one.
        loadEffectsTask = new ClassifyLoadTask(this);
        loadEffectsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        featureSelectorPosition = 0;
        collageIndex = 0;

        initBeautyValues();
        initAspectRatio();

        initStickerClassifyView();
        initFilterPagerView();
        initCollageViews();

        mOrientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            final int minDelta = 10;
            long lastChangeTime = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                // In aspectMode 2 or captureMode 2 the angle is not tracked at all, so
                // deviceOrientation keeps its last value.
                if (aspectMode == 2 || captureMode == 2) {
                    return;
                }
                // Snap the sensor angle to the nearest right angle, -1 when it lies between them.
                int rotation;
                // Angles below 10 or above 350 snap to 0. The listener's ORIENTATION_UNKNOWN (-1,
                // device lying flat) also lands there and yields 0.
                if (orientation <= (360 - minDelta) && orientation >= minDelta) {
                    if (orientation > (90 - minDelta) && orientation < (90 + minDelta)) {
                        rotation = 270;
                    } else if (orientation > (180 - minDelta) && orientation < (180 + minDelta)) {
                        rotation = 180;
                    } else if (orientation > (270 - minDelta) && orientation < (270 + minDelta)) {
                        rotation = 90;
                    } else {
                        rotation = -1;
                    }
                } else {
                    rotation = 0;
                }

                // lastChangeTime is restamped only when the snapped angle changes. A brief wobble
                // therefore restarts the wait.
                if (rotation != -1 && deviceOrientation != rotation) {
                    deviceOrientation = rotation;
                    lastChangeTime = System.currentTimeMillis();
                }

                // The UI rotates only on a later callback once the new angle has held for more
                // than 100 ms. Comparing with the sticker adapter's angle stops an already applied
                // rotation from being redone.
                if (rotation != -1 && rotation != stickerAdapter.getRotationAngle() && (System.currentTimeMillis() - lastChangeTime) > 100) {
                    rotateCameraUi(rotation);
                    applyOrientation(rotation, true);
                }
            }
        };

        mIntensitySeekBar.setOnSeekProgressListener(new DoubleSeekBar.SeekProgressListener() {
            @Override
            public void onSeekProgress(int progress, boolean byUser) {
                // Progress is scaled to 0..1, so 50 gives 0.5. Index 6 is negated, so 50 gives
                // -0.5. Indices above 6 change nothing.
                if (beautyAdapter.getSelectedIndex() == 0) {
                    setBeautySmooth(progress / 100f);
                } else if (beautyAdapter.getSelectedIndex() == 1) {
                    setBeautyWhiten(progress / 100f);
                } else if (beautyAdapter.getSelectedIndex() == 2) {
                    setFaceSlim(progress / 100f);
                } else if (beautyAdapter.getSelectedIndex() == 3) {
                    setEyeBig(progress / 100f);
                } else if (beautyAdapter.getSelectedIndex() == 4) {
                    setEyeCorner(progress / 100f);
                } else if (beautyAdapter.getSelectedIndex() == 5) {
                    setNoseNarrow(progress / 100f);
                } else if (beautyAdapter.getSelectedIndex() == 6) {
                    setNoseLong(-progress / 100f);
                }

                // Only user-driven moves are tracked. Programmatic updates of the bar are not
                // counted.
                if (byUser) {
                    trackBeautyUsage();
                }
            }
        });

        cameraController.setFaceDataListenerEnabled(true);


        mFeatureRecycleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mFeatureRecycleView.smoothScrollToCenter(initialScrollPosition);
                scrollToClassify(featureSelectorPosition);
                // Removing the listener after the first layout makes the initial centering run
                // once.
                mFeatureRecycleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // This listener stays registered. On every layout it disables recording while the mask
        // panel is visible.
        mMaskSelectorPanel.getViewTreeObserver().addOnGlobalLayoutListener(() ->
            mRecordButton.setRecordEnabled(mMaskSelectorPanel.getVisibility() != View.VISIBLE)
        );

        if (captureMode == 0) {
            startPreviewAnimation(aspectMode);
        } else if (captureMode == 1) {
            startPreviewAnimation(aspectMode);
        } else if (captureMode == 2) {
            // In captureMode 2 the preview animation always uses mode 2, whatever aspectMode is.
            startPreviewAnimation(2);
        }

        // A policy of 0 or more opens the mask panel after 2 s, and a policy below -9 opens the
        // beauty panel. Values from -9 to -1 open neither.
        if (cameraController2.getStickerShowPolicy() >= 0) {
            mMaskImageView.postDelayed(() -> {
                // The delayed action may fire after the activity has started finishing, so it
                // checks before touching the UI.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                showMaskPanel(false);
            }, 2000);
        } else if (cameraController2.getStickerShowPolicy() < -9) {
            showBeautyPanel();
        }


        if (mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
            mStickerClassifyRecycleView.scrollToSelected();
        }

        updateAspectMode();
        applyCollageSelection();
    }

    /**
     * Falls back to "camera_shoot" when no navigation bundle was set or it has no "from" key.
     */
    private String getFromSource() {
        String from = "camera_shoot";
        if (mSavedState != null && mSavedState.containsKey("from")) {
            from = mSavedState.getString("from");
        }
        return from;
    }
    /**
     * navigate_action 1 targets a sticker and 2 targets a filter. Without an effect item only the
     * matching panel is opened.
     */
    private void handleNavigateParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            EffectItem effectItem = savedInstanceState.getParcelable("effect_param");
            int navigateAction = savedInstanceState.getInt("navigate_action");
            if (effectItem != null) {
                if (navigateAction == 1) {
                    applyStickerItem(effectItem.sticker);
                    // prepareCameraFacing is paired with flipping isCameraReady. Beauty is
                    // re-enabled on the GL thread through queueEvent.
                    if (!isCameraReady) {
                        cameraController.prepareCameraFacing();
                        isCameraReady = !isCameraReady;
                        if (isCameraReady) {
                            mGlSurfaceView.queueEvent(() -> cameraController.setBeautyEnabled(true));
                        }
                    }
                } else if (navigateAction == 2) {
                    try {
                        // The camera is switched only when isCameraReady differs from whether the
                        // filter's scene is PERSON. Afterwards the two agree.
                        if ((Scene.PERSON.toString().equals(effectItem.filter.scene) && !isCameraReady)
                                || (!Scene.PERSON.toString().equals(effectItem.filter.scene) && isCameraReady)) {
                            cameraController.prepareCameraFacing();
                            isCameraReady = !isCameraReady;
                            if (isCameraReady) {
                                mGlSurfaceView.queueEvent(() -> cameraController.setBeautyEnabled(true));
                            }
                        }
                    } catch (Exception e) {

                    }

                    applyFilterItem(effectItem.filter);
                }
            } else {
                if (navigateAction == 1) {
                    showMaskPanel(false);
                } else if (navigateAction == 2) {
                    showFilterPanel();
                }
            }
        }
    }

    private boolean autoSaveEnabled;

    private void applyStickerItem(StickerItem stickerItem) {
        if (stickerItem != null) {
            try {
                // Only the first comma-separated tag selects the category. mCurrentOrientation
                // holds the category index and mLastOrientation holds the sticker index.
                String[] tags = stickerItem.tag.split(",");
                if (tags.length > 0) {
                    List<Sticker> stickers = classifiedStickers.get(tags[0]);
                    mCurrentOrientation = categoryNames.indexOf(tags[0]);
                    for (int i = 0; i < stickers.size(); i++) {
                        Sticker sticker = stickers.get(i);
                        // The path is split on either an ASCII or a fullwidth slash and its second
                        // segment is compared, so "a/b" gives "b". With no break, the last match
                        // wins.
                        if (sticker.name.equals(stickerItem.path.split("[/／]")[1]) && sticker.md5.equals(stickerItem.md5)) {
                            mLastOrientation = i;
                        }
                    }
                }

                Logger.d(TAG, "tagPos: " + mCurrentOrientation + "stickerPos: " + mLastOrientation);

                // The panel opens only when both indices were found. Any exception, such as an
                // unknown category or a path without a slash, is printed and opens nothing.
                if (mLastOrientation != -1 && mCurrentOrientation != -1) {
                    showMaskPanel(true);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private void applyFilterItem(FilterItem filterItem) {
        if (filterItem != null) {
            try {
                // Scene.valueOf throws for an unknown scene name. That case is caught below and
                // nothing is selected.
                Scene scene = Scene.valueOf(filterItem.scene);
                int scenePosition = -1;

                List<SceneEffects> sceneEffectsList = filterPagerAdapter.getSceneEffects();
                if (sceneEffectsList != null) {
                    for (int i = 0; i < sceneEffectsList.size(); i++) {
                        if (scene == sceneEffectsList.get(i).scene) {
                            scenePosition = i;
                            break;
                        }
                    }
                }

                if (scenePosition >= 0) {
                    List<EffectInfo> effectInfos = sceneEffectsList.get(scenePosition).effects;
                    int filterPos = -1;
                    for (int i = 0; i < effectInfos.size(); i++) {
                        if (filterItem.name.equals(effectInfos.get(i).name)) {
                            filterPos = i;
                            break;
                        }
                    }

                    if (filterPos >= 0) {
                        // The panel is shown before the pager moves so that the page and selection
                        // apply to a visible pager.
                        showFilterPanel();
                        mFilterPager.setCurrentItem(scenePosition, true);
                        filterPagerAdapter.selectEffect(scenePosition, filterPos);
                        selectFilter(effectInfos.get(filterPos));
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void requestCameraPermission() {
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraPermissionDenied() {
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraPermissionNeverAskAgain() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the PermissionsDispatcher-generated class, which invokes the
        // annotated callbacks above.
        NewUICameraFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void updateAspectMode() {
        if (!isCollageMode) {
            applyCollageType(aspectMode);
        }
    }

    private void applyCollageSelection() {
        if (isCollageMode) {
            // The layout shown before is kept in mCurrentCollageView before being replaced.
            mCurrentCollageView = collageImageView;
            // Ids 0 to 7 pick a layout, and any other id falls back to the same layout as id 0.
            switch (aspectRatioId) {
                case 0:
                    collageImageView = mCollage_3_4_4;
                    break;
                case 1:
                    collageImageView = mCollage_3_4_2;
                    break;
                case 2:
                    collageImageView = mCollage_3_4_2_1;
                    break;
                case 3:
                    collageImageView = mCollage_1_1_4;
                    break;
                case 4:
                    collageImageView = mCollage_1_1_2;
                    break;
                case 5:
                    collageImageView = mCollage_1_1_2_1;
                    break;
                case 6:
                    collageImageView = mCollage_9_16_4;
                    break;
                case 7:
                    collageImageView = mCollage_9_16_2;
                    break;
                default:
                    collageImageView = mCollage_3_4_4;
                    break;
            }
            // The id is cleared after use, so a later call without a new id takes the default
            // layout.
            aspectRatioId = -1;

            hideFrontCollageControl();
        }
    }

    private void resetCollageState() {
    }



    public void setNavigateParams(Bundle savedInstanceState) {
        // The bundle is stored for getFromSource, which reads its "from" key.
        mSavedState = savedInstanceState;
        Logger.e(TAG, "setNavigateParam");
    }

}
