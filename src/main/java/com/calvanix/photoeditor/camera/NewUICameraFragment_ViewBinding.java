/*
 * Wires a NewUICameraFragment to an inflated layout in one pass. The constructor looks up each
 * view by id, casts it to the fragment field's type and stores it on the fragment. It attaches
 * debounced click listeners that forward to the fragment's handler methods, then copies pixel
 * sizes, colours and a string array from the resources of the source view's context. The clickable
 * views are also kept in this object so unbind can still detach their listeners after the
 * fragment's own fields are nulled. A binding object serves one bind and one unbind; a second
 * unbind throws.
 */
package com.calvanix.photoeditor.camera;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.collage.view.CollageTipView;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;
import com.calvanix.photoeditor.view.DoubleSeekBar;
import com.calvanix.photoeditor.view.FrontCollageImageView;
import com.calvanix.photoeditor.view.PagerSlidingTabStrip;

/**
 * Binds NewUICameraFragment's views, dimensions, colours and category titles from its layout and
 * resources, and its click handlers; unbind clears the views and click listeners again. Every
 * view is required, so a layout missing one of these ids fails at bind time.
 */
public class NewUICameraFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, which is the flag that makes a repeated
   * unbind fail.
   */
  private NewUICameraFragment target;

  /**
   * Each of these fields holds a view that got a click listener, one per handler binding (19 in
   * all). unbind nulls the fragment's fields before it detaches listeners, so it cannot reach the
   * views through the fragment at that point and needs these references.
   */
  private View viewIvCloseSticker;
  private View viewIvBeauty;
  private View viewIvFilter;
  private View viewIvEffectStore;
  private View viewIvReset;
  private View viewIvMask;
  private View viewGallery;
  private View viewPreview34;
  private View viewPreview916;
  private View viewPreview11;
  private View viewIvFaceChange;
  private View viewCollage114;
  private View viewCollage112;
  private View viewCollage1121;
  private View viewCollage9164;
  private View viewCollage9162;
  private View viewCollage344;
  private View viewCollage342;
  private View viewCollage3421;

  /**
   * Must run on the main thread, as it touches views and sets listeners. Fields are assigned in
   * layout-lookup order, and a failing lookup throws midway, leaving earlier fields set and later
   * ones unset.
   */
  @UiThread
  public NewUICameraFragment_ViewBinding(NewUICameraFragment target, View source) {
    this.target = target;

    // Reused scratch variable for each view that is both stored in a field and given a click
    // handler. It is looked up once, cast for the field and kept for unbind.
    View view;
    // findRequiredViewAsType combines findRequiredView and castView. The quoted text names the
    // field in the exception message when the id is absent or the view has another class.
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.fragment_camera_root, "field 'mRoot'", RelativeLayout.class);
    target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.gl_surface, "field 'mGlSurfaceView'", GLSurfaceView.class);
    // These panels and containers are stored as plain View, so no cast is done and any view class
    // under that id is accepted.
    target.mShelterLayout = Utils.findRequiredView(source, R.id.fl_shelter, "field 'mShelterLayout'");
    target.mPreviewFrameLayout = Utils.findRequiredView(source, R.id.fl_preview, "field 'mPreviewFrameLayout'");
    target.mTopShelter = Utils.findRequiredViewAsType(source, R.id.iv_top_shelter, "field 'mTopShelter'", ImageView.class);
    target.mBottomShelter = Utils.findRequiredViewAsType(source, R.id.iv_bottom_shelter, "field 'mBottomShelter'", ImageView.class);
    target.mMaskRedPointImageView = Utils.findRequiredViewAsType(source, R.id.iv_mask_red_point, "field 'mMaskRedPointImageView'", ImageView.class);
    target.mMaskSelectorPanel = Utils.findRequiredView(source, R.id.ll_mask_panel, "field 'mMaskSelectorPanel'");
    target.mMaskRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_mask, "field 'mMaskRecyclerView'", AutoHorizontalCenterRecycleView.class);
    target.mStickerClassifyRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_classify, "field 'mStickerClassifyRecycleView'", AutoHorizontalCenterRecycleView.class);
    // The description names both the field and the handler method, so a missing id reports both
    // uses. castView on the next line then checks the type separately for the field.
    view = Utils.findRequiredView(source, R.id.iv_close_sticker, "field 'mCloseSticker' and method 'onCloseMaskIconClick'");
    target.mCloseSticker = Utils.castView(view, R.id.iv_close_sticker, "field 'mCloseSticker'", ImageView.class);
    viewIvCloseSticker = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables it after the
    // current one. A quick double tap therefore calls the handler once, and this holds across all
    // views bound this way, not per view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler reads the fragment through the captured final parameter, not this.target. A
        // click that still reaches it after unbind calls the fragment directly.
        target.onCloseMaskIconClick();
      }
    });
    target.mMaskClassifyIndicatorPoint = Utils.findRequiredViewAsType(source, R.id.iv_mask_classify_indicator, "field 'mMaskClassifyIndicatorPoint'", ImageView.class);
    target.mMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mMore'", ImageView.class);
    target.mCountDownImage = Utils.findRequiredViewAsType(source, R.id.iv_count_down, "field 'mCountDownImage'", ImageView.class);
    target.mCountDownText = Utils.findRequiredViewAsType(source, R.id.count_down_text, "field 'mCountDownText'", TextView.class);
    target.mPopMore = Utils.findRequiredView(source, R.id.ll_pop_more, "field 'mPopMore'");
    target.mFlashRootView = Utils.findRequiredView(source, R.id.ll_flash, "field 'mFlashRootView'");
    target.mSettingRootView = Utils.findRequiredView(source, R.id.ll_setting, "field 'mSettingRootView'");
    target.mScanQrCodeView = Utils.findRequiredView(source, R.id.ll_scan_qr_code, "field 'mScanQrCodeView'");
    target.mIntensitySeekBar = Utils.findRequiredViewAsType(source, R.id.intensity_seek_bar, "field 'mIntensitySeekBar'", DoubleSeekBar.class);
    // FaceTrackingView is referenced without an import, so it is resolved from this same package.
    target.mFaceTrackingView = Utils.findRequiredViewAsType(source, R.id.face_tracking_view, "field 'mFaceTrackingView'", FaceTrackingView.class);
    target.shutterEffectMask = Utils.findRequiredView(source, R.id.shutter_effect_mask, "field 'shutterEffectMask'");
    target.mReverse = Utils.findRequiredViewAsType(source, R.id.iv_reverse, "field 'mReverse'", ImageView.class);
    // Same three steps as the close-sticker view: find with a combined description, cast for the
    // field, keep the raw view, then attach a debounced listener.
    view = Utils.findRequiredView(source, R.id.iv_beauty, "field 'mBeautyImageView' and method 'onBeautyIconClick'");
    target.mBeautyImageView = Utils.castView(view, R.id.iv_beauty, "field 'mBeautyImageView'", ImageView.class);
    viewIvBeauty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBeautyIconClick();
      }
    });
    target.mBeautySelectorPanel = Utils.findRequiredView(source, R.id.ll_beauty_panel, "field 'mBeautySelectorPanel'");
    target.mBeautyClassifyRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_beauty_classify, "field 'mBeautyClassifyRecycleView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_filter, "field 'mFilter' and method 'onFilterIconClick'");
    target.mFilter = Utils.castView(view, R.id.iv_filter, "field 'mFilter'", ImageView.class);
    viewIvFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterIconClick();
      }
    });
    target.mFilterSelectorPanel = Utils.findRequiredView(source, R.id.ll_filter_panel, "field 'mFilterSelectorPanel'");
    target.mFilterTab = Utils.findRequiredViewAsType(source, R.id.filter_tab, "field 'mFilterTab'", PagerSlidingTabStrip.class);
    target.mFilterPager = Utils.findRequiredViewAsType(source, R.id.filter_pager, "field 'mFilterPager'", ViewPager.class);
    // The effect-store icon is bound to onEffectStoreClick. The container_store view below is only
    // stored, with no listener.
    view = Utils.findRequiredView(source, R.id.iv_effect_store, "field 'mEffectStore' and method 'onEffectStoreClick'");
    target.mEffectStore = Utils.castView(view, R.id.iv_effect_store, "field 'mEffectStore'", ImageView.class);
    viewIvEffectStore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEffectStoreClick();
      }
    });
    target.mEffectContainer = Utils.findRequiredView(source, R.id.container_store, "field 'mEffectContainer'");
    view = Utils.findRequiredView(source, R.id.iv_reset, "field 'mReset' and method 'onResetIconClick'");
    target.mReset = Utils.castView(view, R.id.iv_reset, "field 'mReset'", ImageView.class);
    viewIvReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetIconClick();
      }
    });
    target.mContrast = Utils.findRequiredViewAsType(source, R.id.iv_contrast, "field 'mContrast'", ImageView.class);
    target.mBlurImage = Utils.findRequiredViewAsType(source, R.id.iv_blur, "field 'mBlurImage'", ImageView.class);
    target.mFilterText = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'mFilterText'", TextView.class);
    // RecordButton is also resolved from this package; no click handler is bound here, so its
    // input is wired elsewhere.
    target.mRecordButton = Utils.findRequiredViewAsType(source, R.id.recordButton, "field 'mRecordButton'", RecordButton.class);
    target.mBigGalleryButton = Utils.findRequiredViewAsType(source, R.id.iv_big_gallery, "field 'mBigGalleryButton'", ImageView.class);
    target.mPhotoModeControl = Utils.findRequiredViewAsType(source, R.id.photo_mode_control, "field 'mPhotoModeControl'", HorizontalScrollView.class);
    target.mFeatureIndicatorPoint = Utils.findRequiredViewAsType(source, R.id.iv_feature_indicator, "field 'mFeatureIndicatorPoint'", ImageView.class);
    target.mFeatureRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_feature_selector, "field 'mFeatureRecycleView'", AutoHorizontalCenterRecycleView.class);
    target.maskBeautyContainer = Utils.findRequiredView(source, R.id.ll_mask_beauty, "field 'maskBeautyContainer'");
    view = Utils.findRequiredView(source, R.id.iv_mask, "field 'mMaskImageView' and method 'onMaskIconClick'");
    target.mMaskImageView = Utils.castView(view, R.id.iv_mask, "field 'mMaskImageView'", ImageView.class);
    viewIvMask = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaskIconClick();
      }
    });
    target.mMaskNewBeautyImageView = Utils.findRequiredViewAsType(source, R.id.iv_beauty_mask_new, "field 'mMaskNewBeautyImageView'", ImageView.class);
    // mGalleryBtn is declared as View, so the found view is assigned directly with no castView
    // step, unlike the other click-bound views.
    view = Utils.findRequiredView(source, R.id.gallery, "field 'mGalleryBtn' and method 'onGalleryBtnClick'");
    target.mGalleryBtn = view;
    viewGallery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGalleryBtnClick();
      }
    });
    target.mGalleryImage = Utils.findRequiredViewAsType(source, R.id.gallery_image, "field 'mGalleryImage'", ImageView.class);
    target.mGalleryBorder = Utils.findRequiredViewAsType(source, R.id.gallery_border, "field 'mGalleryBorder'", ImageView.class);
    target.mGalleryNumberText = Utils.findRequiredViewAsType(source, R.id.gallery_red_dot, "field 'mGalleryNumberText'", TextView.class);
    target.mChangePreviewSize = Utils.findRequiredViewAsType(source, R.id.iv_change_preview_size, "field 'mChangePreviewSize'", ImageView.class);
    // The three aspect-ratio views share the handler onChangePreviewClick and pass the clicked
    // view p0. This is how the fragment tells 3:4, 9:16 and 1:1 apart, presumably by id or
    // identity.
    view = Utils.findRequiredView(source, R.id.preview_3_4, "field 'mPreview_3_4' and method 'onChangePreviewClick'");
    target.mPreview_3_4 = Utils.castView(view, R.id.preview_3_4, "field 'mPreview_3_4'", ImageView.class);
    viewPreview34 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing p0 rather than a fixed value means renaming or reusing an id in the layout
        // changes which branch the fragment takes.
        target.onChangePreviewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_9_16, "field 'mPreview_9_16' and method 'onChangePreviewClick'");
    target.mPreview_9_16 = Utils.castView(view, R.id.preview_9_16, "field 'mPreview_9_16'", ImageView.class);
    viewPreview916 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePreviewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_1_1, "field 'mPreview_1_1' and method 'onChangePreviewClick'");
    target.mPreview_1_1 = Utils.castView(view, R.id.preview_1_1, "field 'mPreview_1_1'", ImageView.class);
    viewPreview11 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePreviewClick(p0);
      }
    });
    target.mRecorderContainer = Utils.findRequiredView(source, R.id.ll_recorder_time, "field 'mRecorderContainer'");
    target.mRecorderIndicator = Utils.findRequiredViewAsType(source, R.id.iv_recorder_indicator, "field 'mRecorderIndicator'", ImageView.class);
    target.mRecorderTimeText = Utils.findRequiredViewAsType(source, R.id.tv_recorder_time, "field 'mRecorderTimeText'", TextView.class);
    target.mTipsTextView = Utils.findRequiredViewAsType(source, R.id.tv_text_tips, "field 'mTipsTextView'", TextView.class);
    // The field is mChangeFace, but the handler invoked is faceChange. Renaming either side must
    // keep this call in step.
    view = Utils.findRequiredView(source, R.id.iv_face_change, "field 'mChangeFace' and method 'faceChange'");
    target.mChangeFace = Utils.castView(view, R.id.iv_face_change, "field 'mChangeFace'", ImageView.class);
    viewIvFaceChange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.faceChange();
      }
    });
    // The ViewStub is stored uninflated; once it inflates itself it leaves the hierarchy, so this
    // field then refers to a detached stub.
    target.mFrameRateTips = Utils.findRequiredViewAsType(source, R.id.frame_rate_tips, "field 'mFrameRateTips'", ViewStub.class);
    target.mFrontCollageControl = Utils.findRequiredViewAsType(source, R.id.front_collage, "field 'mFrontCollageControl'", LinearLayout.class);
    target.mCollageTipView = Utils.findRequiredViewAsType(source, R.id.collageTipView, "field 'mCollageTipView'", CollageTipView.class);
    // The eight collage views all route to onFrontCollageClick with the clicked view, like the
    // preview-ratio views. Each is cast to FrontCollageImageView for its field.
    view = Utils.findRequiredView(source, R.id.collage_1_1_4, "field 'mCollage_1_1_4' and method 'onFrontCollageClick'");
    target.mCollage_1_1_4 = Utils.castView(view, R.id.collage_1_1_4, "field 'mCollage_1_1_4'", FrontCollageImageView.class);
    viewCollage114 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrontCollageClick(p0);
      }
    });
    // Same pattern as the 1_1_4 collage view. Only the id, field and kept reference differ.
    view = Utils.findRequiredView(source, R.id.collage_1_1_2, "field 'mCollage_1_1_2' and method 'onFrontCollageClick'");
    target.mCollage_1_1_2 = Utils.castView(view, R.id.collage_1_1_2, "field 'mCollage_1_1_2'", FrontCollageImageView.class);
    viewCollage112 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrontCollageClick(p0);
      }
    });
    // Same collage binding; the kept reference viewCollage1121 matches this id for unbind.
    view = Utils.findRequiredView(source, R.id.collage_1_1_2_1, "field 'mCollage_1_1_2_1' and method 'onFrontCollageClick'");
    target.mCollage_1_1_2_1 = Utils.castView(view, R.id.collage_1_1_2_1, "field 'mCollage_1_1_2_1'", FrontCollageImageView.class);
    viewCollage1121 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrontCollageClick(p0);
      }
    });
    // Collage binding for the 9_16_4 id, forwarded with the clicked view.
    view = Utils.findRequiredView(source, R.id.collage_9_16_4, "field 'mCollage_9_16_4' and method 'onFrontCollageClick'");
    target.mCollage_9_16_4 = Utils.castView(view, R.id.collage_9_16_4, "field 'mCollage_9_16_4'", FrontCollageImageView.class);
    viewCollage9164 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrontCollageClick(p0);
      }
    });
    // Collage binding for the 9_16_2 id, forwarded with the clicked view.
    view = Utils.findRequiredView(source, R.id.collage_9_16_2, "field 'mCollage_9_16_2' and method 'onFrontCollageClick'");
    target.mCollage_9_16_2 = Utils.castView(view, R.id.collage_9_16_2, "field 'mCollage_9_16_2'", FrontCollageImageView.class);
    viewCollage9162 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrontCollageClick(p0);
      }
    });
    // Collage binding for the 3_4_4 id, forwarded with the clicked view.
    view = Utils.findRequiredView(source, R.id.collage_3_4_4, "field 'mCollage_3_4_4' and method 'onFrontCollageClick'");
    target.mCollage_3_4_4 = Utils.castView(view, R.id.collage_3_4_4, "field 'mCollage_3_4_4'", FrontCollageImageView.class);
    viewCollage344 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrontCollageClick(p0);
      }
    });
    // Collage binding for the 3_4_2 id, forwarded with the clicked view.
    view = Utils.findRequiredView(source, R.id.collage_3_4_2, "field 'mCollage_3_4_2' and method 'onFrontCollageClick'");
    target.mCollage_3_4_2 = Utils.castView(view, R.id.collage_3_4_2, "field 'mCollage_3_4_2'", FrontCollageImageView.class);
    viewCollage342 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrontCollageClick(p0);
      }
    });
    // Last collage binding; its kept reference is the last one detached in unbind.
    view = Utils.findRequiredView(source, R.id.collage_3_4_2_1, "field 'mCollage_3_4_2_1' and method 'onFrontCollageClick'");
    target.mCollage_3_4_2_1 = Utils.castView(view, R.id.collage_3_4_2_1, "field 'mCollage_3_4_2_1'", FrontCollageImageView.class);
    viewCollage3421 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrontCollageClick(p0);
      }
    });
    // Last view lookup. Resource reads follow and run only if every lookup above succeeded.
    target.mAutoSaveSwitch = Utils.findRequiredViewAsType(source, R.id.switch_auto_save, "field 'mAutoSaveSwitch'", SwitchCompat.class);

    // Resources come from the source view's context, so they follow that context's configuration,
    // such as density and theme.
    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize converts the dimension to whole pixels for the current density,
    // rounding, and keeps a non-zero size at least one pixel.
    target.topShelterHeight = res.getDimensionPixelSize(R.dimen.camera_fragment_top_shelter_height);
    target.mRecordButtonInPx = res.getDimensionPixelSize(R.dimen.camera_fragment_recorder_button_size);
    // The string array is handed to the fragment as loaded. Its order and length come only from
    // the resource file.
    target.classifyArrayDataList = res.getStringArray(R.array.classify_arrays);
    // Both the beauty and filter margins read the same dimension resource, so changing that value
    // moves both spacings together.
    target.mBeautyItemMargin = res.getDimensionPixelSize(R.dimen.camera_fragment_beauty_item_margin);
    target.mFilterItemMargin = res.getDimensionPixelSize(R.dimen.camera_fragment_beauty_item_margin);
    target.mClassifyTextItemMargin = res.getDimensionPixelSize(R.dimen.camera_fragment_classify_text_item_margin);
    target.mClassifyTextHeight = res.getDimensionPixelSize(R.dimen.camera_fragment_classify_text_item_height);
    // ContextCompat.getColor resolves the colour through the context on every supported API level.
    // The four values pair a selected and an unselected tint for dark and light text.
    target.selectedBlack = ContextCompat.getColor(context, R.color.black);
    target.unselectedBlack = ContextCompat.getColor(context, R.color.zi1);
    target.selectedWhite = ContextCompat.getColor(context, R.color.white);
    target.unselectedWhite = ContextCompat.getColor(context, R.color.white_alpha_60);
    // Focus sizes come last. Like the other resource values they are plain numbers, so unbind does
    // not reset them.
    target.mFocusWidth = res.getDimensionPixelSize(R.dimen.camera_fragment_focus_width);
    target.mFocusSize = res.getDimensionPixelSize(R.dimen.camera_fragment_focus_size);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local before nulling the field lets the rest of the method clear the
    // fragment's fields. Meanwhile the object is already marked as unbound.
    NewUICameraFragment target = this.target;
    // A second unbind, or one after a failed clear, throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding reads as unbound even if a later step throws.
    this.target = null;

    // Every view field set by the constructor is nulled so the fragment no longer holds views of a
    // destroyed hierarchy. Resource-derived fields such as margins and colours stay set.
    target.mRoot = null;
    target.mGlSurfaceView = null;
    target.mShelterLayout = null;
    target.mPreviewFrameLayout = null;
    target.mTopShelter = null;
    target.mBottomShelter = null;
    target.mMaskRedPointImageView = null;
    target.mMaskSelectorPanel = null;
    target.mMaskRecyclerView = null;
    target.mStickerClassifyRecycleView = null;
    target.mCloseSticker = null;
    target.mMaskClassifyIndicatorPoint = null;
    target.mMore = null;
    target.mCountDownImage = null;
    target.mCountDownText = null;
    target.mPopMore = null;
    target.mFlashRootView = null;
    target.mSettingRootView = null;
    target.mScanQrCodeView = null;
    target.mIntensitySeekBar = null;
    target.mFaceTrackingView = null;
    target.shutterEffectMask = null;
    target.mReverse = null;
    target.mBeautyImageView = null;
    target.mBeautySelectorPanel = null;
    target.mBeautyClassifyRecycleView = null;
    target.mFilter = null;
    target.mFilterSelectorPanel = null;
    target.mFilterTab = null;
    target.mFilterPager = null;
    target.mEffectStore = null;
    target.mEffectContainer = null;
    target.mReset = null;
    target.mContrast = null;
    target.mBlurImage = null;
    target.mFilterText = null;
    target.mRecordButton = null;
    target.mBigGalleryButton = null;
    target.mPhotoModeControl = null;
    target.mFeatureIndicatorPoint = null;
    target.mFeatureRecycleView = null;
    target.maskBeautyContainer = null;
    target.mMaskImageView = null;
    target.mMaskNewBeautyImageView = null;
    // mGalleryBtn is nulled like the cast fields, though it was stored without a cast.
    target.mGalleryBtn = null;
    target.mGalleryImage = null;
    target.mGalleryBorder = null;
    target.mGalleryNumberText = null;
    target.mChangePreviewSize = null;
    target.mPreview_3_4 = null;
    target.mPreview_9_16 = null;
    target.mPreview_1_1 = null;
    target.mRecorderContainer = null;
    target.mRecorderIndicator = null;
    target.mRecorderTimeText = null;
    target.mTipsTextView = null;
    target.mChangeFace = null;
    target.mFrameRateTips = null;
    target.mFrontCollageControl = null;
    target.mCollageTipView = null;
    target.mCollage_1_1_4 = null;
    target.mCollage_1_1_2 = null;
    target.mCollage_1_1_2_1 = null;
    target.mCollage_9_16_4 = null;
    target.mCollage_9_16_2 = null;
    target.mCollage_3_4_4 = null;
    target.mCollage_3_4_2 = null;
    target.mCollage_3_4_2_1 = null;
    // The last fragment field. After this, listeners can only be reached through this object's
    // kept view references.
    target.mAutoSaveSwitch = null;

    // Detaching the listener stops a late click from calling into the fragment after unbind. The
    // kept reference is then dropped so this object no longer holds the view.
    viewIvCloseSticker.setOnClickListener(null);
    viewIvCloseSticker = null;
    viewIvBeauty.setOnClickListener(null);
    viewIvBeauty = null;
    viewIvFilter.setOnClickListener(null);
    viewIvFilter = null;
    viewIvEffectStore.setOnClickListener(null);
    viewIvEffectStore = null;
    viewIvReset.setOnClickListener(null);
    viewIvReset = null;
    viewIvMask.setOnClickListener(null);
    viewIvMask = null;
    viewGallery.setOnClickListener(null);
    viewGallery = null;
    // The three preview views each had their own listener instance, so each is detached on its
    // own.
    viewPreview34.setOnClickListener(null);
    viewPreview34 = null;
    viewPreview916.setOnClickListener(null);
    viewPreview916 = null;
    viewPreview11.setOnClickListener(null);
    viewPreview11 = null;
    viewIvFaceChange.setOnClickListener(null);
    viewIvFaceChange = null;
    // The eight collage views are detached in the same order they were bound.
    viewCollage114.setOnClickListener(null);
    viewCollage114 = null;
    viewCollage112.setOnClickListener(null);
    viewCollage112 = null;
    viewCollage1121.setOnClickListener(null);
    viewCollage1121 = null;
    viewCollage9164.setOnClickListener(null);
    viewCollage9164 = null;
    viewCollage9162.setOnClickListener(null);
    viewCollage9162 = null;
    viewCollage344.setOnClickListener(null);
    viewCollage344 = null;
    viewCollage342.setOnClickListener(null);
    viewCollage342 = null;
    // Last of the 19 listeners set in the constructor. Adding a click binding there needs a
    // matching pair of lines here.
    viewCollage3421.setOnClickListener(null);
    viewCollage3421 = null;
  }
}
