/*
 * Runs the crop-and-rotate panel of the editor over views bound by ButterKnife. The constructor
 * wires the buttons, aspect-ratio items and rotate wheel to the GestureCropImageView, then either
 * plays the entry animation once layout is ready or, with no bitmap, emits on cancelSubject at
 * once. Close and apply both play the exit animation; when it ends, apply crops the original
 * bitmap with the view's CropParams and emits the result on resultSubject, while close, or apply
 * with nothing changed, emits on cancelSubject. The modified flag tracks user changes and the
 * animating flag blocks close and apply while an animation runs.
 */
package com.calvanix.photoeditor.edit.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.FragmentScreen;
import com.calvanix.photoeditor.edit.activity.EditActivity2;
import com.calvanix.photoeditor.edit.crop.view.CropParams;
import com.calvanix.photoeditor.edit.crop.view.GestureCropImageView;
import com.calvanix.photoeditor.edit.crop.view.HorizontalProgressWheelView;
import com.calvanix.photoeditor.edit.crop.view.TransformImageView;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.DensityUtils;
import com.calvanix.photoeditor.event.DefaultEventLogger;

import rx.subjects.PublishSubject;

public class CropScreen extends FragmentScreen {

    @BindView(R.id.crop_view)
    GestureCropImageView mGestureCropImageView;

    @BindView(R.id.progress_view)
    HorizontalProgressWheelView mWheelView;

    @BindView(R.id.crop_layout)
    ViewGroup mCropLayout;

    @BindView(R.id.iv_close)
    View mCloseView;

    @BindView(R.id.iv_apply)
    View mApplyView;

    @BindView(R.id.iv_rotate)
    View mRotateView;

    @BindView(R.id.tv_reset)
    View mResetView;

    @BindView(R.id.iv_aspect)
    View mAspectView;

    @BindView(R.id.layout_aspect)
    View mAspectLayout;

    @BindView(R.id.item_free)
    View mFreeView;

    @BindView(R.id.crop_free)
    CropSizeView mFreeCropSizeView;

    @BindView(R.id.tv_free)
    TextView mFreeTextView;

    @BindView(R.id.item_1_1)
    View mOneOneView;

    @BindView(R.id.crop_1_1)
    CropSizeView mOneOneCropSizeView;

    @BindView(R.id.tv_1_1)
    TextView mOneOneTextView;

    @BindView(R.id.item_3_4)
    View mThreeFourView;

    @BindView(R.id.crop_3_4)
    CropSizeView mThreeFourCropSizeView;

    @BindView(R.id.tv_3_4)
    TextView mThreeFourTextView;

    @BindView(R.id.item_4_3)
    View mFourThreeView;

    @BindView(R.id.crop_4_3)
    CropSizeView mFourThreeCropSizeView;

    @BindView(R.id.tv_4_3)
    TextView mFourThreeTextView;

    @BindView(R.id.item_9_16)
    View mNineSixteenView;

    @BindView(R.id.crop_9_16)
    CropSizeView mNineSixteenCropSizeView;

    @BindView(R.id.tv_9_16)
    TextView mNineSixteenTextView;

    @BindView(R.id.item_16_9)
    View mSixteenNineView;

    @BindView(R.id.crop_16_9)
    CropSizeView mSixteenNineCropSizeView;

    @BindView(R.id.tv_16_9)
    TextView mSixteenNineTextView;

    @BindView(R.id.layout_bottom)
    View mBottomLayout;

    /**
     * Source for the final crop; cleared by release.
     */
    private Bitmap originalBitmap;

    private Activity activity;

    /**
     * Receives the cropped bitmap, or null if cropping threw, after the apply exit animation.
     */
    private PublishSubject<Bitmap> resultSubject;
    /**
     * Receives null on close, on an unchanged apply, or when no bitmap was given.
     */
    private PublishSubject<Void> cancelSubject;


    private int unselectedColor;
    private int selectedColor;

    /**
     * rotated and slid record whether the 90-degree button or the wheel was used, and are read
     * only by trackRotateEvents.
     */
    private boolean rotated;
    private boolean slid;

    private String sourcePath;

    /**
     * Set by scale, rotate, fixed-ratio and wheel changes; cleared when the entry animation ends
     * and by resetCrop.
     */
    private boolean modified;


    private boolean ready = false;
    /**
     * True from animator start until onAnimationEnd; close and apply return early while it is set.
     */
    private boolean animating = false;


    public CropScreen(Activity activity, View root,
                      Bitmap bitmap, String path, PublishSubject<Bitmap> resultSubject,
                      PublishSubject<Void> cancelSubject) {
        this.activity = activity;
        this.originalBitmap = bitmap;
        this.sourcePath = path;
        this.resultSubject = resultSubject;
        this.cancelSubject = cancelSubject;

        // Binding must come first: every view field used below is null until ButterKnife fills it.
        ButterKnife.bind(this, root);

        unselectedColor = activity.getResources().getColor(R.color.editor_crop_size_unselected);
        selectedColor = activity.getResources().getColor(R.color.editor_orange);

        bindListeners();
    }

    private void bindListeners() {
        mGestureCropImageView.setRotateEnabled(false);
        mGestureCropImageView.setTransformImageListener(new TransformImageView.TransformImageListener() {
            @Override
            public void onScale(float currentScale) {
                modified = true;
            }

            @Override
            public void onRotate(float currentAngle) {
                modified = true;
            }
        });

        mCloseView.setOnClickListener(v -> {
            if (animating) {
                return;
            }
            // Both exit buttons log the rotate statistics before leaving.
            trackRotateEvents();
            // Close discards everything: the view is put back to angle 0 and its reset image
            // before the exit animation, which then emits on cancelSubject.
            resetCrop();
            hideCropPanel(false);
        });

        mApplyView.setOnClickListener(v -> {
            if (animating) {
                return;
            }
            trackRotateEvents();
            // Besides the flag, a change counts when the current relative crop rect differs from
            // getCahceCropRect, which catches crop-frame changes that did not set the flag.
            modified = modified
                    || !mGestureCropImageView.getRelativeCropRect()
                    .equals(mGestureCropImageView.getCahceCropRect());
            // Nothing changed: apply behaves like close, so cancelSubject fires instead of
            // resultSubject.
            if (!modified) {
                resetCrop();
                hideCropPanel(false);
            } else {
                hideCropPanel(true);
            }
        });

        mRotateView.setOnClickListener(v -> {
            // The flags are raised only when tryRotate reports that the 90-degree turn was done.
            if (mGestureCropImageView.tryRotate(90)) {
                rotated = true;
                mWheelView.refresh();
                modified = true;
            }
        });

        // Reset returns to angle 0, no fixed ratio and the Free item highlighted, with the wheel
        // shown; resetCrop also clears modified, so an immediate apply counts as changed only if
        // the crop rect still differs.
        mResetView.setOnClickListener(v -> {
            resetCrop();
            clearAspectSelection();
            mWheelView.reset();
            mFreeTextView.setTextColor(selectedColor);
            mFreeCropSizeView.setSelected(true);
            showRotateWheel();
        });

        // Toggles between the ratio row and the wheel, keeping one VISIBLE and the other
        // INVISIBLE; only opening the row is logged.
        mAspectView.setOnClickListener(v -> {
            if (mAspectLayout.getVisibility() != View.VISIBLE) {
                DefaultEventLogger.logStringEvent("editing_rotate", "aspect_ratio", "");
                mAspectLayout.setVisibility(View.VISIBLE);
                mWheelView.setVisibility(View.INVISIBLE);
            } else {
                mAspectLayout.setVisibility(View.INVISIBLE);
                mWheelView.setVisibility(View.VISIBLE);
            }
        });

        // Free starts highlighted.
        mFreeCropSizeView.setSelected(true);
        mFreeTextView.setTextColor(selectedColor);
        // Free clears the fixed ratio but, unlike the fixed items, does not set modified; apply
        // can still see a change through the crop rect comparison.
        mFreeView.setOnClickListener(v -> {
            DefaultEventLogger.logStringEvent("editing_rotate", "click_aspect_ratio", "free");
            mGestureCropImageView.setFixedRatio(false);
            mGestureCropImageView.setFixedAspsectRatio(0.0F);
            clearAspectSelection();
            mFreeTextView.setTextColor(selectedColor);
            mFreeCropSizeView.setSelected(true);
            mWheelView.reset();
            showRotateWheel();
        });

        mOneOneView.setOnClickListener(v -> {
            DefaultEventLogger.logStringEvent("editing_rotate", "click_aspect_ratio", "1:1");
            mGestureCropImageView.setFixedRatio(true);
            mGestureCropImageView.setFixedAspsectRatio(1.0F);
            clearAspectSelection();
            mOneOneTextView.setTextColor(selectedColor);
            mOneOneCropSizeView.setSelected(true);
            mWheelView.reset();
            showRotateWheel();
            modified = true;
        });

        mThreeFourView.setOnClickListener(v -> {
            DefaultEventLogger.logStringEvent("editing_rotate", "click_aspect_ratio", "3:4");
            mGestureCropImageView.setFixedRatio(true);
            // Each ratio value is the first figure over the second, so 3.0F / 4 is 0.75 and
            // portrait items are below 1.
            mGestureCropImageView.setFixedAspsectRatio(3.0F / 4);
            clearAspectSelection();
            mThreeFourTextView.setTextColor(selectedColor);
            mThreeFourCropSizeView.setSelected(true);
            mWheelView.reset();
            showRotateWheel();
            modified = true;
        });

        mFourThreeView.setOnClickListener(v -> {
            DefaultEventLogger.logStringEvent("editing_rotate", "click_aspect_ratio", "4:3");
            mGestureCropImageView.setFixedRatio(true);
            // Written to two decimals: 4/3 is about 1.3333 and is passed as 1.33; the 9:16 and
            // 16:9 items below use 0.56 and 1.77 for 0.5625 and about 1.7778.
            mGestureCropImageView.setFixedAspsectRatio(1.33F);
            clearAspectSelection();
            mFourThreeTextView.setTextColor(selectedColor);
            mFourThreeCropSizeView.setSelected(true);
            mWheelView.reset();
            showRotateWheel();
            modified = true;
        });

        mNineSixteenView.setOnClickListener(v -> {
            DefaultEventLogger.logStringEvent("editing_rotate", "click_aspect_ratio", "9:16");
            mGestureCropImageView.setFixedRatio(true);
            mGestureCropImageView.setFixedAspsectRatio(0.56F);
            clearAspectSelection();
            mNineSixteenTextView.setTextColor(selectedColor);
            mNineSixteenCropSizeView.setSelected(true);
            mWheelView.reset();
            showRotateWheel();
            modified = true;
        });

        mSixteenNineView.setOnClickListener(v -> {
            DefaultEventLogger.logStringEvent("editing_rotate", "click_aspect_ratio", "16:9");
            mGestureCropImageView.setFixedRatio(true);
            mGestureCropImageView.setFixedAspsectRatio(1.77F);
            clearAspectSelection();
            mSixteenNineTextView.setTextColor(selectedColor);
            mSixteenNineCropSizeView.setSelected(true);
            mWheelView.reset();
            showRotateWheel();
            modified = true;
        });

        // Wheel scrolling is bracketed: start prepares the view and enters rotate mode, each
        // scroll passes its delta to rotateBy, and end leaves rotate mode before finishRotate and
        // marks the crop changed.
        mWheelView.setScrollingListener(new HorizontalProgressWheelView.ScrollingListener() {
            @Override
            public void onScrollStart() {
                slid = true;
                mGestureCropImageView.prepareRotate();
                mGestureCropImageView.setIsRotateMode(true);
            }

            @Override
            public void onScroll(float delta, float totalDistance) {
                mGestureCropImageView.rotateBy(delta);
            }

            @Override
            public void onScrollEnd() {
                mGestureCropImageView.setIsRotateMode(false);
                mGestureCropImageView.finishRotate();
                modified = true;
            }
        });

        // With no bitmap nothing is shown and cancelSubject fires at once, still inside the
        // constructor.
        if (originalBitmap != null) {
            mGestureCropImageView.setImageBitmap(originalBitmap);
            showCropAnimation();
        } else {
            cancelSubject.onNext(null);
        }
    }

    private void showCropAnimation() {
        runCropAnimation(true, false);
    }

    private void hideCropPanel(boolean apply) {
        runCropAnimation(false, apply);
    }

    /**
     * Animates the bottom panel over 160 dp and the crop view between its normal state and one
     * moved by the crop rect's offset from the layout center and scaled by scaleMin. Example: a
     * 1080x1200 layout with a 540x400 crop rect centered at (540, 400) gives offsets 0 and -200
     * and scaleMin min(2, 3) = 2. The halving of the layout size is integer division, so a width
     * of 1081 gives 540.
     */
    private void animateCropLayout(final boolean show, final boolean apply) {
        int panelTranslationY = DensityUtils.dp2px(activity, 160);

        RectF cropRect = mGestureCropImageView.getRelativeCropRect();
        // 裁剪图片的矩形区域移动到就原始图片中心重合要多少距离
        float cropTranslationX = cropRect.centerX() - mCropLayout.getWidth() / 2;
        float cropTranslationY = cropRect.centerY() - mCropLayout.getHeight() / 2;
        // 最小缩放比例
        float scaleMin = Math.min(mCropLayout.getWidth() / cropRect.width(),
                mCropLayout.getHeight() / cropRect.height());

        AnimatorSet animatorSet = new AnimatorSet();
        // Entry starts from the shifted, enlarged state and plays back to identity while the panel
        // slides up from 160 dp below.
        if (show) {
            animatorSet.play(ObjectAnimator.ofFloat(mBottomLayout, "translationY",
                    panelTranslationY, 0))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.TRANSLATION_X,
                            -cropTranslationX, 0))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.TRANSLATION_Y,
                            -cropTranslationY, 0))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.SCALE_X,
                            scaleMin, 1))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.SCALE_Y,
                            scaleMin, 1));
        } else {
            // Exit hides the crop border and sets the pivot to the crop center, so the scaling is
            // centered on the crop rect.
            mGestureCropImageView.setShowCropBorder(false);
            mGestureCropImageView.setPivotX(cropRect.centerX());
            mGestureCropImageView.setPivotY(cropRect.centerY());
            animatorSet.play(ObjectAnimator.ofFloat(mBottomLayout, "translationY",
                    0, panelTranslationY))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.TRANSLATION_X,
                            0, -cropTranslationX))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.TRANSLATION_Y,
                            0, -cropTranslationY))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.SCALE_X,
                            1, scaleMin))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.SCALE_Y,
                            1, scaleMin));
        }
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before any emission, so subscribers see the screen idle.
                animating = false;
                if (show) {
                    mGestureCropImageView.setVisibility(View.VISIBLE);
                    // Changes reported while the image was being set up and shown are discarded;
                    // only later actions set modified.
                    modified = false;
                } else {
                    if (apply) {
                        CropParams cropParams = new CropParams();
                        // CropParams are filled from the view's current crop and applied to
                        // originalBitmap; a thrown exception is passed with its stack trace to g.e
                        // and leaves crop null, which is still emitted.
                        mGestureCropImageView.fillCropParams(cropParams);
                        Bitmap crop = null;
                        try {
                            crop = CropBitmapHelper.crop(activity, originalBitmap, cropParams, false);
                        } catch (Exception e) {
                            g.e("CropScreen", Log.getStackTraceString(e));
                        }
                        resultSubject.onNext(crop);
                    } else {
                        cancelSubject.onNext(null);
                    }
                }
            }
        });
        animatorSet.start();
        // Blocks close and apply until onAnimationEnd clears it.
        animating = true;
    }

    /**
     * Entry waits for the next pre-draw so mCropLayout and the crop rect have their laid-out
     * sizes; exit runs at once because layout is already done by then.
     */
    private void runCropAnimation(final boolean show, final boolean apply) {
        if (show) {
            // wait for layout so the crop area has its final size
            mCropLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver
                    .OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the entry animation starts only once.
                    mCropLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                    animateCropLayout(show, apply);

                    // Returning false cancels this frame's draw, so the crop view is not drawn in
                    // its un-animated state before the first animation frame.
                    return false;
                }
            });
        } else {
            animateCropLayout(show, apply);
        }
    }

    /**
     * Unhighlights all six ratio items; every caller then highlights the chosen one.
     */
    private void clearAspectSelection() {
        mFreeCropSizeView.setSelected(false);
        mFreeTextView.setTextColor(unselectedColor);

        mOneOneCropSizeView.setSelected(false);
        mOneOneTextView.setTextColor(unselectedColor);

        mFourThreeCropSizeView.setSelected(false);
        mFourThreeTextView.setTextColor(unselectedColor);

        mThreeFourCropSizeView.setSelected(false);
        mThreeFourTextView.setTextColor(unselectedColor);

        mNineSixteenCropSizeView.setSelected(false);
        mNineSixteenTextView.setTextColor(unselectedColor);

        mSixteenNineCropSizeView.setSelected(false);
        mSixteenNineTextView.setTextColor(unselectedColor);
    }

    private void resetCrop() {
        mGestureCropImageView.setFixedRatio(false);
        // Rotating by the negative current angle returns the view to 0 before resetImage.
        mGestureCropImageView.rotateBy(-mGestureCropImageView.getCurrentAngle());
        mGestureCropImageView.resetImage();

        modified = false;
    }

    private void showRotateWheel() {
        mAspectLayout.setVisibility(View.INVISIBLE);
        mWheelView.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the click and slide events once each if they were used, plus the entry source; activity
     * must be an EditActivity2 and not yet released.
     */
    private void trackRotateEvents() {
        if (rotated) {
            DefaultEventLogger.logStringEvent("editing_rotate", "click_rotate", "");
        }
        if (slid) {
            DefaultEventLogger.logStringEvent("editing_rotate", "slide_rotate", "");
        }

        DefaultEventLogger.logStringEvent("editing_rotate", "from",
                ((EditActivity2) activity).source);
    }

    @Override
    public void release() {
        originalBitmap = null;
        activity = null;
    }
}
