package com.calvanix.photoeditor.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindColor;
import butterknife.BindView;
import com.bytedance.article.common.utility.Logger;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseFragment;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.common.service.ServiceLocator;
import com.calvanix.photoeditor.common.service.cloud.CloudFileDao;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.main.Callback;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionDialog;
import com.calvanix.photoeditor.edit.TextListAdapter;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.model.CloudFile;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;
import com.calvanix.photoeditor.view.DoubleSeekBar;
import com.calvanix.photoeditor.view.PagerSlidingTabStrip;
import com.calvanix.photoeditor.view.SpeedyScrollCenterLinearLayoutManager;
import java.nio.ByteBuffer;
import java.util.List;
import jp.wasabeef.blurry.Blurry;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements EyeUApplication.SettingsListener, Callback,
    CrossPromotionDialog.DismissListener {

  /**
   * Tag passed to Logger calls in this class.
   */
  private static final String TAG = NewUICameraFragment.class.getSimpleName();

  @BindView(R.id.fl_preview) View mPreviewFrameLayout;
  @BindView(R.id.iv_top_shelter) ImageView mTopShelter;
  @BindView(R.id.iv_bottom_shelter) ImageView mBottomShelter;
  @BindView(R.id.recordButton) RecordButton mRecordButton;
  @BindView(R.id.iv_more) ImageView mMore;
  @BindView(R.id.iv_filter) ImageView mFilter;
  @BindView(R.id.gallery) View mGalleryBtn;
  @BindView(R.id.gallery_image) ImageView mGalleryImage;
  @BindView(R.id.gallery_red_dot) TextView mGalleryNumberText;
  @BindView(R.id.iv_count_down) ImageView mCountDownImage;
  @BindView(R.id.iv_contrast) ImageView mContrast;
  @BindView(R.id.container_store) View mEffectContainer;
  @BindView(R.id.iv_effect_store) ImageView mEffectStore;
  @BindView(R.id.iv_close_sticker) ImageView mCloseSticker;
  @BindView(R.id.iv_reset) ImageView mReset;
  @BindView(R.id.iv_big_gallery) ImageView mBigGalleryButton;
  @BindView(R.id.iv_mask) ImageView mMaskImageView;
  @BindView(R.id.ll_mask_panel) View mMaskSelectorPanel;
  @BindView(R.id.ll_beauty_panel) View mBeautySelectorPanel;
  @BindView(R.id.iv_beauty) ImageView mBeautyImageView;
  @BindView(R.id.ll_filter_panel) View mFilterSelectorPanel;
  @BindView(R.id.ll_mask_beauty) View maskBeautyContainer;
  @BindView(R.id.filter_tab) PagerSlidingTabStrip mFilterTab;
  @BindView(R.id.iv_reverse) ImageView mReverse;
  @BindView(R.id.iv_blur) ImageView mBlurImage;
  @BindView(R.id.iv_change_preview_size) ImageView mChangePreviewSize;
  @BindView(R.id.rv_feature_selector) AutoHorizontalCenterRecycleView mFeatureRecycleView;
  @BindView(R.id.iv_feature_indicator) ImageView mFeatureIndicatorPoint;
  @BindView(R.id.iv_mask_classify_indicator) ImageView mMaskClassifyIndicatorPoint;
  @BindView(R.id.intensity_seek_bar) DoubleSeekBar mIntensitySeekBar;

  @BindColor(R.color.white) int selectedWhite;
  @BindColor(R.color.black) int selectedBlack;

  private CameraPreviewRenderer cameraController = null;
  private Handler mainHandler;
  private boolean isPaused = false;
  /**
   * Defaults to 1. The record button maps 0 and 2 to their own types and any other value to type
   * 1.
   */
  private int captureMode = 1;
  private AppSettings cameraController2;
  CameraPreviewRenderer.FaceAttributes cameraSession;
  boolean stateFlag = false;

  StickerAdapter stickerAdapter;
  TextListAdapter classifyAdapter, featureAdapter;
  BeautyTypeSelector beautyAdapter;
  SpeedyScrollCenterLinearLayoutManager featureLayoutManager;
  /**
   * Spaces adapter items: edgeMargin before the first and after the last item,
   * mClassifyTextItemMargin between neighbours. A single item gets edgeMargin on both sides.
   */
  public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration{
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
        RecyclerView.State state) {
      // A view with no adapter position yields NO_POSITION (-1), which takes the between-items
      // margin on the left.
      int position = parent.getChildAdapterPosition(view);

      if(position == 0){
        outRect.left = edgeMargin;
      }else{
        outRect.left = mClassifyTextItemMargin;
      }

      if(position == parent.getAdapter().getItemCount() -1){
        outRect.right = edgeMargin;
      }else{
        // Reset explicitly, because the Rect is reused across items and must not keep a previous
        // item's right margin.
        outRect.right = 0;
      }
    }
  }

  /**
   * Moves the shelters and preview to the layout for the given theme. A frozen, blurred copy of
   * the current frame covers the preview while the views slide.
   */
  private void startPreviewAnimation(final int theme) {

    final Animator.AnimatorListener listener =
        new Animator.AnimatorListener() {

          // Captured once at animation start, so the decision to keep the blur cannot change
          // mid-animation.
          boolean blurKept = false;

          @Override
          public void onAnimationStart(Animator animation) {
            Logger.d(TAG, "onAnimationStart");
            // Hides the controls without re-theming them. The theme is applied only once the
            // shelters have arrived.
            applyThemeAndVisibility(theme, false, false);
            mBlurImage.setVisibility(View.VISIBLE);
            if (null != cameraController) {
              blurKept = cameraController.shouldKeepBlur(captureMode == 1);
            }
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            Logger.d(TAG, "onAnimationEnd");
            // The end callback fires 300 ms after the start; by then the activity may be gone, and
            // touching its views must be skipped.
            if (null == getActivity() || getActivity().isFinishing()) {
              return;
            }
            applyThemeAndVisibility(theme, true, true);
            // When blurKept is true, the blurred frame stays visible after the animation.
            if (!blurKept) {
              mBlurImage.setVisibility(View.GONE);
            }
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }
        };

    final AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.addListener(listener);
    final float[] translations = computeShelterTranslation(theme);
    // The preview sits midway between the two shelter targets. For example, targets of -120 and
    // 280 give 80.
    final float translationY = (translations[0] + translations[1]) / 2;

    // Each animator starts from the view's current translation, so a new call continues from
    // wherever a previous one left the view.
    ObjectAnimator topAnimator =
        ObjectAnimator.ofFloat(
            mTopShelter, "translationY", mTopShelter.getTranslationY(), translations[0]);
    ObjectAnimator bottomAnimator =
        ObjectAnimator.ofFloat(
            mBottomShelter, "translationY", mBottomShelter.getTranslationY(), translations[1]);

    ObjectAnimator previewAnimator =
        ObjectAnimator.ofFloat(
            mPreviewFrameLayout,
            "translationY",
            mPreviewFrameLayout.getTranslationY(),
            translationY);
    animatorSet.setDuration(300);
    animatorSet.playTogether(topAnimator, bottomAnimator, previewAnimator);
    // Set at once, not animated, so this button is already at its final offset when the animation
    // starts.
    mBigGalleryButton.setTranslationY(translationY);

    // Grab the current frame, show it blurred behind the shelters, then start the animation.
    cameraController.requestShoot(
        new CameraPreviewRenderer.ShootFrameCallback() {
          @Override
          public void onShootFrame(final ByteBuffer buffer, final int width, final int height) {
            // The frame is handled on mainHandler, so the views and the animator are touched from
            // that handler's thread.
            mainHandler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    // Leaves everything in place when the activity is ending or the frame has no
                    // size. createBitmap would throw for a zero or negative dimension.
                    if (getActivity() == null
                        || getActivity().isFinishing()
                        || width <= 0
                        || height <= 0) {
                      return;
                    }
                    // ARGB_8888 needs width * height * 4 bytes; a 720x1280 frame is 3,686,400
                    // bytes. copyPixelsFromBuffer throws if the buffer holds fewer.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // copyPixelsFromBuffer reads from the current position, so it is rewound
                    // first.
                    buffer.position(0);
                    bitmap.copyPixelsFromBuffer(buffer);
                    Blurry.with(getContext()).radius(8).from(bitmap).into(mBlurImage);
                    animatorSet.start();
                  }
                });
          }
        },
        1.0F);
  }

  /**
   * Themes 0 and 3 share the white set; 1 and 2 use dark variants. Other values leave icons
   * untouched but still reset the offsets and record button. The visibility block below runs
   * whether or not applyTheme is set.
   */
  private void applyThemeAndVisibility(final int theme, final boolean visibility,
      final boolean applyTheme) {
    if (applyTheme) {
      switch (theme) {
        case 0:
        case 3:
          mChangePreviewSize.setImageResource(R.mipmap.size_9_16);
          mMore.setImageResource(R.drawable.ic_more_white);
          mReverse.setImageResource(R.drawable.ic_flip_white);
          // The placeholder is set only when there is no latest media. An existing thumbnail is
          // never replaced by the theme.
          if (TextUtils.isEmpty(GalleryManager.getInstance().getLatestMediaPath())) {
            this.mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
          }
          mFilter.setImageResource(R.drawable.icon_filter_white);
          stickerAdapter.setMoreIcons(R.drawable.mask_more_white_left, R.drawable.mask_more_white_right);
          classifyAdapter.setTextColor(Color.WHITE);
          featureAdapter.setTextColor(Color.WHITE);
          mIntensitySeekBar.setTextColor(Color.parseColor("#e6e6e6"));
          mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_white);
          mBeautyImageView.setImageResource(R.drawable.ic_beautiful_white);
          mFeatureIndicatorPoint.setImageResource(R.drawable.shape_white_indicator);
          mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_white_indicator);
          updateRecordButtonColor(theme);
          mContrast.setImageResource(R.drawable.ic_contrast_white);
          mEffectStore.setImageResource(R.drawable.ic_store_white);
          mCloseSticker.setImageResource(R.drawable.ic_close_sticker_white);
          mReset.setImageResource(R.drawable.ic_reset_white);
          mMaskSelectorPanel.setBackground(getResources().getDrawable(R.drawable.shape_panel_background));
          mBeautySelectorPanel.setBackground(getResources().getDrawable(R.drawable.shape_panel_background));
          mFilterSelectorPanel.setBackground(getResources().getDrawable(R.drawable.shape_panel_background));
          mFilterTab.setTextColor(unselectedWhite);
          mFilterTab.setTextSelectedColor(selectedWhite);
          mFilterTab.setIndicatorColor(selectedWhite);
          beautyAdapter.setItemTextColor(Color.parseColor("#99ffffff"));
          break;
        case 1:
          mChangePreviewSize.setImageResource(R.mipmap.size_3_4);
          mMore.setImageResource(R.drawable.ic_more_white);
          mReverse.setImageResource(R.drawable.ic_flip_white);
          if (TextUtils.isEmpty(GalleryManager.getInstance().getLatestMediaPath())) {
            this.mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
          }
          mFilter.setImageResource(R.drawable.icon_filter_black);
          stickerAdapter.setMoreIcons(R.drawable.mask_more_gray_left, R.drawable.mask_more_gray_right);
          classifyAdapter.setTextColor(unselectedBlack);
          featureAdapter.setTextColor(unselectedBlack);
          mIntensitySeekBar.setTextColor(unselectedBlack);
          mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_black);
          mBeautyImageView.setImageResource(R.drawable.ic_beautiful_black);
          mFeatureIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
          mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
          updateRecordButtonColor(theme);
          mContrast.setImageResource(R.drawable.ic_contrast_white);
          mEffectStore.setImageResource(R.drawable.ic_store_white);
          mCloseSticker.setImageResource(R.drawable.ic_close_sticker_white);
          mReset.setImageResource(R.drawable.ic_reset_black);
          mMaskSelectorPanel.setBackgroundColor(Color.TRANSPARENT);
          mBeautySelectorPanel.setBackgroundColor(Color.TRANSPARENT);
          mFilterSelectorPanel.setBackgroundColor(Color.TRANSPARENT);
          mFilterTab.setTextColor(unselectedBlack);
          mFilterTab.setTextSelectedColor(selectedBlack);
          mFilterTab.setIndicatorColor(selectedBlack);
          beautyAdapter.setItemTextColor(Color.parseColor("#999999"));
          break;
        case 2:
          mChangePreviewSize.setImageResource(R.mipmap.size_1_1);
          mMore.setImageResource(R.drawable.ic_more_black);
          mReverse.setImageResource(R.drawable.ic_flip_black);
          if (TextUtils.isEmpty(GalleryManager.getInstance().getLatestMediaPath())) {
            this.mGalleryImage.setImageResource(R.drawable.icon_noalbum_black);
          }
          stickerAdapter.setMoreIcons(R.drawable.mask_more_gray_left, R.drawable.mask_more_gray_right);
          classifyAdapter.setTextColor(unselectedBlack);
          featureAdapter.setTextColor(unselectedBlack);
          mIntensitySeekBar.setTextColor(unselectedBlack);
          mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_black);
          mBeautyImageView.setImageResource(R.drawable.ic_beautiful_black);
          mFeatureIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
          mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
          updateRecordButtonColor(theme);
          mEffectStore.setImageResource(R.drawable.ic_store_black);
          mContrast.setImageResource(R.drawable.ic_contrast_black);
          mCloseSticker.setImageResource(R.drawable.ic_close_sticker_gray);
          mReset.setImageResource(R.drawable.ic_reset_black);
          mMaskSelectorPanel.setBackgroundColor(Color.TRANSPARENT);
          mBeautySelectorPanel.setBackgroundColor(Color.TRANSPARENT);
          mFilterSelectorPanel.setBackgroundColor(Color.TRANSPARENT);
          mFilterTab.setTextColor(unselectedBlack);
          mFilterTab.setTextSelectedColor(selectedBlack);
          mFilterTab.setIndicatorColor(selectedBlack);
          beautyAdapter.setItemTextColor(Color.parseColor("#999999"));
          break;
        default:
          // Do nothing
          break;
      }
      // These run after the switch, so the filter icon chosen by updateFilterIcon overrides the
      // one set in the cases above.
      updatePreviewOffset(theme);
      updateCountDownIcon(this.cameraTimer, theme);
      updateFilterIcon(theme);
      if (captureMode == 2) {
        mRecordButton.setButtonType(2);
      } else if (captureMode == 0) {
        mRecordButton.setButtonType(0);
      } else {
        mRecordButton.setButtonType(1);
      }
    }
    mMore.setVisibility(visibility ? View.VISIBLE : View.GONE);
    mReverse.setVisibility(visibility ? View.VISIBLE : View.GONE);
    mGalleryBtn.setVisibility(visibility ? View.VISIBLE : View.GONE);
    mGalleryNumberText.setVisibility(
        visibility && cameraController2.getUnreadMediaNumber() > 0 ? View.VISIBLE : View.GONE);
    mCountDownImage.setVisibility(visibility ? View.VISIBLE : View.GONE);
    mFilter.setVisibility(visibility ? View.VISIBLE : View.GONE);
    // INVISIBLE rather than GONE keeps this view's space in the layout while hidden.
    mContrast.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    mEffectContainer.setVisibility(visibility && !beautyPanelShown ? View.VISIBLE : View.GONE);
    // Stays visible while paused even when the other controls are hidden.
    mRecordButton.setVisibility((visibility || isPaused) ? View.VISIBLE : View.INVISIBLE);
    // These three views and the mask panel below are shown in opposite states of classifyChanged,
    // so only one group appears at a time.
    mFeatureIndicatorPoint.setVisibility(visibility && !classifyChanged ? View.VISIBLE : View.INVISIBLE);
    maskBeautyContainer.setVisibility(visibility && !classifyChanged ? View.VISIBLE : View.INVISIBLE);
    mFeatureRecycleView.setVisibility(visibility && !classifyChanged ? View.VISIBLE : View.INVISIBLE);
    mMaskSelectorPanel.setVisibility(!visibility || !classifyChanged ? View.INVISIBLE : View.VISIBLE);
    mCloseSticker.setVisibility(!visibility || !classifyChanged ? View.INVISIBLE : View.VISIBLE);
    mBeautySelectorPanel.setVisibility(!visibility || !beautyPanelShown ? View.INVISIBLE : View.VISIBLE);
    mFilterSelectorPanel.setVisibility(!visibility || !faceReady ? View.INVISIBLE : View.VISIBLE);
  }

  /**
   * Only theme 1 shifts these views. Every other theme resets the shift to 0, so switching away
   * clears it.
   */
  private void updatePreviewOffset(int theme) {
    int offset = 0;
    if (theme == 1) {
      // Integer division runs before the multiply. For example, mCardHeight 1000 gives 333 * 4 =
      // 1332, not 1333.
      offset =
          (int) com.bytedance.article.common.utility.e.b(getContext(), 160.f)
              - (galleryOffset - mCardHeight / 3 * 4);
    }
    mEffectContainer.setTranslationY(offset);
    mContrast.setTranslationY(offset);
    mReset.setTranslationY(offset);
    mCloseSticker.setTranslationY(offset);
  }

  /**
   * countDown 1 shows the "three" icon, 2 the "seven" icon, and anything else "none". Only theme 2
   * uses the black variants.
   */
  private void updateCountDownIcon(int countDown, int theme) {
    if (countDown == 1) {
      int resourceId = R.drawable.ic_count_down_three_white;
      if (theme == 2)
        resourceId = R.drawable.ic_count_down_three_black;
      mCountDownImage.setImageResource(resourceId);
    } else if (countDown == 2) {
      int resourceId = R.drawable.ic_count_down_seven_white;
      if (theme == 2)
        resourceId = R.drawable.ic_count_down_seven_black;
      mCountDownImage.setImageResource(resourceId);
    } else {
      int resourceId = R.drawable.ic_count_down_none_white;
      if (theme == 2)
        resourceId = R.drawable.ic_count_down_none_black;
      mCountDownImage.setImageResource(resourceId);
    }
  }

  private void updateFilterIcon(int theme) {
    // A null or empty filterId counts as no filter. When a filter is set, the colour icon is used
    // for every theme.
    if (TextUtils.isEmpty(effectManager.effectInfo.filterId)) {
      int resourceId = R.drawable.icon_filter_white;
      if (theme == 2) {
        resourceId = R.drawable.icon_filter_black;
      }
      mFilter.setImageResource(resourceId);
    } else {
      mFilter.setImageResource(R.drawable.icon_filter_color);
    }
  }

  private void dispatchStickerChange(int index) {
    // The range check and lookup run under lock, so the category list cannot change between them.
    synchronized (lock) {
      // Out-of-range indexes, including any index when the list is empty, are ignored and leave
      // the adapter unchanged.
      if (index > categoryNames.size() - 1 || index < 0) {
        return;
      }
      String category = categoryNames.get(index);
      List<Sticker> sl = classifiedStickers.get(category);
      stickerAdapter.setStickers(sl, index, classifyNames.size());
    }
  }

  private boolean hasCloudFiles() {
    CloudFileDao cloudFileDao =
        (CloudFileDao)
            ServiceLocator.getInstance()
                .getService(CloudFileDao.class);
    List<CloudFile> cloudFiles = cloudFileDao.getCloudFiles();
    // A null list and an empty list both count as having no cloud files.
    return cloudFiles != null && !cloudFiles.isEmpty();
  }
}
