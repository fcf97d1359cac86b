/*
 * Drives the sticker editing panel: a tabbed pager of categories under a StickersFrameLayout
 * canvas sized to the photo. Tapping a sticker loads its bitmap, adds it to the canvas and appends
 * a record, and deleting that sticker drops its record. Close discards the canvas stickers and
 * signals closeSubject, while apply renders the canvas into a bitmap for applySubject. The bottom
 * panel also follows the activity's slide events by changing its bottom margin, and destroy
 * detaches that listener and the click subscription.
 */
package com.calvanix.photoeditor.edit.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.FragmentScreen;
import com.calvanix.photoeditor.edit.activity.EditActivity2;
import com.calvanix.photoeditor.edit.medialib.illustrator.stickers.AbsSticker;
import com.calvanix.photoeditor.edit.medialib.illustrator.stickers.ExpandableSticker;
import com.calvanix.photoeditor.edit.medialib.illustrator.stickers.ImageStickerData;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.DensityUtils;
import com.calvanix.photoeditor.edit.medialib.illustrator.view.StickersFrameLayout;
import com.calvanix.photoeditor.edit.panel.BottomPanelController;
import com.calvanix.photoeditor.edit.panel.BottomSlideListener;
import com.calvanix.photoeditor.edit.panel.EditCallback;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.util.Triple;
import com.calvanix.photoeditor.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class StickerScreen extends FragmentScreen {

    @BindView(R.id.layout_bottom)
    View mBottomLayout;
    @BindView(R.id.strip)
    PagerSlidingTabStrip mStrip;
    @BindView(R.id.viewPager)
    ViewPager mPager;
    @BindView(R.id.iv_close)
    View mCloseView;
    @BindView(R.id.iv_apply)
    View mApplyView;
    @BindView(R.id.layout_sticker)
    StickersFrameLayout mStickersLayout;

    private StickerPagerAdapter pagerAdapter;
    private BottomSlideListener slideListener;
    private List<StickerCategory> categories;
    private StickerCategory currentCategory;
    private boolean slideEnabled;
    private PublishSubject<Void> closeSubject;
    private PublishSubject<Bitmap> applySubject;
    private Context context;
    private Subscription loadSubscription;
    private int canvasWidth, canvasHeight;
    /**
     * Side length, in pixels, of the square that each tapped sticker's bitmap is loaded at.
     */
    private int stickerSize;
    /**
     * One (path, category tag, 1-based index) entry per sticker added, exposed live through
     * getStickerRecords.
     */
    private List<Triple<String, String, Integer>> stickerRecords =
            new ArrayList<>();

    public StickerScreen(View root, int canvasWidth, int canvasHeight,
                         PublishSubject<Void> close, PublishSubject<Bitmap> apply) {
        ButterKnife.bind(this, root);
        // Kept for the overlay controller lookups in showEditorAction and destroy.
        context = root.getContext();
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        closeSubject = close;
        applySubject = apply;
        stickerSize = root.getContext().getResources()
                .getDimensionPixelSize(R.dimen.media_stickers_default_image_size);
        setUpViews();
    }

    private void setUpViews() {
        slideEnabled = true;
        final Context ctx = mStickersLayout.getContext();
        updateCanvasLayout();
        pagerAdapter = new StickerPagerAdapter();
        mPager.setAdapter(pagerAdapter);
        mStrip.setViewPager(mPager);
        mStrip.setTextColor(ctx.getResources().getColor(R.color.zi1));
        mStrip.setTextSelectedColor(ctx.getResources().getColor(R.color.editor_orange));
        // A tab tap scrolls that category's page back to its first sticker.
        mStrip.setTabClickListener(position -> pagerAdapter.scrollToTop(position));
        // add the clicked sticker to the canvas
        loadSubscription = pagerAdapter.itemClicks.subscribe(
                (Action1<Triple<Integer, Integer, StickerItem2>>) stickerTriple -> {
                    // categoryIndex is a page position, which matches the indexes into
                    // StickerCategories.loadedTags and selectedIndex as long as the pager shows
                    // the list from the latest load.
                    int categoryIndex = stickerTriple.first;
                    int itemIndex = stickerTriple.second;
                    StickerItem2 sticker = stickerTriple.third;
                    try {
                        // The bitmap arrives later in onResourceReady; the try covers only
                        // starting the request, not that callback.
                        ImageLoader.with(ctx).asBitmap().dontAnimate().load(sticker.iconUrl)
                                .override(stickerSize, stickerSize).into(
                                new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap,
                                                  com.bumptech.glide.request.transition.Transition<? super Bitmap>
                                                          transition) {
                                        if (bitmap != null) {
                                            ImageStickerData mediaStickerData =
                                                    new ImageStickerData();
                                            mediaStickerData.bitmap = bitmap;
                                            AbsSticker absSticker = mStickersLayout.addSticker(
                                                    AbsSticker.StickersType.IMAGE,
                                                    mediaStickerData);
                                            // Stickers from the category at selectedIndex get an
                                            // expandable rect; the cast requires addSticker to
                                            // return an ExpandableSticker for IMAGE.
                                            if (categoryIndex == StickerCategories.selectedIndex) {
                                                ((ExpandableSticker) absSticker).setExpandRect
                                                        (true);
                                            }
                                            // itemIndex + 1 stores a 1-based index; for example,
                                            // the third sticker on a page is recorded as 3.
                                            Triple<String, String, Integer> record =
                                                    new Triple(sticker.path,
                                                            StickerCategories.loadedTags.get(categoryIndex),
                                                            itemIndex + 1);
                                            stickerRecords.add(record);
                                            absSticker.setDeleteListener(() -> {
                                                // The contains check covers a record that close or
                                                // clearStickerRecords already dropped before the
                                                // sticker is deleted.
                                                if (stickerRecords.contains(record))
                                                    stickerRecords.remove(record);
                                            });
                                        }
                                    }
                                });
                    } catch (Throwable t) {
                        com.bytedance.common.utility.g.e("StickerScreen", Log.getStackTraceString(t));
                    }
                });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // categories is set by this point, since pages only exist after setCategories has
                // given the adapter a list.
                currentCategory = categories.get(position);
                // The cast requires the panel's context to be an EditActivity2, whose source the
                // event carries.
                DefaultEventLogger.onEvent("editing_switch_emoji_tag", "from",
                        ((EditActivity2) ctx).source);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mCloseView.setOnClickListener(v -> {
            // Records are trimmed first because the trim counts canvas children, which the next
            // line removes.
            removeStickerRecords();
            mStickersLayout.removeAllViews();
            closeSubject.onNext(null);
        });
        mApplyView.setOnClickListener(v -> {
            if (mStickersLayout.getChildCount() == 0) { // 没有元素则直接退出编辑模式
                closeSubject.onNext(null);
            } else { // 否则 保存图片并退出编辑模式
                mStickersLayout.clearSelection();
                // These locals shadow the fields, so the bitmap uses the canvas's laid-out size
                // rather than the configured one.
                int canvasWidth = mStickersLayout.getWidth();
                int canvasHeight = mStickersLayout.getHeight();
                // createBitmap rejects a zero size, so an unmeasured canvas just drops its
                // stickers and closes.
                if (canvasWidth == 0 || canvasHeight == 0) {
                    mStickersLayout.removeAllViews();
                    closeSubject.onNext(null);
                } else {
                    // ARGB_8888 gives the rendered sticker layer an alpha channel.
                    Bitmap stickersBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap
                            .Config.ARGB_8888);
                    Canvas canvas = new Canvas(stickersBitmap);
                    mStickersLayout.draw(canvas);
                    applySubject.onNext(stickersBitmap);
                    // The bitmap already holds the pixels, so the stickers can leave the canvas;
                    // closeSubject is not signalled on this path.
                    mStickersLayout.removeAllViews();
                }
            }
        });
        // 160dp converted to pixels for this display.
        final int maxMargin = DensityUtils.dp2px(ctx, 160.0F);
        slideListener = new BottomSlideListener() {
            @Override
            public void onSlide(float offset) {
                if (slideEnabled) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            mBottomLayout.getLayoutParams();
                    // An offset of 1 gives margin 0 and an offset of 0 gives -maxMargin; for
                    // example, offset 0.5 with a maxMargin of 320px gives -160.
                    params.bottomMargin = (int) (maxMargin * (offset - 1));
                    mBottomLayout.setLayoutParams(params);
                }
            }

            @Override
            public void onSlideEnd() {

            }
        };
        BottomPanelController overlayController = ((EditActivity2) context)
                .getOverlayController();
        // Registration happens only here, so without an overlay controller at this point the panel
        // never follows slides.
        if (overlayController != null) {
            overlayController.addSlideListener(slideListener);
        }
    }

    private void removeStickerRecords() {
        if (stickerRecords != null && !stickerRecords.isEmpty()) {
            // Drops one record per canvas child, newest first, and stops once records run out; for
            // example, 3 children and 5 records leave the first 2 records.
            int count = mStickersLayout.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    int recordsCount = stickerRecords.size();
                    if (recordsCount > 0 && !stickerRecords.isEmpty()) {
                        stickerRecords.remove(recordsCount - 1);
                    }
                }
            }
        }
    }

    @Override
    public void setSlideLocked(boolean lock) {
        // onSlide leaves the margin untouched while the slide is locked.
        slideEnabled = !lock;
    }

    private void updateCanvasLayout() {
        // Centers the canvas at the configured pixel size; its parent must accept FrameLayout
        // params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(canvasWidth,
                canvasHeight, Gravity.CENTER);
        mStickersLayout.setLayoutParams(params);
    }

    public void setCategories(List<StickerCategory> categories) {
        if (!com.bytedance.common.utility.f.a(categories)) {
            this.categories = categories;
            // Each new list resets the pager to its first page and first category.
            currentCategory = categories.get(0);
            pagerAdapter.setCategories(this.categories);
            mPager.setCurrentItem(0);
            mStrip.notifyDataSetChanged();
        }
    }

    public void showEditorAction(EditCallback callback) {
        // Shows mBottomLayout through the activity's overlay controller; nothing is shown if the
        // activity has none.
        BottomPanelController controller = ((EditActivity2) context).getOverlayController();
        if (controller != null) {
            controller.showPanel(mBottomLayout, callback);
        }
    }

    public List<Triple<String, String, Integer>> getStickerRecords() {
        // Returns the live list, not a copy, so callers see later additions and deletions.
        return stickerRecords;
    }

    public void clearStickerRecords() {
        stickerRecords.clear();
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        updateCanvasLayout();
    }

    @Override
    public void destroy() {
        // The listener is removed through context, so this step runs before context is cleared.
        if (slideListener != null) {
            BottomPanelController overlayController = ((EditActivity2) context)
                    .getOverlayController();
            if (overlayController != null) {
                overlayController.removeSlideListener(slideListener);
            }
            slideListener = null;
        }
        context = null;
        closeSubject = null;
        applySubject = null;
        stickerRecords = null;
        // Stops forwarding pager taps to this screen.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }
}
