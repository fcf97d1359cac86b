package com.calvanix.photoeditor.camera;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import butterknife.BindDimen;
import butterknife.BindView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseFragment;
import com.calvanix.photoeditor.camera.effect.EffectInfo;
import com.calvanix.photoeditor.camera.effect.EffectSession;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.collage.view.CollageTipView;
import com.calvanix.photoeditor.common.anim.ViewAnimations;
import com.calvanix.photoeditor.common.dialog.CommonDialog;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.main.Callback;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionDialog;
import com.calvanix.photoeditor.edit.TextListAdapter;
import com.calvanix.photoeditor.edit.medialib.illustrator.ratio.AspectRatioNames;
import com.calvanix.photoeditor.event.EventLogger;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.image.ImageLoadListener;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.storage.LocalStore;
import com.calvanix.photoeditor.util.ScreenInfo;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;
import com.calvanix.photoeditor.view.SpeedyScrollCenterLinearLayoutManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements EyeUApplication.SettingsListener, Callback, CrossPromotionDialog.DismissListener {

    private static final String TAG = NewUICameraFragment.class.getSimpleName();

    private int galleryOffset;
    private boolean isFlashOn;
    private boolean autoSaveEnabled;
    private int featureSelectorPosition;
    private String currentFilterName;
    private int filterPosition;
    StickerAdapter stickerAdapter;
    private int classifyIndex;
    private int deviceOrientation;
    private Handler mainHandler;
    private VideoRecorder videoRecorder;
    private int previewWidth;
    private int previewHeight;
    private GifRecorder gifRecorder;
    private AppSettings cameraController2;
    private EffectSession effectManager;
    private LocalStore localStore;
    SpeedyScrollCenterLinearLayoutManager stickerLayoutManager;
    private boolean isWifi;
    private String lastStickerName;
    private String lastFilterName;
    TextListAdapter classifyAdapter;
    SpeedyScrollCenterLinearLayoutManager featureLayoutManager;
    BeautyTypeSelector beautyAdapter;

    /**
     * Person fields in buildMediaInfo are read only when age is non-zero.
     */
    CameraPreviewRenderer.FaceAttributes cameraSession;

    /**
     * When null, a face count of 1 is reported.
     */
    Rect[] mFaceRects;

    @BindView(R.id.iv_big_gallery)
    ImageView mBigGalleryButton;

    @BindView(R.id.collageTipView)
    CollageTipView mCollageTipView;

    @BindView(R.id.gallery_border)
    ImageView mGalleryBorder;

    @BindView(R.id.gallery)
    View mGalleryBtn;

    @BindView(R.id.gallery_image)
    ImageView mGalleryImage;

    @BindView(R.id.gl_surface)
    GLSurfaceView mGlSurfaceView;

    @BindView(R.id.rv_mask)
    AutoHorizontalCenterRecycleView mMaskRecyclerView;

    @BindView(R.id.fl_preview)
    View mPreviewFrameLayout;

    @BindDimen(R.dimen.camera_fragment_top_shelter_height)
    int topShelterHeight;

    private List<String> categoryNames = new ArrayList<>();
    private CameraPreviewRenderer cameraController = null;
    private boolean isRecording = false;
    private boolean faceReady = false;
    private float filterIntensity = 1.0F;
    private float beautySmooth = 0.5F; //default smooth beauty value
    private float beautyWhiten = 0.5F; //default whiten beauty value
    private float faceSlim = 0.5F;
    private float eyeBig = 0.5F;
    private float eyeCorner = 0.0F;
    private float noseLong = 0.0F;
    private float noseNarrow = 0.0F;
    private CommonDialog commonDialog = null;
    private int cameraMode = 1;
    /**
     * 0 is the full preview, 1 is the 4:3 crop and 2 is the square crop in startRecordingVideo.
     */
    private int previewMode = 0;
    private boolean isCapturing = false;
    private boolean isFrontCamera = true;
    private HandlerThread workerThread = null;
    private Handler workerHandler = null;
    private int cameraTimer = 0;
    private boolean isCollageMode = false;
    /**
     * -1 until a collage type is chosen.
     */
    private int collageType = -1;
    private Scene mLastScene = Scene.NONE;
    boolean isTakingPhoto = false;
    long lastClickTime = -1L;
    private String videoPath = "";

    // tracking changes
    boolean isSmoothUsed = false;
    boolean isToneUsed = false;
    boolean isFaceSlimUsed = false;
    boolean isEyeBigUsed = false;
    boolean isEyeCornerUsed = false;
    boolean isNoseNarrowUsed = false;
    boolean isNoseLongUsed = false;

    public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter position -1, for a view being removed, falls through to the middle-item
            // margins.
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == 0) {
                outRect.left = NewUICameraFragment.this.edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }
            // A single item gets edgeMargin on both sides.
            if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.right = NewUICameraFragment.this.edgeMargin;
            } else {
                outRect.right = 0;
            }
        }

    }

    private boolean saveMediaInfo(MediaInfo mediaInfo) {
        // The unread count is raised before the save completes, and the method returns true
        // whatever the save outcome.
        cameraController2.setUnreadMediaNumber(cameraController2.getUnreadMediaNumber() + 1);
        GalleryManager.getInstance().saveMedia(mediaInfo, (info) -> {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Logger.d(TAG, info.path + " saved!");
                final String savedPath = GalleryManager.getInstance().getLatestMediaPath();
                // View work is posted to mainHandler. The activity is checked again because it can
                // go away before the post runs.
                mainHandler.post(() -> {
                    if (getActivity() != null) {
                        if (isCollageMode) {
                            mCollageTipView.stopAnimation();
                            mCollageTipView.setVisibility(View.GONE);
                        }

                        ImageLoader.with(getActivity()).load(savedPath).listener(new ImageLoadListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource source, boolean isFirstResource) {
                                if (getActivity() != null) {
                                    mBigGalleryButton.setVisibility(View.VISIBLE);
                                    ViewAnimations.setBusy(mGalleryBtn, true);
                                    // Scales the big button down to the thumbnail's width, e.g.
                                    // 120 / 360 gives 0.33.
                                    float bigScale = (float) mGalleryImage.getWidth() / mBigGalleryButton.getWidth();
                                    // Start translation kept so the end action can put the button
                                    // back for the next capture.
                                    final float y0 = mBigGalleryButton.getTranslationY();
                                    float targetTranslationY = mGalleryBtn.getHeight() / 2 - galleryOffset / 2;
                                    ViewCompat.animate(mBigGalleryButton)
                                            .translationY(targetTranslationY)
                                            .scaleX(bigScale).scaleY(bigScale)
                                            .setDuration(300L)
                                            .setInterpolator(new DecelerateInterpolator())
                                            .withEndAction(() -> {
                                                // Restores the big button to its starting state,
                                                // releases the busy gallery button and only then
                                                // shows the new thumbnail.
                                                if (getActivity() != null && !getActivity().isFinishing()) {
                                                    mBigGalleryButton.setVisibility(View.GONE);
                                                    mBigGalleryButton.setTranslationY(y0);
                                                    mBigGalleryButton.setScaleX(1f);
                                                    mBigGalleryButton.setScaleY(1f);
                                                    resetGalleryState();
                                                    ViewAnimations.setBusy(mGalleryBtn, false);
                                                    // load the latest captured photo into thumbnail
                                                    ImageLoader.with(getContext()).load(savedPath)
                                                            .centerCrop().into(mGalleryImage);
                                                    if (isCollageMode) {
                                                        showCollageTip();
                                                    }
                                                }
                                            }).start();
                                    return super.onResourceReady(drawable, model, target, source, isFirstResource);
                                }
                                // When the activity is gone no animation runs and false is
                                // returned.
                                return false;
                            }
                        })
                                .centerCrop()
                                .into(mBigGalleryButton);
                        if (mGalleryBorder.getVisibility() == View.GONE) {
                            mGalleryBorder.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        return true;
    }

    void startRecordingVideo() {
        float scale = 1.0F;
        float cropOffset = 0.0F;
        if (videoRecorder == null) {
            isRecording = true;
            int width = cameraController.getPreviewWidth();
            int height = cameraController.getPreviewHeight();
            if (width > 0 && height > 0) {
                int screenWidth = com.bytedance.article.common.utility.e.a(getContext());
                int screenHeight = com.bytedance.article.common.utility.e.b(getContext())
                        + ScreenInfo.getNavigationBarSize(getContext()).y;
                // Mode 0 keeps the full preview height with scale 1 and no crop.
                if (previewMode != 0) {
                    if (previewMode == 1) {
                        // Mode 1 keeps a 4:3 portrait area, e.g. width 720 gives height 960.
                        height = width * 4 / 3;
                        cropOffset = -mPreviewFrameLayout.getTranslationY();
                        // Fraction of the full screen height (including the navigation bar)
                        // covered by the hidden top part plus the 4:3 area. Example: translation
                        // -100, screenWidth 1080, screenHeight 2160 gives (100 + 1440) / 2160,
                        // about 0.71.
                        scale = (-mPreviewFrameLayout.getTranslationY() + screenWidth * 4.0F / 3.0F) / screenHeight;
                    } else if (previewMode == 2) {
                        cropOffset = topShelterHeight - mPreviewFrameLayout.getTranslationY();
                        // Same as mode 1 but for a square area below the top shelter: (shelter -
                        // translation + screenWidth) / screenHeight.
                        scale = (topShelterHeight - mPreviewFrameLayout.getTranslationY() + screenWidth) / screenHeight;
                        // Mode 2 keeps a square area, so height equals width.
                        height = width;
                    }
                }
                previewWidth = width;
                // Rounded down to an even number, so 961 becomes 960.
                previewHeight = height / 2 * 2;
                // first frame row to keep, rounded down to an even number
                int cropTop = (int) (cropOffset / com.bytedance.article.common.utility.e.a(getContext()) * width) / 2 * 2;
                videoPath = FileUtils.getVideoPath(getActivity());
                videoRecorder = new VideoRecorder(previewWidth, previewHeight, new File(videoPath));
                cameraController.setTorch(isFlashOn);
                cameraController.startRecording(new CameraPreviewRenderer.FrameCallback() {
                    @Override
                    public void onFrame(ByteBuffer buffer) {
                        if (NewUICameraFragment.this.videoRecorder != null) {
                            // RGBA rows of the visible area only
                            NewUICameraFragment.this.videoRecorder.writeFrame(Arrays.copyOfRange(buffer.array(),
                                    cropTop * NewUICameraFragment.this.previewWidth * 4,
                                    (cropTop + NewUICameraFragment.this.previewHeight) * NewUICameraFragment.this.previewWidth * 4));
                        }
                    }
                }, scale);
            }
        } else {
            Logger.e(TAG, "recording video already started!");
        }
    }

    private void stopRecordingVideo() {
        if (isRecording) {
            // Cleared first so a second call does nothing.
            isRecording = false;
            // Torch is switched off before the camera stops recording.
            cameraController.setTorch(false);
            cameraController.stopRecording();
            new SaveVideoTask(this, autoSaveEnabled, getFromSource()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void startRecordingGif() {
        if (gifRecorder == null) {
            if (cameraController.getPreviewWidth() > 0 && cameraController.getPreviewHeight() > 0) {
                EventLogger.log("gif", "step", "shot");
                isRecording = true;
                gifRecorder = new GifRecorder(getActivity(), cameraController.getPreviewWidth(), cameraController.getPreviewHeight(),
                        FileUtils.getNormalGifPath(getContext()), FileUtils.getWorkDir(getContext()));
                setupGifFinishListener();
                cameraController.setTorch(isFlashOn);
                // Unlike the video path this always uses the top shelter height, whatever the
                // preview mode, and the result is not rounded to an even row.
                int cropTop = (int) ((topShelterHeight - mPreviewFrameLayout.getTranslationY())
                        / com.bytedance.article.common.utility.e.a(getContext()) * cameraController.getPreviewWidth());
                cameraController.startRecording(new CameraPreviewRenderer.FrameCallback() {
                    long firstFrameTime = -1L;
                    int sampleInterval = -1;

                    @Override
                    public void onFrame(ByteBuffer buffer) {
                        // The first frame only stamps the time and is never passed to addFrame.
                        if (firstFrameTime == -1L) {
                            firstFrameTime = System.currentTimeMillis();
                        } else {
                            // derive the sampling interval from the gap between the first two frames
                            if (sampleInterval == -1 && firstFrameTime != -1L) {
                                // Frames per second estimated from the first gap only. A 33 ms gap
                                // gives about 30.3.
                                float frameRate = 1000.0F / (System.currentTimeMillis() - firstFrameTime);
                                Logger.d(NewUICameraFragment.TAG, "startRecordingGif: frame rate per second is " + frameRate);
                                // Keeps about five frames per second. 30.3 / 5 rounds to 6, so
                                // every sixth frame is used.
                                sampleInterval = Math.round(frameRate / 5.0F);
                                // Below 2.5 fps the rounding gives 0, so the interval is clamped
                                // to 1, meaning every frame.
                                if (sampleInterval < 1) {
                                    sampleInterval = 1;
                                }
                                Logger.d(NewUICameraFragment.TAG, "startRecordingGif: frame sample internal is " + sampleInterval);
                            }
                            if (NewUICameraFragment.this.gifRecorder != null) {
                                NewUICameraFragment.this.gifRecorder.addFrame(buffer, cropTop, sampleInterval);
                            }
                        }
                    }
                }, 1.0F);
            }
        } else {
            Logger.e(TAG, "recording gif already started!");
        }
    }

    private void setupGifFinishListener() {
        gifRecorder.setOnFinishListener(new GifRecorder.OnFinishListener() {
            @Override
            public void onFinish() {
                // Recording state, torch and camera are released here, when the recorder finishes,
                // not when stop is requested. The GIF is then saved on the thread pool.
                NewUICameraFragment.this.isRecording = false;
                NewUICameraFragment.this.cameraController.setTorch(false);
                NewUICameraFragment.this.cameraController.stopRecording();
                new SaveGifTask(NewUICameraFragment.this, NewUICameraFragment.this.getFromSource())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Only asks the recorder to stop. The finish listener does the cleanup, so isRecording stays
     * true until it fires.
     */
    private void stopRecordingGif() {
        if (isRecording && gifRecorder != null) {
            gifRecorder.stop();
        }
    }

    private MediaInfo buildMediaInfo() {
        MediaInfo info = new MediaInfo();
        try {
            info.mediaSource = 2;
            info.stickerName = TextUtils.isEmpty(effectManager.sticker.name) ? "none" : effectManager.sticker.name;
            // In classify 0 the raw position is used. In later classifies position 0 is the item
            // that jumps to the previous classify (see switchSticker), so one is subtracted. With
            // no sticker the position is 0.
            info.stickerPos = classifyIndex == 0
                    ? TextUtils.isEmpty(effectManager.sticker.name) ? 0 : featureSelectorPosition
                    : TextUtils.isEmpty(effectManager.sticker.name) ? 0 : featureSelectorPosition - 1;
            info.stickerTag = categoryNames.get(classifyIndex);
            info.filterName = TextUtils.isEmpty(effectManager.effectInfo.name) ? "none" : effectManager.effectInfo.name;
            info.filterPos = TextUtils.isEmpty(effectManager.effectInfo.name) ? 0 : filterPosition;
            info.filterTag = TextUtils.isEmpty(effectManager.effectInfo.name) ? "none" : CameraSettings.getFilterTag(effectManager.effectInfo.name);
            // A 0..1 value becomes a level 0..10 by truncation: 0.5 gives 5, 0.57 also gives 5.
            info.beautySmoothLevel = (int) (beautySmooth * 100.0F) / 10;
            info.beautyWhitenLevel = (int) (beautyWhiten * 100.0F) / 10;
            info.faceLevel = (int) (faceSlim * 100.0F) / 10;
            info.eyeLevel = (int) (eyeBig * 100.0F) / 10;
            info.eyeCornerLevel = (int) (eyeCorner * 100.0F) / 10;
            info.noseNarrowLevel = (int) (noseNarrow * 100.0F) / 10;
            info.noseLongLevel = (int) (noseLong * 100.0F) / 10;
            // 0 and 180 count as vertical, 90 and 270 as horizontal.
            info.orientation = deviceOrientation % 180 == 0 ? "vertical" : "horizontal";
            info.cameraDirection = isFrontCamera ? "front" : "rear";
            if (isCollageMode) {
                info.aspectRatio = AspectRatioNames.getNameById(collageType);
            } else {
                info.aspectRatio = AspectRatioNames.getNameByMode(previewMode);
            }
            info.previewModeSize = previewMode;
            info.cameraTimer = cameraTimer;
            info.scene = mLastScene.toString();
            // An age of 0 is treated as no face attributes, and the person fields keep their
            // defaults.
            if (mLastScene.isPerson() && cameraSession != null && cameraSession.age != 0.0F) {
                info.isPerson = true;
                info.gender = cameraSession.gender == 0 ? "female" : "male";
                info.age = (int) cameraSession.age;
                info.beautiful = (int) cameraSession.beauty;
                info.expression = cameraSession.expression;
                if (mFaceRects != null) {
                    info.faceCount = mFaceRects.length;
                } else {
                    // Without face rectangles, one face is assumed.
                    info.faceCount = 1;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return info;
    }

    private void resetMaskList() {
        mMaskRecyclerView.reset();
    }

    private void switchSticker(int position) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            isWifi = NetworkUtils.b(getActivity());
            // Positions outside the adapter are ignored.
            if (position >= 0 && position <= stickerAdapter.getItemCount() - 1) {
                Logger.i(TAG, "switchFaceId " + position);
                showTips((String) null);
                // the first and last items move to the neighbouring classify
                if (position == stickerAdapter.getItemCount() - 1 && classifyIndex != classifyAdapter.getItemCount() - 1) {
                    selectClassify(classifyIndex + 1);
                } else if (position == 0 && classifyIndex != 0) {
                    selectClassify(classifyIndex - 1);
                } else {
                    Sticker sticker = (Sticker) stickerAdapter.getStickers().get(position);
                    if (sticker != null) {
                        if (sticker.isDownloaded(true)) {
                            applySticker(sticker);
                        } else {
                            // An empty sticker is applied while downloading, so the previous
                            // sticker does not stay on screen.
                            applySticker(new Sticker());
                            downloadSticker(sticker, sticker.getDownloadZipPath(true), classifyIndex, position);
                        }
                        // Prefetching happens only on wifi or when no cloud files exist, and only
                        // when the chosen item is visible.
                        if (isWifi || !hasCloudFiles()) {
                            Logger.d(TAG, "network is wifi or only has local sticker");
                            int lastVisible = stickerLayoutManager.findLastVisibleItemPosition();
                            int firstVisible = stickerLayoutManager.findFirstVisibleItemPosition();
                            int size = stickerAdapter.getStickers().size();
                            if (position >= firstVisible && position <= lastVisible) {
                                // prefetch the other visible stickers
                                for (; firstVisible <= lastVisible && firstVisible < size; firstVisible++) {
                                    Sticker visibleSticker = (Sticker) stickerAdapter.getStickers().get(firstVisible);
                                    if (visibleSticker == null) {
                                        // A null sticker ends the whole method, so later visible
                                        // stickers are not prefetched.
                                        return;
                                    }
                                    if (!visibleSticker.isDownloaded(true)) {
                                        try {
                                            downloadSticker(visibleSticker, visibleSticker.getDownloadZipPath(true), classifyIndex,
                                                    firstVisible);
                                        } catch (Exception e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void applyFilter(EffectInfo effect) {
        effectManager.effectInfo = effect;
        // Writes the current intensity into the passed effect object, so every filter starts at
        // the stored intensity.
        effectManager.effectInfo.intensity = filterIntensity;
        currentFilterName = effectManager.effectInfo.name;
        // Field changes happen on the calling thread. The renderer update is queued to run on the
        // GL thread.
        mGlSurfaceView.queueEvent(() -> cameraController.updateFilter());
        updateFilterIcon(previewMode);
    }

    private void setBeautySmooth(float beautySmooth) {
        this.beautySmooth = beautySmooth;
        effectManager.beauty.smooth = beautySmooth;
        mGlSurfaceView.queueEvent(() -> cameraController.updateBeauty());
    }

    private void setBeautyWhiten(float beautyWhiten) {
        this.beautyWhiten = beautyWhiten;
        effectManager.beauty.whiten = beautyWhiten;
        mGlSurfaceView.queueEvent(() -> cameraController.updateBeauty());
    }

    private void setFaceSlim(float faceSlim) {
        this.faceSlim = faceSlim;
        effectManager.colorAdjust.setFaceSlim(faceSlim);
        mGlSurfaceView.queueEvent(() -> cameraController.updateReshape());
    }

    private void setEyeBig(float eyeBig) {
        this.eyeBig = eyeBig;
        effectManager.colorAdjust.setEyeBig(eyeBig);
        mGlSurfaceView.queueEvent(() -> cameraController.updateReshape());
    }

    private void setEyeCorner(float eyeCorner) {
        this.eyeCorner = eyeCorner;
        effectManager.colorAdjust.setEyeCorner(eyeCorner);
        mGlSurfaceView.queueEvent(() -> cameraController.updateReshape());
    }

    private void setNoseNarrow(float noseNarrow) {
        this.noseNarrow = noseNarrow;
        effectManager.colorAdjust.setNoseNarrow(noseNarrow);
        mGlSurfaceView.queueEvent(() -> cameraController.updateReshape());
    }

    private void setNoseLong(float noseLong) {
        this.noseLong = noseLong;
        effectManager.colorAdjust.setNoseLong(noseLong);
        mGlSurfaceView.queueEvent(() -> cameraController.updateReshape());
    }

    // logs the first change of each beauty type
    private void reportBeautyChange() {
        int beautyType = beautyAdapter.getSelectedType();
        if (beautyType == 0) {
            if (!isSmoothUsed) {
                EventLogger.log("camera_change_beauty_smooth");
                isSmoothUsed = true;
            }
        } else if (beautyType == 1) {
            if (!isToneUsed) {
                EventLogger.log("camera_change_beauty_tone");
                isToneUsed = true;
            }
        } else if (beautyType == 2) {
            if (!isFaceSlimUsed) {
                EventLogger.log("camera_change_beauty_face_slim");
                isFaceSlimUsed = true;
            }
        } else if (beautyType == 3) {
            if (!isEyeBigUsed) {
                EventLogger.log("camera_change_beauty_eye_big");
                isEyeBigUsed = true;
            }
        } else if (beautyType == 4) {
            if (!isEyeCornerUsed) {
                EventLogger.log("camera_change_beauty_eye_corner");
                isEyeCornerUsed = true;
            }
        } else if (beautyType == 5) {
            if (!isNoseNarrowUsed) {
                EventLogger.log("camera_change_beauty_nose_narrow");
                isNoseNarrowUsed = true;
            }
        } else if (beautyType == 6 && !isNoseLongUsed) {
            EventLogger.log("camera_change_beauty_nose_long");
            isNoseLongUsed = true;
        }
    }

    private void reportCameraPreview() {
        // On the first call the last names are null, so an event is always logged. After that,
        // logging happens only when the sticker or filter name changes.
        if (!effectManager.sticker.name.equals(lastStickerName)
                || !effectManager.effectInfo.name.equals(lastFilterName)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("sticker_name", TextUtils.isEmpty(effectManager.sticker.name) ? "none" : effectManager.sticker.name);
                obj.put("sticker_tag", categoryNames.get(classifyIndex));
                obj.put("sticker_position", featureSelectorPosition);
                obj.put("filter_name", TextUtils.isEmpty(effectManager.effectInfo.name) ? "none" : effectManager.effectInfo.name);
                obj.put("filter_position", filterPosition);
                obj.put("filter_tag", TextUtils.isEmpty(effectManager.effectInfo.name) ? "none" : CameraSettings.getFilterTag(effectManager.effectInfo.name));
                obj.put("source", "sticker");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IndexOutOfBoundsException e) {
                ThrowableExtension.printStackTrace(e);
            }
            EventLogger.log("camera_preview", obj);
            lastStickerName = effectManager.sticker.name;
            lastFilterName = effectManager.effectInfo.name;
        }
    }

    private void resetEffectValues() {
        // remember beauty values in the session
        effectManager.beauty.smooth = beautySmooth;
        effectManager.beauty.whiten = beautyWhiten;
        effectManager.colorAdjust.setEyeBig(eyeBig);
        effectManager.colorAdjust.setFaceSlim(faceSlim);
        effectManager.colorAdjust.setEyeCorner(eyeCorner);
        effectManager.colorAdjust.setNoseNarrow(noseNarrow);
        effectManager.colorAdjust.setNoseLong(noseLong);
        effectManager.effectInfo = EffectSession.defaultFilter();
    }

    private void applySticker(Sticker sticker) {
        effectManager.setSticker(sticker);
        applyEffectToCamera();
    }

    private void applyEffectToCamera() {
        cameraController.setCameraEffect(effectManager, new CameraPreviewRenderer.EffectAppliedCallback() {
            @Override
            public void onEffectApplied() {
                if (NewUICameraFragment.this.getActivity() != null) {
                    // The callback's thread is not assumed, so highlighting runs on the UI thread.
                    // The activity is checked again because the fragment may be detached by then.
                    NewUICameraFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (NewUICameraFragment.this.getActivity() != null) {
                                NewUICameraFragment.this.highlightCollage(NewUICameraFragment.this.effectManager.sticker.actionType);
                            }
                        }
                    });
                }
            }
        });
    }

}
