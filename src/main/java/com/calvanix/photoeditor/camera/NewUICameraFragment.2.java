package com.calvanix.photoeditor.camera;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.BindView;
import butterknife.OnClick;
import com.bytedance.article.common.utility.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseFragment;
import com.calvanix.photoeditor.camera.effect.SceneEffects;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.camera.utils.Accelerometer;
import com.calvanix.photoeditor.collage.view.CollageTipView;
import com.calvanix.photoeditor.common.CollageBitmapBuilder;
import com.calvanix.photoeditor.common.anim.ViewAnimations;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.main.Callback;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.crosspromotion.BaseEvent;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionDialog;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionEvent;
import com.calvanix.photoeditor.crosspromotion.EventListener;
import com.calvanix.photoeditor.edit.medialib.illustrator.ratio.AspectRatioNames;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.event.EventLogger;
import com.calvanix.photoeditor.view.FrontCollageImageView;
import com.calvanix.photoeditor.view.SpeedyScrollCenterLinearLayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment
    implements EyeUApplication.SettingsListener, Callback,
    CrossPromotionDialog.DismissListener {

	private static final String TAG = NewUICameraFragment.class.getSimpleName();
	private static final String[] STICKER_NAMES = new String[] {
			"chipmunk", "xiangsushuiguo", "xiha", "tuzierduoxin", "zuanshihudiejie"
	};

  @BindView(R.id.front_collage) LinearLayout mFrontCollageControl;

  @BindView(R.id.gl_surface) GLSurfaceView mGlSurfaceView;
  @BindView(R.id.face_tracking_view) FaceTrackingView mFaceTrackingView;
  @BindView(R.id.collageTipView) CollageTipView mCollageTipView;

  @BindView(R.id.collage_1_1_2) FrontCollageImageView mCollage_1_1_2;
  @BindView(R.id.collage_1_1_2_1) FrontCollageImageView mCollage_1_1_2_1;
  @BindView(R.id.collage_1_1_4) FrontCollageImageView mCollage_1_1_4;
  @BindView(R.id.collage_3_4_2) FrontCollageImageView mCollage_3_4_2;
  @BindView(R.id.collage_3_4_2_1) FrontCollageImageView mCollage_3_4_2_1;
  @BindView(R.id.collage_3_4_4) FrontCollageImageView mCollage_3_4_4;
  @BindView(R.id.collage_9_16_2) FrontCollageImageView mCollage_9_16_2;
  @BindView(R.id.collage_9_16_4) FrontCollageImageView mCollage_9_16_4;

  SpeedyScrollCenterLinearLayoutManager featureLayoutManager;
  FrontCollageImageView collageImageView;
  @BindView(R.id.recordButton) RecordButton mRecordButton;
  @BindView(R.id.count_down_text) TextView mCountDownText;
  @BindView(R.id.iv_blur) ImageView mBlurImage;
  @BindView(R.id.iv_face_change) ImageView mChangeFace;
  @BindView(R.id.tv_filter) TextView mFilterText;
  @BindView(R.id.tv_text_tips) TextView mTipsTextView;

  //Panels
  @BindView(R.id.ll_filter_panel) View mFilterSelectorPanel;
  @BindView(R.id.ll_beauty_panel) View mBeautySelectorPanel;
  @BindView(R.id.ll_mask_panel) View mMaskSelectorPanel;
  @BindView(R.id.ll_pop_more) View mPopMore;
	/**
	 * Stickers grouped by classify key, matching the entries of classifyKeys.
	 */
	private HashMap<String, List<Sticker>> classifiedStickers = new HashMap<>();
	private List<String> classifyKeys = new ArrayList<>();
	private List<String> classifyTitles = new ArrayList<>();
	private boolean isStickerListLoaded = false;
	StickerAdapter stickerAdapter;

  private int galleryOffset;
  private CameraPreviewRenderer cameraController = null;
  private Accelerometer mAccelerometer = null;
  private boolean isPaused = false;
  private boolean isShootLocked = false;
  private float beautySmooth = 0.5F;
  private float faceSlim = 0.5F;
  private int classifyOffset;
  private int featureSelectorPosition;
  private int collageIndex;
  /**
   * Mode 1 makes onChangePreviewClick drop the collage selection.
   */
  private int captureMode = 1;
  /**
   * 0 is 9:16, 1 is 3:4, 2 is 1:1, as set in onChangePreviewClick; collages also set it from their
   * photo type.
   */
  private int aspectMode = 0;

  private Handler cameraHandler = null;
  private Handler mainHandler;
  private Scene mCurrentScene = Scene.NONE;
  private CameraConfig cameraSettings;
  private AppSettings cameraController2;
  private CountdownTimer mCameraState = null;
  private int edgeMargin;
  private boolean isCollageMode = false;
  private CollageBitmapBuilder collageComposer = null;
  FrontCollageImageView mCurrentCollageView = null;

  Rect[] mFaceRects;
  CameraPreviewRenderer.FaceAttributes cameraSession;

  @BindView(R.id.iv_contrast) ImageView mContrast;

  /**
   * -1 means no collage is selected.
   */
  private int aspectRatioId = -1;

  private Scene mLastScene = Scene.NONE;
  private int mFaceCount = 0;
  private String mCachedLocation;

  // Adds the edge margin before the first and after the last classify item
  public class ClassifyItemDecoration extends RecyclerView.ItemDecoration {
    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
        RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view);
      if (position == 0) {
        outRect.left = mClassifyEdgeMargin;
      } else {
        outRect.left = mClassifyTextItemMargin;
      }
      // A list with a single item gets the edge margin on both sides.
      if (position == parent.getAdapter().getItemCount() - 1) {
        outRect.right = mClassifyEdgeMargin;
      } else {
        outRect.right = 0;
      }
    }
  }

  private CameraPreviewRenderer.RendererListener mRendererListener =
      new CameraPreviewRenderer.RendererListener() {
        @Override public void onPreviewSizeChanged(int width, int height) {
					// Preview size changes are ignored until the fragment is resumed.
					if (!isResumed()) return;
          applyEffectToCamera();
          mFaceTrackingView.setPreviewSize(width, height);
        }

        @Override
        public void onSceneChanged(final Scene scene, CameraPreviewRenderer.FaceAttributes attrs) {
					if (!isResumed() || getActivity() == null) return;
					// Scene changes are applied on the UI thread, and only while the fragment is
					// resumed.
					getActivity().runOnUiThread(new Runnable() {
						@Override public void run() {
							mCurrentScene = scene;
							switch (scene) {
								case MAN:
								case WOMAN:
									cameraSession = attrs;
									// Only faces with a positive age drive the selection; other
									// attributes are ignored.
									if (attrs != null && attrs.age > 0) {
										// mLastScene advances only when the scene has effects. A
										// scene without effects passes this check again on every
										// callback.
										if (mLastScene != mCurrentScene) {
											List<SceneEffects> effect = CameraSettings.getSceneEffects(scene);
											if (null != effect && !effect.isEmpty()) {
												mLastScene = mCurrentScene;
											}
											// Renderer calls go through queueEvent so they run on
											// the GL thread, not the UI thread.
											mGlSurfaceView.queueEvent(() -> cameraController.setBeautyEnabled(true));
										}
										// applySelection receives the latest gender value kept in
										// mFaceCount.
										if (mFaceCount != attrs.gender) {
											mFaceCount = attrs.gender;
										}
										// The country is looked up once and reused; it is fetched
										// again only while the cached value is empty.
										if (TextUtils.isEmpty(mCachedLocation)) {
											mCachedLocation = AppSettings.getInstance().getUserCountry(getContext());
										}
										applySelection(mFaceCount);
									}
									break;

								case NONE:
									// Unlike the other branches, mLastScene is updated here
									// whenever the scene changes.
									if (mLastScene != mCurrentScene) {
										if (cameraController.isFlashSupported()) {
											mGlSurfaceView.queueEvent(() -> cameraController.setBeautyEnabled(true));
										} else {
											mGlSurfaceView.queueEvent(() -> cameraController.setBeautyEnabled(false));
										}
										mLastScene = mCurrentScene;
									}
									break;

								default:
									if (mLastScene != mCurrentScene) {
										List<SceneEffects> effect = CameraSettings.getSceneEffects(scene);
										if (null != effect && !effect.isEmpty()) {
											mLastScene = mCurrentScene;
										}
										mGlSurfaceView.queueEvent(() -> cameraController.setBeautyEnabled(false));
									}
									break;
							}
						}
					});
        }

        @Override public void onFaceRectsChanged(Rect[] rects) {
					if (!isResumed() || getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override public void run() {
							mFaceRects = rects;
						}
					});
        }

			@Override public void onFirstFrame() {
				Logger.d(TAG, "onFirstFrameReady");
				// The blur is set to GONE at once, and a 200 ms fade from full to zero alpha then
				// plays on it.
				mainHandler.post(() -> {
					mBlurImage.setVisibility(View.GONE);
					Animation fadeAnimation = new AlphaAnimation(1, 0);
					fadeAnimation.setDuration(200);
					mBlurImage.startAnimation(fadeAnimation);
				});
			}
		};

	private GestureDetector.OnGestureListener mGestureListener =
      new GestureDetector.SimpleOnGestureListener() {

        // Returning true on down lets the detector go on to report taps and double taps.
        @Override public boolean onDown(MotionEvent motionEvent) {
          return true;
        }

			@Override public void onShowPress(MotionEvent motionEvent) {

			}

			@Override public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v,
          float v1) {
          return false;
        }

			@Override public void onLongPress(MotionEvent motionEvent) {

			}

        @Override public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v,
          float v1) {
          return false;
        }

        @Override public boolean onDoubleTap(MotionEvent motionEvent) {
          togglePreview();
          return true;
        }

			// Each tap closes at most one panel, checked in this order. The focus indicator shows
			// only when no panel is open.
			@Override public boolean onSingleTapUp(MotionEvent motionEvent) {
				if (mPopMore.getVisibility() == View.VISIBLE) {
					hidePopMorePanel();
				} else if (mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
					hideMaskPanel();
				} else if (mBeautySelectorPanel.getVisibility() == View.VISIBLE) {
					hideBeautyPanel();
					DefaultEventLogger.log("camera_touch_screen");
				} else if (mFilterSelectorPanel.getVisibility() == View.VISIBLE) {
					hideFilterPanel();
				} else {
					showFocusIndicator(motionEvent.getRawX(), motionEvent.getRawY());
				}
				return true;
			}
		};

  private View.OnTouchListener mContrastTouchListener = new View.OnTouchListener() {
    @Override public boolean onTouch(final View v, MotionEvent event) {
      // Holding the contrast button shows the unfiltered preview; releasing or cancelling restores
      // the effect.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (cameraController != null) {
          cameraController.disableEffect();
        }
        ViewCompat.animate(mContrast).scaleX(0.9f).scaleY(0.9f).setDuration(50).start();
      } else if (event.getAction() == MotionEvent.ACTION_UP
          || event.getAction() == MotionEvent.ACTION_CANCEL) {
        if (cameraController != null) {
					cameraController.enableEffect();
					// The filter change is pushed to the GL thread 100 ms after the effect is
					// re-enabled.
					mGlSurfaceView.postDelayed(() -> mGlSurfaceView.queueEvent(() -> cameraController.notifyFilterChange()), 100);
          DefaultEventLogger.log("camera_click_original");
        }
        ViewCompat.animate(mContrast).scaleX(1f).scaleY(1f).setDuration(50).start();
      }

      // Consuming ACTION_DOWN is needed to receive the matching UP or CANCEL that restores the
      // effect.
      return true;
    }
  };

  private GestureDetector.OnGestureListener mSwipeListener =
      new GestureDetector.OnGestureListener() {

        @Override public boolean onDown(MotionEvent motionEvent) {
          return true;
        }

			@Override public void onShowPress(MotionEvent motionEvent) {

			}

        @Override public boolean onSingleTapUp(MotionEvent motionEvent) {
          return false;
        }

			@Override public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v,
          float v1) {
          return false;
        }

			@Override public void onLongPress(MotionEvent motionEvent) {

			}

        // A fling of more than 20 px past either end of the feature list moves to the neighbouring
        // classify.
        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
          if (e1 != null && e2 != null) {
            // A positive x delta means the finger moved right, which at the first item selects the
            // previous classify.
            if (featureSelectorPosition == 0 && e2.getX() - e1.getX() > 20
                && Math.abs(v) > 0) {
              selectClassify(collageIndex - 1);
            }
            // A negative x delta at the last item selects the next classify.
            if (featureSelectorPosition == stickerAdapter.getItemCount() - 1
                && e1.getX() - e2.getX() > 20
                && Math.abs(v) > 0) {
              selectClassify(collageIndex + 1);
            }
          }

          // The fling is never consumed, so other handlers still see it.
          return false;
        }
      };
  private OrientationEventListener mOrientationListener = null;
  private Bundle mSavedState = null;
  private EventListener mCrossPromotionListener = new EventListener() {
    @Override public boolean onEvent(BaseEvent event) {
			if (getActivity() != null) {
				getActivity().runOnUiThread(() -> {
					// Events delivered here are cast to CrossPromotionEvent; any other type throws
					// ClassCastException on the UI thread.
					CrossPromotionEvent $event = (CrossPromotionEvent) event;
					showCrossPromotion($event.entity);
				});
			}
      // Always returns false whether or not the dialog is shown.
      return false;
    }
  };

  CrossPromotionDialog crossPromotionController = null;
  boolean isInitialized = false;
  private int mLastOrientation = -1;
  private int mCurrentOrientation = -1;
  private boolean mIsFirstLaunch = true;
  private boolean mIsLoading = false;
	long lastClickTime = -1;
  ClassifyLoadTask loadEffectsTask = null;
  private Runnable mHideFilterTextRunnable = new Runnable() {
    @Override public void run() {
      ViewAnimations.animateVisibility(mFilterText, false);
    }
  };
  long captureStartTime = -1;
  long captureEndTime = -1;
  boolean isCapturing = false;
  boolean isSaving = false;
  Object mCaptureLock = new Object();
  /**
   * Wrapped once in a field so the same instance can be posted and later removed.
   */
  private Runnable mDelayedActionRunnable = () -> handleDelayedAction();
  private String mLastStickerName = "";
  boolean hasShownFilterTip = false;
  boolean hasShownStickerTip = false;
  boolean hasShownBeautyTip = false;
  boolean hasShownMaskTip = false;
  boolean hasShownCollageTip = false;
  boolean hasShownSwipeTip = false;
  boolean hasShownRecordTip = false;
  private Runnable mHideTipsRunnable = new Runnable() {
    @Override public void run() {
      mTipsTextView.setVisibility(View.GONE);
    }
  };

  // mode 0 turns the count down off, mode 2 counts 7 seconds, any other mode 3 seconds
  private void setCountDownMode(int mode) {
    int longCountDown = 7;
    refreshCountDownButton(mode, aspectMode);
    if (mode != 0) {
      if (mCameraState == null) {
        mCameraState = new CountdownTimer(mode != 2 ? 3 : longCountDown, mCountDownText);
      } else {
        mCameraState.setCount(mode != 2 ? 3 : longCountDown);
      }
      mRecordButton.setCountDownTimer(mCameraState);
    } else {
      // Passing null removes the countdown, so the record button captures at once.
      mRecordButton.setCountDownTimer(null);
    }
  }

  private void checkChangeFaceButton() {
    try {
      // Any nonzero setting enables face swap; visibility is posted so it runs on the view's
      // thread.
      boolean showChangeFace = cameraController2.getFaceSwapEnable() != 0;
      mChangeFace.post(() -> mChangeFace.setVisibility(showChangeFace ? View.VISIBLE : View.GONE));
      if (showChangeFace) {
        DefaultEventLogger.log("camera_change_button_shown");
      }
      // The guide shows only while the shown-flag is 0, after a 1 s delay, and is skipped if the
      // activity is finishing or gone.
      if (showChangeFace && cameraController2.getFaceSwapOperationShowed() == 0) {
        mainHandler.postDelayed(() -> {
          if (getActivity() != null && !getActivity().isFinishing()) {
            showChangeFaceGuide();
          }
        }, 1000);
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  private void releaseCollageTip() {
    // Safe to call repeatedly, since the composer is nulled after clearing.
    if (collageComposer != null) {
      collageComposer.clear();
      collageComposer = null;
    }
    if (mCollageTipView != null) {
      mCollageTipView.reset();
    }
  }

  @OnClick({ R.id.preview_9_16, R.id.preview_3_4, R.id.preview_1_1 })
  public void onChangePreviewClick(View view) {
    hidePopMorePanel();
    int lastAspectMode = aspectMode;
    switch (view.getId()) {
      case R.id.preview_9_16:
        aspectMode = 0;
        break;
      case R.id.preview_3_4:
        aspectMode = 1;
        break;
      case R.id.preview_1_1:
        aspectMode = 2;
        break;
    }
    resetCollageType();
    Logger.e(TAG, "onChangePreviewClick, cameraMode = "
        + captureMode
        + ", previewModeSize = "
        + aspectMode);
    // In capture mode 1 the collage selection is dropped, so later resetCollageType calls do
    // nothing until another collage is picked.
    if (captureMode == 1) {
      collageImageView = null;
    }
    highlightPreview(aspectMode);
    // Animates only on a real aspect change; tapping the current ratio just re-highlights it.
    if (lastAspectMode != aspectMode){
      startPreviewAnimation(aspectMode);
    }

    // event
    EventLogger.logStringEvent("camera_change_aspect_ratio", "aspect_ratio", AspectRatioNames.getNameByMode(aspectMode));
  }

  @OnClick({ R.id.collage_3_4_4, R.id.collage_3_4_2, R.id.collage_3_4_2_1, R.id.collage_1_1_4,
      R.id.collage_1_1_2, R.id.collage_1_1_2_1, R.id.collage_9_16_4, R.id.collage_9_16_2 })
  public void onFrontCollageClick(View view) {
    hidePopMorePanel();
    // The previous collage view is kept so applyCollageType can compare photo types before
    // collageImageView is replaced.
    mCurrentCollageView = collageImageView;
    switch (view.getId()) {
      case R.id.collage_3_4_4:
        collageImageView = mCollage_3_4_4;
        break;
      case R.id.collage_3_4_2:
        collageImageView = mCollage_3_4_2;
        break;
      case R.id.collage_3_4_2_1:
        collageImageView = mCollage_3_4_2_1;
        break;
      case R.id.collage_1_1_4:
        collageImageView = mCollage_1_1_4;
        break;
      case R.id.collage_1_1_2:
        collageImageView = mCollage_1_1_2;
        break;
      case R.id.collage_1_1_2_1:
        collageImageView = mCollage_1_1_2_1;
        break;
      case R.id.collage_9_16_4:
        collageImageView = mCollage_9_16_4;
        break;
      case R.id.collage_9_16_2:
        collageImageView = mCollage_9_16_2;
        break;
    }
    applyCollageType();

    // Event
    EventLogger.logStringEvent("camera_change_aspect_ratio", "aspect_ratio", AspectRatioNames.getNameById(aspectRatioId));
  }

  private void applyCollageType() {
    // Acts only when the picked collage type differs from the current one, so tapping the selected
    // collage again does nothing. After resetCollageType sets aspectRatioId to -1, any collage
    // applies.
    if (collageImageView != null && aspectRatioId != collageImageView.getCollageType()) {
      aspectRatioId = collageImageView.getCollageType();
      highlightCollage(aspectRatioId);

      int collageImageCount = collageImageView.getPhotoCount();
      boolean hasBg = collageImageView.hasBackground();
      aspectMode = collageImageView.getPhotoType();
      boolean needAnimation = false;
      // The preview animates only when the photo type differs from the previously selected
      // collage's. With no previous collage it always animates.
      if (mCurrentCollageView!= null) {
        needAnimation = mCurrentCollageView.getPhotoType() != aspectMode;
      }else{
        needAnimation = true;
      }
      if (needAnimation){
        startPreviewAnimation(aspectMode);
      }

      // The old composer is cleared before a new one is built for the new layout.
      releaseCollageTip();
      isCollageMode = true;
      collageComposer = new CollageBitmapBuilder(aspectMode, collageImageCount, hasBg, getActivity());

      // Worked values: 4 photos gives span 2 and space 2; 2 photos with background gives span 1
      // and space 2; 2 photos without background gives span 2 and space 1.
      int collageSpanCount = collageImageCount > 2 || !hasBg ? 2 : 1;
      int collageSpaceCount = collageImageCount > 2 || hasBg ? 2 : 1;
      mCollageTipView.setLayout(aspectMode, collageSpanCount, collageSpaceCount);
      showCollageTip();
      refreshCollageState();
    }
  }

  public void showCollageTip(){
    mCollageTipView.setVisibility(View.VISIBLE);
    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    alphaAnimation.setDuration(300);
    mCollageTipView.startAnimation(alphaAnimation);
    // Scales from the view's centre; the overshoot makes the tip briefly exceed full size.
    ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF,0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    scaleAnimation.setDuration(300);
    scaleAnimation.setInterpolator(new OvershootInterpolator());
    mCollageTipView.startAnimation(scaleAnimation);
  }
  /**
   * Does nothing when no collage is selected. Otherwise it clears the highlight, the tip and
   * collage mode.
   */
  private void resetCollageType() {
    if (collageImageView != null) {
      aspectRatioId = -1;
      highlightCollage(aspectRatioId);

      if (isCollageMode) {
        releaseCollageTip();
      }
      refreshCollageState();
      mCollageTipView.setVisibility(View.GONE);
      isCollageMode = false;
      mCurrentCollageView = null;
    }
  }

  private void hideFrontCollageControl() {
    mFrontCollageControl.setVisibility(View.GONE);
  }

  private void showFrontCollageControl() {
    mFrontCollageControl.setVisibility(View.VISIBLE);
  }

	private void hidePhotoModeControl() {
		mPhotoModeControl.setVisibility(View.GONE);
	}

	private void showPhotoModeControl() {
		mPhotoModeControl.setVisibility(View.VISIBLE);
	}

}
