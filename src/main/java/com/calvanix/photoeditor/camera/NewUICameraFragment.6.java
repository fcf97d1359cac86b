package com.calvanix.photoeditor.camera;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindDimen;
import butterknife.BindView;
import com.bytedance.article.common.utility.Logger;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseFragment;
import com.calvanix.photoeditor.camera.effect.EffectSession;
import com.calvanix.photoeditor.camera.effect.SceneEffects;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.camera.filter.CameraFilter;
import com.calvanix.photoeditor.camera.utils.Accelerometer;
import com.calvanix.photoeditor.common.anim.ViewAnimations;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.main.Callback;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionDialog;
import com.calvanix.photoeditor.edit.TextListAdapter;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.util.ScreenInfo;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;
import com.calvanix.photoeditor.view.DoubleSeekBar;
import com.calvanix.photoeditor.view.FrontCollageImageView;
import com.calvanix.photoeditor.view.PagerSlidingTabStrip;
import com.calvanix.photoeditor.view.SpeedyScrollCenterLinearLayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements EyeUApplication.SettingsListener,
        Callback, CrossPromotionDialog.DismissListener {
    private static final String TAG = NewUICameraFragment.class.getSimpleName();

    private boolean featureViewsHidden;
    private int edgeMargin;
    private HashMap<String, List<Sticker>> classifiedStickers = new HashMap<>();
    private List<String> classifyNames = new ArrayList<>();
    private List<String> categoryNames = new ArrayList<>();
    private boolean isVideoRecording = false;
    private CameraPreviewRenderer cameraController = null;
    private EffectSession effectManager;
    private Accelerometer mAccelerometer = null;
    private boolean classifyChanged = false;
    private boolean isProcessing = false;
    private Handler mainHandler;
    private AppSettings cameraController2;
    /**
     * Beauty values are fractions scaled by 100 for the seek bar. The one-sided values default to
     * 0.5 and the two-sided ones to 0.
     */
    private float filterIntensity = 1.0F;
    private float beautySmooth = 0.5F;
    private float aspectRatio = 0.5F;
    private float faceSlim = 0.5F;
    private float eyeBig = 0.5F;
    private float eyeCorner = 0.0F;
    private float noseLong = 0.0F;
    private float noseNarrow = 0.0F;
    private float beautyTone = 0.0F;
    private int filterPosition;
    private int initialScrollPosition = 1;
    /**
     * 0 is video, 1 is photo and 2 is GIF, as set in onMediaTabSelected.
     */
    private int captureMode = 1;
    private int aspectMode = 0;
    private int deviceOrientation;
    private int collageIndex;
    private boolean isCameraReady = true;
    private int cameraTimer = 0;
    private boolean isCollageMode = false;
    /**
     * -1 means no collage; see loadSettings.
     */
    private int aspectRatioId = -1;
    CrossPromotionDialog crossPromotionController = null;
    /**
     * -1 means no pending sticker position; both fields are reset to -1 after each category
     * centring.
     */
    private int mLastOrientation = -1;
    private int mCurrentOrientation = -1;
    StickerAdapter stickerAdapter;
    private boolean isFlashOn;
    private boolean autoSaveEnabled;
    private String currentFilterName;
    long lastClickTime = -1L;
    private int mCurrentFeatureIndex;
    CameraFilter filterPagerAdapter = null;
    private Runnable hideFilterNameRunnable = new Runnable() {
        @Override
        public void run() {
            ViewAnimations.fadeOut(mFilterText, false);
        }
    };
    Rect[] mFaceRects;

    SpeedyScrollCenterLinearLayoutManager featureLayoutManager;
    FrontCollageImageView collageImageView;
    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            mTipsTextView.setVisibility(View.GONE);
        }
    };

    @BindView(R.id.recordButton)
    RecordButton mRecordButton;

    @BindView(R.id.rv_feature_selector)
    AutoHorizontalCenterRecycleView mFeatureRecycleView;

    @BindView(R.id.iv_feature_indicator)
    ImageView mFeatureIndicatorPoint;

    @BindDimen(R.dimen.camera_fragment_classify_text_item_height)
    int mClassifyTextHeight;

    @BindDimen(R.dimen.camera_fragment_top_shelter_height)
    int topShelterHeight;

    @BindView(R.id.tv_text_tips)
    TextView mTipsTextView;
    @BindView(R.id.iv_big_gallery)
    ImageView mBigGalleryButton;
    @BindView(R.id.rv_classify)
    AutoHorizontalCenterRecycleView mStickerClassifyRecycleView;
    SpeedyScrollCenterLinearLayoutManager mMaskLayoutManager;
    TextListAdapter classifyAdapter;
    @BindView(R.id.rv_mask)
    AutoHorizontalCenterRecycleView mMaskRecyclerView;
    boolean mIsStickerApplied = false;
    private int featureSelectorPosition;
    TextListAdapter featureAdapter;
    @BindView(R.id.intensity_seek_bar)
    DoubleSeekBar mIntensitySeekBar;
    BeautyTypeSelector beautyAdapter;
    SpeedyScrollCenterLinearLayoutManager beautyLayoutManager;
    @BindView(R.id.filter_pager)
    ViewPager mFilterPager;
    @BindView(R.id.filter_tab)
    PagerSlidingTabStrip mFilterTab;
    @BindView(R.id.tv_filter)
    TextView mFilterText;
    @BindView(R.id.rv_beauty_classify)
    RecyclerView mBeautyClassifyRecycleView;
    @BindDimen(R.dimen.camera_fragment_beauty_item_margin)
    int mBeautyItemMargin;
    @BindView(R.id.iv_bottom_shelter)
    ImageView mBottomShelter;

    // Leaves the edge margin before the first and after the last item.
    public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A single-item list gets edgeMargin on both sides. Inner items get only a left gap,
            // so neighbours are spaced once.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }
            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeMargin;
            } else {
                outRect.right = 0;
            }
        }
    }

    private void showFeatureViews() {
        // The flag changes at once, but the view changes are posted to the main handler, so this
        // may be called off the UI thread. Only the VISIBLE/INVISIBLE pair is toggled; a GONE view
        // is left as it is.
        featureViewsHidden = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFeatureRecycleView.getVisibility() == View.INVISIBLE) {
                    mFeatureRecycleView.setVisibility(View.VISIBLE);
                }
                if (mFeatureIndicatorPoint.getVisibility() == View.INVISIBLE) {
                    mFeatureIndicatorPoint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void hideFeatureViews() {
        // Same as showFeatureViews: the flag is immediate and the views change later on the main
        // thread.
        featureViewsHidden = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFeatureRecycleView.getVisibility() == View.VISIBLE) {
                    mFeatureRecycleView.setVisibility(View.INVISIBLE);
                }
                if (mFeatureIndicatorPoint.getVisibility() == View.VISIBLE) {
                    mFeatureIndicatorPoint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void initFeatureSelector() {
        featureLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(),
                SpeedyScrollCenterLinearLayoutManager.HORIZONTAL, false);
        mFeatureRecycleView.init(edgeMargin,
                featureLayoutManager, new AutoHorizontalCenterRecycleView.ScrollListener() {
                    @Override
                    public void onScrollToCenter(int i) {
                        featureAdapter.setSelectedIndex(i);
                        // This only reacts when the centred index changes. The start value 1
                        // matches the default captureMode of 1 (photo), so centring on photo at
                        // start does not switch tabs again.
                        if (i != initialScrollPosition) {
                            onMediaTabSelected(i);
                            initialScrollPosition = i;
                        }
                    }

                    @Override
                    public void onScrolled(int i, int i1) {

                    }
                });

        List<String> featureNames = new ArrayList<>();
        featureNames.add(getString(R.string.take_recorder));
        featureNames.add(getString(R.string.take_photo));
        featureNames.add(getString(R.string.take_GIF));
        featureAdapter = new TextListAdapter(getContext(), featureNames,
                new TextListAdapter.OnTextClickListener() {
                    @Override
                    public void onTextClicked(int i, int offset) {
                        mFeatureRecycleView.smoothScrollBy(offset - edgeMargin, 0);
                    }
                });
        featureAdapter.setTextSize(13);
        featureAdapter.setTextColor(Color.WHITE);
        featureAdapter.setItemHeight(mClassifyTextHeight);
        mFeatureRecycleView.setAdapter(featureAdapter);
        mFeatureRecycleView.addItemDecoration(new EdgeSpacingDecoration());
    }

    private void initStickerClassify() {
        mMaskLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(),
                SpeedyScrollCenterLinearLayoutManager.HORIZONTAL, false);
        mStickerClassifyRecycleView.init(edgeMargin, mMaskLayoutManager,
                new AutoHorizontalCenterRecycleView.ScrollListener() {
                    @Override
                    public void onScrollToCenter(int i) {
                        classifyAdapter.setSelectedIndex(i);
                        // Centring a category is ignored while mIsStickerApplied is set.
                        if (!mIsStickerApplied) {
                            Logger.d(TAG, "stickerClassify onScrollToCenter position: " + i + " mLastClassifyIndex: " + collageIndex);
                            // A value other than -1 in mLastOrientation is a pending sticker
                            // position that overrides the current one.
                            if (mLastOrientation != -1) {
                                featureSelectorPosition = mLastOrientation;
                            }

                            if (collageIndex != i) {
                                collageIndex = i;
                                dispatchStickerChange(collageIndex);
                                // The page state uses orientation 0 in aspect mode 2 and in GIF
                                // capture, and deviceOrientation otherwise.
                                stickerAdapter.setPageState((aspectMode == 2
                                        || captureMode == 2) ? 0 : deviceOrientation,
                                        collageIndex, classifyAdapter.getItemCount());
                                stickerAdapter.notifyDataSetChanged();

                                if (classifyChanged) {
                                    // With no pending position, the search below starts at 0 and
                                    // takes the first sticker index whose name fails the j.a
                                    // check. It stays 0 if the list is empty or every name passes.
                                    if (mLastOrientation == -1) {
                                        featureSelectorPosition = 0;
                                        for (int k = 0; k < stickerAdapter.getStickers().size(); k++) {
                                            if (!com.bytedance.common.utility.j.a(((Sticker) stickerAdapter.getStickers().get(k)).name)) {
                                                featureSelectorPosition = k;
                                                break;
                                            }
                                        }
                                    }
                                    scrollToClassify(featureSelectorPosition);
                                    mMaskRecyclerView.smoothScrollBy(1, 0);
                                    selectSticker(featureSelectorPosition);
                                }
                            } else {
                                scrollToClassify(featureSelectorPosition);
                                mMaskRecyclerView.smoothScrollBy(1, 0);
                                selectSticker(featureSelectorPosition);
                            }
                            // Both are reset to -1 so a pending position is used for one centring
                            // only.
                            mCurrentOrientation = -1;
                            mLastOrientation = -1;
                        }
                    }

                    @Override
                    public void onScrolled(int i, int i1) {

                    }
                });
        classifyAdapter = new TextListAdapter(getContext(), classifyNames,
                new TextListAdapter.OnTextClickListener() {

                    @Override
                    public void onTextClicked(int i, int offset) {
                        mStickerClassifyRecycleView.smoothScrollBy(offset - edgeMargin, 0);
                    }
                });
        classifyAdapter.setTextSize(13);
        classifyAdapter.setTextColor(Color.WHITE);
        classifyAdapter.setItemHeight(mClassifyTextHeight);
        mStickerClassifyRecycleView.setAdapter(classifyAdapter);
        mStickerClassifyRecycleView.addItemDecoration(new EdgeSpacingDecoration());
    }

    private void initFilterPager() {
        filterPagerAdapter = new CameraFilter(getContext());
        filterPagerAdapter.setOnFilterSelectedListener(effectInfo -> {
            selectFilter(effectInfo);
            filterPosition = filterPagerAdapter.getSelectedPosition();
            if (mTipsTextView.getVisibility() == View.VISIBLE) {
                // Any pending hide is dropped and the hide is posted to run next, so it runs once.
                mTipsTextView.removeCallbacks(hideTipsRunnable);
                mTipsTextView.post(hideTipsRunnable);
            }
            // A filter with an empty name is labelled "Original".
            mFilterText.setText(TextUtils.isEmpty(effectManager.effectInfo.name)? "Original" : effectManager.effectInfo.name);
            ViewAnimations.fadeIn(mFilterText);
            // Restarting the 1000 ms timer keeps the name visible until one second after the last
            // selection.
            mFilterText.removeCallbacks(hideFilterNameRunnable);
            mFilterText.postDelayed(hideFilterNameRunnable, 1000L);
            reportCameraPreview();
        });
        mFilterPager.setAdapter(filterPagerAdapter);
        mFilterTab.setViewPager(mFilterPager);
        mFilterTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                filterPagerAdapter.onPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        loadFilters();
    }

    private void loadFilters() {

        if (CameraSettings.filterLoadState.isLoaded()) {
            List<SceneEffects> featuredEffectList = CameraSettings.getFilterGroups(Scene.PERSON);

            filterPagerAdapter.setFilterGroups(featuredEffectList);
            mFilterTab.notifyDataSetChanged();
        } else {
            // Until filters load, an observer waits for the load state. On a later notice with the
            // state loaded and the activity still running, this method runs again and takes the
            // loaded branch.
            CameraSettings.filterLoadState.addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    if (getActivity() != null && !getActivity().isFinishing() && CameraSettings.filterLoadState.isLoaded()) {
                        loadFilters();
                    }
                }
            });
        }
    }

    private void initBeautySelector() {
        beautyLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(),
                SpeedyScrollCenterLinearLayoutManager.HORIZONTAL, false);
        mBeautyClassifyRecycleView.setLayoutManager(beautyLayoutManager);
        List<BeautyTypeSelector.BeautyItem> beautyItems = new ArrayList<>();
        beautyItems.add(new BeautyTypeSelector.BeautyItem(getString(R.string.beauty_smooth), R.drawable.icon_dermabrasion_black));
        beautyItems.add(new BeautyTypeSelector.BeautyItem(getString(R.string.beauty_white), R.drawable.icon_whitening_black));
        beautyItems.add(new BeautyTypeSelector.BeautyItem(getString(R.string.beauty_slim), R.drawable.icon_thinface_black));
        beautyItems.add(new BeautyTypeSelector.BeautyItem(getString(R.string.beauty_big), R.drawable.icon_bigeyes_black));
        beautyItems.add(new BeautyTypeSelector.BeautyItem(getString(R.string.beauty_corner), R.drawable.icon_cornereyes_black));
        beautyItems.add(new BeautyTypeSelector.BeautyItem(getString(R.string.beauty_narrow), R.drawable.icon_thinnose_black));
        beautyItems.add(new BeautyTypeSelector.BeautyItem(getString(R.string.beauty_length), R.drawable.icon_longnose_black));
        // Positions 0 to 6 follow the order of the items added above. The seek bar shows the
        // stored value times 100, and the cast truncates, so 0.555 shows as 55. Eye corner and
        // nose length are two-sided (-100..100); the others run 0..100.
        beautyAdapter = new BeautyTypeSelector(getContext(), beautyItems, (position, offset1) -> {
            mBeautyClassifyRecycleView.smoothScrollBy(offset1, 0);
            beautyAdapter.setSelectedIndex(position);
            mCurrentFeatureIndex = position;
            int offset = 0;
            if (position == 0) {
                mIntensitySeekBar.setRange(0, 100);
                offset = (int) (beautySmooth * 100);
                DefaultEventLogger.onEvent("camera_click_beauty_smooth");
            } else if (position == 1) {
                mIntensitySeekBar.setRange(0, 100);
                // aspectRatio is the value loaded from and saved as the beauty tone. It backs the
                // whitening item at position 1.
                offset = (int) (aspectRatio * 100);
                DefaultEventLogger.onEvent("camera_click_beauty_tone");
            } else if (position == 2) {
                mIntensitySeekBar.setRange(0, 100);
                offset = (int) (faceSlim * 100);
                DefaultEventLogger.onEvent("camera_click_beauty_face_slim");
            } else if (position == 3) {
                mIntensitySeekBar.setRange(0, 100);
                offset = (int) (eyeBig * 100);
                DefaultEventLogger.onEvent("camera_click_beauty_eye_big");
            } else if (position == 4) {
                mIntensitySeekBar.setRange(-100, 100);
                offset = (int) (eyeCorner * 100);
                DefaultEventLogger.onEvent("camera_click_beauty_eye_corner");
            } else if (position == 5) {
                mIntensitySeekBar.setRange(0, 100);
                offset = (int) (noseNarrow * 100);
                DefaultEventLogger.onEvent("camera_click_beauty_nose_narrow");
            } else if (position == 6) {
                mIntensitySeekBar.setRange(-100, 100);
                // Nose length is shown negated on a -100..100 bar, so a stored 0.3 appears as -30.
                offset = (int) (-noseLong * 100);
                DefaultEventLogger.onEvent("camera_click_beauty_nose_long");
            }
            mIntensitySeekBar.setProgress(offset).invalidate();
        });
        // The bar starts on smoothing, matching the selector's position 0.
        mIntensitySeekBar.setRange(0, 100);
        int beautySmoothProgress = (int) (beautySmooth * 100);
        mIntensitySeekBar.setProgress(beautySmoothProgress).invalidate();

        mBeautyClassifyRecycleView.setAdapter(beautyAdapter);
        mBeautyClassifyRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // The outer items get the full margin and inner items get half on each side, so
                // neighbours sit one full margin apart. With 20, the ends get 20 and each gap is
                // 10 + 10.
                outRect.left = (position == 0) ? mBeautyItemMargin : (mBeautyItemMargin / 2);
                outRect.right = (position == parent.getAdapter().getItemCount() - 1) ?
                        mBeautyItemMargin : (mBeautyItemMargin / 2);
            }
        });
    }

    private void loadSettings() {
        isFlashOn = cameraController2.isFlashEnabled();
        autoSaveEnabled = cameraController2.isAutoSaveEnabled();
        if (cameraController != null){
            cameraController.setMirror(autoSaveEnabled);
        }
        cameraTimer = cameraController2.getCameraTimer();
        aspectMode = cameraController2.getAspectMode();
        filterIntensity = cameraController2.getFilterIntensity();
        beautySmooth = cameraController2.getBeautySmooth();
        aspectRatio = cameraController2.getBeautyTone();
        faceSlim = cameraController2.getFaceSlim();
        eyeBig = cameraController2.getEyeBig();
        eyeCorner = cameraController2.getEyeCorner();
        noseLong = cameraController2.getNoseLong();
        noseNarrow = cameraController2.getNoseNarrow();
        aspectRatioId = cameraController2.getAspectRatioId();
        // An aspectRatioId of -1 means no collage layout.
        isCollageMode = (aspectRatioId != -1);
    }

    private void saveSettings() {
        cameraController2.setAspectMode(aspectMode);
        cameraController2.setFlashOn(isFlashOn);
        cameraController2.setAutoSaveEnabled(autoSaveEnabled);
        cameraController2.setCameraTimer(cameraTimer);
        cameraController2.setFilterName(currentFilterName);
        cameraController2.setFilterIntensity(filterIntensity);
        cameraController2.setBeautySmooth(beautySmooth);
        cameraController2.setBeautyTone(aspectRatio);
        cameraController2.setFaceSlim(faceSlim);
        cameraController2.setEyeBig(eyeBig);
        cameraController2.setEyeCorner(eyeCorner);
        cameraController2.setNoseLong(noseLong);
        cameraController2.setNoseNarrow(noseNarrow);
        cameraController2.setAspectRatioId(aspectRatioId);
    }

    /**
     * Index 0 is video with a 10000 ms record limit, 1 is photo, and 2 is GIF with a 5000 ms
     * limit. Video and GIF reset any collage, and photo reapplies it.
     */
    private void onMediaTabSelected(int i) {
        if (i == 0) {
            captureMode = 0;
            if (collageImageView != null) {
                resetCollageType();
            }
            highlightPreview(aspectMode);
            startPreviewAnimation(aspectMode);
            hidePhotoModeControl();
            showFrontCollageControl();
            mRecordButton.setMaxRecordMilliSecond(10000);
            DefaultEventLogger.onEventWithParam("camera_switch_media_tab", "type", "video");
        } else if (i == 1) {
            captureMode = 1;
            hidePhotoModeControl();
            showPhotoModeControl();
            Logger.e(TAG, "mCurrentCollageImageView = " + collageImageView + ", previewModeSize = " + aspectMode);
            if (collageImageView != null) {
                applyCollageType();
            } else {
                highlightPreview(aspectMode);
                startPreviewAnimation(aspectMode);
            }
            DefaultEventLogger.onEventWithParam("camera_switch_media_tab", "type", "photo");
        } else if (i == 2) {
            captureMode = 2;
            if (collageImageView != null) {
                resetCollageType();
            }
            // GIF always uses preview mode 2, whatever aspectMode holds.
            startPreviewAnimation(2);
            mRecordButton.setMaxRecordMilliSecond(5000);
            hideFrontCollageControl();
            DefaultEventLogger.onEventWithParam("camera_switch_media_tab", "type", "gif");
        }
    }

    // Returns the translations of the top and the bottom shelter for the given preview mode.
    private float[] computeShelterTranslation(int i) {
        float topShelterTranslationY = 0, bottomShelterTranslationY = 0;
        int screenHeight;
        int topNavigationBarHeight;
        int screenWidth = com.bytedance.article.common.utility.e.a(getContext());
        int screenDisplayHeight = com.bytedance.article.common.utility.e.b(getContext());
        topNavigationBarHeight = ScreenInfo.getNavigationBarSize(getContext()).y;
        // The navigation bar height is added to the display height, so the shelter maths works on
        // the full screen height.
        screenHeight = topNavigationBarHeight + screenDisplayHeight;
        switch (i) {
            case 0:
                setPreviewMode(deviceOrientation, -1);
                applyTheme(deviceOrientation, false);
                break;
            case 1:
                setPreviewMode(deviceOrientation, -1);
                applyTheme(deviceOrientation, false);
                // Mode 1 leaves a frame 4/3 of the screen width tall at the top. The division
                // happens before the multiplication, so the width is truncated first. With width
                // 1080 and height 2280 the frame is 1440 and the bottom shelter moves up by 840.
                bottomShelterTranslationY = -(screenHeight - screenWidth / 3 * 4);
                break;
            case 2:
                setPreviewMode(0, -1);
                applyTheme(0, false);
                topShelterTranslationY = topShelterHeight;
                // Mode 2 moves the top shelter down by its own height and leaves a gap exactly one
                // screen width tall below it. With height 2280, width 1080 and a shelter of 200,
                // the bottom shelter moves up by 1000. The preview is also forced to orientation 0
                // here, whatever the device reports.
                bottomShelterTranslationY = -(screenHeight - screenWidth - topShelterHeight);
                break;
        }
        return new float[]{topShelterTranslationY, bottomShelterTranslationY};
    }

    private void applyShelterTranslation(int i) {
        float translations[] = computeShelterTranslation(i);
        mTopShelter.setTranslationY(translations[0]);
        mBottomShelter.setTranslationY(translations[1]);
        // The preview and gallery button move by the mean of the two shelter shifts, so they stay
        // centred in the gap between them. In the mode 1 example that is (0 + -840) / 2 = -420.
        mPreviewFrameLayout.setTranslationY((translations[0] + translations[1]) / 2);
        mBigGalleryButton.setTranslationY((translations[0] + translations[1]) / 2);
        applyThemeAndVisibility(i, true, true);
    }
}
