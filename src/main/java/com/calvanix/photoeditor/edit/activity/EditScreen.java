package com.calvanix.photoeditor.edit.activity;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.common.dialog.AlertDialogHelper;
import com.calvanix.photoeditor.edit.MediaPagerAdapter;
import com.calvanix.photoeditor.edit.layout.EditLayoutHelper;
import com.calvanix.photoeditor.edit.panel.BottomPanelController;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.util.FileShareHelper;
import com.calvanix.photoeditor.util.Triple;

import java.io.File;
import java.util.List;

/**
 * Screen for browsing and editing media in a pager. It has two modes, selected by `editing`. In
 * browse mode, share, delete and back are shown and paging works. In edit mode, save and close are
 * shown and paging is locked.
 */
public class EditScreen extends BaseEditScreen {

    @BindView(R.id.iv_back)
    ImageView mBackView;

    @BindView(R.id.iv_delete)
    View mDeleteView;

    @BindView(R.id.tv_save)
    View mSaveView;

    private EditLayoutHelper layoutController = new EditLayoutHelper();

    /**
     * True between the first tool opening (resetSaveState) and the save (markAsSaved).
     */
    private boolean editing;
    private boolean watermarkEnabled;

    public EditScreen(final FragmentActivity activity, MediaInfo info, String from) {
        // The super call has to come first, because the layouts and views used below are read
        // right after it.
        super(activity, info, from);
        layoutController.bindViews(mTopLayout, mBackView, mBottomLayout, mEditLayout);
        mBackView.setOnClickListener(view -> finishEdit());
        mSaveView.setOnClickListener(view -> {
            // Type 1 is saved through mediaEvents. Every other type goes to mediaMusicEvents,
            // paired with the selected music only when that track has a non-empty file path, and
            // with null otherwise.
            if (media.type == MediaInfo.TYPE_PHOTO) {
                mediaEvents.onNext(media);
            } else {
                if (musicTrack != null && !TextUtils.isEmpty(musicTrack.localPath)) {
                    mediaMusicEvents.onNext(new Pair<>(media, musicTrack));
                } else {
                    mediaMusicEvents.onNext(new Pair<>(media, null));
                }
            }
        });

        mShareView.setOnClickListener(view -> {
            // No share event is sent while media is null. The Uri is built from
            // media.path at click time.
            if (media != null) {
                shareEvents.onNext(null);
                shareRequests.onNext(new Pair<>(media.type, FileShareHelper
                        .getShareUri(activity, new File(media.path))));
            }
        });

        mDeleteView.setOnClickListener(view -> {
            // prepareDelete runs before the confirmation dialog opens, even if the user then
            // cancels.
            prepareDelete();
            int messageId;
            // Type 2 gets the video message, type 3 the gif message, and any other type the photo
            // message.
            switch (media.type) {
                case MediaInfo.TYPE_VIDEO:
                    messageId = R.string.gallery_confirm_to_delete_this_video;
                    break;
                case MediaInfo.TYPE_GIF:
                    messageId = R.string.gallery_confirm_to_delete_this_gif;
                    break;
                default:
                    messageId = R.string.gallery_confirm_to_delete_this_photo;
                    break;
            }

            AlertDialogHelper.create(activity)
                    .setMessage(messageId)
                    .setTitle("")
                    .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    })
                    .setPositiveButton(R.string.delete, (dialogInterface, i) -> {
                        // The delete is logged and sent only on confirmation. media and
                        // currentIndex are read when the button is pressed, not when the dialog
                        // opened.
                        DefaultEventLogger.logEvent("editing_click_delete_button", "from", source);
                        mediaChanges.onNext(new Pair<>(media, currentIndex));
                    }).show();
        });

        // hide the controls while the pager is not locked
        subscribe(pagerAdapter.videoPlayClicks, item -> {
            // pagerLocked is true for the whole time resetSaveState keeps the screen in edit
            // mode, so pager start events cannot hide the controls mid-edit.
            if (!pagerLocked) {
                videoShowRequests.onNext(new Triple<>(item, true, View.GONE));
            }
        });
        // show the controls again while the pager is not locked
        subscribe(pagerAdapter.videoPauseClicks, item -> {
            // Stop events pass updateBars=true and VISIBLE, so hideEffect restores the top layout
            // and the play button.
            if (!pagerLocked) {
                videoHideRequests.onNext(new Triple<>(item, true, View.VISIBLE));
            }
        });

    }

    /**
     * If the item's surface is missing or invalid, only autoPlay is set and nothing else happens
     * here. With a valid surface, autoPlay is cleared. When updateBars is true, both layouts are
     * hidden and barsVisible is set to false.
     */
    @Override
    protected void showEffect(MediaPagerAdapter.VideoItem item, boolean updateBars, int buttonVisibility) {
        if (item.surface == null || !item.surface.isValid()) {
            item.autoPlay = true;
        } else {
            item.autoPlay = false;
            if (updateBars) {
                mTopLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
                barsVisible = false;
            }
            item.playButton.setVisibility(buttonVisibility);
            playVideo(item);
        }
    }

    /**
     * Restores the controls that showEffect hid. Alpha is reset to 1 first, because a layout
     * faded to alpha 0 stays invisible even with VISIBLE set. The bottom layout returns only for
     * media with mediaSource 2; the top layout always returns when updateBars is true.
     */
    @Override
    protected void hideEffect(final MediaPagerAdapter.VideoItem item, final boolean updateBars,
                                  final int buttonVisibility) {
        if (updateBars) {
            if (mTopLayout.getAlpha() == 0f) {
                mTopLayout.setAlpha(1f);
            }
            if (media != null && media.mediaSource == MediaInfo.SOURCE_CAMERA) {
                if (mBottomLayout.getAlpha() == 0f) {
                    mBottomLayout.setAlpha(1f);
                }
                mBottomLayout.setVisibility(View.VISIBLE);
            }
            mTopLayout.setVisibility(View.VISIBLE);
            barsVisible = true;
        }
        item.playButton.setVisibility(buttonVisibility);
        pauseVideo(item);
    }

    @Override
    public BottomPanelController getBottomPanel() {
        return layoutController;
    }

    @Override
    protected void finishEdit() {
        if (editing) {
            AlertDialogHelper.create(activity)
                    .setMessage(R.string.discard_edit)
                    .setNegativeButton(R.string.keep_shot, (dialogInterface, i) -> {
                    })
                    .setPositiveButton(R.string.discard_shot,
                            (dialogInterface, i) -> {
                                // Edits are logged as cancelled before they are reset, and
                                // loadCurrentImage runs last.
                                onCancel();
                                resetEvents.onNext(null);
                                if (media != null && media.type == MediaInfo.TYPE_PHOTO) {
                                    loadCurrentImage();
                                }
                            }).show();
        } else {
            finishEvents.onNext(null);
        }
    }

    @Override
    public void resetSaveState() {
        if (!editing) {
            watermarkEnabled = media.hasWaterMark;
            editing = true;
            mSaveView.setVisibility(View.VISIBLE);
            mShareView.setVisibility(View.INVISIBLE);
            mDeleteView.setVisibility(View.INVISIBLE);
            mBackView.setImageResource(R.mipmap.ic_close_black);
            // The adapter, the pager and pagerLocked are all switched together, so no swipe or
            // pager event can move away from the item being edited.
            pagerAdapter.setTouchEnabled(false);
            mPager.setEnabled(false);
            pagerLocked = true;
            if (media != null && media.type == MediaInfo.TYPE_VIDEO) {
                // Only type 2 media has its path sent to pathEvents.
                pathEvents.onNext(media.path);
            }
        }
    }

    @Override
    public void markAsSaved() {
        if (editing) {
            watermarkEnabled = false;
            editing = false;
            mSaveView.setVisibility(View.INVISIBLE);
            mShareView.setVisibility(View.VISIBLE);
            mDeleteView.setVisibility(View.VISIBLE);

            pagerLocked = false;
            updateEditControls(View.VISIBLE);

            mBackView.setImageResource(R.mipmap.ic_back_black);
            pagerAdapter.setTouchEnabled(true);

            mPager.setEnabled(true);
            onPreviewCleared();
        }
    }

    @Override
    protected void onPreviewShown(boolean updated) {
        if (!editing) {
            MediaPagerAdapter.VideoItem item = currentVideoItem();
            if (item != null) {
                if (item.playing) {
                    updateEditControls(View.VISIBLE);
                } else {
                    item.playButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            setButtonsVisibility(View.GONE);
        }
    }

    @Override
    protected void onMediaItemsSet(List<MediaItem> items, int i) {
        // media is cleared before the current position is shown again.
        media = null;
        loadMediaInfo(currentIndex);
    }

    @Override
    public void updateControls(MediaInfo info) {
        if (info != null) {
            if (info.type == MediaInfo.TYPE_GIF
                    || (info.type == MediaInfo.TYPE_VIDEO && info.mediaSource != MediaInfo.SOURCE_CAMERA)) {
                mBottomLayout.setVisibility(View.GONE);
            } else {
                // A panel faded to alpha 0 is not made visible here; hideEffect resets the
                // alpha later.
                if (mBottomLayout.getAlpha() != 0) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
                // Photos (type 1) get crop and art filter but no music. Type 2 gets the reverse.
                if (info.type == MediaInfo.TYPE_PHOTO) {
                    mMusicView.setVisibility(View.GONE);
                    mCropView.setVisibility(View.VISIBLE);
                    mArtFilterView.setVisibility(View.VISIBLE);
                } else if (info.type == MediaInfo.TYPE_VIDEO) {
                    mMusicView.setVisibility(View.VISIBLE);
                    mCropView.setVisibility(View.GONE);
                    mArtFilterView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs inside the BaseEditScreen constructor too, before this class's fields are initialised.
     */
    @Override
    public void showMedia(MediaInfo media) {
        updateControls(media);
        onPreviewShown(false);
    }

    // The album editor shows no live watermark: a save draws the last chosen one
    // (getEditedBitmap) onto media that have none yet.
    @Override
    public void resetWatermark() {
    }

    @Override
    public void applyWatermarkChange() {
    }

    /**
     * Shows the tool bar as updateControls allows for the current media, or hides it.
     */
    private void updateEditControls(int visibility) {
        if (visibility == View.VISIBLE) {
            updateControls(media);
        } else {
            mBottomLayout.setVisibility(visibility);
        }
    }

    /**
     * A video about to be deleted stops playing.
     */
    private void prepareDelete() {
        MediaPagerAdapter.VideoItem item = currentVideoItem();
        if (item != null && item.playing) {
            pauseVideo(item);
        }
    }

    /**
     * The saved file already holds the edits, so the edit layer and the tools start empty again.
     */
    private void onPreviewCleared() {
        resetEdits(true);
    }

    @Override
    public void onDestroy() {
        // After this call, getBottomPanel returns null.
        super.onDestroy();
        layoutController = null;
    }
}
