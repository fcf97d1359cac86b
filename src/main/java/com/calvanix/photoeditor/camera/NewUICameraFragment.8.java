package com.calvanix.photoeditor.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import butterknife.BindArray;
import butterknife.BindDimen;
import butterknife.BindView;
import com.bytedance.article.common.utility.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.calvanix.photoeditor.AppsFlyerTracker;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseFragment;
import com.calvanix.photoeditor.camera.effect.EffectSession;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.collage.view.CollageTipView;
import com.calvanix.photoeditor.common.AppConstants;
import com.calvanix.photoeditor.common.CollageBitmapBuilder;
import com.calvanix.photoeditor.common.download.DownloadManager;
import com.calvanix.photoeditor.common.main.AppState;
import com.calvanix.photoeditor.common.main.Callback;
import com.calvanix.photoeditor.common.main.CameraPreferences;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.common.service.ServiceLocator;
import com.calvanix.photoeditor.common.service.cloud.CloudFileDao;
import com.calvanix.photoeditor.common.service.api.StickerListService;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionDialog;
import com.calvanix.photoeditor.edit.activity.EditDirectActivity;
import com.calvanix.photoeditor.edit.TextListAdapter;
import com.calvanix.photoeditor.edit.medialib.illustrator.ratio.AspectRatioNames;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.event.EventLogger;
import com.calvanix.photoeditor.util.ScreenInfo;
import com.calvanix.photoeditor.model.CloudFile;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.upload.api.NetworkError;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;
import com.calvanix.photoeditor.view.FrontCollageImageView;
import com.calvanix.photoeditor.view.SpeedyScrollCenterLinearLayoutManager;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements EyeUApplication.SettingsListener, Callback, CrossPromotionDialog.DismissListener {

    private static final String TAG = NewUICameraFragment.class.getSimpleName();

    // built-in stickers used when no cloud stickers are available
    private static final String[] STICKER_NAMES = {"chipmunk", "xiangsushuiguo", "xiha", "tuzierduoxin", "zuanshihudiejie"};

    @BindView(R.id.rv_classify)
    AutoHorizontalCenterRecycleView mStickerClassifyRecycleView;

    @BindArray(R.array.classify_arrays)
    String[] classifyArrayDataList;

    @BindView(R.id.rv_mask)
    AutoHorizontalCenterRecycleView mMaskRecyclerView;

    @BindView(R.id.ll_mask_panel)
    View mMaskSelectorPanel;

    @BindView(R.id.collageTipView)
    CollageTipView mCollageTipView;

    @BindView(R.id.gl_surface)
    GLSurfaceView mGlSurfaceView;

    @BindView(R.id.fl_preview)
    View mPreviewFrameLayout;

    @BindView(R.id.shutter_effect_mask)
    View shutterEffectMask;

    @BindDimen(R.dimen.camera_fragment_top_shelter_height)
    int topShelterHeight;

    StickerAdapter stickerAdapter;
    TextListAdapter classifyAdapter;
    SpeedyScrollCenterLinearLayoutManager classifyLayoutManager;
    SpeedyScrollCenterLinearLayoutManager maskLayoutManager;
    FrontCollageImageView collageImageView;

    private int classifyOffset;

    private HashMap<String, List<Sticker>> classifiedStickers = new HashMap<>();
    private List<String> classifyNames = new ArrayList<>();
    private List<String> categoryNames = new ArrayList<>();
    private boolean isLoadingStickers = false;

    private CameraPreviewRenderer cameraController = null;
    private boolean isPaused = false;
    private boolean isProcessing = false;
    private boolean faceReady = false;
    private float faceSlim = 0.5f;
    private float eyeBig = 0.5f;
    private EffectSession effectManager;
    private CameraPreferences cameraController2;
    private DownloadManager commonConfig = null;
    private int aspectMode = 0;

    private CameraHelper cameraHelper;
    private int previewWidth;
    private int previewHeight;
    private PreviewManager previewManager;

    private boolean isCameraReady = true;

    private Handler cameraHandler = null;
    private Handler mainHandler;
    private boolean isTakingPhoto;
    private boolean isFlashOn;
    private boolean autoSaveEnabled;
    private Window activityWindow = null;
    private boolean isCollageMode = false;
    private CollageBitmapBuilder collageComposer = null;
    private int aspectRatioId = -1;
    private int collageIndex;
    private int featureSelectorPosition;

    CrossPromotionDialog crossPromotionController = null;
    boolean hasShownCrossPromotion = false;
    long lastClickTime = -1L;
    Object lock = new Object();

    public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The first item gets the edge margin on the left and the rest get the item margin.
            // Only the last item gets a right margin, so a single item gets edge margins on both
            // sides.
            int itemPosition = parent.getChildAdapterPosition(view);

            if (itemPosition == 0) {
                outRect.left = edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }
            if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeMargin;
            } else {
                outRect.right = 0;
            }

        }
    }

    private void reloadStickers() {

        // The cloud file list is fetched before the lock is taken.
        List<CloudFile> cloudFiles = ((CloudFileDao) ServiceLocator.getInstance().getService(CloudFileDao.class)).getCloudFiles();
        // All reads and writes of the sticker maps and name lists are done under this lock. A call
        // that sees the flag set returns without rebuilding.
        synchronized (lock) {
            if (isLoadingStickers) {
                return;
            }
            isLoadingStickers = true;

            classifiedStickers.clear();
            AppState.shownEventKeys.clear();
            // reload cloud stickers
            if (cloudFiles == null || cloudFiles.isEmpty()) {
                // With no cloud files, every built-in sticker goes under the "hot" tag.
                for (String str : STICKER_NAMES) {
                    List<Sticker> stickers = classifiedStickers.get("hot");
                    if (stickers == null) {
                        stickers = new ArrayList<Sticker>();
                        classifiedStickers.put("hot", stickers);
                    }
                    stickers.add(new Sticker(str));
                }
            } else {
                for (CloudFile f : cloudFiles) {
                    Sticker sticker = null;

                    try {
                        sticker = new Sticker(f);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    if (sticker != null) {
                        AppState.shownEventKeys.add(f.path);
                        // A sticker with several comma-separated tags is added, as the same
                        // instance, to the list of each tag.
                        String[] tags = f.tag.split(",");
                        for (String tag : tags) {
                            List<Sticker> stickers = classifiedStickers.get(tag);
                            if (stickers == null) {
                                stickers = new ArrayList<Sticker>();
                                classifiedStickers.put(tag, stickers);
                            }
                            stickers.add(sticker);
                        }
                    }
                }
            }

            // 加载拍照时用过的贴纸
            StickerListService stickerService = (StickerListService) ServiceLocator.getInstance().getService(StickerListService.class);
            if (stickerService != null) {
                List<Sticker> stickers = stickerService.getStickers();
                if (stickers != null) {
                    // Category 0 holds the stickers already used when shooting. It replaces any
                    // cloud list under the same tag.
                    classifiedStickers.put(AppConstants.stickerCategories[0], stickers);
                }
            }

            categoryNames.clear();
            classifyNames.clear();
            // Index i of stickerCategories must match index i of classifyArrayDataList, because
            // the visible tab name is taken by the same index. Categories with no stickers get no
            // tab.
            for (int i = 0; i < AppConstants.stickerCategories.length; i++) {
                String category = AppConstants.stickerCategories[i];
                List<Sticker> stickers = classifiedStickers.get(category);
                if (stickers != null && stickers.size() > 0) {
                    categoryNames.add(category);
                    classifyNames.add(classifyArrayDataList[i]);
                }
            }

            // Placeholder stickers separate the tabs in the sticker list. Every category except
            // the last gets one at its end, and every category except the first gets one at its
            // start. With three categories the lists become [a.., P], [P, b.., P], [P, c..].
            for (int i = 0; i < categoryNames.size(); i++) {
                String category = categoryNames.get(i);
                List<Sticker> stickers = classifiedStickers.get(category);
                if (i < categoryNames.size() - 1) {
                    stickers.add(new Sticker());
                }
                if (i > 0) {
                    stickers.add(0, new Sticker());
                }
            }

            isLoadingStickers = false;
        }
    }

    private void addStickerTab() {

        try {
            // 记录当前使用的贴纸
            StickerListService stickerService = (StickerListService) ServiceLocator.getInstance().getService(StickerListService.class);
            if (stickerService == null || effectManager.sticker == null || TextUtils.isEmpty(effectManager.sticker.name)) {
                return;
            }

            // The list is read before the current sticker is added, so emptiness here means
            // category 0 had no tab yet.
            List<Sticker> stickers = stickerService.getStickers();
            stickerService.addSticker(effectManager.sticker);
            synchronized (lock) {
                if (stickers == null || stickers.size() == 0) {
                    // 列表原本为空，在最前面创建贴纸tab
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Index 0 is still the old first category. It gets a leading
                            // placeholder because it is no longer the first tab.
                            String tagName = categoryNames.get(0);
                            List<Sticker> stickers = classifiedStickers.get(tagName);
                            if (stickers == null) {
                                stickers = new ArrayList<>();
                                classifiedStickers.put(tagName, stickers);
                            }
                            stickers.add(0, new Sticker());

                            // When the first tab is the current one, its items and the selected
                            // position shift by one to make room for the new tab.
                            if (collageIndex == 0) {
                                stickerAdapter.insertSticker(0, new Sticker());
                                stickerAdapter.shiftPages();
                                featureSelectorPosition++;
                            }
                            classifyAdapter.insertItem(0, classifyArrayDataList[0]);
                            classifyNames.add(0, classifyArrayDataList[0]);
                            categoryNames.add(0, AppConstants.stickerCategories[0]);
                            // Every tab moves one place to the right, so the current tab index
                            // moves with it.
                            collageIndex++;
                            mStickerClassifyRecycleView.centerOnPosition(collageIndex);
                        }
                    });
                }
            }
            stickers = stickerService.getStickers();
            synchronized (lock) {
                if (stickers != null) {
                    // A trailing placeholder separates category 0 from the tab after it.
                    stickers.add(new Sticker());
                    classifiedStickers.put(AppConstants.stickerCategories[0], stickers);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void downloadSticker(final Sticker sticker, String guid, final int tabIndex, final int position) {
        // A negative position means no list item, so nothing is downloaded.
        if (position < 0)
            return;

        final String url = sticker.getDownLoadUrl(true);
        final String md5 = sticker.getDownLoadMd5(true);

        Logger.d(TAG, "download zip: " + sticker.name + " position: " + position);
        Logger.d(TAG, "download zip: url --> " + url + " md5: " + md5 + " path: " + guid);

        // Only a sticker that is not downloaded changes to downloading. Other states are kept as
        // they are while the download starts.
        if (sticker.getStatus() == Sticker.NOT_DOWNLOADED) {
            sticker.setStatus(Sticker.DOWNLOADING);
        }
        stickerAdapter.updateSticker(sticker, position);
        commonConfig.download(getContext(), guid, url, md5, new DownloadManager.DownloadCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.d(TAG, "download zip file success: " + data);
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                mMaskRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A URL that matches the name or the main cloud URL counts as a full
                        // success. The downgrade URL gives the lesser status.
                        if (url.equals(sticker.name) || url.equals(sticker.cloudFile.url)) {
                            sticker.setStatus(Sticker.DOWNLOAD_SUCCESS);
                        } else if (sticker.cloudFile != null && url.equals(sticker.cloudFile.down_grade_url)) {
                            sticker.setStatus(Sticker.DOWNLOAD_ALMOST_SUCCESS);
                        }
                        applySticker(sticker);
                        stickerAdapter.updateSticker(sticker, position);

                        // The sticker is selected only if the user is still on the same tab and
                        // position, and the panel is still showing.
                        if (collageIndex == tabIndex && featureSelectorPosition == position && mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
                            // 下载成功，选中贴纸
                            selectSticker(sticker);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                Logger.e(TAG, "download zip file failed: " + e);
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (e instanceof NetworkError) {
                    com.bytedance.article.common.utility.e.a(getContext(), R.string.sticker_download_failed);
                }
                mMaskRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A status set elsewhere during the download is not overwritten.
                        if (sticker.isDownloading()) {
                            sticker.setStatus(Sticker.NOT_DOWNLOADED);
                        }
                        stickerAdapter.updateSticker(sticker, position);
                    }
                });
            }

            @Override
            public void onProgress(float v) {

            }
        }, "sticker");
    }

    private void applySticker(Sticker sticker) {

        // A sticker without a cloud file only has its status saved. A cloud sticker is applied on
        // the camera thread.
        if (null == sticker.cloudFile) {
            cameraController2.saveStickerStatus(sticker);
        } else {
            cameraHandler.post(new ApplyStickerTask(sticker));
        }

    }

    private void togglePreview() {
        if (isPaused) {
            return;
        }
        cameraController.switchCamera();
        if (!cameraController2.hasUsedRearCamera()) {
            cameraController2.setHasUsedRearCamera(true);
        }
        // This flag flips on every camera switch, so it tracks which of the two cameras is active.
        // Beauty is enabled on the GL thread through queueEvent.
        isCameraReady = !isCameraReady;
        if (isCameraReady) {
            mGlSurfaceView.queueEvent(() -> cameraController.setBeautyEnabled(true));
        }
    }

    private void scrollToClassify(int position) {
        // The first tab scrolls to the edge with no offset. Later tabs use classifyOffset.
        if (position == 0) {
            classifyLayoutManager.scrollToPositionWithOffset(position, 0);
        } else {
            classifyLayoutManager.scrollToPositionWithOffset(position, classifyOffset);
        }
    }

    private void selectClassify(int index) {
        if (index < 0 || index >= classifyAdapter.getItemCount()) {
            return;
        }

        mStickerClassifyRecycleView.centerOnPosition(index);

        try {
            JSONObject jo = new JSONObject();
            jo.put("sticker_tag", classifyNames.get(index));
            jo.put("action", "slide_sticker");
            DefaultEventLogger.logEvent("camera_select_sticker_tag", jo);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void playShutterEffect() {
        resetCaptureState();
        // This is computed once so that the brightness boost, the fade delay and the capture delay
        // all agree.
        final boolean boosted = isFlashOn && isCameraReady;
        try {
            shutterEffectMask.setVisibility(View.VISIBLE);
            if (activityWindow == null) {
                activityWindow = getActivity().getWindow();
            }
            final WindowManager.LayoutParams attributes = activityWindow.getAttributes();
            final float originBrightness = attributes.screenBrightness;
            if (boosted) {
                attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                activityWindow.setAttributes(attributes);
            }
            // When boosted, the mask stays fully visible for 300 ms before fading. The end action
            // restores the brightness saved before the boost.
            ViewCompat.animate(shutterEffectMask).alpha(0).setDuration(300).setStartDelay(boosted ? 300 : 0).setInterpolator(new AccelerateInterpolator()).withEndAction(() -> {
                shutterEffectMask.setVisibility(View.GONE);
                shutterEffectMask.setAlpha(1);
                if (boosted) {
                    attributes.screenBrightness = originBrightness;
                    activityWindow.setAttributes(attributes);
                }
            }).start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // When boosted, capture starts after 200 ms, while the screen is still at full brightness
        // under the mask.
        mainHandler.postDelayed(mUpdateSceneRunnable, boosted ? 200 : 0);
    }

    private Runnable mUpdateSceneRunnable = () -> takePhoto();

    private void takePhoto() {
        com.bytedance.common.utility.g.c(TAG, "takePhoto");
        // This blocks a second capture until a frame with a positive size has been turned into a
        // bitmap.
        if (isTakingPhoto) {
            return;
        }
        isTakingPhoto = true;
        cameraController.setCameraFlash(isFlashOn);
        int previewWId = com.bytedance.article.common.utility.e.a(getContext());
        int previewHId = com.bytedance.article.common.utility.e.b(getContext()) + ScreenInfo.getNavigationBarSize(getContext()).y;
        float translationYRatio = 1.0f;
        switch (aspectMode) {
            case 1:
                // This is the share of the full preview height, including the extra screen height,
                // that the 4:3 frame covers. With width 1080, translation -120 and height 2000,
                // (120 + 1440) / 2000 = 0.78. Mode 0 keeps 1.0.
                translationYRatio = (-mPreviewFrameLayout.getTranslationY() + previewWId * 4f / 3f) / previewHId;
                break;
            case 2:
                // The square frame covers the shelter, the translation and one width of height,
                // relative to the same full height.
                translationYRatio = (topShelterHeight - mPreviewFrameLayout.getTranslationY() + previewWId) / previewHId;
                break;
            default:
                break;
        }
        cameraController.requestShootWithMirror(new CameraPreviewRenderer.ShootFrameCallback() {
            @Override
            public void onShootFrame(ByteBuffer data, int width, int height) {

                if (aspectMode != 0) {
                    if (aspectMode == 1) {
                        // A 4:3 portrait frame: width 1080 gives height 1440. The buffer is then
                        // read only up to this height.
                        height = width * 4 / 3;
                        ((Buffer) data).position((int) (-mPreviewFrameLayout.getTranslationY() / com.bytedance.article.common.utility.e.a(getContext()) * width) * width * 4);
                        data.compact();
                    } else if (aspectMode == 2) {
                        ((Buffer) data).position((int) ((topShelterHeight - mPreviewFrameLayout.getTranslationY()) / com.bytedance.article.common.utility.e.a(getContext()) * width) * width * 4);
                        data.compact();
                        // A square frame keeps width rows, e.g. 1080 x 1080.
                        height = width;
                    }
                }
                // Flash is turned off as soon as the frame has arrived.
                cameraController.setCameraFlash(false);
                if (width > 0 && height > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    ((Buffer) data).position(0);
                    bitmap.copyPixelsFromBuffer(data);
                    isTakingPhoto = false;
                    if (isCollageMode) {
                        boolean isCollageEnabled = false;
                        int previewSize = 3;
                        // Frames exactly twice as tall as wide use layout type 3. Taller frames
                        // use 4. Wider frames leave collage off, and the current builder is kept.
                        if (width * 2 == height) {
                            isCollageEnabled = true;
                        } else if (width * 2 < height) {
                            isCollageEnabled = true;
                            previewSize = 4;
                        }
                        // A builder is rebuilt only when one already exists and its layout type
                        // differs from the one this frame needs.
                        if (isCollageEnabled && collageComposer != null && collageComposer.getLayoutType() != previewSize) {

                            if (collageComposer != null) {
                                collageComposer.clear();
                                collageComposer = null;
                            }

                            int layoutType = collageImageView.getPhotoCount();
                            boolean isFrontCollage = collageImageView.isLayoutMirrored();
                            collageComposer = new CollageBitmapBuilder(previewSize, layoutType, isFrontCollage, getActivity(), width, height);
                        }

                        if (collageComposer != null) {
                            Bitmap collage = collageComposer.addPhoto(bitmap, autoSaveEnabled);
                            if (collage != null) {
                                handlePhoto(collage);
                                // Once addPhoto returns the finished collage, the builder is reset
                                // so the next shot starts a new collage.
                                collageComposer.reset();
                                finishCollageFrame();
                                EventLogger.logStringEvent("camera_shoot_collage", "aspect_ratio", AspectRatioNames.getNameById(aspectRatioId));
                            } else {
                                // 只是拍了少数几张，还没有组成集合照
                                resetCollageComposer();

                                MediaInfo params = buildMediaInfo();
                                params.type = 1;
                                params.width = width;
                                params.height = height;
                                params.hasWaterMark = false;
                                try {
                                    JSONObject jsonObject = params.toAppLogParams();
                                    jsonObject.put("from", getFromSource());
                                    EventLogger.logEvent("camera_shoot", jsonObject);
                                } catch (Exception e) {
                                    EventLogger.logEvent("camera_shoot", params.toAppLogParams());
                                }
                                AppsFlyerTracker.sendEvent(getContext(), "camera_shoot");

                                getActivity().runOnUiThread(() -> mCollageTipView.show());
                            }
                        }
                    } else {
                        handlePhoto(bitmap);
                    }
                }
            }
        }, translationYRatio, isCollageMode);
    }

    private void handlePhoto(final Bitmap bitmap) {
        // saveBitmap recycles the bitmap, so it must not be used after this call.
        final MediaInfo imagePath = saveBitmap(bitmap);
        if (imagePath != null) {
            if (autoSaveEnabled) {
                saveMediaInfo(imagePath);
            } else {
                // The edit screen opens 200 ms later, with request code 100, and only if the
                // activity is still alive.
                mainHandler.postDelayed(() -> {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (isCollageMode) {
                            mCollageTipView.show();
                            mCollageTipView.setVisibility(View.GONE);
                        }
                        EditDirectActivity.startForResult(getActivity(), imagePath, getFromSource(), 100);
                    }
                }, 200);
            }
        }
    }

    private MediaInfo saveBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Size is read before the bitmap is recycled further down.
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        String imagePath;
        if (autoSaveEnabled) {
            imagePath = FileUtils.saveBitmapWithPrefix(bitmap, isCollageMode ? "calvanix_multi_" : "calvanix_single_");
        } else {
            imagePath = FileUtils.createFileName(getActivity(), isCollageMode ? "calvanix_multi_" : "calvanix_single_");
            FileUtils.saveBitmap(bitmap, imagePath);
        }
        bitmap.recycle();

        Logger.i(TAG, "save photo success : " + width + "x" + height + ", imagePath=" + imagePath);
        MediaInfo params = buildMediaInfo();
        params.type = 1;
        params.path = imagePath;
        params.width = width;
        params.height = height;
        // Source 3 marks a collage shot and 2 a single shot. The watermark flag follows auto-save.
        params.mediaSource = isCollageMode ? 3 : 2;
        params.hasWaterMark = autoSaveEnabled;
        try {
            JSONObject jsonObject = params.toAppLogParams();
            jsonObject.put("from", getFromSource());
            EventLogger.logEvent("camera_shoot", jsonObject);
            AppsFlyerTracker.sendEvent(getContext(), "camera_shoot");

            cameraController2.incrementPhotoTakenCount();

            // After each saved photo, the sticker in use is added to the used-stickers tab.
            addStickerTab();
        } catch (Exception e) {
            EventLogger.logEvent("camera_shoot", params.toAppLogParams());
        }
        return params;
    }
}
