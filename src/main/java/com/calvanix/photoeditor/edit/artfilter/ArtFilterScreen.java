/*
 * Runs the style panel, either standalone inside EditActivity2 with a sliding bottom panel or
 * embedded with the panel margin fixed at zero. A click changes which entry is selected; index 0
 * shows the kept original bitmap, and other entries emit their style_name on styleSubject. Whoever
 * renders answers with showBitmap, or with showNoNetwork on failure. Back always emits on
 * backSubject. Apply emits the filtered bitmap in standalone mode and a (mediaInfo, style_name)
 * pair otherwise. release clears selections, removes the slide listener and drops references.
 */
package com.calvanix.photoeditor.edit.artfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.ToastUtils2;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.FragmentScreen;
import com.calvanix.photoeditor.edit.panel.BottomPanelAnimator;
import com.calvanix.photoeditor.edit.panel.BottomPanelController;
import com.calvanix.photoeditor.edit.panel.BottomSlideListener;
import com.calvanix.photoeditor.edit.activity.EditActivity2;
import com.calvanix.photoeditor.edit.artfilter.model.ArtFilter;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.DensityUtils;
import com.calvanix.photoeditor.model.MediaInfo;

import java.util.List;

import rx.subjects.PublishSubject;

public class ArtFilterScreen extends FragmentScreen {
    @BindView(R.id.rv_filter)
    RecyclerView mFilterRv;
    @BindView(R.id.iv_back)
    View mBackView;
    @BindView(R.id.iv_apply)
    View mApplyView;
    @BindView(R.id.iv_art_filter)
    ImageView mArtFilterImageView;
    @BindView(R.id.layout_bottom)
    View mBottomLayout;
    private Context context;
    private MediaInfo mediaInfo;
    private List<ArtFilter> filters;
    private PublishSubject<Bitmap> backSubject;
    private PublishSubject applySubject;
    private ArtFilterAdapter filterAdapter;
    /**
     * Index of the highlighted entry, 0 being the original. It starts at 1, like the list built by
     * ArtFilterActivity.
     */
    private int selectedIndex = 1;
    private PublishSubject<Bitmap> previewSubject;
    /**
     * Emits a style_name whenever a rendering of that style is wanted: on a click, at slide end
     * and in applyOriginalBitmap.
     */
    public PublishSubject<String> styleSubject = PublishSubject.create();
    private boolean standalone;
    private BottomSlideListener slideCallback;
    private Bitmap filteredBitmap;
    private Bitmap originalBitmap;
    /**
     * Cleared by showNoNetwork and set again by showBitmap or reset. While it is false, apply goes
     * back, getSelectedStyleName returns null and clicking the selected entry retries it.
     */
    private boolean networkAvailable = true;
    /**
     * The entry whose style the apply pair and getSelectedStyleName use. Clicks keep it equal to
     * selectedIndex, but reset sets it to 0 and updateState leaves it alone.
     */
    private int styleIndex = 1;
    /**
     * Gates both slide callbacks; setDisabled toggles it.
     */
    private boolean enabled;

    /**
     * mediaInfo stays null with this constructor until updateState or updateMediaInfo supplies
     * one.
     */
    public ArtFilterScreen(final Context context, View view, final PublishSubject<Bitmap> backSubject,
                           final PublishSubject<Pair<MediaInfo, String>> applySubject, List<ArtFilter> filters,
                           boolean standalone) {
        ButterKnife.bind(this, view);
        this.context = context;
        this.standalone = standalone;
        this.filters = filters;
        this.backSubject = backSubject;
        this.applySubject = applySubject;
        setup(context);
    }

    public ArtFilterScreen(final Context context, View view, final PublishSubject<Bitmap> backSubject,
                           final PublishSubject<Bitmap> applySubject, List<ArtFilter> filters, MediaInfo info, boolean standalone) {
        ButterKnife.bind(this, view);
        this.context = context;
        this.mediaInfo = info.clone();
        this.standalone = standalone;
        this.filters = filters;
        this.backSubject = backSubject;
        this.applySubject = applySubject;
        setup(context);
    }

    private void setup(final Context context) {
        // Embedded use pins the bottom panel at margin 0; in standalone mode onSlide drives the
        // margin instead.
        if (!standalone) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
            lp.bottomMargin = 0;
            mBottomLayout.setLayoutParams(lp);
        }
        // onSlide sets the margin to slideDistance × (slide − 1): slide 1 gives 0, and at density
        // 2 (320 px) slide 0.5 gives −160 px, pushing the panel half out of view.
        final int slideDistance = DensityUtils.dp2px(context, 160f);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backSubject.onNext(originalBitmap);
            }
        });
        mApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //selectedIndex为0表示没有选中风格，直接返回；
                //networkAvailable为false表示网络状况不好，直接返回
                if (selectedIndex == 0 || !networkAvailable) {
                    backSubject.onNext(originalBitmap);
                } else if (standalone) {
                    if (filteredBitmap != null) {
                        applySubject.onNext(filteredBitmap);
                    } else {
                        backSubject.onNext(originalBitmap);
                    }
                } else {
                    // Embedded apply needs a bitmap in the preview view and a mediaInfo; otherwise
                    // it emits null on backSubject and sends nothing to applySubject.
                    Drawable drawable = mArtFilterImageView.getDrawable();
                    if (drawable == null || !(drawable instanceof BitmapDrawable) ||
                            (((BitmapDrawable) drawable).getBitmap()) == null || mediaInfo == null) {
                        backSubject.onNext(null);
                        return;
                    }

                    // The style comes from styleIndex, not selectedIndex, so after reset with no
                    // new click it would be entry 0's.
                    applySubject.onNext(new Pair<>(mediaInfo, filters.get(styleIndex).style_name));
                }

            }
        });
        enabled = true;
        if (standalone) {
            refreshAvailability();
        }

        //风格列表选项
        filterAdapter = new ArtFilterAdapter(context, filters);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilterRv.setLayoutManager(layoutManager);
        mFilterRv.setAdapter(filterAdapter);
        filterAdapter.setListener(new ArtFilterAdapter.OnFilterClickListener() {
            @Override
            public void onFilterClick(int index, ArtFilter artFilter) {
                // Clicking the selected entry does nothing while the network is fine; after a
                // network failure the same click retries.
                if (networkAvailable && index == selectedIndex) {
                    return;
                }
                // An unusable entry only shows the need-face toast and leaves the selection
                // unchanged.
                if (!artFilter.canUse) {
                    ToastUtils2.showToast(context, R.string.art_filter_need_face);
                    return;
                }
                //取消原选中项，选中点击项
                filters.get(selectedIndex).selected = false;
                artFilter.selected = true;
                // Both the old and the new position are refreshed, so the old row loses its mask
                // and the new one shows it.
                filterAdapter.notifyItemChanged(selectedIndex);
                filterAdapter.notifyItemChanged(index);
                selectedIndex = index;
                styleIndex = selectedIndex;
                // Choosing the original needs no rendering. Standalone mode makes the original the
                // filtered result and pushes it to the preview, while embedded mode shows it
                // directly and copies its size into mediaInfo.
                if (index == 0) {
                    //切换为原图
                    if (standalone) {
                        filteredBitmap = originalBitmap;
                        previewSubject.onNext(originalBitmap);
                    } else if (originalBitmap != null) {
                        if (mediaInfo != null) {
                            mediaInfo.width = originalBitmap.getWidth();
                            mediaInfo.height = originalBitmap.getHeight();
                        }
                        mArtFilterImageView.setImageBitmap(originalBitmap);
                        mArtFilterImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    styleSubject.onNext(artFilter.style_name);
                }


            }
        });

        if (standalone) {
            slideCallback = new BottomSlideListener() {
                @Override
                public void onSlide(float slide) {
                    if (enabled) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
                        lp.bottomMargin = (int) (slideDistance * (slide - 1));
                        mBottomLayout.setLayoutParams(lp);
                    }
                }

                @Override
                public void onSlideEnd() {
                    if (enabled) {
                        // When a slide ends, the current style is requested again so the preview
                        // is redrawn, unless the original is selected.
                        if (selectedIndex != 0) {
                            styleSubject.onNext(filters.get(selectedIndex).style_name);
                        }
                    }
                }
            };
            // Standalone mode requires the context to be an EditActivity2, since this cast throws
            // for any other class.
            EditActivity2 editActivity = (EditActivity2) context;
            BottomPanelController controller = editActivity.getOverlayController();
            if (controller != null) {
                controller.addSlideListener(slideCallback);
            }
        }
    }

    /**
     * A face-needing filter is usable only when mediaSource is neither 3 nor 4, isPerson is true,
     * stickerName is empty or "none" and faceCount is at most 1. Every other filter is usable. The
     * return value is true when any face filter came out unusable; with faceCount 2, for example,
     * every such filter is blocked.
     */
    private boolean refreshAvailability() {
        boolean showTip = false;
        if (filters != null) {
            for (ArtFilter filter : filters) {
                if (filter.need_option != null && filter.need_option.face) {
                    filter.canUse = mediaInfo.mediaSource != 3
                            && mediaInfo.mediaSource != 4
                            && mediaInfo.isPerson
                            && (TextUtils.isEmpty(mediaInfo.stickerName) || mediaInfo.stickerName.equals("none")
                    ) &&
                            mediaInfo.faceCount <= 1;
                    if (!filter.canUse) {
                        showTip = true;
                    }
                } else {
                    filter.canUse = true;
                }
            }
        }
        return showTip;
    }

    /**
     * Selects the original through updateState with index 0 and sets styleIndex to 0, so
     * getSelectedStyleName returns null until the next style click.
     */
    public void reset() {
        networkAvailable = true;
        styleIndex = 0;
        updateState(null, null, 0);
    }

    public void showNoNetwork() {
        if (context != null) {
            networkAvailable = false;
            ToastUtils2.showToast(context, R.string.art_filter_no_network);
        }
    }

    public void showNeedFace() {
        ToastUtils2.showToast(context, R.string.art_filter_need_face);
    }

    public void cancel() {
        backSubject.onNext(null);
    }

    /**
     * The adapter is refreshed only when some entry became unusable; if all are usable, the flags
     * change without a redraw.
     */
    public void updateMediaInfo(MediaInfo info) {
        this.mediaInfo = info.clone();
        if (refreshAvailability()) {
            filterAdapter.notifyDataSetChanged();
        }
    }


    /**
     * A null picture or info keeps the current one. The new index's flag is set before the old one
     * is cleared, and the swap is skipped when the index is unchanged, so the entry is not
     * cleared. Going from 1 to 0 selects entry 0, clears entry 1, redraws every row and scrolls
     * back to the start.
     */
    public void updateState(Bitmap picture, MediaInfo info, int selectedIndex) {
        if (picture != null) {
            this.originalBitmap = picture;
        }
        if (info != null) {
            this.mediaInfo = info.clone();
            refreshAvailability();
        }
        if (this.selectedIndex != selectedIndex) {
            filters.get(selectedIndex).selected = true;
            filters.get(this.selectedIndex).selected = false;
        }
        filterAdapter.notifyDataSetChanged();
        mFilterRv.scrollToPosition(0);
        this.selectedIndex = selectedIndex;
    }

    /**
     * Returns the entry's display name, not its style_name, and null when the network failed or
     * the original is chosen.
     */
    public String getSelectedStyleName() {
        if (!networkAvailable) return null;
        if (styleIndex > 0) {
            return filters.get(styleIndex).name;
        }
        return null;
    }


    /**
     * Only entry 0's thumbnail changes, and the adapter loads position 0 without caches, so the
     * new file appears.
     */
    public void setOriginalUrl(String path) {
        filters.get(0).url = path;
        filterAdapter.notifyItemChanged(0);
    }

    /**
     * A delivered rendering also marks the network as working again.
     */
    public void showBitmap(Bitmap bitmap) {
        if (standalone) {
            this.filteredBitmap = bitmap;
            previewSubject.onNext(bitmap);
        } else {
            if (mediaInfo != null) {
                mediaInfo.width = bitmap.getWidth();
                mediaInfo.height = bitmap.getHeight();
            }
            mArtFilterImageView.setImageBitmap(bitmap);
            mArtFilterImageView.setVisibility(View.VISIBLE);
        }
        networkAvailable = true;
    }

    /**
     * Shows the new original at once and then asks again for the selected entry's style, so the
     * rendering follows the new picture.
     */
    public void applyOriginalBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
        mArtFilterImageView.setImageBitmap(bitmap);
        mArtFilterImageView.setVisibility(View.VISIBLE);
        styleSubject.onNext(filters.get(selectedIndex).style_name);
    }

    /**
     * Standalone previews and choosing the original both depend on this subject being set before
     * any click.
     */
    public void setPreview(Bitmap picture, PublishSubject<Bitmap> filterSubject) {
        this.originalBitmap = picture;
        this.previewSubject = filterSubject;
    }

    public void attachAnimator(BottomPanelAnimator animator) {
        if (standalone) {
            EditActivity2 editActivity = (EditActivity2) context;
            BottomPanelController controller = editActivity.getOverlayController();
            if (controller != null) {
                controller.attachBottomPanel(mBottomLayout, animator);
            }
        }
    }

    public void returnOriginal() {
        backSubject.onNext(originalBitmap);
    }

    private void clearSelection() {
        if (filters != null) {
            for (ArtFilter filter : filters) {
                filter.selected = false;
            }
        }
    }

    @Override
    public void release() {
        clearSelection();
        originalBitmap = null;
        if (standalone) {
            EditActivity2 editActivity = (EditActivity2) context;
            BottomPanelController controller = editActivity.getOverlayController();
            if (controller != null) {
                controller.removeSlideListener(slideCallback);
            }
        }
        context = null;
        filters = null;
        backSubject = null;
        applySubject = null;
    }

    /**
     * Disabling hides the preview image and makes both slide callbacks do nothing until enabled
     * again.
     */
    public void setDisabled(boolean disable) {
        if (disable) {
            enabled = false;
            mArtFilterImageView.setVisibility(View.GONE);
        } else {
            enabled = true;
            mArtFilterImageView.setVisibility(View.VISIBLE);
        }
    }
}
