package com.calvanix.photoeditor.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseFragment;
import com.calvanix.photoeditor.camera.effect.EffectSession;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.common.AppConstants;
import com.calvanix.photoeditor.common.anim.ViewAnimations;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.main.Callback;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionApi;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionDialog;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionEntity;
import com.calvanix.photoeditor.crosspromotion.EventPool;
import com.calvanix.photoeditor.effectStore.EffectStoreActivity;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.event.EventLogger;
import com.calvanix.photoeditor.faceChange.cover.FaceChangeCoverActivity;
import com.calvanix.photoeditor.gallery.GalleryActivity;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;
import com.calvanix.photoeditor.view.DoubleSeekBar;
import com.calvanix.photoeditor.view.FrontCollageImageView;
import java.util.ArrayList;
import java.util.List;
import permissions.dispatcher.RuntimePermissions;

/**
 * Camera screen with mask, beauty and filter panels. The show methods close or refuse the other
 * panels, so at most one panel is open at a time.
 */
@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements EyeUApplication.SettingsListener, Callback,CrossPromotionDialog.DismissListener {



    @BindView(R.id.gl_surface)
    GLSurfaceView mGlSurfaceView;
    @BindView(R.id.ll_beauty_panel)
    View mBeautySelectorPanel;
    @BindView(R.id.ll_mask_panel)
    View mMaskSelectorPanel;
    @BindView(R.id.ll_filter_panel)
    View mFilterSelectorPanel;
    @BindView(R.id.iv_mask_red_point)
    ImageView mMaskRedPointImageView;
    @BindView(R.id.iv_beauty_mask_new)
    ImageView mMaskNewBeautyImageView;
    @BindView(R.id.rv_classify)
    AutoHorizontalCenterRecycleView mStickerClassifyRecycleView;
    @BindView(R.id.rv_feature_selector)
    AutoHorizontalCenterRecycleView mFeatureRecycleView;
    @BindView(R.id.preview_1_1)
    ImageView mPreview_1_1;
    @BindView(R.id.preview_3_4)
    ImageView mPreview_3_4;
    @BindView(R.id.preview_9_16)
    ImageView mPreview_9_16;
    @BindView(R.id.collage_3_4_4)
    FrontCollageImageView mCollage_3_4_4;
    @BindView(R.id.collage_3_4_2)
    FrontCollageImageView mCollage_3_4_2;
    @BindView(R.id.collage_3_4_2_1)
    FrontCollageImageView mCollage_3_4_2_1;
    @BindView(R.id.collage_1_1_4)
    FrontCollageImageView mCollage_1_1_4;
    @BindView(R.id.collage_1_1_2)
    FrontCollageImageView mCollage_1_1_2;
    @BindView(R.id.collage_1_1_2_1)
    FrontCollageImageView mCollage_1_1_2_1;
    @BindView(R.id.collage_9_16_4)
    FrontCollageImageView mCollage_9_16_4;
    @BindView(R.id.collage_9_16_2)
    FrontCollageImageView mCollage_9_16_2;
    @BindView(R.id.iv_reset)
    ImageView mReset;
    @BindView(R.id.intensity_seek_bar)
    DoubleSeekBar mIntensitySeekBar;
    @BindView(R.id.recordButton)
    RecordButton mRecordButton;
    @BindView(R.id.container_store)
    View mEffectContainer;
    @BindView(R.id.iv_feature_indicator)
    ImageView mFeatureIndicatorPoint;
    @BindView(R.id.iv_close_sticker)
    ImageView mCloseSticker;
    @BindView(R.id.ll_mask_beauty)
    View maskBeautyContainer;
    private List<String> categoryNames = new ArrayList<>();

    private CameraPreviewRenderer cameraController = null;

    /**
     * Panel state flags. classifyChanged is true while the mask panel is open, beautyShown while
     * the beauty panel is open, and faceReady while the filter panel is open.
     */
    private boolean isPaused = false;
    private boolean classifyChanged = false;
    private boolean beautyShown = false;
    private boolean faceReady = false;

    private EffectSession effectManager;
    private AppSettings cameraController2;

    private float beautySmooth = 0.5f;
    private float aspectRatio = 0.5f;
    private float faceSlim = 0.5f;
    private float eyeBig = 0.5f;
    private float eyeCorner = 0f;

    private float initStickerClassify = 0f;
    private float initFilterPager = 0f;

    private int captureMode = 1;
    private int aspectMode = 0;

    private int edgeMargin;
    private int collageIndex;
    private int galleryOffset;
    private int classifyOffset;
    private int previewOffset;
    private int featureSelectorPosition;

    long lastClickTime = -1L;

    /**
     * Pads only the outer ends of the list. The first item gets edgeMargin on the left, every
     * other item gets mClassifyTextItemMargin, and the last item gets edgeMargin on the right. A
     * list with a single item gets edgeMargin on both sides.
     */
    public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int posit = parent.getChildAdapterPosition(view);
            if (posit == 0) {
                outRect.left = edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }
            // The parent must have an adapter set, because its item count is read on every layout
            // pass.
            if (posit == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeMargin;
            } else {
                outRect.right = 0;
            }
        }
    }
    StickerAdapter stickerAdapter;

    private static final String NORMAL_SHUTTER = "#4c4c4c";
    private static final String FADED_SHUTTER = "#e6e6e6";

    /**
     * Dims all eleven options to 0.35 alpha, then fully shows the one for collageType 0..7. Any
     * other value leaves everything dimmed.
     */
    private void highlightCollage(int collageType) {
        mPreview_1_1.setAlpha(0.35f);
        mPreview_3_4.setAlpha(0.35f);
        mPreview_9_16.setAlpha(0.35f);
        mCollage_3_4_4.setAlpha(0.35f);
        mCollage_3_4_2.setAlpha(0.35f);
        mCollage_3_4_2_1.setAlpha(0.35f);
        mCollage_1_1_4.setAlpha(0.35f);
        mCollage_1_1_2.setAlpha(0.35f);
        mCollage_1_1_2_1.setAlpha(0.35f);
        mCollage_9_16_4.setAlpha(0.35f);
        mCollage_9_16_2.setAlpha(0.35f);
        switch (collageType) {
            case 0:
                mCollage_3_4_4.setAlpha(1.0f);
                break;
            case 1:
                mCollage_3_4_2.setAlpha(1.0f);
                break;
            case 2:
                mCollage_3_4_2_1.setAlpha(1.0f);
                break;
            case 3:
                mCollage_1_1_4.setAlpha(1.0f);
                break;
            case 4:
                mCollage_1_1_2.setAlpha(1.0f);
                break;
            case 5:
                mCollage_1_1_2_1.setAlpha(1.0f);
                break;
            case 6:
                mCollage_9_16_4.setAlpha(1.0f);
                break;
            case 7:
                mCollage_9_16_2.setAlpha(1.0f);
                break;
        }
    }

    /**
     * 0 selects 9:16, 1 selects 3:4 and 2 selects 1:1. Other values leave all three previews
     * dimmed.
     */
    private void highlightPreview(int previewType) {
        mPreview_1_1.setAlpha(0.35f);
        mPreview_3_4.setAlpha(0.35f);
        mPreview_9_16.setAlpha(0.35f);
        if (previewType == 0) {
            mPreview_9_16.setAlpha(1.0f);
        } else if (previewType == 1) {
            mPreview_3_4.setAlpha(1.0f);
        } else if (previewType == 2) {
            mPreview_1_1.setAlpha(1.0f);
        }
    }

    @OnClick(R.id.iv_sticker)
    void onMaskIconClick() {
        showMaskPanel(false);
        if (!cameraController2.hasClickedMask()) {
            cameraController2.setHasClickedMask(true);
            mMaskRedPointImageView.setVisibility(View.GONE);
        }
        DefaultEventLogger.logEvent("camera_click_sticker_button");
    }

    @OnClick(R.id.iv_close_sticker)
    void onCloseMaskIconClick() {
        hideMaskPanel();
    }

    @OnClick(R.id.iv_beauty)
    void onBeautyIconClick() {
        hidePopMore();
        showBeautyPanel();
        if (!cameraController2.hasClickedBeauty()) {
            cameraController2.setHasClickedBeauty(true);
            mMaskNewBeautyImageView.setVisibility(View.GONE);
        }
        DefaultEventLogger.logEvent("camera_click_beauty_button");
    }


    @OnClick(R.id.iv_filter)
    void onFilterIconClick() {
        hidePopMore();
        // faceReady is true only between showFilterPanel and hideFilterPanel, so this toggles the
        // filter panel.
        if (faceReady) {
            hideFilterPanel();
        } else {
            showFilterPanel();
        }
        DefaultEventLogger.logEvent("camera_click_filter_button");
    }



    @OnClick(R.id.iv_effect_store)
    void onEffectStoreClick() {
        hidePopMore();
        startActivity(new Intent(getContext(), EffectStoreActivity.class));
    }

    @OnClick(R.id.iv_face_change)
    public void faceChange() {
        DefaultEventLogger.logEvent("camera_click_change_face_button");
        hidePopMore();
        FaceChangeCoverActivity.start(getActivity(), "NewUICameraFragment");
    }

    private int mCurrentOrientation = -1;

    /**
     * Resets each effect value and the field that mirrors it for the seek bar. The two must stay
     * paired, because the progress below is read from the mirror fields.
     */
    @OnClick(R.id.iv_reset)
    void onResetIconClick() {
        effectManager.beauty.smoothLevel = 0.5f;
        beautySmooth = 0.5f;

        effectManager.beauty.whitenLevel = 0.5f;
        aspectRatio = 0.5f;

        effectManager.colorAdjust.setSmoothing(0.5f);
        faceSlim = 0.5f;

        effectManager.colorAdjust.setContrast(0.5f);
        eyeBig = 0.5f;

        effectManager.colorAdjust.setBrightness(0.0f);
        eyeCorner = 0.0f;

        effectManager.colorAdjust.setSharpness(0.0f);
        initFilterPager =0f;
        effectManager.colorAdjust.setSaturation(0.0f);
        initStickerClassify = 0f;
        // Runs on the GL thread, so the renderer picks up the new values on its own thread only
        // after they are all written.
        mGlSurfaceView.queueEvent(() -> cameraController.notifyBeautyChange());
        mGlSurfaceView.queueEvent(() -> cameraController.notifyReshapeChange());
        // Show the reset value of the feature currently being edited
        int progress = 0;
        // Scales the 0..1 value to the bar range, e.g. 0.5f gives 50. Index 6 uses a negative
        // factor, but after a reset its value is 0, so its progress is 0.
        if (mCurrentFeatureIndex == 0) {
            progress = (int) (100 * beautySmooth);
        } else if (mCurrentFeatureIndex == 1) {
            progress = (int) (100 * aspectRatio);
        } else if (mCurrentFeatureIndex == 2) {
            progress = (int) (100 * faceSlim);
        } else if (mCurrentFeatureIndex == 3) {
            progress = (int) (100 * eyeBig);
        } else if (mCurrentFeatureIndex == 4) {
            progress = (int) (100 * eyeCorner);
        }  else if (mCurrentFeatureIndex == 5) {
            progress = (int) (100 * initFilterPager);
        } else if (mCurrentFeatureIndex == 6) {
            progress = (int) (-100 * initStickerClassify);
        }

        mIntensitySeekBar.setProgressValue(progress).invalidate();
        com.bytedance.article.common.utility.e.a(getContext(),R.string.has_reset_default);
        DefaultEventLogger.logEvent("camera_click_reset");
    }

    private boolean mFirstStickerVisit = true;

    /**
     * Does nothing while the beauty or filter panel is visible, so this panel never opens on top
     * of them.
     */
    private void showMaskPanel(boolean isAutoSelect) {
        if (mBeautySelectorPanel.getVisibility() == View.VISIBLE ||
                mFilterSelectorPanel.getVisibility() == View.VISIBLE) {
            return;
        }

        classifyChanged = true;
        // The slide-in only runs when the panel is INVISIBLE. hideMaskPanel leaves it INVISIBLE,
        // not GONE, so it can be reopened.
        if (mMaskSelectorPanel.getVisibility() == View.INVISIBLE) {
            ViewAnimations.fadeIn(maskBeautyContainer, true);
            ViewAnimations.fadeIn(mFeatureRecycleView, true);
            ViewAnimations.fadeIn(mFeatureIndicatorPoint, true);
            mMaskSelectorPanel.setVisibility(View.VISIBLE);
            mMaskSelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_in_up));

            // Capture mode 2 overrides the aspect mode, which gives the grey shutter.
            updateRecordButtonColor(captureMode != 2 ? aspectMode : 2);

            mCloseSticker.setVisibility(View.VISIBLE);
            mCloseSticker.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_in_up));
        }

        mRecordButton.setDefaultStyle(false);
        // Runs 400 ms later. classifyChanged is checked again because the panel may have been
        // closed in the meantime.
        mStickerClassifyRecycleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!classifyChanged) {
                    return;
                }
                if (isAutoSelect) {
                    if (mCurrentOrientation != collageIndex) {
                        mStickerClassifyRecycleView.centerOnPosition(mCurrentOrientation);
                    } else {
                        mStickerClassifyRecycleView.centerOnSelected();
                    }
                } else {
                    // On the first visit, jump past the leading category when it is the default one
                    if (mFirstStickerVisit && categoryNames.size() > 0 && AppConstants.stickerCategories[0].equals(categoryNames.get(0))) {
                        // The jump to index 1 and the clearing of the first-visit flag happen only
                        // in this branch. If the first category differs, the flag stays set.
                        mStickerClassifyRecycleView.centerOnPosition(1);

                        NewUICameraFragment.this.selectSticker(featureSelectorPosition);

                        mFirstStickerVisit = false;
                    } else {
                        mStickerClassifyRecycleView.centerOnSelected();
                    }
                }
            }
        }, 400);

    }

    /**
     * classifyChanged is cleared even when the panel is already hidden, so a pending delayed
     * centering becomes a no-op.
     */
    private void hideMaskPanel() {
        mCloseSticker.setVisibility(View.GONE);
        classifyChanged = false;
        if (mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOut(maskBeautyContainer);
            ViewAnimations.fadeOut(mFeatureRecycleView);
            ViewAnimations.fadeOut(mFeatureIndicatorPoint);
            mMaskSelectorPanel.setVisibility(View.INVISIBLE);
            mMaskSelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_out_down));

            updateRecordButtonColor(captureMode != 2 ? aspectMode : 2);

            // Applies a new Sticker in place of the current one, only when the panel was actually
            // open.
            applySticker(new Sticker());
        }

        mRecordButton.setDefaultStyle(true);

        if (featureViewsHidden) {
            showFeatureViews();
        }
    }

    /**
     * Closes the mask and filter panels first. The fades below run again even if this panel is
     * already visible.
     */
    private void showBeautyPanel() {
        if (classifyChanged) {
            hideMaskPanel();
        }
        if (faceReady) {
            hideFilterPanel();
        }
        beautyShown = true;

        ViewAnimations.fadeIn(maskBeautyContainer, true);
        ViewAnimations.fadeIn(mFeatureRecycleView, true);
        ViewAnimations.fadeIn(mFeatureIndicatorPoint, true);
        ViewAnimations.fadeIn(mEffectContainer, true);
        ViewAnimations.fadeIn(mRecordButton, true);

        mBeautySelectorPanel.setVisibility(View.VISIBLE);

        mBeautySelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_in_up));
        mReset.setVisibility(View.VISIBLE);
        mReset.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_in_up));
        DefaultEventLogger.logEvent("camera_reset_show");
    }

    private void hideBeautyPanel() {
        beautyShown = false;

        if (mBeautySelectorPanel.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOut(maskBeautyContainer);
            ViewAnimations.fadeOut(mFeatureRecycleView);
            ViewAnimations.fadeOut(mFeatureIndicatorPoint);
            ViewAnimations.fadeOut(mEffectContainer);
            ViewAnimations.fadeOut(mRecordButton);
            mBeautySelectorPanel.setVisibility(View.INVISIBLE);
            mBeautySelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_out_down));
            if (mReset.getVisibility() == View.VISIBLE) {
                mReset.setVisibility(View.INVISIBLE);
                mReset.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.slide_out_down));
            }
        }

        if (featureViewsHidden) {
            showFeatureViews();
        }
    }

    boolean featureViewsHidden = false;


    /**
     * Closes the mask and beauty panels first, so only the filter panel remains.
     */
    private void showFilterPanel() {

        if (classifyChanged) {
            hideMaskPanel();
        }
        if (beautyShown) {
            hideBeautyPanel();
        }
        faceReady = true;

        ViewAnimations.fadeIn(maskBeautyContainer, true);
        ViewAnimations.fadeIn(mFeatureRecycleView, true);
        ViewAnimations.fadeIn(mFeatureIndicatorPoint, true);
        ViewAnimations.fadeIn(mEffectContainer, true);
        ViewAnimations.fadeIn(mRecordButton, true);

        mFilterSelectorPanel.setVisibility(View.VISIBLE);

        mFilterSelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_in_up));
    }

    private void hideFilterPanel() {
        faceReady = false;
        if (mFilterSelectorPanel.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOut(maskBeautyContainer);
            ViewAnimations.fadeOut(mFeatureRecycleView);
            ViewAnimations.fadeOut(mFeatureIndicatorPoint);
            ViewAnimations.fadeOut(mEffectContainer);
            ViewAnimations.fadeOut(mRecordButton);
            mFilterSelectorPanel.setVisibility(View.INVISIBLE);
            mFilterSelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_out_down));
        }

        if (featureViewsHidden) {
            showFeatureViews();
        }
    }

    private void showPopMore() {
        mPopMore.setVisibility(View.VISIBLE);
        mPopMore.invalidate();
    }

    private void hidePopMore() {
        mPopMore.setVisibility(View.GONE);
    }

    // Modes 0 and 3 get a white shutter, all others a grey one
    private void updateRecordButtonColor(int aspectRatio) {
        if (aspectRatio != 0 && aspectRatio != 3) {
            mRecordButton.setButtonColor(classifyChanged && captureMode == 1 ?
                    Color.parseColor(FADED_SHUTTER) : Color.parseColor(NORMAL_SHUTTER), false);
        } else {
            mRecordButton.setButtonColor(Color.WHITE, true);
        }
    }

    @OnClick(R.id.iv_photo_album)
    void onGalleryBtnClick() {
        hidePopMore();
        hideBeautyPanel();

        // Logs the unread count before it is reset to 0 below. Swapping the two lines would always
        // log 0.
        EventLogger.logIntEvent("camera_click_album_button","red_point_number",cameraController2.getUnreadMediaNumber());

        startActivity(new Intent(getContext(),
                GalleryActivity.class));

        cameraController2.setUnreadMediaNumber(0);
        mIsLoading= true;
        resetCollageType();
    }

    private int mCurrentFeatureIndex;
    private void applySelection(int index) {
        stickerAdapter.setThemeIndex(index);
    }

    @Override
    public void onDialogDismiss(DialogInterface dialogInterface) {

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrossPromotionApi.fetchConfig();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from XML are not applied.
        View v = inflater.inflate(R.layout.fragment_camera_new_ui, null);
        ButterKnife.bind(this, v);
        EventPool.getInstance().addListener("CrossPromotionEvent", mCrossPromotionListener);

        return v;
    }
    boolean isInitialized = false;


    /**
     * Shows at most one promotion dialog. A disabled entity or a detached fragment is ignored.
     */
    private void showCrossPromotion(CrossPromotionEntity crossPromutionEntity) {


        if (getActivity() == null || !crossPromutionEntity.isEnable()) {
            return;
        }
        // Set once onSaveInstanceState has run. Showing a DialogFragment after that commits a
        // transaction on saved state, which throws.
        if(isInitialized){
            return;
        }

        // Dismisses any earlier dialog before replacing it, so two never stack.
        if(crossPromotionController != null){
            crossPromotionController.dismissAllowingStateLoss();
        }
        crossPromotionController = CrossPromotionDialog.newInstance(crossPromutionEntity);
        crossPromotionController.show(getActivity().getFragmentManager(), "CrossPromotion");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here on showCrossPromotion does nothing. Nothing shown here clears the flag again.
        isInitialized = true;
    }
}
