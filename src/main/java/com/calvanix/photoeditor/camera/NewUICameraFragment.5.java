package com.calvanix.photoeditor.camera;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindView;
import com.bytedance.article.common.utility.Logger;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.lifecycle.ActivityStack;
import com.calvanix.photoeditor.base.BaseFragment;
import com.calvanix.photoeditor.camera.effect.EffectManager;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.camera.utils.Accelerometer;
import com.calvanix.photoeditor.common.AppConstants;
import com.calvanix.photoeditor.common.download.DownloadManager;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.main.Callback;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionApi;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionDialog;
import com.calvanix.photoeditor.crosspromotion.EventPool;
import com.calvanix.photoeditor.crosspromotion.SpUtils;
import com.calvanix.photoeditor.dialog.FaceAttributes;
import com.calvanix.photoeditor.dialog.FaceChangeBanner;
import com.calvanix.photoeditor.edit.TextListAdapter;
import com.calvanix.photoeditor.edit.medialib.illustrator.ratio.AspectRatioNames;
import com.calvanix.photoeditor.event.EventLogger;
import com.calvanix.photoeditor.event.StartupEventLogger;
import com.calvanix.photoeditor.faceChange.cover.FaceChangeCoverActivity;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;
import com.calvanix.photoeditor.view.FrontCollageImageView;
import com.calvanix.photoeditor.view.SpeedyScrollCenterLinearLayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment
    implements EyeUApplication.SettingsListener, Callback, CrossPromotionDialog.DismissListener {
  private static final String TAG = NewUICameraFragment.class.getSimpleName();

  @BindView(R.id.rv_mask) AutoHorizontalCenterRecycleView mMaskRecyclerView;
  @BindView(R.id.iv_more) ImageView mMore;
  @BindView(R.id.ll_pop_more) View mPopMore;
  @BindView(R.id.ll_flash) View mFlashRootView;
  @BindView(R.id.ll_mask_panel) View mMaskSelectorPanel;
  @BindView(R.id.ll_filter_panel) View mFilterSelectorPanel;
  @BindView(R.id.ll_beauty_panel) View mBeautySelectorPanel;

  @BindView(R.id.iv_reverse) ImageView mReverse;
  @BindView(R.id.recordButton) RecordButton mRecordButton;
  @BindView(R.id.gallery_red_dot) TextView mGalleryNumberText;
  @BindView(R.id.gallery_image) ImageView mGalleryImage;
  @BindView(R.id.iv_mask_red_point) ImageView mMaskRedPointImageView;
  @BindView(R.id.iv_beauty_mask_new) ImageView mMaskNewBeautyImageView;
  @BindView(R.id.gallery_border) ImageView mGalleryBorder;
  FrontCollageImageView collageImageView;

  SpeedyScrollCenterLinearLayoutManager maskLayoutManager;
  private HashMap<String, List<Sticker>> classifiedStickers = new HashMap<>();
  private List<String> classifyNames = new ArrayList<>();
  private List<String> categoryNames = new ArrayList<>();
  StickerAdapter stickerAdapter;
  TextListAdapter classifyAdapter;
  SpeedyScrollCenterLinearLayoutManager classifyLayoutManager;

  private CameraController cameraController = null;
  private Accelerometer mAccelerometer = null;
  private boolean isPaused = false;
  private int mCurrentFeatureIndex;
  private boolean classifyChanged = false;
  private boolean isShooting = false;
  private float filterIntensity = 1f;
  private float beautySmooth = 0.5f;
  private float aspectRatio = 0.5f;
  private Handler mainHandler;
  private AppSettings cameraController2;
  private DownloadManager commonConfig = null;
  private int captureMode = 1;
  private int aspectMode = 0;
  private boolean isAdjusting = false;
  private boolean isCameraReady = true;
  private boolean isFlashOn;
  private int featureSelectorPosition;
  private String currentFilterName;
  private int deviceOrientation;
  private int filterPosition;
  private boolean autoSaveEnabled;
  private int classifyOffset;
  private int screenWidth;
  private int screenHeight;
  private int edgeMargin;
  private int collageIndex;
  private long focusTime;
  private boolean warmStartReported;
  private String pendingStickerName;
  private HandlerThread cameraThread = null;
  private Scene mCurrentScene = Scene.NONE;
  Rect[] mFaceRects;
  private Window activityWindow = null;
  private int cameraTimer = 0;
  private boolean isCollageMode = false;
  private int aspectRatioId = -1;
  private int mFaceCount = 0;
  private OrientationEventListener mOrientationListener = null;
  private Bundle mSavedState = null;

  CrossPromotionDialog crossPromotionController = null;
  boolean isInitialized = false;

  private FaceAttributes faceAttributes;

  private EffectManager effectManager;
  private boolean mIsFirstLaunch = true;
  private boolean mIsLoading = false;

  long lastClickTime = -1L;
  ClassifyLoadTask loadEffectsTask = null;
  long mFirstFrameTime = -1L;
  long lastShotTime = -1L;
  Object lock = new Object();
  private Runnable mUpdateSceneRunnable = () -> updateScene();

  public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(
        Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // The first item gets edgeMargin on the left and the last gets it on the right. Every other
      // item gets mClassifyTextItemMargin on the left and nothing on the right.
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

  @Override
  public void onResume() {
    Logger.d(TAG, "onResume>>");
    super.onResume();
    isInitialized = false;

    if (!mIsFirstLaunch && (boolean) SpUtils.get(EyeUApplication.getInstance(), "sp_key_show_when_camera_resume", false)) {
      CrossPromotionApi.fetchConfig();
    }

    // Cloud settings and styles load on the first resume only. Clearing the flag lets later
    // resumes fetch the promotion config when the preference asks for it.
    if (mIsFirstLaunch) {
      AppSettings.getInstance().updateFromCloud();
      AppSettings.getInstance().loadArtFilterStyles();
      if (!AppSettings.getInstance().hasFaceChangeItems()) {
        AppSettings.getInstance().loadFaceChangeStyles();
      }
      mIsFirstLaunch = false;
    }

    mAccelerometer.start();
    handleNavigateParams(mSavedState);
    cameraController.onResume();
    mFlashRootView.setAlpha(isFlashOn ? 1 : 0.35f);

    // The receiver registered here is unregistered in onPause; the two calls must stay paired, or
    // unregistering throws.
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    getActivity().registerReceiver(mSettingsReceiver, filter);

    if (mOrientationListener.canDetectOrientation()) {
      mOrientationListener.enable();
    } else {
      mOrientationListener.disable();
    }

    // The first launch logs time since first launch. Later launches log once per recorded launch
    // time, because the time is then reset to -1.
    if (cameraController2.getAppUsedNum() == 1) {
      EventLogger.logIntEvent("first_launch", "first_launch_time",
          (int) (System.currentTimeMillis() - cameraController2.getFirstLaunchTime()));
    } else if (cameraController2.getCurrentLaunchTime() != -1) {
      JSONObject jo = new JSONObject();
      try {
        jo.put("resolution", screenWidth + "x" + screenHeight);
        jo.put("launch_time",
            (int) (System.currentTimeMillis() - cameraController2.getCurrentLaunchTime()));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      EventLogger.logEvent("launch", jo);
      cameraController2.setCurrentLaunchTime(-1);
    }

    mMaskNewBeautyImageView.setVisibility(
        cameraController2.getAppUsedNum() > 1 && (!(cameraController2.hasClickedBeauty()))
            ? View.VISIBLE
            : View.GONE);
    mMaskRedPointImageView.setVisibility(
        cameraController2.hasClickedMask() ? View.GONE : View.VISIBLE);

    mainHandler.postDelayed(() -> showPraiseIfNeeded(), 2000);
    refreshGalleryThumbnail();

    resetCollageState();

    EyeUApplication.getInstance().onUiReady();
    reportWarmStart();

    refreshStickerState();

    if (captureMode == 1) {
      if (collageImageView != null) {
        applyCollageType();
      }
    }

    if (isCollageMode && collageImageView != null) {
      showCollageTip();
    }
    Logger.d(TAG, "onResume<<");
  }

  private void reportWarmStart() {
    // This reports at most once per fragment. Durations outside 0 to 20000 ms are dropped, but the
    // report is still marked as done.
    if (EyeUApplication.getInstance().isSettingsLoaded() && !warmStartReported) {
      long duration = SystemClock.elapsedRealtime() - focusTime;
      if (duration > 0 && duration < 20000) {
        StartupEventLogger.logIntEvent("warm_start_ui_ready", "duration", (int) duration);
      }
      warmStartReported = true;
    }
  }

  /**
   * Runs only while AppConstants.enabled is set and clears that flag afterwards, so each raise of
   * the flag is handled once. The lists are changed under lock. categoryNames must hold at least
   * one entry, and still hold one after the first is removed, or get(0) throws. classifiedStickers
   * must hold a list for that category.
   */
  private void refreshStickerState() {
    if (AppConstants.enabled) {
      synchronized (lock) {
        // When the first category matches stickerCategories[0], that category and its name are
        // removed. The first sticker of the category that then comes first is removed as well.
        if (AppConstants.stickerCategories[0].equals(
            categoryNames.get(0))) {
          categoryNames.remove(0);
          classifyNames.remove(0);
          classifyAdapter.setItems(classifyNames);
          classifyAdapter.notifyDataSetChanged();
          String category = categoryNames.get(0);
          List<Sticker> stickers = classifiedStickers.get(category);
          stickers.remove(0);
          stickerAdapter.setStickers(stickers, 0, classifyNames.size());
          stickerAdapter.notifyDataSetChanged();
        } else {
          String category = categoryNames.get(0);
          List<Sticker> stickers = classifiedStickers.get(category);
          stickerAdapter.setStickers(stickers, 0, classifyNames.size());
          stickerAdapter.notifyDataSetChanged();
        }

        // Every sticker with an md5 goes back to NOT_DOWNLOADED before the selection is reset to
        // position 0.
        for (List<Sticker> stickers : classifiedStickers.values()) {
          for (Sticker sticker : stickers) {
            if (!TextUtils.isEmpty(sticker.md5)) {
              sticker.setStatus(Sticker.NOT_DOWNLOADED);
            }
          }
        }

        collageIndex = 0;
        featureSelectorPosition = 0;
        selectClassify(collageIndex);
        scrollToClassify(featureSelectorPosition);
      }

      AppConstants.enabled = false;
    }
  }

  private void showPraiseIfNeeded() {
    if (mIsLoading && !isAdjusting) {
      if (cameraController2 == null || !cameraController2.shouldShowScorePopup()) {
        return;
      }

      showLoading();
      // Setting isAdjusting stops the popup from being counted again on later calls.
      isAdjusting = true;

      int popupLeftNum = cameraController2.getPopScoreWindowNum();
      cameraController2.setPopScoreWindowNum(popupLeftNum + 1);

      EventLogger.logStringEvent("praise", "trigger", "");
    }
  }

  private void refreshGalleryThumbnail() {
    String path = GalleryManager.getInstance().getLatestMediaPath();
    if (!TextUtils.isEmpty(path)) {
      ImageLoader.with(getContext()).load(path).centerCrop().skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(mGalleryImage);
    } else {
      // With no latest image the unread count is cleared to 0. refreshGalleryNumber then hides the
      // badge.
      cameraController2.setUnreadMediaNumber(0);

      // aspectMode 2 uses the black placeholder; every other mode uses the white one.
      if (aspectMode == 2) {
        mGalleryImage.setImageResource(R.drawable.icon_noalbum_black);
        mGalleryBorder.setVisibility(View.GONE);
      } else {
        mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
        mGalleryBorder.setVisibility(View.GONE);
      }
    }

    refreshGalleryNumber();
  }

  private void refreshGalleryNumber() {
    int unread = cameraController2.getUnreadMediaNumber();

    if (unread > 0) {
      mGalleryNumberText.setText(String.valueOf(unread));
      mGalleryNumberText.setVisibility(View.VISIBLE);
    } else {
      mGalleryNumberText.setVisibility(View.GONE);
    }
  }

  public boolean onBackPressed() {
    CountdownTimer countdownTimer = mRecordButton.getCountDownTimer();
    // While paused or counting down, Back only cancels the countdown.
    if (isPaused || (countdownTimer != null && !countdownTimer.isFinished())) {
      mRecordButton.cancelCountDown();
    } else {
      if (mPopMore != null && mPopMore.getVisibility() == View.VISIBLE) {
        hidePopMore();
      } else if (faceAttributes != null && faceAttributes.isShowing()) {
        hideLoading();
      } else if (mBeautySelectorPanel != null && mBeautySelectorPanel.getVisibility() == View.VISIBLE) {
        hideBeautyPanel();
      } else if (mFilterSelectorPanel != null && mFilterSelectorPanel.getVisibility() == View.VISIBLE) {
        hideFilterPanel();
      } else if (mMaskSelectorPanel != null && mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
        hideMaskPanel();
      } else if (System.currentTimeMillis() - lastClickTime > 2000) {
        com.bytedance.article.common.utility.e.a(getContext(), R.string.click_again_to_leave);
        lastClickTime = System.currentTimeMillis();
      } else {
        getActivity().finish();
      }
    }

    return true;
  }

  public boolean onVolumePressed() {
    boolean consumed = false;
    // Stickers whose name contains "YY" leave the volume keys to the sticker
    if (TextUtils.isEmpty(effectManager.sticker.name)
        || !effectManager.sticker.name.contains("YY")) {
      Logger.d(TAG, "onVolumePressed: take photo");
      consumed = true;
      mRecordButton.performClick();
    } else {
      Logger.d(TAG, "onVolumePressed: control volume");
    }

    return consumed;
  }

  public boolean canRecord() {
    CountdownTimer countdownTimer = mRecordButton.getCountDownTimer();
    // Recording is allowed when no countdown exists or the current one has finished.
    return (countdownTimer == null || countdownTimer.isFinished());
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger.d(TAG, "onPause");
    // Only the scene update is removed here; the countdown is cancelled so it cannot fire after
    // pause.
    mainHandler.removeCallbacks(mUpdateSceneRunnable);
    cancelPendingWork();
    setNavigateParams(null);
    mRecordButton.cancelCountDown();

    mAccelerometer.stop();
    cameraController.onPause();
    getActivity().unregisterReceiver(mSettingsReceiver);
  }

  @Override
  public void onStop() {
    super.onStop();

    try {
      // The settings are logged only while this fragment's activity is on top of the stack.
      if (ActivityStack.getTopActivity().equals(getActivity())) {
        JSONObject jo = new JSONObject();
        jo.put("camera_direction", isCameraReady ? "front" : "rear");
        jo.put("scanned_scene_num", cameraController2.getScannedSceneSet().size());
        jo.put("flash_on", isFlashOn ? "on" : "off");
        // A cameraTimer of 2 is logged as "7s", 1 as "3s", and anything else as "off".
        jo.put("camera_timer", cameraTimer == 2 ? "7s"
                : cameraTimer == 1 ? "3s" : "off");
        jo.put("beauty_filter",
                TextUtils.isEmpty(AppSettings.getInstance().getUserLikeFilterName()) ? "none"
                        : AppSettings.getInstance().getUserLikeFilterName());
        jo.put("auto_save", autoSaveEnabled ? "on" : "off");

        // The cast applies to value*100 before the integer division, so 0.5 gives 50 and then 5,
        // and 0.57 gives 5.
        int beautySmooth =
                (int) (cameraController2.getUserLikeBeautySmooth() * 100) / 10;
        int beautyBright =
                (int) (cameraController2.getUserLikeBeautyWhiten() * 100) / 10;
        int reshapeFace =
                (int) (cameraController2.getUserLikeReshapeFace() * 100) / 10;
        int reshapeEye =
                (int) (cameraController2.getUserLikeReshapeEye() * 100) / 10;
        int reshapeCanthus =
                (int) (cameraController2.getUserLikeReshapeCanthus() * 100) / 10;
        int reshapeNoseW =
                (int) (cameraController2.getUserLikeReshapeNoseW() * 100) / 10;
        // The nose height value is negated before scaling, so -0.3 is logged as 3.
        int reshapeNoseH =
                (int) (-cameraController2.getUserLikeReshapeNoseH() * 100) / 10;
        String notification = cameraController2.isNotificationBarOn() ? "on" : "off";

        jo.put("beauty_smooth_level", beautySmooth);
        jo.put("beauty_tone_level", beautyBright);
        jo.put("beauty_eye_big_level", reshapeEye);
        jo.put("beauty_face_slim_level", reshapeFace);
        jo.put("beauty_eye_corner_level", reshapeCanthus);
        jo.put("beauty_nose_narrow_level", reshapeNoseW);
        jo.put("beauty_nose_long_level", reshapeNoseH);
        jo.put("notification", notification);
        jo.put("aspect_ratio", isCollageMode ? AspectRatioNames.getNameById(aspectRatioId)
                : AspectRatioNames.getNameByMode(aspectMode));
        EventLogger.logEvent("user_setting", jo);
      }

      // Durations are logged in whole seconds, truncated; a value of -1 means no start time was
      // recorded.
      if (lastShotTime != -1) {
        EventLogger.logIntEvent("beauty", "total_duration",
                (int) ((System.currentTimeMillis() - lastShotTime) / 1000f));
      }

      if (mFirstFrameTime != -1) {
        EventLogger.logIntEvent("sticker", "total_duration",
                (int) ((System.currentTimeMillis() - (mFirstFrameTime)) / 1000f));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPool.getInstance().removeListener("CrossPromotionEvent", mCrossPromotionListener);
    Logger.d(TAG, "onDestroy");
    if (cameraThread != null) {
      cameraThread.quit();
    }
    if (cameraController != null) {
      cameraController.release();
    }

    if (commonConfig != null) {
      commonConfig.cancelDownloads();
    }
    if (cameraController2 != null) {
      cameraController2.removeListener(this);
    }
    EyeUApplication.getInstance().removeSettingsListener(this);

    if (mOrientationListener != null) {
      mOrientationListener.disable();
    }

    if (loadEffectsTask != null) {
      loadEffectsTask.cancel(true);
    }

    if (effectManager != null) {
      effectManager.setListener(null);
    }

    // This drops every observer of the shared settingsObservable, not only this fragment's.
    CameraSettings.settingsObservable.deleteObservers();

    AppSettings.getInstance().setUserLastGender(mFaceCount);
    EyeUApplication.getInstance().setSettingsLoaded(true);
  }

  @Override
  public void onDone() {
    Logger.d(TAG, "onUpdateCloudFileEvent");
    // A fresh load task runs on the shared thread pool; onDestroy cancels the latest one.
    loadEffectsTask = new ClassifyLoadTask(this);
    loadEffectsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onSettingsReady(boolean success) {
    if (success) {
      Logger.d(TAG, "onSettingsUpdated");
      checkChangeFaceButton();
    }
  }

  private void showChangeFaceBanner() {
    if (cameraController2.getFaceSwapEnable() == 0
        || cameraController2.getFaceSwapPopupEnable() == 0
        || cameraController2.getFaceSwapPopupEnable() == 0) {
      return;
    }

    // Show the banner only once
    if (cameraController2.getFaceSwapOperationShowed() != 0) {
      return;
    }

    EventLogger.logSimpleEvent("change_face_banner_show");
    AppSettings.getInstance().markFaceSwapOperationShowed();

    FaceChangeBanner banner = new FaceChangeBanner(getContext());
    banner.setListener(new FaceChangeBanner.BannerListener() {
      @Override
      public void onClick() {
        EventLogger.logSimpleEvent("change_face_banner_click");
        Activity activity = getActivity();
        if (activity != null && !activity.isDestroyed()) {
          banner.hide();
          FaceChangeCoverActivity.start(activity, "operation");
        }
      }

      @Override
      public void onClose() {
        banner.hide();
      }
    });

    banner.show(getActivity());
  }

  private void initMaskRecycleView() {
    Logger.d(TAG, "initMaskRecycleView");
    maskLayoutManager =
        new SpeedyScrollCenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false);
    mMaskRecyclerView.setupScrollToCenter(
        edgeMargin,
        maskLayoutManager,
        new AutoHorizontalCenterRecycleView.OnScrollToCenterListener() {
          @Override
          public void onScrollChanged(int scrollX, int diff) {
          }

          @Override
          public void onScrollToCenter(int position) {
            Logger.d(TAG, "mask onScrollToCenter...");
            if (classifyChanged) {
              featureSelectorPosition = position;
              selectSticker(featureSelectorPosition);
              reportCameraPreview();
            }
          }
        });
    // Only the first item gets classifyOffset on the left and only the last gets it on the right.
    // Items in between get no gaps.
    mMaskRecyclerView.addItemDecoration(
        new RecyclerView.ItemDecoration() {
          @Override
          public void getItemOffsets(
              Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
              outRect.left = classifyOffset;
            } else {
              outRect.left = 0;
            }
            outRect.bottom = 0;
            outRect.top = 0;

            if (position == parent.getAdapter().getItemCount() - 1) {
              outRect.right = classifyOffset;
            } else {
              outRect.right = 0;
            }
          }
        });

    stickerAdapter =
        new StickerAdapter(
            getContext(),
            (position, offset) -> {
              if (featureSelectorPosition == position) {
                mRecordButton.resetState();
              } else {
                mMaskRecyclerView.smoothScrollBy(offset - edgeMargin, 0);
              }
            });
    mMaskRecyclerView.setAdapter(stickerAdapter);
    GestureDetector detector = new GestureDetector(getContext(), mSwipeListener);
    // Returning true from the detector consumes the event, so the RecyclerView does not handle
    // that touch itself.
    mMaskRecyclerView.setOnTouchListener(
        (v, event) -> {
          return detector.onTouchEvent(event);
        });
    mMaskRecyclerView.setVisibility(View.VISIBLE);

    dispatchStickerChange(collageIndex);
    stickerAdapter.notifyDataSetChanged();
  }

  private void refreshMaskItem(int pageState, int position) {
    stickerAdapter.setPageState(pageState, collageIndex, classifyAdapter.getItemCount());
    // A position of -1 or less refreshes the whole adapter instead of one item.
    if (position > -1) {
      stickerAdapter.notifyItemChanged(position);
    } else {
      stickerAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Items outside the visible range only get a state refresh. Visible items are animated and have
   * their state set directly. At the first category the last item is left out, at the last
   * category item 0 is left out, and in middle categories both end items are left out.
   */
  private void updateVisibleMaskIcons(int pageState) {
    int first = maskLayoutManager.findFirstVisibleItemPosition();
    int last = maskLayoutManager.findLastVisibleItemPosition();

    for (int i = 0; i < stickerAdapter.getItemCount(); i++) {
      if (i < first || i > last) {
        refreshMaskItem(pageState, i);
      } else {
        View v = maskLayoutManager.findViewByPosition(i);
        if ((collageIndex > 0
                && collageIndex < classifyAdapter.getItemCount() - 1
                && i > 0
                && i < stickerAdapter.getItemCount() - 1)
            || (collageIndex == 0 && i != stickerAdapter.getItemCount() - 1)
            || (collageIndex == classifyAdapter.getItemCount() - 1 && i != 0)) {
          animateRotation(v, pageState);
          stickerAdapter.setPageState(
              pageState, collageIndex, classifyAdapter.getItemCount());
        }
      }
    }
  }

  private void rotateTopButtons(int rotation, boolean animate) {
    // Without animation the rotation is set at once, for example when there is no previous angle
    // to turn from.
    if (animate) {
      animateRotation(mMore, rotation);
      animateRotation(mReverse, rotation);
    } else {
      mMore.setRotation(rotation);
      mReverse.setRotation(rotation);
    }
  }

  /**
   * Turns a view to a multiple of 90 degrees the short way. The current angle is first normalised
   * into 0..359 (for example -90 becomes 270). It returns early if the view is already at the
   * target, or if the current angle is not a multiple of 90, which happens while an earlier
   * animation is still running.
   */
  private void animateRotation(View target, int targetValue) {
    int currentValue = ((int) target.getRotation() + 360) % 360;
    if (currentValue == targetValue) {
      return;
    }

    if (currentValue % 90 != 0) {
      return;
    }
    int fromValue = currentValue;

    // Shift the start or end angle by 360 so the view turns the short way round
    if ((fromValue - targetValue + 360) % 360 == 270 && targetValue == 0) {
      targetValue = 360;
    }

    // A difference of 90 moves both ends down by 360 so the turn stays 90 degrees. For example, 90
    // to 0 runs from -270 to -360, 180 to 90 runs from -180 to -270, and 0 to 270 runs from 0 to
    // -90.
    if ((fromValue - targetValue + 360) % 360 == 90) {
      if (fromValue != 0) {
        fromValue = fromValue - 360;
      }
      if (targetValue >= 0) {
        targetValue = targetValue - 360;
      }
    }

    // After the shifts, both ends may name the same angle modulo 360; there is nothing to animate
    // then.
    if ((fromValue - targetValue) % 360 == 0) {
      return;
    }

    float[] rotationValues = new float[]{fromValue, targetValue};
    ObjectAnimator ca = ObjectAnimator.ofFloat(target, "rotation", rotationValues)
            .setDuration(300);
    ca.start();
  }

}
