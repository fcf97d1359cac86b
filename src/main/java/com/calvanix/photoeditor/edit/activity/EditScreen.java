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
import com.calvanix.photoeditor.edit.controller.BottomPanelController;
import com.calvanix.photoeditor.edit.controller.LayoutController;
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

    private LayoutController layoutController = new LayoutController();

    public EditScreen(final FragmentActivity activity, MediaInfo info, String from) {
        // The super call has to come first, because the layouts and views used below are read
        // right after it.
        super(activity, info, from);
        layoutController.attach(mTopLayout, mBottomLayout, mEditLayout);
        mBackView.setOnClickListener(view -> confirmDiscard());
        mSaveView.setOnClickListener(view -> {
            // Type 1 is saved through savePhotoEvents. Every other type goes to saveVideoEvents,
            // paired with the selected music only when that track has a non-empty file path, and
            // with null otherwise.
            if (currentMedia.type == 1) {
                savePhotoEvents.onNext(currentMedia);
            } else {
                if (selectedMusic != null && !TextUtils.isEmpty(selectedMusic.filePath)) {
                    saveVideoEvents.onNext(new Pair<>(currentMedia, selectedMusic));
                } else {
                    saveVideoEvents.onNext(new Pair<>(currentMedia, null));
                }
            }
        });

        mShareView.setOnClickListener(view -> {
            // No share event is sent while currentMedia is null. The Uri is built from
            // currentMedia.path at click time.
            if (currentMedia != null) {
                prepareShare();
                shareMediaEvents.onNext(new Pair<>(currentMedia.type, FileShareHelper
                        .getUri(hostActivity, new File(currentMedia.path))));
            }
        });

        mDeleteView.setOnClickListener(view -> {
            // prepareDelete runs before the confirmation dialog opens, even if the user then
            // cancels.
            prepareDelete();
            int messageId;
            // Type 2 gets the video message, type 3 the gif message, and any other type the photo
            // message.
            switch (currentMedia.type) {
                case 2:
                    messageId = R.string.gallery_confirm_to_delete_this_video;
                    break;
                case 3:
                    messageId = R.string.gallery_confirm_to_delete_this_gif;
                    break;
                default:
                    messageId = R.string.gallery_confirm_to_delete_this_photo;
                    break;
            }

            AlertDialogHelper.create(hostActivity)
                    .setMessage(messageId)
                    .setTitle("")
                    .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    })
                    .setPositiveButton(R.string.delete, (dialogInterface, i) -> {
                        // The delete is logged and sent only on confirmation. currentMedia and
                        // currentPosition are read when the button is pressed, not when the dialog
                        // opened.
                        DefaultEventLogger.logEvent("editing_click_delete_button", "from", source);
                        deleteEvents.onNext(new Pair<>(currentMedia, currentPosition));
                    }).show();
        });

        // hide the controls while the pager is not locked
        subscribe(pagerAdapter.startEvents, item -> {
            // pagingLocked is true for the whole time resetSaveState keeps the screen in edit
            // mode, so pager start events cannot hide the controls mid-edit.
            if (!pagingLocked) {
                itemReadyEvents.onNext(new Triple<>(item, true, View.GONE));
            }
        });
        // show the controls again while the pager is not locked
        subscribe(pagerAdapter.stopEvents, item -> {
            // Stop events pass canEdit=true and VISIBLE, so onItemDetached restores the top layout
            // and the play button.
            if (!pagingLocked) {
                itemDetachedEvents.onNext(new Triple<>(item, true, View.VISIBLE));
            }
        });

    }

    /**
     * If the item's surface is missing or invalid, only autoPlay is set and nothing else happens
     * here. With a valid surface, autoPlay is cleared. When canEdit is true, both layouts are
     * hidden and controlsVisible is set to false.
     */
    @Override
    protected void onItemReady(MediaPagerAdapter.VideoItem item, boolean canEdit, int buttonVisibility) {
        if (item.surface == null || !item.surface.isValid()) {
            item.autoPlay = true;
        } else {
            item.autoPlay = false;
            if (canEdit) {
                mTopLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
                controlsVisible = false;
            }
            item.playButton.setVisibility(buttonVisibility);
            handleItemReady(item);
        }
    }

    /**
     * Restores the controls that onItemReady hid. Alpha is reset to 1 first, because a layout
     * faded to alpha 0 stays invisible even with VISIBLE set. The bottom layout returns only for
     * media with mediaSource 2; the top layout always returns when canEdit is true.
     */
    @Override
    protected void onItemDetached(final MediaPagerAdapter.VideoItem item, final boolean canEdit,
                                  final int buttonVisibility) {
        if (canEdit) {
            if (mTopLayout.getAlpha() == 0f) {
                mTopLayout.setAlpha(1f);
            }
            if (currentMedia != null && currentMedia.mediaSource == 2) {
                if (mBottomLayout.getAlpha() == 0f) {
                    mBottomLayout.setAlpha(1f);
                }
                mBottomLayout.setVisibility(View.VISIBLE);
            }
            mTopLayout.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }
        item.playButton.setVisibility(buttonVisibility);
        handleItemDetached(item);
    }

    @Override
    public BottomPanelController getLayoutController() {
        return layoutController;
    }

    @Override
    protected void confirmDiscard() {
        if (editing) {
            AlertDialogHelper.create(hostActivity)
                    .setMessage(R.string.discard_edit)
                    .setNegativeButton(R.string.keep_shot, (dialogInterface, i) -> {
                    })
                    .setPositiveButton(R.string.discard_shot,
                            (dialogInterface, i) -> {
                                // Edits are discarded before finishEditing runs, and restorePhoto
                                // runs last.
                                discardEdits();
                                finishEditing(true);
                                if (currentMedia != null && currentMedia.type == 1) {
                                    restorePhoto();
                                }
                            }).show();
        } else {
            finishEvents.onNext(null);
        }
    }

    @Override
    public void resetSaveState() {
        if (!editing) {
            watermarkEnabled = currentMedia.hasWaterMark;
            editing = true;
            mSaveView.setVisibility(View.VISIBLE);
            mShareView.setVisibility(View.INVISIBLE);
            mDeleteView.setVisibility(View.INVISIBLE);
            mBackView.setImageResource(R.mipmap.ic_close_black);
            // The adapter, the pager and pagingLocked are all switched together, so no swipe or
            // pager event can move away from the item being edited.
            pagerAdapter.setEnabled(false);
            mPager.setEnabled(false);
            pagingLocked = true;
            if (currentMedia != null && currentMedia.type == 2) {
                // Only type 2 media has its path sent to cacheMediaEvents.
                cacheMediaEvents.onNext(currentMedia.path);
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

            pagingLocked = false;
            updateEditControls(0);

            mBackView.setImageResource(R.mipmap.ic_back_black);
            pagerAdapter.setEnabled(true);

            mPager.setEnabled(true);
            onPreviewCleared();
        }
    }

    @Override
    protected void onPreviewShown(boolean updated) {
        if (!editing) {
            MediaPagerAdapter.VideoItem item = getCurrentItem();
            if (item != null) {
                if (item.editable) {
                    updateEditControls(0);
                } else {
                    item.playButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            setButtonsVisibility(View.GONE);
        }
    }

    @Override
    protected void onMediaPicked(List<MediaItem> items, int i) {
        // currentMedia is cleared before the current position is shown again.
        currentMedia = null;
        showItemAt(currentPosition);
    }

    @Override
    public void updateControls(MediaInfo info) {
        if (info != null) {
            if (info.type == 3
                    || (info.type == 2 && info.mediaSource != 2)) {
                mBottomLayout.setVisibility(View.GONE);
            } else {
                // A panel faded to alpha 0 is not made visible here; onItemDetached resets the
                // alpha later.
                if (mBottomLayout.getAlpha() != 0) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
                // Photos (type 1) get crop and art filter but no music. Type 2 gets the reverse.
                if (info.type == 1) {
                    mMusicView.setVisibility(View.GONE);
                    mCropView.setVisibility(View.VISIBLE);
                    mArtFilterView.setVisibility(View.VISIBLE);
                } else if (info.type == 2) {
                    mMusicView.setVisibility(View.VISIBLE);
                    mCropView.setVisibility(View.GONE);
                    mArtFilterView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // After this call, getLayoutController returns null.
        super.onDestroy();
        layoutController = null;
    }
}
