/*
 * Runs an editing screen for photos and videos. Media items are paged in a ViewPager, and a bar of
 * tool buttons opens fragments in a bottom panel. Clicks and fragment results travel through
 * RxJava PublishSubjects; a few are subscribed here and the others are emitted for other
 * subscribers. The current MediaInfo, the per-tool open and used flags, the computed edit sizes
 * and one MediaPlayer are shared by all methods. Opening a tool fits the edit area above the
 * panel, and closing it gives the full area back. The class also composes the exported bitmap from
 * the photo, the overlay layer and the watermark, and it logs save, cancel and share events.
 */
package com.calvanix.photoeditor.edit.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.Logger2;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.ToastUtils;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.BaseScreen;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.reactive.SubscriptionManager;
import com.calvanix.photoeditor.edit.EditItem;
import com.calvanix.photoeditor.edit.EditViewPager;
import com.calvanix.photoeditor.edit.MediaPagerAdapter;
import com.calvanix.photoeditor.edit.panel.BottomPanelController;
import com.calvanix.photoeditor.edit.panel.EditCallback;
import com.calvanix.photoeditor.edit.artfilter.ArtFilterFragment;
import com.calvanix.photoeditor.edit.artfilter.model.ArtFilter;
import com.calvanix.photoeditor.edit.crop.CropFragment;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.BitmapSaver;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.DensityUtils;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.IllustratorDimens;
import com.calvanix.photoeditor.edit.music.MusicFragment;
import com.calvanix.photoeditor.edit.music.MusicTrack;
import com.calvanix.photoeditor.edit.painter.PainterFragment;
import com.calvanix.photoeditor.edit.sticker.StickerFragment;
import com.calvanix.photoeditor.edit.text.TextFragment;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.image.BitmapUtils;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.share.SharePopupView;
import com.calvanix.photoeditor.util.Triple;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Subclasses supply seven abstract methods: showMedia, showEffect, hideEffect, getBottomPanel,
 * resetWatermark, applyWatermarkChange and finishEdit. The constructor binds the annotated views
 * and then calls initViews, which calls showMedia. As a result, a subclass's showMedia runs before
 * that subclass's own field initializers and constructor body.
 */
public abstract class BaseEditScreen extends BaseScreen {
    /**
     * Tool buttons are bound from the activity's decor view by ButterKnife in the constructor.
     * initViews attaches a click listener to each one.
     */
    @BindView(R.id.item_filter)
    View mFilterView;
    @BindView(R.id.item_sticker)
    View mStickerView;
    @BindView(R.id.item_text)
    View mTextView;
    @BindView(R.id.item_music)
    View mMusicView;
    @BindView(R.id.item_graffiti)
    View mPainterView;
    @BindView(R.id.item_crop)
    View mCropView;
    @BindView(R.id.item_art_filter)
    View mArtFilterView;

    @BindView(R.id.layout_top)
    View mTopLayout;
    @BindView(R.id.layout_bottom_bar)
    View mBottomLayout;
    /**
     * A tool that opens sets this layout's background to editBackgroundColor, and closing the tool
     * sets it back to transparent.
     */
    @BindView(R.id.layout_edit)
    FrameLayout mEditLayout;
    /**
     * Holds the overlay bitmap that setEditLayerBitmap builds up. updateEditLayerLayout sizes it
     * to the media's aspect ratio, and getEditedBitmap draws it over the photo.
     */
    @BindView(R.id.edit_layer)
    ImageView mEditLayer;

    /**
     * applyVideoLayout shrinks this layout to the edit size while a tool is open, and
     * resetContentLayout sets both dimensions back to MATCH_PARENT.
     */
    @BindView(R.id.layout_content)
    FrameLayout mContentLayout;

    @BindView(R.id.iv_share)
    View mShareView;
    @BindView(R.id.viewPager)
    EditViewPager mPager;
    /**
     * Inflated only the first time shareMedia runs; later calls reuse the inflated SharePopupView.
     */
    @BindView(R.id.share_popup_stub)
    ViewStub mSharePopupStub;

    /**
     * onDestroy sets this to null, so no method that uses the activity may run after destruction.
     */
    FragmentActivity activity;

    /**
     * Describes the item being edited. loadMediaInfo or reloadMedia can leave it null, in which
     * case ensureMedia rebuilds it. Edits that change the dimensions replace it with a clone
     * instead of mutating the shared object.
     */
    MediaInfo media;

    /**
     * Collects every subscription made through subscribe(); onDestroy unsubscribes them all
     * together.
     */
    SubscriptionManager subscriptionManager;
    /**
     * Read once from IllustratorDimens when the screen is built. Every layout calculation uses
     * these values as the full-screen bounds.
     */
    int screenWidth;
    int screenHeight;

    protected String source;

    /**
     * Dark gray (28, 28, 28) painted behind the edit layout while any tool panel is open.
     */
    int editBackgroundColor;

    /**
     * Pixel offsets from dimension resources. drawWatermark multiplies them by the watermark scale
     * before placing the mark in the bottom-right corner.
     */
    int watermarkMarginRight;

    int watermarkMarginBottom;
    /**
     * Within this class it only changes the logged watermark_name, which becomes "un-use" when the
     * flag is true.
     */
    protected boolean watermarkDisabled;

    /**
     * filterClicks, stickerClicks, paintClicks and cropClicks are only emitted here. textClicks,
     * musicClicks and artFilterClicks are emitted and also subscribed in initViews.
     */
    PublishSubject<Void> toggleBars = PublishSubject.create();
    PublishSubject<Pair<Integer, Uri>> shareRequests = PublishSubject.create();
    PublishSubject<Pair<MediaInfo, Integer>> mediaChanges = PublishSubject.create();
    PublishSubject<Void> filterClicks = PublishSubject.create();
    PublishSubject<Void> stickerClicks = PublishSubject.create();
    PublishSubject<Void> textClicks = PublishSubject.create();
    PublishSubject<Void> musicClicks = PublishSubject.create();
    PublishSubject<Void> paintClicks = PublishSubject.create();
    PublishSubject<Void> cropClicks = PublishSubject.create();
    /**
     * Each bitmap and done pair is passed to one fragment: crop subjects to CropFragment.setData,
     * paint subjects to PainterFragment.configure, and text subjects to TextFragment.configure.
     */
    PublishSubject<Bitmap> cropBitmaps = PublishSubject.create();
    PublishSubject<Void> cropDone = PublishSubject.create();
    PublishSubject<Bitmap> paintBitmaps = PublishSubject.create();
    PublishSubject<Void> paintDone = PublishSubject.create();
    PublishSubject<Bitmap> textBitmaps = PublishSubject.create();
    PublishSubject<Void> textDone = PublishSubject.create();
    /**
     * All three art-filter subjects go to ArtFilterFragment.show. Only artFilterInput is
     * subscribed here: it applies the returned bitmap and then fires editDoneEvents.
     */
    PublishSubject<Bitmap> artFilterResult = PublishSubject.create();
    PublishSubject<Bitmap> artFilterInput = PublishSubject.create();
    PublishSubject<Bitmap> artFilterOutput = PublishSubject.create();
    PublishSubject<Void> artFilterClicks = PublishSubject.create();
    /**
     * Handed to StickerFragment.configure on the sticker tool's first open.
     */
    PublishSubject<Void> stickerClose = PublishSubject.create();
    PublishSubject<Bitmap> stickerApply = PublishSubject.create();

    /**
     * Handed to MusicFragment.setSubjects on the music tool's first open.
     */
    PublishSubject<Void> musicClose = PublishSubject.create();
    PublishSubject<Pair<MusicTrack, Integer>> musicApply = PublishSubject.create();

    /**
     * Each Triple holds the video item, false, and a visibility for the play button. Show requests
     * come from the adapter's videoReady and from showVideo; hide requests come from hideVideo.
     */
    PublishSubject<Triple<MediaPagerAdapter.VideoItem, Boolean, Integer>> videoShowRequests = PublishSubject.create();
    PublishSubject<Triple<MediaPagerAdapter.VideoItem, Boolean, Integer>> videoHideRequests = PublishSubject.create();

    PublishSubject<String> pathEvents = PublishSubject.create();
    PublishSubject<MediaInfo> mediaEvents = PublishSubject.create();
    PublishSubject<Pair<MediaInfo, MusicTrack>> mediaMusicEvents = PublishSubject.create();
    /**
     * The screen asks to leave the editor.
     */
    PublishSubject<Void> finishEvents = PublishSubject.create();
    // The art filter's back (editDone), a replaced photo's stale overlays (clear), a discarded
    // edit (reset) and the share button (share). EditActivity2 connects them to the presenter's
    // actions.
    PublishSubject<Void> editDoneEvents = PublishSubject.create();
    PublishSubject<Void> clearEvents = PublishSubject.create();
    PublishSubject<Void> resetEvents = PublishSubject.create();
    PublishSubject<Void> shareEvents = PublishSubject.create();

    /**
     * editWidth and editHeight hold the edit area fitted above the open panel, and either may be
     * MATCH_PARENT. popupHeight is the pixel height of the panel most recently opened.
     */
    int editWidth;
    int editHeight;
    int popupHeight;

    /**
     * Shares the mediaItems list by reference. setMediaItems hands both the field and the adapter
     * the same new list.
     */
    MediaPagerAdapter pagerAdapter;
    boolean watermarkHidden = false;
    /**
     * prepareEditLayout sets inEditLayout and resetVideoLayout clears it. While it is true, page
     * taps do not toggle the bars.
     */
    boolean inEditLayout = false;
    /**
     * barsVisible changes only when the fade finishes. animating is true for the whole 200 ms
     * fade, and onPageTap ignores taps while it is set.
     */
    boolean barsVisible = true;
    boolean animating = false;

    /**
     * Width divided by height of the media currently shown. computeLayoutSize uses it to fit the
     * overlay and the edit area.
     */
    float aspectRatio = 0.5625f;
    /**
     * When true, closing a tool leaves pager swiping, adapter touches and photo zoom disabled.
     * skipToggle makes onPageTap ignore exactly one tap and then clears itself.
     */
    boolean pagerLocked = false;
    boolean skipToggle = false;

    /**
     * currentIndex selects the page in mediaItems and in the pager adapter. ensureMedia,
     * loadCurrentImage and the current-item helpers all read it.
     */
    List<MediaItem> mediaItems = new ArrayList<>();
    int currentIndex = 0;

    /**
     * Every tool keeps its fragment once it exists and hides it on close, except crop. The crop
     * fragment is removed on close and created anew on each open. Each open flag is set when the
     * panel starts opening and cleared when it hides.
     */
    TextFragment textFragment;
    boolean textOpen = false;
    /**
     * The *Used flags feed the logged parameters and the watermark checks. This class never sets
     * them to true, and resetEdits clears them all.
     */
    boolean textUsed;

    MusicFragment musicFragment;
    boolean musicOpen = false;
    boolean musicUsed;
    MusicTrack musicTrack;
    /**
     * Passed to the MediaPlayer whenever playVideo succeeds. The value is kept even while no
     * player exists.
     */
    float musicVolume = 1.0f;
    /**
     * Zero-based. buildLogParams logs it plus one, so position 0 is logged as 1.
     */
    int musicPosition;

    StickerFragment stickerFragment;
    boolean stickerOpen = false;
    boolean emojiUsed;

    PainterFragment painterFragment;
    boolean paintOpen = false;
    boolean graffitiUsed;

    CropFragment cropFragment;
    boolean cropOpen = false;
    boolean rotateUsed;

    ArtFilterFragment artFilterFragment;
    boolean artOpen = false;
    boolean artUsed;

    /**
     * Chooses between camera_selected and camera_default for screens that are not EditScreen
     * instances.
     */
    boolean cameraSelected = false;
    /**
     * Index into the watermark list from AppSettings. The constructor uses it directly with get,
     * so it has to be a valid position in that list.
     */
    int selectedWatermarkIndex = -1;

    List<EditItem> watermarkItems;
    EditItem selectedWatermark;
    /**
     * Decoded once in the constructor from the selected watermark's drawable resource. When it is
     * null, no watermark is drawn or created.
     */
    Bitmap watermarkBitmap;

    SharePopupView sharePopup;

    /**
     * Set by playVideo on success and cleared by pauseVideo, including when the pause itself
     * threw.
     */
    public boolean videoPlaying = false;

    MediaPlayer mediaPlayer;
    /**
     * True only while the current player holds a prepared source. stopVideo acts only when it is
     * set.
     */
    boolean mediaPlayerActive = false;

    /**
     * Set to -1 after a fresh prepare and after a stop; a pause stores the player's current
     * position here.
     */
    private int playbackPosition;

    /**
     * The overlay's real pixel size, kept even when the layout params use MATCH_PARENT. It stays
     * null until the first call to updateEditLayerLayout.
     */
    private Pair<Integer, Integer> editLayerSize;

    /**
     * media must not be null, because its width, height and type are read at once. Views are bound
     * before initViews runs, since initViews wires listeners onto them.
     */
    public BaseEditScreen(FragmentActivity activity, MediaInfo media, String source) {
        this.activity = activity;
        this.media = media;

        subscriptionManager = new SubscriptionManager();

        screenWidth = IllustratorDimens.width;
        screenHeight = IllustratorDimens.height;

        this.source = source;

        // Starts the ratio from the stored dimensions. For example, 1080 x 1920 gives 0.5625, and
        // loadCurrentImage or loadMediaInfo may correct it later.
        updateAspectRatio(media.width, media.height);

        editBackgroundColor = Color.rgb(28, 28, 28);

        watermarkMarginRight = this.activity.getResources().getDimensionPixelOffset(R.dimen.watermark_margin_right);
        watermarkMarginBottom = this.activity.getResources().getDimensionPixelOffset(R.dimen.watermark_margin_bottom);

        watermarkItems = AppSettings.getInstance().getWatermarks();

        selectedWatermarkIndex = AppSettings.getInstance().getLastSelectedWatermark();
        // The chosen watermark item from AppSettings is marked enabled in place. Any other holder
        // of the same list sees that change.
        selectedWatermark = watermarkItems.get(selectedWatermarkIndex);
        selectedWatermark.enabled = true;

        watermarkBitmap = BitmapFactory.decodeResource(this.activity.getResources(), selectedWatermark.drawableRes);

        // Binding has to happen before initViews, which uses every bound view.
        ButterKnife.bind(this, activity.getWindow().getDecorView());

        mediaPlayer = new MediaPlayer();

        initViews();
    }

    /**
     * Routing subscriptions through the manager lets onDestroy end all of them; after onDestroy
     * this method must not be called.
     */
    protected <T> void subscribe(Observable<T> pub, Action1<? super T> onNext) {
        subscriptionManager.subscribe(pub, onNext);
    }

    private void initViews() {
        // The adapter starts with the empty list. setMediaItems later replaces the contents in
        // both places.
        pagerAdapter = new MediaPagerAdapter(mediaItems);
        mPager.setAdapter(pagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs only when the page really changes. The old index's prepared flag is cleared
                // before currentIndex moves. stopVideo then looks up the item at the new index
                // while media still describes the old item, since the new MediaInfo arrives
                // asynchronously.
                if (currentIndex != position) {
                    resetVideoReady(currentIndex);
                    currentIndex = position;
                    loadMediaInfo(position);
                    stopVideo();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A tap on a page may fade the bars in or out; onPageTap decides.
        subscribe(pagerAdapter.tapEvents, (v) -> onPageTap());
        // A video that becomes ready is shown with its play button hidden (GONE).
        subscribe(pagerAdapter.videoReady, (item) ->
                videoShowRequests.onNext(new Triple<>(item, false, View.GONE)));
        subscribe(pagerAdapter.videoDestroyed, (item) ->
                stopVideo());

        // Tools with no presenter action are opened here; the cancelled crop and the art filter's
        // back (which hands back the photo as it was) close their panels here too.
        subscribe(textClicks, (v) -> openText());
        subscribe(musicClicks, (v) -> openMusic());
        subscribe(artFilterClicks, (v) -> openArtFilter());
        subscribe(cropDone, (v) -> closeCrop());
        // A null bitmap means nothing is applied to the photo; editDoneEvents still fires, so the
        // panel closes either way.
        subscribe(artFilterInput, (bitmap) -> {
            if (bitmap != null) {
                onPhotoEdited(bitmap);
            }
            editDoneEvents.onNext(null);
        });

        // Unlike the other buttons, the filter button logs no event before it emits its click.
        mFilterView.setOnClickListener((v) -> filterClicks.onNext(null));
        mStickerView.setOnClickListener((v) -> {
            DefaultEventLogger.logStringEvent("editing_click_emoji_button", "from", source);
            stickerClicks.onNext(null);
        });
        mTextView.setOnClickListener((v) -> {
            DefaultEventLogger.logStringEvent("editing_click_text_button", "from", source);
            textClicks.onNext(null);
        });
        mMusicView.setOnClickListener((v) -> {
            DefaultEventLogger.logStringEvent("editing_click_music_button", "from", source);
            musicClicks.onNext(null);
        });
        mPainterView.setOnClickListener((v) -> {
            DefaultEventLogger.logStringEvent("editing_click_graffiti_button", "from", source);
            paintClicks.onNext(null);
        });
        mCropView.setOnClickListener((v) -> {
            DefaultEventLogger.logStringEvent("editing_click_rotate_button", "from", source);
            cropClicks.onNext(null);
        });
        mArtFilterView.setOnClickListener((v) -> {
            if (media != null) {
                // comic_mode is logged as the string "true" only for a person photo whose sticker
                // name is empty or "none". A JSONException skips the log, but the click is still
                // emitted.
                boolean isNone = media.isPerson && (TextUtils.isEmpty(media.stickerName) || media.stickerName.equals("none"));
                try {
                    JSONObject params = new JSONObject();
                    params.put("comic_mode", isNone + "");
                    params.put("from", source);
                    DefaultEventLogger.logEvent("editing_click_art_button", params);
                } catch (JSONException e) {
                }
            }

            artFilterClicks.onNext(null);
        });

        // The initial media is shown through the subclass's showMedia as the last step of
        // construction.
        showMedia(media);
    }

    /**
     * Builds the shared parameters and logs one event per colour or sticker for each tool that
     * exists and was used. Watermark fields are then added, and the summary save event is logged
     * last. saveTime goes in as save_time.
     */
    public void onSave(long saveTime) {
        JSONObject params = buildLogParams(saveTime);

        if (textFragment != null && textUsed) {
            // first is the number of text items and goes into the summary. second holds the
            // colours, and each colour gets its own editing_save_text event.
            Pair<Integer, Set<Integer>> pair = textFragment.getTextStats();
            try {
                params.put("text_number", pair.first);
            } catch (JSONException e) {
            }
            for (Integer color : pair.second) {
                DefaultEventLogger.logIntEvent("editing_save_text", "text_color", color);
            }
        }

        if (painterFragment != null && graffitiUsed) {
            Set<Integer> set = painterFragment.getColors();
            if (set != null) {
                for (Integer color : set) {
                    DefaultEventLogger.logIntEvent("editing_save_graffiti", "graffiti_color", color);
                }
            }
        }

        if (stickerFragment != null && emojiUsed) {
            List<JSONObject> list = buildEmojiParams();
            if (list != null) {
                for (JSONObject jsonObject : list) {
                    DefaultEventLogger.logEvent("editing_save_emoji", jsonObject);
                }
            }
        }

        if (artFilterFragment != null && artUsed) {
            String name = artFilterFragment.getSelectedStyleName();
            if (!TextUtils.isEmpty(name)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("art_filter_name", name);
                    jsonObject.put("from", source);
                    DefaultEventLogger.logEvent("editing_save_art", jsonObject);
                } catch (JSONException e) {
                }
            }
        }

        // Only the save and share events carry watermark_source and watermark_name; the cancel
        // path skips this step.
        addWatermarkInfo(params);

        DefaultEventLogger.logEvent("editing_click_save_button", params);
    }

    /**
     * EditScreen instances always report album_default. Other screens report camera_selected when
     * cameraSelected is true and camera_default otherwise. selectedWatermark must be set unless
     * watermarkDisabled is true.
     */
    private void addWatermarkInfo(JSONObject params) {
        try {
            if (this instanceof EditScreen) {
                params.put("watermark_source", "album_default");
            } else {
                params.put("watermark_source", cameraSelected ? "camera_selected" : "camera_default");
            }
            params.put("watermark_name", watermarkDisabled ? "un-use" : selectedWatermark.path);
        } catch (JSONException e) {
        }
    }

    /**
     * Follows the same shape as onSave but uses the cancel event names. It passes -1 so that no
     * save_time is written, and it adds no watermark fields. The art cancel event carries only the
     * filter name.
     */
    public void onCancel() {
        JSONObject params = buildLogParams(-1);

        if (textFragment != null && textUsed) {
            Pair<Integer, Set<Integer>> pair = textFragment.getTextStats();
            try {
                params.put("text_number", pair.first);
            } catch (JSONException e) {
            }
            for (Integer color : pair.second) {
                DefaultEventLogger.logIntEvent("editing_cancel_text", "text_color", color);
            }
        }

        if (painterFragment != null && graffitiUsed) {
            Set<Integer> set = painterFragment.getColors();
            if (set != null) {
                for (Integer color : set) {
                    DefaultEventLogger.logIntEvent("editing_cancel_graffiti", "graffiti_color", color);
                }
            }
        }

        if (stickerFragment != null && emojiUsed) {
            List<JSONObject> list = buildEmojiParams();
            if (list != null) {
                for (JSONObject jsonObject : list) {
                    DefaultEventLogger.logEvent("editing_cancel_emoji", jsonObject);
                }
            }
        }

        if (artFilterFragment != null && artUsed) {
            String name = artFilterFragment.getSelectedStyleName();
            if (!TextUtils.isEmpty(name)) {
                DefaultEventLogger.logStringEvent("editing_cancel_art", "art_filter_name", name);
            }
        }

        DefaultEventLogger.logEvent("editing_click_cancel_button", params);
    }

    /**
     * Begins with media's own log parameters, so media must not be null here. The booleans are
     * written as "true" or "false" strings. A JSONException is logged, and whatever was put before
     * it stays in the object.
     */
    private JSONObject buildLogParams(long saveTime) {
        JSONObject params = media.toAppLogParams();
        try {
            String musicName = "none";
            // A track with no local path counts as no music, so music_name stays "none".
            if (musicTrack != null && !TextUtils.isEmpty(musicTrack.localPath)) {
                musicName = musicTrack.name;
            }
            params.put("music_name", musicName);
            params.put("music_position", musicPosition + 1);

            // -1 marks a cancel, and save_time is then left out.
            if (saveTime != -1) {
                params.put("save_time", saveTime);
            }
            params.put("graffiti", graffitiUsed + "");
            params.put("text", textUsed + "");
            params.put("music", musicUsed + "");
            params.put("emoji", emojiUsed + "");
            // Counts sticker records only when emojis were used and the sticker fragment exists;
            // otherwise the count is 0.
            params.put("emoji_number", emojiUsed && stickerFragment != null ? stickerFragment.getStickerRecords().size() : 0);
            params.put("art", artUsed + "");
            params.put("rotate", rotateUsed + "");
            params.put("from", source);
        } catch (JSONException e) {
            Logger.e("BaseEditScreen", Log.getStackTraceString(e));
        }
        return params;
    }

    /**
     * Maps each sticker record to one object: first becomes emoji_name, second emoji_tag and third
     * emoji_position. If a put fails, the partly filled object is still added. Callers make sure
     * stickerFragment is not null.
     */
    private List<JSONObject> buildEmojiParams() {
        List<Triple<String, String, Integer>> list = stickerFragment.getStickerRecords();
        int count = list.size();
        List<JSONObject> params = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            JSONObject obj = new JSONObject();
            Triple<String, String, Integer> t = list.get(i);
            try {
                obj.put("emoji_name", t.first);
                obj.put("emoji_tag", t.second);
                obj.put("emoji_position", t.third);
            } catch (JSONException e) {
                Logger2.e("BaseEditScreen", Log.getStackTraceString(e));
            }
            params.add(obj);
        }
        return params;
    }

    /**
     * Refuses while any other tool is open. Unlike text, sticker, music and painter, it does not
     * call prepareEditLayout, so the edit area is not resized for this panel.
     */
    public void openArtFilter() {
        if (musicOpen || textOpen || stickerOpen || cropOpen || paintOpen) {
            return;
        }

        popupHeight = IllustratorDimens.dpToPx(activity, 160f);

        // getEditedBitmap below reads media.type, so media has to exist first.
        ensureMedia();

        if (artFilterFragment != null) {
            // A fragment that already exists gets a fresh preview of the current edit. The last
            // argument is 0 once art was used and 1 otherwise.
            artFilterFragment.setPreview(getEditedBitmap(false), media, artUsed ? 0 : 1);
        }

        getBottomPanel().open(popupHeight, new EditCallback() {
            @Override
            public void onOpenStart() {
                artOpen = true;

                // While the tool is open, paging and page taps are blocked so that the previewed
                // item cannot change underneath it.
                mPager.setEnabled(false);
                pagerAdapter.setTouchEnabled(false);

                onToolOpened(true);
            }

            @Override
            public void onOpenShow() {
                try {
                    // Built on the first open only. Entry 0 is the original image, with the media
                    // path and an empty third value. The filters from AppSettings come next, or
                    // the presets when settings have none, and entry 1 starts selected.
                    if (artFilterFragment == null) {
                        List<ArtFilter> list = new ArrayList<>();
                        list.add(new ArtFilter(media.path, activity.getString(R.string.original_image), ""));
                        if (AppSettings.getInstance().hasArtFilters()) {
                            list.addAll(AppSettings.getInstance().getArtFilters());
                        } else {
                            list.addAll(ArtFilter.getPreset());
                        }
                        list.get(1).selected = true;

                        FragmentManager fm = activity.getSupportFragmentManager();
                        artFilterFragment = new ArtFilterFragment();
                        artFilterFragment.show(artFilterInput, artFilterResult, artFilterOutput,
                                list, getEditedBitmap(false), media);
                        fm.beginTransaction()
                                .add(R.id.fragment_container, artFilterFragment)
                                .show(artFilterFragment)
                                .commit();
                    } else {
                        // Later opens only show the kept fragment again. Its preview was already
                        // refreshed before the panel opened.
                        activity.getSupportFragmentManager().beginTransaction()
                                .show(artFilterFragment)
                                .commit();
                    }
                } catch (Throwable t) {
                    Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
                }

                mEditLayout.setBackgroundColor(editBackgroundColor);
            }

            @Override
            public void onOpenEnd() {
            }
        });
    }

    /**
     * Does not close anything by itself; it installs the callback the art fragment runs while it
     * closes. When no fragment exists, nothing happens.
     */
    public void closeArtFilter() {
        if (artFilterFragment != null) {
            artFilterFragment.setCallback(new EditCallback() {
                @Override
                public void onCloseStart() {
                }

                @Override
                public void onCloseHide() {
                    try {
                        activity.getSupportFragmentManager().beginTransaction()
                                .hide(artFilterFragment)
                                .commit();
                    } catch (Throwable t) {
                        Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
                    }
                    artOpen = false;

                    mEditLayout.setBackgroundColor(Color.TRANSPARENT);

                    if (artFilterFragment != null) {
                        // Passing null drops the preview bitmap and media reference the fragment
                        // held while it was shown.
                        artFilterFragment.setPreview(null, null, artUsed ? 0 : 1);
                    }
                }

                @Override
                public void onCloseEnd() {
                    // Zoom and paging come back only when pagerLocked is false. onToolClosed runs
                    // in both cases.
                    if (!pagerLocked) {
                        enablePhotoZoom();
                        mPager.setEnabled(true);
                        pagerAdapter.setTouchEnabled(true);
                    }

                    onToolClosed(true);
                }
            });
        }
    }

    /**
     * Loads the current item's path center-cropped to screen size. Failures while setting up the
     * request are logged and ignored.
     */
    void loadCurrentImage() {
        try {
            ImageLoader.with(activity).asBitmap()
                    .centerCrop()
                    .override(screenWidth, screenHeight)
                    .load(mediaItems.get(currentIndex).path)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // currentIndex is read again when the bitmap arrives. If that page has
                            // no photo item, the result is dropped.
                            MediaPagerAdapter.PhotoItem item = pagerAdapter.getPhotoItem(currentIndex);
                            if (item == null) {
                                return;
                            }

                            // The ratio and the overlay size follow the decoded bitmap. The media
                            // dimensions are then written in place, on the current object rather
                            // than a clone.
                            updateAspectRatio(resource.getWidth(), resource.getHeight());
                            updateEditLayerLayout();

                            media.width = resource.getWidth();
                            media.height = resource.getHeight();

                            item.photoView.setScale(1.0f);
                            item.photoView.setImageBitmap(resource);
                        }
                    });
        } catch (Throwable t) {
            Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
        }
    }

    /**
     * A null list is ignored. An empty list reaches only the adapter: the field, currentIndex and
     * the hook stay as they were. currentIndex is set before setCurrentItem, so the page listener
     * sees no change and neither reloads media nor stops video.
     */
    public void setMediaItems(List<MediaItem> items, int position) {
        if (items == null) {
            return;
        }

        if (items.isEmpty()) {
            pagerAdapter.setMediaItems(items);
        } else {
            mediaItems = items;
            pagerAdapter.setMediaItems(mediaItems);
            currentIndex = position;
            mPager.setCurrentItem(currentIndex, false);

            onMediaItemsSet(items, position);
        }
    }

    /**
     * Subclass hook that runs after a non-empty list is installed; it is empty in this class.
     */
    protected void onMediaItemsSet(List<MediaItem> items, int position) {

    }

    /**
     * Called when a tool opens: the screen enters edit mode.
     */
    public void resetSaveState() {
    }

    /**
     * Called once the edited media has been saved: the screen leaves edit mode.
     */
    public void markAsSaved() {
    }

    /**
     * Shows the controls that go with the given media, such as the tools its type allows.
     */
    public void updateControls(MediaInfo info) {
    }

    /**
     * Called when the media is shown again after loading or after a tool closed. layoutWatermark
     * asks for the live watermark to be placed again.
     */
    protected void onPreviewShown(boolean layoutWatermark) {
    }

    /**
     * Called when a tool opens over the media.
     */
    protected void onPreviewHidden(boolean layoutWatermark) {
    }

    /**
     * Places the live watermark once the media is laid out.
     */
    protected void layoutWatermarkAfterLoad() {
    }

    /**
     * Called after the edit layer's layout changed.
     */
    protected void onEditLayoutChanged() {
    }

    /**
     * Shows or hides the current video's play button.
     */
    protected void setButtonsVisibility(int visibility) {
        MediaPagerAdapter.VideoItem item = currentVideoItem();
        // Does nothing for photos or when the video item has no play button.
        if (item != null && item.playButton != null) {
            item.playButton.setVisibility(visibility);
        }
    }

    // Reached through resetEvents, clearEvents and shareEvents.
    public void reset() {
        // Unlike other callers of resetEdits, this one also restores the watermark.
        resetEdits(true);
    }

    public void clear() {
        // Clears only the overlay. The tool fragments keep their own state.
        mEditLayer.setImageDrawable(null);
    }

    public void share() {
        // In this class, sharing only logs the share event.
        onShare();
    }

    private void onPageTap() {
        // A tap flagged by skipToggle is consumed without effect. Taps while a tool's edit layout
        // is active, or during a fade, are ignored.
        if (skipToggle) {
            skipToggle = false;
        } else if (!inEditLayout && !animating) {
            animateBars(!barsVisible);
        }
    }

    /**
     * Looks the item up on the io scheduler and applies the result on the main thread. A non-null
     * result updates the ratio and the overlay before showMedia runs. Errors are only logged, and
     * media keeps its previous value.
     */
    protected void loadMediaInfo(int pos) {
        Observable.just(pos).map(new Func1<Integer, MediaInfo>() {
            @Override
            public MediaInfo call(Integer position) {
                MediaItem item = mediaItems.get(position);
                // The lookup runs here, in the mapping step; the subscriber replaces the media
                // field. If the lookup returns null, media stays null until ensureMedia rebuilds
                // it.
                MediaInfo info = GalleryManager.getInstance().getMediaInfo(activity, item.path, item.type);
                if (info != null) {
                    Logger2.d("BaseEditScreen", "mediaInfo --> " + info.toAppLogParams());
                    return info;
                } else {
                    return null;
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((info) -> {
            media = info;
            if (info != null) {
                updateAspectRatio(media.width, media.height);
                updateEditLayerLayout();
                showMedia(media);
            }
        }, (e) -> {
            Logger2.e("BaseEditScreen", Log.getStackTraceString(e));
        });
    }

    /**
     * Unlike loadMediaInfo, a refreshed result goes straight to showMedia; the aspect ratio and
     * the overlay layout are not recomputed.
     */
    protected void reloadMedia(MediaInfo info) {
        Observable.just(info).map((staleInfo) -> {
            // As in loadMediaInfo, the lookup runs in the mapping step and the subscriber
            // replaces the media field. A null result leaves media null.
            MediaInfo refreshed = GalleryManager.getInstance().refreshMediaInfo(activity, staleInfo);
            if (refreshed != null) {
                Logger2.d("BaseEditScreen", "mediaInfo --> " + refreshed.toAppLogParams());
                return refreshed;
            } else {
                return null;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((refreshedInfo) -> {
            media = refreshedInfo;
            if (refreshedInfo != null) {
                showMedia(media);
            }
        }, (e) -> {
            Logger2.e("BaseEditScreen", Log.getStackTraceString(e));
        });
    }

    /**
     * Called once during construction and again each time loadMediaInfo or reloadMedia delivers
     * non-null media.
     */
    public abstract void showMedia(MediaInfo media);

    /**
     * Stores width divided by height: 1080 x 1920 gives 0.5625, 1920 x 1080 gives about 1.778.
     * When the height is 0, the fixed value 0.5625 is used instead.
     */
    protected void updateAspectRatio(int width, int height) {
        float ratio;
        ratio = (float) width / height;

        try {
            aspectRatio = height != 0 ? ratio : 0.5625f;
        } catch (Throwable t) {
            aspectRatio = 0.5625f;
        }
    }

    /**
     * Fades the top bar, and the bottom bar unless the media is a GIF, over 200 ms. When showing,
     * the bars become VISIBLE at the start so the fade-in can be seen. When hiding, they become
     * GONE only at the end. A GIF's bottom bar keeps its visibility and alpha.
     */
    private void animateBars(boolean toShow) {
        // The animation listeners read media.type, so media has to exist before they run.
        ensureMedia();

        ValueAnimator animator = ValueAnimator.ofFloat(toShow ? 0.0f : 1.0f, toShow ? 1.0f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener((valueAnimator) -> {
            float value = (float) valueAnimator.getAnimatedValue();
            mTopLayout.setAlpha(value);
            if (media.type != MediaInfo.TYPE_GIF) {
                mBottomLayout.setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if (toShow) {
                    mTopLayout.setVisibility(View.VISIBLE);
                    if (media.type != MediaInfo.TYPE_GIF) {
                        mBottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (!toShow) {
                    mTopLayout.setVisibility(View.GONE);
                    if (media.type != MediaInfo.TYPE_GIF) {
                        mBottomLayout.setVisibility(View.GONE);
                    }
                }
                barsVisible = toShow;
            }
        });
        animator.start();
    }

    /**
     * Makes the top bar visible again and leaves edit mode, then lays the current video out at
     * full-screen size.
     */
    private void resetVideoLayout() {
        mTopLayout.setVisibility(View.VISIBLE);
        inEditLayout = false;

        MediaPagerAdapter.VideoItem item = currentVideoItem();
        if (item != null) {
            item.textureView.layoutVideo(screenWidth, screenHeight, item.videoWidth, item.videoHeight);
        }
    }

    /**
     * Fits the media into the space above the panel. popupHeight must already hold the panel's
     * height, which is why each opener sets it before opening. Zoom is reset so the photo sits at
     * scale 1 while a tool draws over it.
     */
    private void prepareEditLayout() {
        ensureMedia();

        //region resize the edit layout
        computeEditSize(screenWidth, screenHeight - popupHeight);
        //endregion

        resetPhotoZoom();
        inEditLayout = true;
    }

    /**
     * Sets scale 1 and turns zoom off for the current photo; enablePhotoZoom turns zoom back on
     * when a tool closes. Both do nothing for videos.
     */
    protected void resetPhotoZoom() {
        MediaPagerAdapter.PhotoItem item = currentPhotoItem();
        if (item != null) {
            item.photoView.setScale(1.0f);
            item.photoView.setZoomable(false);
        }
    }

    protected void enablePhotoZoom() {
        MediaPagerAdapter.PhotoItem item = currentPhotoItem();
        if (item != null) {
            item.photoView.setZoomable(true);
        }
    }

    protected void showVideo(int buttonVisibility) {
        MediaPagerAdapter.VideoItem item = currentVideoItem();
        // Only applies when the surface is ready and the video is not playing. playing is set by
        // playVideo and cleared by pauseVideo.
        if (item != null && item.surfaceReady && !item.playing && item.textureView != null) {
            item.textureView.setAlpha(1);
            videoShowRequests.onNext(new Triple<>(item, false, buttonVisibility));
        }
    }

    protected abstract void showEffect(MediaPagerAdapter.VideoItem item, boolean updateBars, int buttonVisibility);

    /**
     * Asks for the hide effect only while the current video is playing. A paused video is left for
     * hideCurrentVideo to handle.
     */
    protected void hideVideo(int visibility) {
        MediaPagerAdapter.VideoItem item = currentVideoItem();
        if (item != null && item.playing && item.textureView != null) {
            videoHideRequests.onNext(new Triple<>(item, false, visibility));
        }
    }

    protected abstract void hideEffect(MediaPagerAdapter.VideoItem item, boolean updateBars, int buttonVisibility);

    /**
     * Returns null when media is missing or has another type, so the photo helpers do nothing for
     * videos and vice versa.
     */
    protected MediaPagerAdapter.PhotoItem currentPhotoItem() {
        return media != null && media.type == MediaInfo.TYPE_PHOTO ? pagerAdapter.getPhotoItem(currentIndex) : null;
    }

    protected MediaPagerAdapter.VideoItem currentVideoItem() {
        return media != null && media.type == MediaInfo.TYPE_VIDEO ? pagerAdapter.getVideoItem(currentIndex) : null;
    }

    // Fits the current aspect ratio into the given bounds.
    private Pair<Integer, Integer> computeLayoutSize(int maxWidth, int maxHeight) {
        Logger2.d("BaseEditScreen", "maxWidth:\t" + maxWidth);
        Logger2.d("BaseEditScreen", "maxHeight:\t" + maxHeight);
        int targetWidth;
        int targetHeight;
        // Height the full width would need at the current ratio, rounded to the nearest pixel.
        int calculate = (int) (maxWidth / aspectRatio + 0.5f);

        Logger2.d("BaseEditScreen", "calculate\t" + calculate);
        // Differences of up to 2 px count as a fit and return the full bounds. Example: bounds
        // 1080 x 1920 at 0.5625 give 1920, so the result is 1080 x 1920. At a ratio of about 1.778
        // the height comes to 608, which is less than 1920, so the result is 1080 x 608.
        if (Math.abs(calculate - maxHeight) > 2) {
            if (calculate > maxHeight) {
                targetHeight = maxHeight;
                targetWidth = (int) (targetHeight * aspectRatio + 0.5f);
            } else {
                targetWidth = maxWidth;
                targetHeight = calculate;
            }
        } else {
            targetWidth = maxWidth;
            targetHeight = maxHeight;
        }

        Logger2.d("BaseEditScreen", "targetWidth\t" + targetWidth);
        Logger2.d("BaseEditScreen", "targetHeight\t" + targetHeight);

        return new Pair<>(targetWidth, targetHeight);
    }

    /**
     * Fits the overlay into the whole screen and centres it. A dimension equal to the screen's
     * becomes MATCH_PARENT in the params, while editLayerSize keeps the pixel value. The subclass
     * hook runs afterwards.
     */
    protected void updateEditLayerLayout() {
        editLayerSize = computeLayoutSize(screenWidth, screenHeight);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mEditLayer.getLayoutParams();
        params.width = editLayerSize.first;
        params.height = editLayerSize.second;
        params.gravity = Gravity.CENTER;
        if (params.width == screenWidth) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        if (params.height == screenHeight) {
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        mEditLayer.setLayoutParams(params);
        onEditLayoutChanged();
    }

    /**
     * Example: screen 1080 x 1920, panel 320 px, ratio 0.5625. The bounds are 1080 x 1600. The
     * full-width height would be 1920, more than 1600, so the height stays 1600 and the width
     * becomes 900. That gives editWidth 900 and editHeight MATCH_PARENT.
     */
    private void computeEditSize(int maxWidth, int maxHeight) {
        Pair<Integer, Integer> pair = computeLayoutSize(maxWidth, maxHeight);

        editWidth = pair.first;
        editHeight = pair.second;

        if (editWidth == maxWidth) {
            editWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        if (editHeight == maxHeight) {
            editHeight = FrameLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Merges a new overlay onto the current one. A null bitmap is ignored. An empty layer takes
     * the bitmap as given, without scaling. Otherwise both bitmaps are scaled to editLayerSize
     * when their sizes differ, and the new one is drawn at 0,0 over the old. editLayerSize must
     * already be set.
     */
    public void setEditLayerBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Drawable drawable = mEditLayer.getDrawable();
            if (drawable == null) {
                mEditLayer.setImageBitmap(bitmap);
            } else {
                Bitmap bm = BitmapUtils.getBitmap(drawable);
                Bitmap newBm;
                if (bm == null) {
                    mEditLayer.setImageBitmap(bitmap);
                } else {
                    if (bm.getWidth() != editLayerSize.first || bm.getHeight() != editLayerSize.second) {
                        newBm = BitmapSaver.scale(bm, editLayerSize);
                    } else {
                        newBm = bm;
                    }

                    Bitmap tmp;
                    if (bitmap.getWidth() != editLayerSize.first || bitmap.getHeight() != editLayerSize.second) {
                        tmp = BitmapSaver.scale(bitmap, editLayerSize);
                    } else {
                        tmp = bitmap;
                    }
                    // When the old bitmap already has the right size, drawing goes straight into
                    // that bitmap, so it has to be mutable for Canvas to accept it.
                    Canvas canvas = new Canvas(newBm);
                    canvas.drawBitmap(tmp, 0, 0, null);
                    mEditLayer.setImageBitmap(newBm);
                }
            }
        }
    }

    /**
     * Only applies to a photo page. The edited bitmap becomes the photo, stale overlays are
     * cleared, and the layer is refitted. media is then cloned with the new dimensions, so the
     * earlier MediaInfo object keeps the old size. Zoom stays off until a tool close turns it back
     * on.
     */
    public void onPhotoEdited(Bitmap bitmap) {
        MediaPagerAdapter.PhotoItem item = pagerAdapter.getPhotoItem(currentIndex);
        if (item != null) {
            item.photoView.setScale(1.0f);
            item.photoView.setZoomable(false);
            item.photoView.setImageBitmap(bitmap);

            clearEvents.onNext(null);

            updateAspectRatio(bitmap.getWidth(), bitmap.getHeight());
            updateEditLayerLayout();

            media = media.clone();
            media.width = bitmap.getWidth();
            media.height = bitmap.getHeight();

            resetContentLayout();
        }
    }

    /**
     * Unlike the other openers, this one has no check against another open tool and gives the
     * panel no height. A new CropFragment is created on every open, with the edited bitmap and no
     * watermark.
     */
    public void openCrop() {
        ensureMedia();

        getBottomPanel().open(new EditCallback() {
            @Override
            public void onOpenStart() {
                cropOpen = true;
                mPager.setEnabled(false);
                pagerAdapter.setTouchEnabled(false);

                onToolOpened(false);
            }

            @Override
            public void onOpenShow() {
                try {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    cropFragment = new CropFragment();
                    cropFragment.setData(media.path, getEditedBitmap(false), cropBitmaps, cropDone);
                    fm.beginTransaction()
                            .add(R.id.fragment_container, cropFragment)
                            .show(cropFragment)
                            .commit();
                } catch (Throwable t) {
                    Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
                }
            }
        });
    }

    /**
     * Rebuilds media from the current item when it is null. mediaItems must be non-empty and
     * currentIndex in range, or the get call throws.
     */
    protected void ensureMedia() {
        if (media == null) {
            MediaItem item = mediaItems.get(currentIndex);
            media = GalleryManager.getInstance().createMediaInfo(activity, item.path, item.type);
        }
    }

    public abstract BottomPanelController getBottomPanel();

    /**
     * The fragment is removed and its field cleared, so the next openCrop builds a new one. The
     * panel is hidden directly, without close callbacks. Paging comes back unless pagerLocked is
     * true.
     */
    public void closeCrop() {
        if (cropFragment != null) {
            try {
                activity.getSupportFragmentManager().beginTransaction()
                        .remove(cropFragment)
                        .commit();
            } catch (Throwable t) {
                Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
            }
            cropFragment = null;
            cropOpen = false;

            if (!pagerLocked) {
                mPager.setEnabled(true);
                pagerAdapter.setTouchEnabled(true);
            }

            getBottomPanel().hide();

            onToolClosed(false);
        }
    }

    /**
     * Resets each tool fragment that exists, returns the music settings to their defaults, clears
     * every used flag and the overlay, and restores full content size. Any prepared video is
     * stopped. The watermark is restored only when resetWatermark is true.
     */
    public void resetEdits(boolean resetWatermark) {
        if (textFragment != null) {
            textFragment.reset();
        }

        if (stickerFragment != null) {
            stickerFragment.clearStickers();
        }

        if (painterFragment != null) {
            painterFragment.reset();
        }

        if (musicFragment != null) {
            musicFragment.reset();
        }

        if (artFilterFragment != null) {
            artFilterFragment.reset();
        }

        musicTrack = null;
        musicPosition = 0;
        musicVolume = 1.0f;

        emojiUsed = musicUsed = textUsed = graffitiUsed = rotateUsed = artUsed = false;

        mEditLayer.setImageDrawable(null);

        if (resetWatermark) {
            resetWatermark();
        }

        resetContentLayout();

        stopVideo();
    }

    /**
     * Refits the layer to the new bitmap and reapplies the watermark while media still has the old
     * dimensions. media is then cloned with the new size.
     */
    public void onBitmapChanged(Bitmap bitmap) {
        updateAspectRatio(bitmap.getWidth(), bitmap.getHeight());
        updateEditLayerLayout();
        applyWatermarkChange();

        media = media.clone();
        media.width = bitmap.getWidth();
        media.height = bitmap.getHeight();

        resetContentLayout();
    }

    /**
     * Every tool's onOpenStart calls this, so opening any tool leaves the saved state and hides
     * the preview.
     */
    protected void onToolOpened(boolean animating) {
        resetSaveState();
        onPreviewHidden(false);
    }

    protected void onToolClosed(boolean animating) {
        // The edit area gets its full size back on the next layout pass, so the live watermark is
        // placed after it.
        onPreviewShown(false);
        layoutWatermarkAfterLoad();
    }

    /**
     * Refuses while another tool is open. prepareEditLayout fills editWidth and editHeight, which
     * are passed to a new fragment or, through setCanvasSize, to a fragment that already exists.
     */
    public void openText() {
        if (stickerOpen || musicOpen || paintOpen || cropOpen || artOpen) {
            return;
        }

        popupHeight = DensityUtils.dpToPx(activity, 120f);

        getBottomPanel().open(popupHeight, new EditCallback() {
            @Override
            public void onOpenStart() {
                prepareEditLayout();
                textOpen = true;

                mPager.setEnabled(false);
                pagerAdapter.setTouchEnabled(false);

                hideCurrentVideo();

                onToolOpened(false);
            }

            @Override
            public void onOpenShow() {
                try {
                    if (textFragment == null) {
                        FragmentManager fm = activity.getSupportFragmentManager();
                        textFragment = new TextFragment();
                        textFragment.configure(editWidth, editHeight, textBitmaps, textDone);
                        fm.beginTransaction()
                                .add(R.id.fragment_container, textFragment)
                                .show(textFragment)
                                .commit();
                    } else {
                        activity.getSupportFragmentManager().beginTransaction()
                                .show(textFragment)
                                .commit();

                        textFragment.setCanvasSize(editWidth, editHeight);
                    }
                } catch (Throwable t) {
                    Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
                }

                mEditLayout.setBackgroundColor(editBackgroundColor);
            }

            @Override
            public void onOpenEnd() {
                // For video, the texture is laid out into the shrunk edit area and the thumbnail
                // is hidden once the panel is fully open.
                if (media != null && media.type == MediaInfo.TYPE_VIDEO) {
                    MediaPagerAdapter.VideoItem item = pagerAdapter.getVideoItem(currentIndex);
                    if (item != null) {
                        applyVideoLayout(item);
                    }
                    hideVideoThumb();
                }
            }
        });
    }

    /**
     * Unlike text and painter, this tool does not disable paging or page touches. The sticker
     * category is the media's scene, or "NONE" when there is no media or the scene is empty.
     */
    public void openSticker() {
        if (textOpen || musicOpen || paintOpen || cropOpen || artOpen) {
            return;
        }

        popupHeight = IllustratorDimens.dpToPx(activity, 160f);
        String scene = media != null ? media.scene : null;

        final String category = TextUtils.isEmpty(scene) ? "NONE" : scene;

        getBottomPanel().open(popupHeight, new EditCallback() {
            @Override
            public void onOpenStart() {
                prepareEditLayout();

                stickerOpen = true;
                hideCurrentVideo();
                onToolOpened(false);
            }

            @Override
            public void onOpenShow() {
                try {
                    if (stickerFragment == null) {
                        FragmentManager fm = activity.getSupportFragmentManager();
                        stickerFragment = new StickerFragment();
                        stickerFragment.configure(editWidth, editHeight, category, stickerClose, stickerApply);
                        fm.beginTransaction()
                                .add(R.id.fragment_container, stickerFragment)
                                .show(stickerFragment)
                                .commit();
                    } else {
                        activity.getSupportFragmentManager().beginTransaction()
                                .show(stickerFragment)
                                .commit();

                        // A fragment that already exists gets the current edit size and category
                        // on every open.
                        stickerFragment.updateStickers(editWidth, editHeight, category);
                    }
                } catch (Throwable t) {
                    Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
                }
                mEditLayout.setBackgroundColor(editBackgroundColor);
            }

            @Override
            public void onOpenEnd() {
                if (media != null && media.type == MediaInfo.TYPE_VIDEO) {
                    MediaPagerAdapter.VideoItem item = pagerAdapter.getVideoItem(currentIndex);
                    if (item != null) {
                        applyVideoLayout(item);
                    }
                    hideVideoThumb();
                }
            }
        });
    }

    /**
     * Installs the close callback on the sticker fragment. When no fragment exists, nothing
     * happens.
     */
    public void closeSticker() {
        if (stickerFragment != null) {
            stickerFragment.showEditorAction(new EditCallback() {
                @Override
                public void onCloseStart() {
                    hideCurrentVideo();
                    // For video, the content area and the texture go back to full-screen size as
                    // soon as the close starts.
                    if (media != null && media.type == MediaInfo.TYPE_VIDEO) {
                        resetContentLayout();
                        resetVideoLayout();
                    }
                }

                @Override
                public void onCloseHide() {
                    try {
                        activity.getSupportFragmentManager().beginTransaction()
                                .hide(stickerFragment)
                                .commit();
                    } catch (Throwable t) {
                        Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
                    }

                    stickerOpen = false;

                    mEditLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onCloseEnd() {
                    if (!pagerLocked) {
                        enablePhotoZoom();
                        mPager.setEnabled(true);
                        pagerAdapter.setTouchEnabled(true);
                    }

                    onToolClosed(false);
                }
            });
        }
    }

    /**
     * Like the sticker tool, this one leaves paging enabled. On first creation, volume changes
     * from the fragment are routed to setMusicVolume, which also stores them.
     */
    public void openMusic() {
        if (textOpen || stickerOpen || paintOpen || cropOpen || artOpen) {
            return;
        }

        popupHeight = IllustratorDimens.dpToPx(activity, 160f);

        getBottomPanel().open(popupHeight, new EditCallback() {
            @Override
            public void onOpenStart() {
                prepareEditLayout();

                musicOpen = true;
                hideCurrentVideo();
                onToolOpened(false);
            }

            @Override
            public void onOpenShow() {
                try {
                    if (musicFragment == null) {
                        FragmentManager fm = activity.getSupportFragmentManager();
                        musicFragment = new MusicFragment();
                        musicFragment.setSubjects(musicClose, musicApply);

                        musicFragment.setVolumeListener((volume) -> {
                            setMusicVolume(volume);
                        });

                        fm.beginTransaction()
                                .add(R.id.fragment_container, musicFragment)
                                .show(musicFragment)
                                .commit();
                    } else {
                        activity.getSupportFragmentManager().beginTransaction()
                                .show(musicFragment)
                                .commit();

                    }
                } catch (Throwable t) {
                    Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
                }

                mEditLayout.setBackgroundColor(editBackgroundColor);
            }

            @Override
            public void onOpenEnd() {
                if (media != null && media.type == MediaInfo.TYPE_VIDEO) {
                    MediaPagerAdapter.VideoItem item = pagerAdapter.getVideoItem(currentIndex);
                    if (item != null) {
                        applyVideoLayout(item);
                    }
                }
                // Runs for any media type. For photos it has no effect, because showVideo finds no
                // video item.
                hideVideoThumb();
            }
        });
    }

    /**
     * Stores the chosen track and its zero-based list position. Both are logged later through
     * buildLogParams.
     */
    public void setMusic(MusicTrack track, int position) {
        musicTrack = track;
        musicPosition = position;
    }

    /**
     * Installs the close callback through setBottomListener and does nothing when no music
     * fragment exists.
     */
    public void closeMusic() {
        if (musicFragment != null) {
            musicFragment.setBottomListener(new EditCallback() {
                @Override
                public void onCloseStart() {
                    hideCurrentVideo();
                    if (media != null && media.type == MediaInfo.TYPE_VIDEO) {
                        resetContentLayout();
                        resetVideoLayout();
                    }
                }

                @Override
                public void onCloseHide() {
                    try {
                        activity.getSupportFragmentManager().beginTransaction()
                                .hide(musicFragment)
                                .commit();
                    } catch (Throwable t) {
                        Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
                    }

                    musicOpen = false;

                    mEditLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onCloseEnd() {
                    if (!pagerLocked) {
                        enablePhotoZoom();
                        mPager.setEnabled(true);
                        pagerAdapter.setTouchEnabled(true);
                    }

                    onToolClosed(false);
                }
            });
        }
    }

    /**
     * Logs the share event with the source and watermark fields only when media exists. A
     * JSONException drops the event.
     */
    protected void onShare() {
        if (media != null) {
            JSONObject params = media.toAppLogParams();
            try {
                params.put("from", source);

                addWatermarkInfo(params);

                DefaultEventLogger.logEvent("editing_click_share_button", params);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * True only when the media already carries its own watermark, music was used, and no emoji,
     * graffiti or text was used. media must not be null.
     */
    public boolean shouldShowWatermark() {
        return media.hasWaterMark && musicUsed && !emojiUsed && !graffitiUsed && !textUsed;
    }

    /**
     * Any used edit reapplies the watermark change; with no edits the watermark is reset.
     */
    public void refreshWatermark() {
        if (rotateUsed || graffitiUsed || textUsed || musicUsed || emojiUsed || artUsed) {
            applyWatermarkChange();
        } else {
            resetWatermark();
        }
    }

    /**
     * Sets both channels to the same volume. The value is kept even when there is no player or the
     * call fails, so the next successful playVideo applies it.
     */
    public void setMusicVolume(float volume) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (Throwable t) {
                Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
            }
        }
        musicVolume = volume;
    }

    public abstract void resetWatermark();

    public abstract void applyWatermarkChange();

    /**
     * Installs the close callback on the text fragment and does nothing when none exists.
     */
    public void closeText() {
        if (textFragment != null) {
            textFragment.showEditorAction(new EditCallback() {
                @Override
                public void onCloseStart() {
                    hideCurrentVideo();

                    if (media != null && media.type == MediaInfo.TYPE_VIDEO) {
                        resetContentLayout();
                        resetVideoLayout();
                    }
                }

                @Override
                public void onCloseHide() {
                    try {
                        activity.getSupportFragmentManager().beginTransaction()
                                .hide(textFragment)
                                .commit();
                    } catch (Throwable t) {
                        Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
                    }

                    textOpen = false;

                    mEditLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onCloseEnd() {
                    if (!pagerLocked) {
                        enablePhotoZoom();
                        mPager.setEnabled(true);
                        pagerAdapter.setTouchEnabled(true);
                    }

                    onToolClosed(false);
                }
            });
        }
    }

    /**
     * Like text, the painter disables paging and page touches while open and gives its panel 120
     * dp.
     */
    public void openPainter() {
        if (musicOpen || stickerOpen || textOpen || cropOpen || artOpen) {
            return;
        }

        popupHeight = IllustratorDimens.dpToPx(activity, 120f);

        getBottomPanel().open(popupHeight, new EditCallback() {
            @Override
            public void onOpenStart() {
                prepareEditLayout();

                paintOpen = true;

                mPager.setEnabled(false);
                pagerAdapter.setTouchEnabled(false);

                hideCurrentVideo();

                onToolOpened(false);
            }

            @Override
            public void onOpenShow() {
                try {
                    if (painterFragment == null) {
                        FragmentManager fm = activity.getSupportFragmentManager();
                        painterFragment = new PainterFragment();
                        painterFragment.configure(editWidth, editHeight, paintBitmaps, paintDone);
                        fm.beginTransaction()
                                .add(R.id.fragment_container, painterFragment)
                                .show(painterFragment)
                                .commit();
                    } else {
                        activity.getSupportFragmentManager().beginTransaction()
                                .show(painterFragment)
                                .commit();

                        painterFragment.setCanvasSize(editWidth, editHeight);
                    }
                } catch (Throwable t) {
                    Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
                }

                mEditLayout.setBackgroundColor(editBackgroundColor);
            }

            @Override
            public void onOpenEnd() {
                if (media != null && media.type == MediaInfo.TYPE_VIDEO) {
                    MediaPagerAdapter.VideoItem item = pagerAdapter.getVideoItem(currentIndex);
                    if (item != null) {
                        applyVideoLayout(item);
                    }
                }

                hideVideoThumb();
            }
        });
    }

    /**
     * A playing video is hidden through a request with the buttons GONE. A paused video only has
     * its play button hidden.
     */
    private void hideCurrentVideo() {
        MediaPagerAdapter.VideoItem item = currentVideoItem();
        if (item != null) {
            if (item.playing) {
                hideVideo(View.GONE);
            } else {
                item.playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Goes through showVideo, so it applies only to a video whose surface is ready and that is not
     * playing.
     */
    private void hideVideoThumb() {
        showVideo(View.GONE);
    }

    /**
     * Sizes the content area to the edit size. For the texture layout, a MATCH_PARENT width
     * becomes the screen width and a MATCH_PARENT height becomes the screen height minus the
     * panel. Example: editWidth 900 with MATCH_PARENT height, screen height 1920 and panel 320 lay
     * the video out in 900 x 1600.
     */
    private void applyVideoLayout(MediaPagerAdapter.VideoItem item) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        params.width = editWidth;
        params.height = editHeight;
        params.gravity = Gravity.CENTER;
        mContentLayout.setLayoutParams(params);

        int width = editWidth == FrameLayout.LayoutParams.MATCH_PARENT ? screenWidth : editWidth;
        int height = editHeight == FrameLayout.LayoutParams.MATCH_PARENT ? screenHeight - popupHeight : editHeight;
        item.textureView.layoutVideo(width, height, item.videoWidth, item.videoHeight);
    }

    /**
     * Only width and height are reset; the centre gravity set by applyVideoLayout stays.
     */
    private void resetContentLayout() {
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        contentParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        contentParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mContentLayout.setLayoutParams(contentParams);
    }

    /**
     * Installs the close callback on the painter fragment and does nothing when none exists.
     */
    public void closePainter() {
        if (painterFragment != null) {
            painterFragment.showEditorAction(new EditCallback() {
                @Override
                public void onCloseStart() {
                    hideCurrentVideo();
                    if (media != null && media.type == MediaInfo.TYPE_VIDEO) {
                        resetContentLayout();
                        resetVideoLayout();
                    }
                }

                @Override
                public void onCloseHide() {
                    try {
                        activity.getSupportFragmentManager().beginTransaction()
                                .hide(painterFragment)
                                .commit();
                    } catch (Throwable t) {
                        Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
                    }

                    paintOpen = false;

                    mEditLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onCloseEnd() {
                    if (!pagerLocked) {
                        enablePhotoZoom();
                        mPager.setEnabled(true);
                        pagerAdapter.setTouchEnabled(true);
                    }

                    onToolClosed(false);
                }
            });
        }
    }

    /**
     * Composes the export bitmap. For a photo, the photo is scaled to the overlay's size, the
     * overlay is drawn over it, and the result is turned back by 360 minus the media rotation: a
     * rotation of 90 turns it by 270. For other media, the overlay's own bitmap is scaled to the
     * media size. The watermark is added when asked.
     */
    public Bitmap getEditedBitmap(boolean watermark) {
        Bitmap bitmap = null;
        // media must not be null. For a photo, the overlay view must already be laid out with a
        // non-zero size, because its width and height size the output.
        boolean isPhoto = media.type == MediaInfo.TYPE_PHOTO;
        if (isPhoto) {
            MediaPagerAdapter.PhotoItem photoItem = pagerAdapter.getPhotoItem(currentIndex);
            if (photoItem != null) {
                Drawable src = photoItem.photoView.getDrawable();
                if (src != null && src instanceof BitmapDrawable) {
                    bitmap = Bitmap.createBitmap(mEditLayer.getWidth(), mEditLayer.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Bitmap tmp = BitmapUtils.getBitmap((BitmapDrawable) src);
                    if (tmp == null) {
                        // Without a usable photo bitmap, the result is a blank bitmap carrying
                        // only the watermark when one is asked for, and null otherwise.
                        bitmap = watermark ? createWatermarkBitmap() : null;
                    } else {
                        int width = tmp.getWidth();
                        int height = tmp.getHeight();
                        if (width != mEditLayer.getWidth() || height != mEditLayer.getHeight()) {
                            tmp = BitmapSaver.scale(tmp, new Pair<>(mEditLayer.getWidth(), mEditLayer.getHeight()));
                        }
                        canvas.drawBitmap(tmp, 0, 0, null);
                        // draw the edit overlay on top of the photo
                        mEditLayer.draw(canvas);
                        bitmap = BitmapSaver.rotate(bitmap, 360 - media.rotation);
                        bitmap = watermark ? drawWatermark(bitmap) : bitmap;
                    }
                } else {
                    bitmap = watermark ? createWatermarkBitmap() : null;
                }
            }
        } else {
            Drawable src = mEditLayer.getDrawable();
            if (src == null || !(src instanceof BitmapDrawable)) {
                bitmap = watermark ? createWatermarkBitmap() : null;
            } else {
                // Without a watermark and with matching sizes, the returned object is the very
                // bitmap the overlay displays.
                bitmap = ((BitmapDrawable) src).getBitmap();
                if (media.width != bitmap.getWidth() || media.height != bitmap.getHeight()) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, media.width, media.height, true);
                }
                // The watermark goes onto a copy, never onto the bitmap the layer shows.
                bitmap = watermark ? drawWatermark(bitmap.copy(Bitmap.Config.ARGB_8888, true)) : bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Returns a transparent bitmap with only the watermark on it: overlay-sized for photos,
     * media-sized otherwise. It returns null when there is no watermark bitmap, the watermark is
     * hidden, or the media already has its own.
     */
    public Bitmap createWatermarkBitmap() {
        if (watermarkBitmap == null || watermarkHidden || media.hasWaterMark) {
            return null;
        }

        return media.type == MediaInfo.TYPE_PHOTO ? drawWatermark(Bitmap.createBitmap(mEditLayer.getWidth(), mEditLayer.getHeight(), Bitmap.Config.ARGB_8888))
                : drawWatermark(Bitmap.createBitmap(media.width, media.height, Bitmap.Config.ARGB_8888));
    }

    /**
     * Draws onto the given bitmap itself and returns that same object. A null input returns null,
     * and an ineligible watermark leaves the bitmap untouched.
     */
    public Bitmap drawWatermark(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }

        if (watermarkBitmap != null && !watermarkHidden && !media.hasWaterMark) {
            Pair<Integer, Integer> mediaSize = getMediaSize();

            float scale = getWatermarkScale(mediaSize.first, mediaSize.second);
            Matrix matrix = new Matrix();

            matrix.postScale(scale, scale);
            Bitmap watermarkCopy = Bitmap.createBitmap(watermarkBitmap, 0, 0, watermarkBitmap.getWidth(), watermarkBitmap.getHeight(), matrix, true);

            // Places the scaled mark at the bottom-right with scaled margins. Example: a 1920 x
            // 1080 video on a 1080-wide screen gives a scale of about 1.42. A 200 x 60 mark
            // becomes about 284 x 85, and a 30 px right margin becomes 42, so left is 1920 − 284 −
            // 42 = 1594.
            int left = mediaSize.first - watermarkCopy.getWidth() - (int) (watermarkMarginRight * scale);
            int top = mediaSize.second - watermarkCopy.getHeight() - (int) (watermarkMarginBottom * scale);

            // A mark larger than the media would produce a negative offset; clamping pins it to
            // the top-left edge instead.
            left = left < 0 ? 0 : left;
            top = top < 0 ? 0 : top;

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(watermarkCopy, left, top, null);
        }

        return bitmap;
    }

    /**
     * Matches the size of the bitmaps getEditedBitmap builds: the overlay view's size for photos,
     * the media's stored size otherwise.
     */
    protected Pair<Integer, Integer> getMediaSize() {
        int width;
        int height;
        if (media.type == MediaInfo.TYPE_PHOTO) {
            width = mEditLayer.getWidth();
            height = mEditLayer.getHeight();
        } else {
            width = media.width;
            height = media.height;
        }
        return new Pair<>(width, height);
    }

    /**
     * The scale is the media width divided by the screen width, multiplied by 0.8 when the media
     * is wider than tall. Example: on a 1080-wide screen, 1080 x 1920 gives 1.0 and 1920 x 1080
     * gives about 1.42. Square media gets no 0.8 factor.
     */
    protected float getWatermarkScale(int width, int height) {
        return width > height ? (float) width / screenWidth * 0.8f : (float) width / screenWidth;
    }

    /**
     * Shows the share popup for one type and URI only while the network is available. The popup is
     * reset before every show. The offline toast uses the screen's own activity field, not the
     * parameter.
     */
    public void shareMedia(Activity activity, final int type, final Uri uri) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (sharePopup == null) {
                sharePopup = (SharePopupView) mSharePopupStub.inflate();
            }
            sharePopup.reset();
            sharePopup.show(activity, new int[]{type},
                    new Uri[]{uri}, null);
        } else {
            ToastUtils.show(this.activity, R.string.please_check_network);
        }
    }

    /**
     * Each press handles exactly one thing, in this order: the visible share popup, then the open
     * sticker, music, text, painter, crop or art tool, and finally leaving the editor. The art
     * tool's back press goes to its fragment.
     */
    public void onBackPressed() {
        if (sharePopup != null && sharePopup.getVisibility() == View.VISIBLE) {
            sharePopup.hide();
        } else if (stickerOpen) {
            closeSticker();
        } else if (musicOpen) {
            closeMusic();
        } else if (textOpen) {
            closeText();
        } else if (paintOpen) {
            closePainter();
        } else if (cropOpen) {
            closeCrop();
        } else if (artOpen && artFilterFragment != null) {
            artFilterFragment.onBackPressed();
        } else {
            finishEdit();
        }
    }

    protected abstract void finishEdit();

    protected void playVideo(MediaPagerAdapter.VideoItem item) {
        try {
            item.textureView.setVisibility(View.VISIBLE);
            item.textureView.setAlpha(1);

            // The surface is set on every play, because stopVideo replaces the player with one
            // that has no surface.
            mediaPlayer.setSurface(item.surface);

            // prepared means the player already holds this item's prepared source, so it only
            // needs to start again. Otherwise a source is set on the player, which stopVideo
            // replaces with a fresh one after every stop, and it is prepared synchronously and
            // looped.
            if (item.prepared) {
                mediaPlayer.start();
                videoPlaying = true;
            } else {
                playbackPosition = -1;
                mediaPlayer.setDataSource(item.videoPath);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                mediaPlayerActive = true;
                videoPlaying = true;
            }
            // The thumbnail is hidden 100 ms after playback starts, and only if it is still shown.
            if (item.thumbnail != null && item.thumbnail.getVisibility() != View.GONE) {
                item.thumbnail.postDelayed(() -> item.thumbnail.setVisibility(View.GONE), 100);
            }
        } catch (Throwable th) {
            Logger2.e("BaseEditScreen", Log.getStackTraceString(th));
            // The player goes back to idle, so the next playVideo sets and prepares the source.
            mediaPlayer.reset();
            mediaPlayerActive = false;
            videoPlaying = false;
            item.prepared = false;
            return;
        }

        // This runs only when the try block succeeded. The item is marked playing and
        // prepared, and the stored volume is reapplied to the player.
        setMusicVolume(musicVolume);
        item.playing = true;
        item.prepared = true;

        // Paging stays disabled while a video plays; pauseVideo enables it again.
        mPager.setEnabled(false);

        if (musicFragment != null) {
            musicFragment.resume();
        }
    }

    /**
     * Keeps the paused position, shows the thumbnail and makes the texture transparent. The flags,
     * the pager and the music fragment are updated even when the pause threw. Paging is enabled
     * here without checking pagerLocked.
     */
    protected void pauseVideo(MediaPagerAdapter.VideoItem item) {
        try {
            mediaPlayer.pause();
            playbackPosition = mediaPlayer.getCurrentPosition();
            item.thumbnail.setVisibility(View.VISIBLE);
            item.textureView.setAlpha(0);
        } catch (Throwable th) {
            Logger2.e("BaseEditScreen", Log.getStackTraceString(th));
        }
        videoPlaying = false;
        item.playing = false;

        mPager.setEnabled(true);

        if (musicFragment != null) {
            musicFragment.pause();
        }
    }


    private void stopVideo() {
        // Does nothing unless a source was prepared on the current player. Clearing item.prepared
        // makes the next playVideo set and prepare the source again.
        if (mediaPlayerActive) {
            MediaPagerAdapter.VideoItem item = currentVideoItem();
            if (item != null) {
                // The item is paused before the player stops, so its thumbnail and flags are
                // already in the paused state. Clearing autoPlay keeps it from starting again by
                // itself.
                pauseVideo(item);
                item.prepared = false;
                item.autoPlay = false;
            }
            try {
                playbackPosition = -1;
                mediaPlayer.stop();
                // The released player cannot be used again, so a new MediaPlayer takes its place
                // for the next playVideo.
                mediaPlayer.release();

                mediaPlayerActive = false;

                mediaPlayer = new MediaPlayer();
            } catch (Throwable t) {
                Logger2.e("BaseEditScreen", Log.getStackTraceString(t));
            }
        }
    }

    /**
     * Called with the index being left, so that page sets and prepares its source again if it is
     * played later.
     */
    private void resetVideoReady(int pos) {
        MediaPagerAdapter.VideoItem item = pagerAdapter.getVideoItem(pos);
        if (item != null) {
            item.prepared = false;
        }
    }

    /**
     * Stops any video first, which may swap in a new player, and then releases whichever player is
     * left. After this, activity and subscriptionManager are null, so the screen must not be used
     * again; a later subscribe call would throw a NullPointerException.
     */
    @Override
    public void onDestroy() {
        stopVideo();

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;

        if (getBottomPanel() != null) {
            getBottomPanel().release();
        }

        activity = null;

        subscriptionManager.unsubscribe();
        subscriptionManager = null;
    }
}
