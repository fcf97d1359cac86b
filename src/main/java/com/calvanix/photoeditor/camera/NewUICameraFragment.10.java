package com.calvanix.photoeditor.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.BindDimen;
import butterknife.BindView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.bytedance.article.common.utility.Logger;
import com.calvanix.photoeditor.AppsFlyerTracker;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseFragment;
import com.calvanix.photoeditor.camera.effect.EffectSession;
import com.calvanix.photoeditor.camera.session.CaptureSession;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.main.Callback;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.common.anim.ViewAnimations;
import com.calvanix.photoeditor.crosspromotion.CrossPromotionDialog;
import com.calvanix.photoeditor.edit.EditGifActivity;
import com.calvanix.photoeditor.edit.activity.EditDirectActivity;
import com.calvanix.photoeditor.edit.TextListAdapter;
import com.calvanix.photoeditor.event.EventLogger;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.image.ImageLoadListener;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.util.DialogUtils;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;
import com.calvanix.photoeditor.view.SpeedyScrollCenterLinearLayoutManager;
import com.calvanix.photoeditor.widget.FaceAttributes;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import permissions.dispatcher.RuntimePermissions;

/**
 * Camera screen: tap-to-focus, sticker classify list, tips, and the video and GIF capture flows
 * that end in the gallery or an editor.
 */
@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements EyeUApplication.SettingsListener, Callback,
        CrossPromotionDialog.DismissListener {
    private static final String TAG = NewUICameraFragment.class.getSimpleName();

    @BindView(R.id.fragment_camera_root) RelativeLayout mRoot;
    @BindView(R.id.rv_classify) AutoHorizontalCenterRecycleView mStickerClassifyRecycleView;
    @BindView(R.id.tv_text_tips) TextView mTipsTextView;
    @BindView(R.id.gallery_border) ImageView mGalleryBorder;
    @BindView(R.id.tv_filter) TextView mFilterText;
    @BindDimen(R.dimen.camera_fragment_focus_size) int mFocusSize;
    @BindDimen(R.dimen.camera_fragment_focus_width) int mFocusWidth;
    @BindView(R.id.gallery_image) ImageView mGalleryImage;
    @BindDimen(R.dimen.camera_fragment_classify_text_item_margin) int mClassifyTextItemMargin;
    @BindView(R.id.iv_big_gallery) ImageView mBigGalleryButton;
    @BindView(R.id.gallery) View mGalleryBtn;

    SpeedyScrollCenterLinearLayoutManager classifyLayoutManager;
    TextListAdapter classifyAdapter;
    SpeedyScrollCenterLinearLayoutManager featureLayoutManager;
    StickerAdapter stickerAdapter;
    CaptureSession captureSession;
    Rect[] rects;
    private int edgeMargin;
    private int galleryOffset;

    private List<String> classifyNames = new ArrayList<>();

    private AppSettings cameraController2;
    private CameraPreviewRenderer cameraController = null;

    private boolean classifyChanged = false;

    private boolean previewReady = false;
    private boolean faceReady = false;

    private float filterIntensity = 1.f;
    private boolean isTakingPhoto;
    private float aspectRatio = 0.5f;

    private int aspectMode = 0;

    private Scene mCurrentScene = Scene.NONE;
    private Window activityWindow = null;

    boolean isInitialized = false;
    boolean isBusy = false;

    private Runnable hideFilterNameRunnable = new Runnable() {
        @Override public void run() {
            ViewAnimations.animateVisibility(mFilterText, false);
        }
    };

    private void showTips(String sticker_tips) {
        // The literal string "null" is treated the same as an empty tip.
        if(TextUtils.isEmpty(sticker_tips) || sticker_tips.equals("null")) {
            mTipsTextView.setVisibility(View.GONE);
        } else {
            // Any pending hide of the filter label is dropped and the hide runs on the next pass
            // of the loop, so the filter label is hidden whenever a tip is shown.
            mFilterText.removeCallbacks(hideFilterNameRunnable);
            mFilterText.post(hideFilterNameRunnable);

            mTipsTextView.setVisibility(View.VISIBLE);
            if(sticker_tips.equals("try_rear_camera")){
                mTipsTextView.setText(getString(R.string.try_rear_camera));
            }else if(sticker_tips.equals("eye_blink")){
                mTipsTextView.setText(getString(R.string.try_blinking_eye));
            }else if(sticker_tips.equals("mouth_ah")){
                mTipsTextView.setText(getString(R.string.try_open_mouth));
            }else if(sticker_tips.equals("head_yaw")){
                mTipsTextView.setText(getString(R.string.try_shaking_head));
            }else if(sticker_tips.equals("head_pitch")){
                mTipsTextView.setText(getString(R.string.try_nodding_head));
            }else if(sticker_tips.equals("brow_jump")){
                mTipsTextView.setText(getString(R.string.try_raising_eyebrows));
            } else if(sticker_tips.equals("face_double")){
                mTipsTextView.setText(getString(R.string.face_double));
            } else if(sticker_tips.equals("face_cat")){
                mTipsTextView.setText(getString(R.string.face_cat));
            }

            if (mTipsTextView.getVisibility() == View.VISIBLE) {
                // Removing the pending hide first restarts the timer, so each new tip stays
                // visible for a full 2000 ms.
                mTipsTextView.removeCallbacks(hideTipsRunnable);
                mTipsTextView.postDelayed(hideTipsRunnable, 2000);
            }
        }
    }

    private Runnable hideTipsRunnable = new Runnable() {
        @Override public void run() {
            mTipsTextView.setVisibility(View.GONE);
        }
    };

    private void showFocusIndicator(final float x, final float y) {
        Logger.d(TAG, "setFocus [" + x + "," + y + "]");
        if (getActivity() == null) {
            return;
        }
        // The root view's tag doubles as a focus-animation flag: 1 while a focus ring is
        // animating, 0 or unset otherwise. Taps that arrive during the 800 ms animation are
        // dropped, so at most one ring is on screen.
        final int animateStatus = mRoot.getTag() == null ? 0 : (int)mRoot.getTag();
        if (animateStatus == 1) {
            return;
        }

        // A ring is drawn only when the controller accepts the focus point; a rejected point
        // leaves the flag untouched.
        if (cameraController.setFocus(x, y)) {
            final ImageView focusView = new ImageView(getActivity());
            focusView.setImageResource(R.mipmap.photo_focus);
            focusView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mFocusWidth, mFocusWidth);
            // The ring is offset by half of mFocusSize, e.g. a tap at x = 100 with mFocusSize 60
            // gives leftMargin 70, then it is clamped to the bounds below.
            layoutParams.leftMargin = (int)x - mFocusSize / 2;
            layoutParams.topMargin = (int)y - mFocusSize / 2;
            if (layoutParams.leftMargin > com.bytedance.article.common.utility.e.a(getActivity()) - mFocusWidth) {
                layoutParams.leftMargin = com.bytedance.article.common.utility.e.a(getActivity()) - mFocusWidth;
            }
            // The upper clamp runs before the zero clamp, so if the bound from e.a is smaller than
            // mFocusWidth the margin still ends at 0.
            if (layoutParams.leftMargin < 0) {
                layoutParams.leftMargin = 0;
            }
            if (layoutParams.topMargin > com.bytedance.article.common.utility.e.b(getActivity()) - mFocusWidth) {
                layoutParams.topMargin = com.bytedance.article.common.utility.e.b(getActivity()) - mFocusWidth;
            }
            if (layoutParams.topMargin < 0) {
                layoutParams.topMargin = 0;
            }
            focusView.setLayoutParams(layoutParams);
            mRoot.addView(focusView);
            mRoot.setTag(1);
            ObjectAnimator oa2 = ObjectAnimator.ofFloat(focusView, "scaleX", 1f, 1.1f, 0.95f);
            ObjectAnimator oa3 = ObjectAnimator.ofFloat(focusView, "scaleY", 1f, 1.1f, 0.95f);
            // Only oa2 carries the end listener. Both animators share the set's 800 ms duration,
            // so the ring is removed and the flag cleared exactly once.
            oa2.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    focusView.setVisibility(View.GONE);
                    mRoot.removeView(focusView);
                    // Resetting the tag to 0 here is what lets focus taps through again; if this
                    // listener never ran, every later tap would return early.
                    mRoot.setTag(0);
                }
            });
            oa2.setInterpolator(new SmoothInterpolator());
            oa3.setInterpolator(new SmoothInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(oa2, oa3);
            animatorSet.setDuration(800).start();
        }
    }

    /**
     * Pads the outer edges of the classify list with edgeMargin and separates the inner items by
     * mClassifyTextItemMargin on their left side.
     */
    public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a view being
            // removed; such a view gets the ordinary item spacing.
            int i = parent.getChildAdapterPosition(view);
            if (i == 0) {
                outRect.left = edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }
            // With a single item, that item gets edgeMargin on both sides.
            if (i == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeMargin;
            } else {
                outRect.right = 0;
            }
        }
    }

    private FaceAttributes faceAttributes;

    private void showLoading() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // One popup is created lazily and reused; the isShowing check keeps repeated calls from
        // showing it twice.
        if (faceAttributes == null) {
            faceAttributes = new FaceAttributes(getActivity());
        }
        if (!faceAttributes.isShowing()) {
            faceAttributes.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
        }
    }
    /**
     * Safe to call before showLoading has ever run, since the popup may not exist yet.
     */
    private void hideLoading() {
        if (faceAttributes != null) {
            faceAttributes.dismiss();
        }
    }


    private Handler mainHandler;
    private EffectSession effectManager;

    private int collageIndex;

    private long focusTime;
    private int previewWidth;
    private int previewHeight;

    private CameraConfig cameraSettings;

    long lastShotTime = -1;
    private boolean autoSaveEnabled;

    private String cachePath = "";

    private VideoRecorder videoRecorder;

    /**
     * Holds the fragment weakly so a slow sticker reload does not keep a closed fragment alive.
     */
    static class ClassifyLoadTask extends AsyncTask {

        private final WeakReference<NewUICameraFragment> fragmentRef;

        public ClassifyLoadTask(NewUICameraFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            NewUICameraFragment fragment = fragmentRef.get();
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no UI
            // refresh is attempted.
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                return null;
            }
            fragment.reloadStickers();
            return null;    // 返回的是onPostExecute的参数
        }

        @Override
        protected void onPostExecute(Object o) {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.getActivity().isDestroyed()) {
                return;
            }
            // The sticker selection is dispatched before the adapters are notified, so the lists
            // redraw with the current collageIndex.
            fragment.dispatchStickerChange(fragment.collageIndex);
            fragment.stickerAdapter.notifyDataSetChanged();
            fragment.classifyAdapter.setItems(fragment.classifyNames);
            fragment.classifyAdapter.notifyDataSetChanged();
            // The list is re-centred and the mask selection cleared only when the classify set
            // itself changed, not on every reload.
            if (fragment.classifyChanged) {
                fragment.mStickerClassifyRecycleView.scrollToCenter();
                fragment.clearMaskSelection();
            }
        }
    }

    /**
     * The start time is stored in focusTime.
     */
    public void setStartTime(long startTime) {
        this.focusTime = startTime;
    }

    /**
     * Stops the running recording off the main thread, then hands the result to the gallery or the
     * editor. The fragment is held weakly and checked at each step.
     */
    private static class VideoShootTask extends AsyncTask {

        private WeakReference<NewUICameraFragment> fragmentRef;
        private boolean hasWaterMark;
        private long videoDuration;
        private float videoFps;
        private String videoPath;
        private Dialog loadingDialog;
        private String from;

        VideoShootTask(NewUICameraFragment fragment, boolean hasWaterMark, String from) {
            fragmentRef = new WeakReference<>(fragment);
            this.hasWaterMark = hasWaterMark;
            this.from = from;
        }

        @Override
        protected void onPreExecute() {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null
                    && !fragment.getActivity().isFinishing()) {
                loadingDialog = DialogUtils.showLoadingDialog(fragment.getActivity());
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return captureVideo(objects);
        }

        protected Boolean captureVideo(Object[] objects) {
            final NewUICameraFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return false;
            }

            long start = SystemClock.elapsedRealtime();

            boolean success = false;
            int frameCount = 0;
            // The frame count is read before the recorder reference is cleared. Clearing it means
            // a second run of this task stops nothing and reports failure.
            if (fragment.videoRecorder != null) {
                success = fragment.videoRecorder.stopRecording();
                frameCount = fragment.videoRecorder.getFrameCount();
                fragment.videoRecorder = null;
            }

            try {
                if (success) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(fragment.cachePath);
                    // Duration is in milliseconds and fps is frames per second, e.g. 90 frames
                    // over 3000 ms gives 90 / 3.0 = 30 fps. A missing duration makes parseLong
                    // throw, and the catch below reports failure.
                    videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    videoFps = frameCount / (videoDuration / 1000.0f);

                    if (fragment.autoSaveEnabled) {
                        videoPath = FileUtils.saveVideoToAlbum("calvanix_single_", fragment.cachePath);
                        // The logged time starts before stopRecording, so it covers stopping the
                        // recorder as well as the album copy.
                        long elapse = SystemClock.elapsedRealtime() - start;
                        EventLogger.logIntEvent("camera_video_save", "duration", (int) elapse);
                    } else {
                        videoPath = fragment.cachePath;
                    }
                }
            } catch (Exception e) {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Object success) {
            handleVideoResult((Boolean) success);
        }

        protected void handleVideoResult(Boolean success) {
            final NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null
                    && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                if (success) {
                    // The zero checks prevent division by zero. Only an exact 1:2 width-to-height
                    // preview, such as 720 x 1440, switches aspectMode to 3.
                    if(fragment.previewHeight!=0&&fragment.previewWidth!=0) {
                        float ratio = (float) fragment.previewWidth / fragment.previewHeight;
                        if (ratio == 0.5f) {
                            fragment.aspectMode = 3;
                        }
                    }
                    fragment.addStickerTab();

                    MediaInfo mediaInfo = fragment.buildMediaInfo();
                    mediaInfo.path = videoPath;
                    mediaInfo.type = 2;
                    mediaInfo.width = fragment.previewWidth;
                    mediaInfo.height = fragment.previewHeight;
                    mediaInfo.videoDuration = videoDuration;
                    mediaInfo.videoFps = (int) videoFps;
                    mediaInfo.hasWaterMark = hasWaterMark;

                    // If adding "from" fails, the event is still logged, just without that field.
                    try {
                        JSONObject params = mediaInfo.toAppLogParams();
                        params.put("from", from);
                        EventLogger.logEvent("camera_shoot", params);
                    } catch (Exception e) {
                        EventLogger.logEvent("camera_shoot", mediaInfo.toAppLogParams());
                    }
                    AppsFlyerTracker.sendEvent(fragment.getActivity(),"camera_shoot");

                    if (fragment.autoSaveEnabled) {
                        // The unread-media counter is bumped only for media written to the album,
                        // i.e. only when auto-save is on.
                        int unreadNum = fragment.cameraController2.getUnreadMediaNumber();
                        unreadNum ++;
                        fragment.cameraController2.setUnreadMediaNumber(unreadNum);
                        fragment.cameraController2.recordVideoTaken();
                        GalleryManager.getInstance().saveMedia(mediaInfo, item -> {
                            // The save callback may arrive after the activity has gone away, so
                            // nothing touches views in that case.
                            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                                return;
                            }
                            Logger.d(TAG, item.path + " saved!");
                            String thumbPath = GalleryManager.getInstance().getLatestMediaPath();
                            // All view work after saving is posted through mainHandler.
                            fragment.mainHandler.post(() -> {
                                ImageLoader.with(fragment.getContext())
                                        .load(thumbPath)
                                        .listener(new ImageLoadListener<Drawable>() {
                                            @Override public boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean b) {
                                                if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                                                    return false;
                                                }

                                                // On the auto-save path the loading dialog stays up
                                                // until the new thumbnail has loaded, not just until
                                                // the file is saved.
                                                DialogUtils.dismissDialog(loadingDialog);
                                                fragment.mBigGalleryButton.setVisibility(View.VISIBLE);
                                                fragment.mGalleryBtn.setVisibility(View.INVISIBLE);

                                                // Shrink the big thumbnail down onto the gallery button
                                                float scale = fragment.mGalleryImage.getWidth() / (float)fragment.mBigGalleryButton.getWidth();
                                                float oldTranslateY = fragment.mBigGalleryButton.getTranslationY();
                                                // Both halves use integer division before the result
                                                // becomes a float, e.g. a 57 px button and a 10 px
                                                // offset give 28 - 5 = 23.
                                                float translateY = fragment.mGalleryBtn.getHeight() / 2 - fragment.galleryOffset / 2;
                                                ViewCompat.animate(fragment.mBigGalleryButton)
                                                        .translationY(translateY)
                                                        .scaleX(scale)
                                                        .scaleY(scale)
                                                        .setDuration(300)
                                                        .setInterpolator(new DecelerateInterpolator())
                                                        .withEndAction(() -> {
                                                            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                                                                return;
                                                            }
                                                            fragment.mBigGalleryButton.setVisibility(View.GONE);
                                                            // The original translation and unit scale are
                                                            // restored once the view is hidden, so the next
                                                            // shot's animation starts from the same state.
                                                            fragment.mBigGalleryButton.setTranslationY(oldTranslateY);
                                                            fragment.mBigGalleryButton.setScaleX(1.f);
                                                            fragment.mBigGalleryButton.setScaleY(1.f);
                                                            fragment.resetGalleryButton();
                                                            fragment.mGalleryBtn.setVisibility(View.VISIBLE);
                                                            ImageLoader.with(fragment.getContext()).load(resource).circleCrop().into(fragment.mGalleryImage);
                                                        })
                                                        .start();
                                                return super.onResourceReady(resource, model, target, dataSource, b);
                                            }
                                        })
                                        .circleCrop()
                                        .into(fragment.mBigGalleryButton);
                                if (fragment.mGalleryBorder.getVisibility() == View.GONE) {
                                    fragment.mGalleryBorder.setVisibility(View.VISIBLE);
                                }
                            });
                        });
                    } else {
                        // Without auto-save the video is not added to the gallery; the editor
                        // opens directly on the cached file.
                        DialogUtils.dismissDialog(loadingDialog);
                        EditDirectActivity.start(fragment.getContext(), mediaInfo, fragment.getFromSource());
                    }
                } else {
                    DialogUtils.dismissDialog(loadingDialog);
                    fragment.playShutterEffect();
                }

            }
        }
    }

    /**
     * Saves the captured GIF in the background and, on success, opens EditGifActivity with both
     * GIF paths and the media info.
     */
    static class BackgroundLoadTask extends AsyncTask {

        WeakReference<NewUICameraFragment> fragmentRef;
        private Dialog loadingDialog;
        private String from;

        BackgroundLoadTask(NewUICameraFragment fragment, String from) {
            fragmentRef = new WeakReference<>(fragment);
            this.from = from;
        }

        @Override
        protected void onPreExecute() {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null
                    && !fragment.getActivity().isFinishing()) {
                loadingDialog = DialogUtils.showLoadingDialog(fragment.getActivity());
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return capturePhoto(objects);
        }

        /**
         * The settings object is used once: it is cleared after saveGif, so a repeated run returns
         * false.
         */
        protected Boolean capturePhoto(Object[] objects) {
            NewUICameraFragment fragment = fragmentRef.get();
            boolean res = false;
            if (fragment != null && fragment.cameraSettings != null) {
                res = fragment.cameraSettings.saveGif();
                fragment.cameraSettings = null;
            }
            return res;
        }

        @Override
        protected void onPostExecute(Object success) {
            handlePhotoResult((Boolean) success);
        }

        protected void handlePhotoResult(Boolean success) {
            NewUICameraFragment fragment = fragmentRef.get();
            // isDestroyed is checked as well as isFinishing before any view or activity is
            // touched.
            if (fragment != null && fragment.getActivity() != null
                    && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                // The dialog is dismissed before the success check, so it closes on both outcomes.
                DialogUtils.dismissDialog(loadingDialog);
                if (success) {
                    fragment.cameraController2.incrementGifTakenCount();

                    fragment.addStickerTab();

                    MediaInfo mediaInfo = fragment.buildMediaInfo();
                    mediaInfo.type = 3;
                    // GIF media is reported as a square of CameraConfig.DEFAULT_SIZE, whatever the
                    // preview size.
                    mediaInfo.width = CameraConfig.DEFAULT_SIZE;
                    mediaInfo.height = CameraConfig.DEFAULT_SIZE;

                    try {
                        JSONObject params = mediaInfo.toAppLogParams();
                        params.put("from", from);
                        EventLogger.logEvent("camera_shoot", params);
                    } catch (Exception e) {
                        EventLogger.logEvent("camera_shoot", mediaInfo.toAppLogParams());
                    }
                    AppsFlyerTracker.sendEvent(fragment.getActivity(),"camera_shoot");

                    Intent intent = new Intent(fragment.getContext(), EditGifActivity.class);
                    intent.putExtra("NORMAL_GIF_PATH", FileUtils.getNormalGifPath(fragment.getContext()));
                    intent.putExtra("FAST_GIF_PATH", FileUtils.getFastGifPath(fragment.getContext()));
                    intent.putExtra("media_param", mediaInfo);
                    fragment.getActivity().startActivity(intent);
                }
            }
        }
    }
}
