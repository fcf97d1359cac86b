/*
 * Runs the edit screen shown right after a shot. It wires the save, share, back and watermark
 * controls to the Rx subjects inherited from BaseEditScreen, and a few flags (saveEnabled, saved,
 * watermarkEnabled, panel and overlay state) decide what each tap does. A watermark pick flows
 * from the adapter's selections through showWatermark into layoutWatermark, which sizes the live
 * watermark and places it over the edit layer. The panel animators lift the watermark when the
 * opened panel would cover it. markAsSaved and resetSaveState switch the save button off and on,
 * and a first-run guide and a one-time watermark tip turn on mRootView's intercept until they are
 * tapped away.
 */
package com.calvanix.photoeditor.edit.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bytedance.common.utility.f;
import com.bytedance.common.utility.k;
import com.calvanix.photoeditor.InterceptRelativeLayout;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.common.dialog.AlertDialogHelper;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.edit.MediaPagerAdapter.VideoItem;
import com.calvanix.photoeditor.edit.EditItem;
import com.calvanix.photoeditor.edit.WaterMarkAdapter;
import com.calvanix.photoeditor.edit.layout.EditLayoutHelper;
import com.calvanix.photoeditor.edit.panel.BottomPanelController;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.DensityUtils;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.IllustratorDimens;
import com.calvanix.photoeditor.edit.music.MusicTrack;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.util.FileShareHelper;
import com.calvanix.photoeditor.model.MediaInfo;

import java.io.File;
import java.util.List;

import rx.subjects.PublishSubject;

public class EditDirectScreen extends BaseEditScreen {

    @BindView(R.id.layout_save) View mSaveView;
    @BindView(R.id.item_save) View mSaveItem;
    @BindView(R.id.tv_share) TextView mShareTextView;
    @BindView(R.id.tint_stub) ViewStub mTintStub;
    @BindView(R.id.root) InterceptRelativeLayout mRootView;
    @BindView(R.id.iv_water_mark) ImageView mWaterMarkView;
    @BindView(R.id.layout_watermark) View mWaterMarkPanel;
    @BindView(R.id.rv_water_mark) RecyclerView mWaterMarkRecyclerView;
    @BindView(R.id.iv_hide) ImageView mHideView;
    @BindView(R.id.hide_watermark_place_holder) View mWaterMarkHideHolder;
    @BindView(R.id.tint_watermark_stub) ViewStub mWaterMarkTintStub;
    @BindView(R.id.iv_back) View mBackView;

    /**
     * Chooses the share route together with media.hasWaterMark. markAsSaved and
     * lockWatermarkForVideo set it true and resetSaveState sets it false. After a pick it is true
     * only when the pick equals defaultWatermarkIndex.
     */
    private boolean watermarkEnabled = true;
    /**
     * A share that skips the watermark route emits a photo on plainShareSubject and any other type
     * on musicShareSubject, with the current track, which may be null.
     */
    public PublishSubject<Pair<MediaInfo, MusicTrack>> musicShareSubject = PublishSubject.create();
    public PublishSubject<MediaInfo> plainShareSubject = PublishSubject.create();

    private boolean watermarkPanelShown = false;
    /**
     * Both panel animators set this in onAnimationStart and clear it in onAnimationEnd, so a show
     * or hide request made during an animation is dropped.
     */
    private boolean watermarkPanelAnimating = false;
    private EditLayoutHelper layoutHelper;
    /**
     * Panel height in pixels. The panel slides between bottomMargin -panelHeight (hidden) and 0
     * (shown).
     */
    private int panelHeight;
    /**
     * Watermark Y over the edit layer, and the Y that keeps it just above the open panel.
     * layoutWatermark recomputes both each time it runs.
     */
    private float watermarkY;
    private float shownWatermarkY;
    /**
     * Stays -1 until lockWatermarkForVideo copies the current pick into it.
     */
    private int defaultWatermarkIndex = -1;
    /**
     * Cleared on the first try, so the watermark tip is attempted at most once per screen.
     */
    private boolean showWatermarkTip = true;
    private boolean tintOverlayShown = false;
    /**
     * Once the first-run guide is inflated, this stays true and layoutWatermark skips the
     * watermark tip for this screen.
     */
    private boolean tintInflated = false;
    /**
     * After markAsSaved, layoutWatermark still moves the watermark view but no longer gives it the
     * bitmap.
     */
    private boolean saved = false;
    /**
     * False after markAsSaved until the next edit (resetSaveState).
     */
    private boolean saveEnabled;
    // Nothing sets this, so layoutWatermarkAfterLoad always places the watermark again; while
    // true it would leave the watermark where it is.
    private boolean layoutPending;

    private View tintView;

    public EditDirectScreen(FragmentActivity fragmentActivity, MediaInfo info, String source) {
        super(fragmentActivity, info, source);
        layoutHelper = new EditLayoutHelper();
        // The same helper is later returned by getBottomPanel.
        layoutHelper.bindViews(mTopLayout, mBackView, mBottomLayout, mEditLayout);
        // The fresh shot is the only page: a video plays as soon as its surface is ready.
        pagerAdapter.lock();
        saveEnabled = true;
        // 160dp converted to pixels for this display.
        panelHeight = DensityUtils.dp2px(fragmentActivity, 160.0F);
        mBackView.setOnClickListener((v) -> {
            finishEdit();
        });
        // Type 1 goes to mediaEvents. Any other type goes to mediaMusicEvents, which carries
        // the track only when it has a non-empty localPath and null otherwise.
        mSaveView.setOnClickListener((v) -> {
            // Taps are ignored while saveEnabled is false.
            if (saveEnabled) {
                if (media.type == MediaInfo.TYPE_PHOTO) {
                    mediaEvents.onNext(media);
                } else {
                    if (musicTrack != null && !TextUtils.isEmpty(musicTrack.localPath)) {
                        mediaMusicEvents.onNext(new Pair<>(media, musicTrack));
                    } else {
                        mediaMusicEvents.onNext(new Pair<>(media, null));
                    }
                }
            }
        });
        // The share is logged (shareEvents) before the media goes out. The watermark route needs
        // both the user-side flag and media.hasWaterMark.
        mShareView.setOnClickListener((v) -> {
            // A tap with no media does nothing.
            if (media != null){
                shareEvents.onNext(null);
                if (watermarkEnabled && media.hasWaterMark) {
                    // The share URI comes from FileShareHelper for media.path and is paired with
                    // the media type.
                    shareRequests.onNext(new Pair<>(media.type, FileShareHelper.getShareUri(activity, new File(media.path))));
                } else {
                    if (media.type == MediaInfo.TYPE_PHOTO) {
                        plainShareSubject.onNext(media);
                    } else {
                        musicShareSubject.onNext(new Pair<>(media, musicTrack));
                    }
                }
            }
        });
        // Black shadow at alpha 100 of 255, radius 8, with no offset.
        mShareTextView.setShadowLayer(8, 0, 0, Color.argb(100, 0, 0, 0));
        // This runs in the constructor, so on a first direct edit tintInflated is already true
        // when the posted layoutWatermark runs, and the watermark tip is skipped.
        showTintGuide();
        mWaterMarkView.setOnClickListener((v) -> {
            DefaultEventLogger.onEvent("editing_click_watermark_button");
            if (watermarkPanelShown) {
                hideWatermarkPanel();
            } else {
                showWatermarkPanel();
            }
        });
        mHideView.setOnClickListener((v) -> {
            hideWatermarkPanel();
        });
        // The adapter shows the same watermarkItems list, where an item's enabled flag marks the
        // current pick.
        WaterMarkAdapter adapter = new WaterMarkAdapter(watermarkItems);
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mWaterMarkRecyclerView.setLayoutManager(lm);
        mWaterMarkRecyclerView.setAdapter(adapter);
        // count is captured once, here, and used by the decoration below.
        int count = watermarkItems.size();
        int space = DensityUtils.dp2px(activity, 1.0F);
        // Adds 1dp between neighbours: the first item gets only a right inset, the last only a
        // left one, and the rest both, so each gap is 2dp and the row ends flush. With one item,
        // position 0 takes the first branch.
        mWaterMarkRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) {
                    outRect.set(0, 0, space ,0);
                } else  if (pos == count-1) {
                    outRect.set(space, 0, 0, 0);
                } else {
                    outRect.set(space, 0, space, 0);
                }
            }
        });
        subscribe(adapter.selections, (index) -> {
            // Tapping the current selection does nothing. The new item is enabled before the old
            // one is disabled, and selectedWatermarkIndex is updated last so the old index is still
            // available to clear.
            if (index != selectedWatermarkIndex) {
                EditItem item = watermarkItems.get(index);
                item.enabled = true;
                showWatermark(item, index);
                adapter.notifyItemChanged(index);
                if (selectedWatermarkIndex >= 0) {
                    watermarkItems.get(selectedWatermarkIndex).enabled = false;
                    adapter.notifyItemChanged(selectedWatermarkIndex);
                }
                selectedWatermarkIndex = index;
                // Before lockWatermarkForVideo, defaultWatermarkIndex is -1, so any pick sets this
                // false.
                watermarkEnabled = selectedWatermarkIndex == defaultWatermarkIndex;
            }
        });
        // For any previewModeSize other than 2, the bottom layout is lifted 48dp.
        if (media.previewModeSize != 2) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
            lp.bottomMargin = DensityUtils.dp2px(activity, 48.0F);
            mBottomLayout.setLayoutParams(lp);
        }
    }

    private void showWatermark(EditItem item, int index) {
        DefaultEventLogger.onEvent("editing_click_watermark_selection", "watermark_name", item.path);
        // Writes the base-class watermark state, decodes the new bitmap and places it at once.
        // With five items, index 4 sets watermarkDisabled and watermarkHidden.
        selectedWatermark = item;
        cameraSelected = true;
        // item.drawableRes is used as a drawable resource id for the bitmap.
        watermarkDisabled = index == watermarkItems.size() - 1;
        // "None" (the last item) draws no watermark on save or export.
        watermarkHidden = watermarkDisabled;
        Resources resources = activity.getResources();
        watermarkBitmap = BitmapFactory.decodeResource(resources, item.drawableRes);
        // Called directly, not posted as in layoutWatermarkAfterLoad.
        layoutWatermark();
    }

    private void showTintGuide() {
        // The first-run flag is cleared before the guide animates, so the guide does not come back
        // even if the screen is left before the guide is tapped away.
        if (AppSettings.getInstance().isFirstDirectEdit()) {
            tintInflated = true;
            AppSettings.getInstance().setFirstDirectEdit(false);
            tintOverlayShown = true;
            tintView = mTintStub.inflate();
            // Touches are intercepted for the whole guide, and the dismissing click listener is
            // added only after the slide-in ends, so earlier taps do not close it.
            mRootView.setIntercept(true);
            View artFilterView = tintView.findViewById(R.id.art_filter);
            View stickerView = tintView.findViewById(R.id.sticker);
            View textView = tintView.findViewById(R.id.text);
            View musicView = tintView.findViewById(R.id.music);
            View pencilView = tintView.findViewById(R.id.pencil);
            View cropView = tintView.findViewById(R.id.crop);
            // Posted because the label widths are known only after layout. Each label starts
            // pushed right by its own width and later slides back to 0.
            tintView.post(() -> {
                artFilterView.setTranslationX(artFilterView.getWidth());
                stickerView.setTranslationX(stickerView.getWidth());
                textView.setTranslationX(textView.getWidth());
                musicView.setTranslationX(musicView.getWidth());
                pencilView.setTranslationX(pencilView.getWidth());
                cropView.setTranslationX(cropView.getWidth());
            });
            // The guide shows the same tools as updateControls: art filter and crop for photos,
            // music for other types.
            if (media.type == MediaInfo.TYPE_PHOTO) {
                musicView.setVisibility(View.GONE);
                artFilterView.setVisibility(View.VISIBLE);
                cropView.setVisibility(View.VISIBLE);
            } else {
                musicView.setVisibility(View.VISIBLE);
                artFilterView.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
            }
            tintView.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (media.type == MediaInfo.TYPE_PHOTO) {
                        artFilterView.animate().translationX(0).setDuration(300).start();
                        cropView.animate().translationX(0).setDuration(300).start();
                    } else {
                        musicView.animate().translationX(0).setDuration(300).start();
                    }
                    stickerView.animate().translationX(0).setDuration(300).start();
                    textView.animate().translationX(0).setDuration(300).start();
                    // All labels animate for 300ms; only the pencil animation carries the end
                    // listener that makes the root tappable.
                    pencilView.animate().translationX(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mRootView.setOnClickListener((v) -> {
                                hideTintGuide();
                            });
                        }
                    }).start();
                }
            }).start();
        }
    }

    private void hideTintGuide() {
        // Cleared at once, so a back press during the fade-out falls through to the next branch.
        // The intercept is released only when the fade ends.
        tintOverlayShown = false;
        tintView.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRootView.setIntercept(false);
                tintView.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * This also returns true when nothing is selected (selectedWatermarkIndex -1).
     */
    public boolean isNotLastWatermark() {
        return selectedWatermarkIndex != watermarkItems.size()-1;
    }

    @Override
    public void onBackPressed() {
        // Back closes the guide first, then the watermark panel, and only then reaches the base
        // behaviour.
        if (tintOverlayShown) {
            hideTintGuide();
        } else if (watermarkPanelShown) {
            hideWatermarkPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onMediaItemsSet(final List<MediaItem> mediaItems, int selected) {
        // Only the first item is read, and only a video emits its path; a photo emits nothing. An
        // empty list throws on this get.
        MediaItem item = mediaItems.get(0);
        if (item.type == MediaInfo.TYPE_VIDEO) {
            pathEvents.onNext(item.path);
        }
    }

    @Override
    public void updateControls(MediaInfo mediaInfo) {
        // A null mediaInfo leaves the controls as they are.
        if (mediaInfo != null) {
            if (mediaInfo.type == MediaInfo.TYPE_PHOTO) {
                mMusicView.setVisibility(View.GONE);
                mArtFilterView.setVisibility(View.VISIBLE);
                mCropView.setVisibility(View.VISIBLE);
            } else {
                mMusicView.setVisibility(View.VISIBLE);
                mArtFilterView.setVisibility(View.GONE);
                mCropView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void finishEdit() {
        // When saveEnabled is false, as after markAsSaved, the screen discards without asking. On
        // confirm, resetEdits runs before finishEvents emits.
        if (saveEnabled) {
            AlertDialogHelper.create(activity)
                    .setMessage(R.string.discard_edit)
                    .setNegativeButton(R.string.keep_shot, (d, i) -> {
                        // nothing
                    })
                    .setPositiveButton(R.string.discard_shot, (d, i) -> {
                        resetEdits(false);
                        finishEvents.onNext(null);
                    })
                    .show();
        } else {
            finishEvents.onNext(null);
        }
    }

    @Override
    protected void showEffect(VideoItem item, boolean updateBars, int buttonVisibility) {
        // Plays only when a valid surface exists. Otherwise autoPlay is set so playback can start
        // once the surface is ready. updateBars and buttonVisibility are not used.
        if (item.surface != null && item.surface.isValid()) {
            item.thumbnail.setVisibility(View.GONE);
            playVideo(item);
        } else {
            item.autoPlay = true;
        }
    }

    @Override
    protected void hideEffect(VideoItem item, boolean updateBars, int buttonVisibility) {
        pauseVideo(item);
    }

    @Override
    protected void onPreviewShown(boolean layoutWatermark) {
        // showMedia passes false, because it can run during the base constructor.
        setButtonsVisibility(View.GONE);
        if (layoutWatermark) {
            layoutWatermark();
        }
        mWaterMarkView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPreviewHidden(boolean layoutWatermark) {
        mWaterMarkView.setVisibility(View.GONE);
    }

    @Override
    public void resetSaveState() {
        // Clears watermarkEnabled on every call. The save item's alpha is restored only if
        // markAsSaved had dimmed it.
        watermarkEnabled = false;
        if (!saveEnabled) {
            saveEnabled = true;
            mSaveItem.setAlpha(1.0f);
        }
    }

    /**
     * Makes the current pick the default, so watermarkEnabled stays true until a different pick.
     * For video, the button is emptied and taps show a message instead of opening the panel.
     */
    public void lockWatermarkForVideo() {
        watermarkEnabled = true;
        defaultWatermarkIndex = selectedWatermarkIndex;
        saveWatermarkSelection();
        if (media.type == MediaInfo.TYPE_VIDEO) {
            mWaterMarkView.setImageDrawable(null);
            mWaterMarkView.setOnClickListener((v) -> {
                DefaultEventLogger.onEvent("editing_click_watermark_button");
                k.a(activity, R.string.cannot_switch_watermark_in_video);
            });
        }
    }

    @Override
    public void markAsSaved() {
        // watermarkEnabled and saved are set on every call. The dimming and the other changes
        // below run only on the first call after the save button was enabled; a second call
        // returns here.
        watermarkEnabled = true;
        saved = true;
        if (saveEnabled) {
            saveEnabled = false;
        } else {
            return;
        }
        mSaveItem.setAlpha(0.4f);
        mTopLayout.setVisibility(View.INVISIBLE);
        // The image is cleared here, and the saved flag stops layoutWatermark from putting the
        // bitmap back.
        mWaterMarkView.setImageBitmap(null);
        mWaterMarkView.setOnClickListener((v) -> {
            DefaultEventLogger.onEvent("editing_click_watermark_button");
            k.a(activity, R.string.already_saved);
        });
        saveWatermarkSelection();
    }

    /**
     * Stores only a real pick that is not the last item. -1 and the last index leave the stored
     * setting unchanged.
     */
    private void saveWatermarkSelection() {
        if (selectedWatermarkIndex >= 0) {
            if (selectedWatermarkIndex != watermarkItems.size() - 1) {
                AppSettings.getInstance().setLastSelectedWatermark(selectedWatermarkIndex);
            }
        }
    }

    @Override
    public BottomPanelController getBottomPanel() {
        return layoutHelper;
    }

    public void setMediaInfo(MediaInfo info) {
        media = info;
        // The edit layer's aspect ratio and layout are updated first, and the watermark layout is
        // posted so it measures the layer after that change.
        setPreviewSize(media.width, media.height);
        layoutWatermarkAfterLoad();
        showMedia(info);
    }

    private void setPreviewSize(int width, int height) {
        updateAspectRatio(width, height);
        updateEditLayerLayout();
    }

    /**
     * Runs inside the BaseEditScreen constructor too, before this class's fields are initialised.
     */
    @Override
    public void showMedia(MediaInfo media) {
        updateControls(media);
        onPreviewShown(false);
    }

    /**
     * The live watermark is placed again on the changed edit layer.
     */
    @Override
    public void applyWatermarkChange() {
        layoutWatermarkAfterLoad();
    }

    // With no edits left the chosen watermark stays; the live watermark is only placed again.
    @Override
    public void resetWatermark() {
        layoutWatermarkAfterLoad();
    }

    @Override
    protected void layoutWatermarkAfterLoad() {
        super.layoutWatermarkAfterLoad();
        if (!layoutPending) {
            // Posted so it runs after pending layout, when the edit layer has its new size and
            // window position.
            mEditLayer.post(this::layoutWatermark);
        }
    }

    /**
     * Places the watermark at the bottom-right of the edit layer, scaled with it. Example: layer
     * at window (0, 200), 1080x1440, scale 0.5, bitmap 300x100, margins 40 and 40 give a 150x50
     * view, paddings 20, x = 1080-20-150 = 910 and y = 200+1440-20-50 = 1570. watermarkBitmap must
     * already be set.
     */
    private void layoutWatermark() {
        int[] editLayerLoc = new int[2];
        mEditLayer.getLocationInWindow(editLayerLoc);
        int editLayerWidth = mEditLayer.getWidth();
        int editLayerHeight = mEditLayer.getHeight();
        float wmScaleDown = getWatermarkScale(editLayerWidth, editLayerHeight);
        int wmWidth = (int) (watermarkBitmap.getWidth() * wmScaleDown);
        int wmHeight = (int) (watermarkBitmap.getHeight() * wmScaleDown);
        float wmPaddingRight = watermarkMarginRight * wmScaleDown;
        float wmPaddingBottom = watermarkMarginBottom * wmScaleDown;
        float wmX = editLayerWidth + editLayerLoc[0] - wmPaddingRight - wmWidth;
        float wmY = editLayerLoc[1] + editLayerHeight - wmPaddingBottom - wmHeight;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWaterMarkView.getLayoutParams();
        lp.width = wmWidth;
        lp.height = wmHeight;
        // Uses the screen height rather than the edit layer. With screen 1920 and panel 480 this
        // is 1920-480-20-50 = 1370, keeping the same bottom padding above the panel top.
        shownWatermarkY = IllustratorDimens.screenHeight - panelHeight - wmPaddingBottom - wmHeight;
        watermarkY = wmY;
        // If the panel is open when a relayout happens, the watermark stays above it.
        if (watermarkPanelShown && shouldMoveWatermark()) {
            mWaterMarkView.setY(shownWatermarkY);
        } else {
            mWaterMarkView.setY(wmY);
        }
        mWaterMarkView.setX(wmX);
        // After a save the position keeps updating, but the cleared image stays empty.
        if (!saved) {
            mWaterMarkView.setImageBitmap(watermarkBitmap);
            // The tip is skipped on a screen that showed the guide, tried once per screen, shown
            // only when the setting allows, and then recorded as shown.
            if (!tintInflated) {
                if (showWatermarkTip) {
                    showWatermarkTip = false;
                    if (AppSettings.getInstance().shouldShowWatermarkTint()) {
                        View tip = mWaterMarkTintStub.inflate();
                        View indicatorView = tip.findViewById(R.id.iv_indicator);
                        View textLayout = tip.findViewById(R.id.layout_text);
                        // Posted so the indicator and text have sizes. The indicator is centred
                        // over the watermark with its bottom at the watermark's top, and the text
                        // sits 8dp above it. Example: wmX 910, width 150, indicator 40 wide gives
                        // x = 910+75-20 = 965.
                        tip.post(() -> {
                            float indicatorX = wmX + wmWidth / 2.0f - indicatorView.getWidth() / 2.0f;
                            float indicatorY = wmY - indicatorView.getHeight();
                            indicatorView.setX(indicatorX);
                            indicatorView.setY(indicatorY);
                            float textY = indicatorY - DensityUtils.dp2px(activity, 8.0F) - textLayout.getHeight();
                            textLayout.setY(textY);
                        });
                        mRootView.setIntercept(true);
                        AppSettings.getInstance().markWatermarkTintShown();
                        tip.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The dismissing listener is added only after the fade-in. The
                                // first tap releases the intercept, removes itself, then fades the
                                // tip out.
                                mRootView.setOnClickListener((v) -> {
                                    mRootView.setIntercept(false);
                                    mRootView.setOnClickListener(null);
                                    tip.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            tip.setVisibility(View.GONE);
                                        }
                                    }).start();
                                });
                            }
                        }).start();
                    }
                }
            }
        }
    }

    @Override
    protected void onEditLayoutChanged() {
        // nothing
    }

    /**
     * The watermark is lifted and the bars hidden before the panel slides in. The hide placeholder
     * becomes tappable only once the slide ends.
     */
    private void showWatermarkPanel() {
        if (watermarkPanelAnimating) {
            return;
        }
        DefaultEventLogger.onEvent("editing_watermark_shown");
        if (shouldMoveWatermark()) {
            mWaterMarkView.setY(shownWatermarkY);
        }
        mTopLayout.setVisibility(View.INVISIBLE);
        mBottomLayout.setVisibility(View.INVISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(-panelHeight, 0);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener((va) -> {
            int margin = (int) va.getAnimatedValue();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWaterMarkPanel.getLayoutParams();
            lp.bottomMargin = margin;
            mWaterMarkPanel.setLayoutParams(lp);
        });
        animator.addListener(new AnimatorListenerAdapter() {
           @Override
           public void onAnimationStart(Animator animation) {
               watermarkPanelAnimating = true;
           }

           @Override
           public void onAnimationEnd(Animator animation) {
               watermarkPanelShown = true;
               watermarkPanelAnimating = false;
               mWaterMarkHideHolder.setVisibility(View.VISIBLE);
               mWaterMarkHideHolder.setOnClickListener((v) -> {
                   hideWatermarkPanel();
               });
           }
       });
        animator.start();
    }

    private void hideWatermarkPanel() {
        if (watermarkPanelAnimating) {
            return;
        }
        // The placeholder is removed at once, and the watermark returns at once. The bars come
        // back only when the slide-out ends.
        mWaterMarkHideHolder.setVisibility(View.GONE);
        mWaterMarkHideHolder.setOnClickListener(null);
        if (shouldMoveWatermark()) {
            mWaterMarkView.setY(watermarkY);
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, -panelHeight);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener((va) -> {
            int margin = (int) va.getAnimatedValue();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWaterMarkPanel.getLayoutParams();
            lp.bottomMargin = margin;
            mWaterMarkPanel.setLayoutParams(lp);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                watermarkPanelAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                watermarkPanelShown = false;
                watermarkPanelAnimating = false;
                mTopLayout.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * True only when the shown position is higher by more than 0.1px. Example: 1370 against 1570
     * moves the watermark. If the watermark already sits at or above the panel top, it stays where
     * it is.
     */
    private boolean shouldMoveWatermark() {
        return Math.abs(watermarkY - shownWatermarkY) > 0.1f && shownWatermarkY < watermarkY;
    }

    @Override
    public void onDestroy() {
        // Every watermark item's enabled flag is cleared before the base teardown runs.
        if (!f.a(watermarkItems)) {
            for (EditItem item : watermarkItems) {
                item.enabled = false;
            }
        }
        super.onDestroy();
        layoutHelper = null;
    }
}
