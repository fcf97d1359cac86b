/*
 * Runs the music picker panel: a horizontal track list, a MediaPlayer that loops a preview of the
 * highlighted track, and close and apply buttons that report through subjects from MusicFragment.
 * Tapping a downloaded track moves the highlight (playingIndex) and plays it. Apply commits that
 * index as selectedIndex and emits the track with its index. Close rolls highlight and playback
 * back to selectedIndex before emitting. The volume listener gets 0 when a preview starts and 1
 * when it stops. The bottom layout follows the panel's slide unless setSlideLocked froze it.
 */
package com.calvanix.photoeditor.edit.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.ToastUtils2;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.FragmentScreen;
import com.calvanix.photoeditor.edit.panel.BottomSlideListener;
import com.calvanix.photoeditor.edit.panel.EditCallback;
import com.calvanix.photoeditor.edit.panel.BottomPanelController;
import com.calvanix.photoeditor.edit.activity.EditActivity2;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.DensityUtils;

import java.util.List;

import rx.subjects.PublishSubject;

public class MusicScreen extends FragmentScreen {
    @BindView(R.id.rv_music) RecyclerView mMusicRv;
    @BindView(R.id.iv_apply) View mApplyView;
    @BindView(R.id.iv_close) View mCloseView;
    @BindView(R.id.layout_bottom) View mBottomLayout;

    private Context context;
    private PublishSubject<Void> closeSubject;
    private PublishSubject<Pair<MusicTrack, Integer>> applySubject;
    private MusicAdapter adapter;
    private BottomSlideListener slideListener;
    private MusicFragment.VolumeListener volumeCallback;
    /**
     * Created in the constructor and set to null in destroy; pause, resume and reset skip their
     * player work once it is null.
     */
    private MediaPlayer player;
    // index currently highlighted in the list
    private int playingIndex = 0;
    // index last confirmed with the apply button
    private int selectedIndex = 0;
    private boolean adjustEnabled;
    /**
     * True only after pause() stopped a playing preview. resume uses it to restart playback, and
     * the stop paths use it to count a paused preview as active so they restore volume 1.
     */
    private boolean paused = false;

    private List<MusicTrack> tracks;

    public MusicScreen(View view,
            PublishSubject<Void> closeSubject, PublishSubject<Pair<MusicTrack, Integer>> applySubject) {
        this.closeSubject = closeSubject;
        this.applySubject = applySubject;
        ButterKnife.bind(this, view);
        context = view.getContext();
        player = new MediaPlayer();
        setupViews();
    }

    private void setupViews() {
        adjustEnabled = true;
        adapter = new MusicAdapter(context);
        mMusicRv.setAdapter(adapter);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mMusicRv.setLayoutManager(lm);
        mCloseView.setOnClickListener(v -> {
            // Rolls back to the last applied track. For example, with selectedIndex 0 and
            // playingIndex 2, track 0 is reselected, track 2 is unselected and both rows redraw.
            // The 'none' track at 0 has no localPath, so the preview stops and volume 1 is
            // restored.
            if (playingIndex != selectedIndex) {
                MusicTrack track = tracks.get(selectedIndex);
                track.selected = true;
                adapter.notifyItemChanged(selectedIndex);
                tracks.get(playingIndex).selected = false;
                adapter.notifyItemChanged(playingIndex);
                playingIndex = selectedIndex;
                if (!TextUtils.isEmpty(track.localPath)) {
                    playTrack(track);
                } else if (player.isPlaying() || paused) {
                    if (volumeCallback != null) {
                        volumeCallback.onVolumeChanged(1f);
                    }
                    paused = false;
                    player.stop();
                    player.reset();
                }
            }
            // Emitted on every close, whether or not a rollback happened.
            closeSubject.onNext(null);
        });
        mApplyView.setOnClickListener(v -> {
            // Nothing can be applied before the tracks have loaded.
            if (tracks == null) return;
            // Committing the highlight here means a later close keeps this track instead of
            // rolling back.
            selectedIndex = playingIndex;
            applySubject.onNext(new Pair<>(tracks.get(playingIndex), playingIndex));
        });
        adapter.setOnItemClickListener((position, track) -> {
            // Tapping the row already highlighted does nothing, so its preview is not restarted.
            if (position == playingIndex) return;

            // A cloud track whose download has not finished can't be highlighted or previewed; the
            // user gets a toast instead.
            if (!track.downloaded) {
                ToastUtils2.show(context, R.string.editor_music_download_failed);
                return;
            }

            // The new row is marked before the old one is cleared; the position check above
            // guarantees they differ.
            tracks.get(position).selected = true;
            adapter.notifyItemChanged(position);
            tracks.get(playingIndex).selected = false;
            adapter.notifyItemChanged(playingIndex);
            playingIndex = position;
            // A track with no local path, such as the 'none' entry, stops any playing or paused
            // preview instead of playing.
            if (!TextUtils.isEmpty(track.localPath)) {
                playTrack(track);
            } else if (player.isPlaying() || paused) {
                if (volumeCallback != null) {
                    volumeCallback.onVolumeChanged(1f);
                }
                paused = false;
                player.stop();
                player.reset();
            }
        });
        // Full slide distance of 160dp, converted to pixels, used by onSlide.
        final int margin = DensityUtils.dpToPx(mMusicRv.getContext(), 160.0F);
        slideListener = new BottomSlideListener() {
            @Override
            public void onSlideEnd() {

            }

            @Override
            public void onSlide(float ratio) {
                // setSlideLocked(true) freezes the layout at its current position while the panel
                // slides.
                if (!adjustEnabled) return;
                final RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
                // Maps the slide ratio to a bottom margin: ratio 1 gives 0, ratio 0.5 gives minus
                // 80dp and ratio 0 gives minus 160dp, pushing the layout down out of view.
                lp.bottomMargin = (int) (margin * (ratio - 1));
                mBottomLayout.setLayoutParams(lp);
            }
        };
        // The context must be an EditActivity2 or this cast throws; with no overlay controller the
        // layout simply does not follow slides.
        BottomPanelController bottomPanelController = ((EditActivity2) context).getOverlayController();
        if (bottomPanelController != null) {
            bottomPanelController.addSlideListener(slideListener);
        }
    }

    private void playTrack(MusicTrack cr) {
        // Resetting returns the player to its idle state, so a new data source can be set whatever
        // it was doing.
        player.reset();
        try {
            if (volumeCallback != null) {
                volumeCallback.onVolumeChanged(0f);
            }
            // Asset tracks are read through a file descriptor with offset and length because they
            // are packed in the APK rather than stored as files. The descriptor is closed once
            // setDataSource has it.
            if (cr.fromAssets) {
                AssetFileDescriptor assetFD = context.getAssets().openFd(cr.localPath);
                try {
                    player.setDataSource(assetFD.getFileDescriptor(), assetFD.getStartOffset(),
                            assetFD.getLength());
                } finally {
                    assetFD.close();
                }
                player.setLooping(true);
                // prepare runs synchronously on the calling thread; any failure here lands in the
                // catch below and is only logged.
                player.prepare();
                player.start();
            } else {
                player.setDataSource(cr.localPath);
                player.setLooping(true);
                player.prepare();
                player.start();
            }
        } catch (Throwable e) {
            Logger.e("MusicScreen", Log.getStackTraceString(e));
        }
    }

    public void pause() {
        // paused is set only if something was actually playing, so resume without an earlier pause
        // does nothing.
        if (player != null && player.isPlaying()) {
            paused = true;
            player.pause();
        }
    }

    public void resume() {
        if (player != null && paused) {
            paused = false;
            player.start();
        }
    }

    public void reset() {
        if (player != null) {
            try {
                // Volume 1 is restored only if a preview was active, either playing or paused.
                if ((player.isPlaying() || paused) && volumeCallback != null) {
                    volumeCallback.onVolumeChanged(1f);
                }
                paused = false;
                player.stop();
                player.reset();
            } catch (Throwable e) {
                Logger.e("MusicScreen", Log.getStackTraceString(e));
            }
        }
        // Scrolls back to the start and moves both the highlight and the applied index to 0, where
        // both list builders place the 'none' track.
        if (mMusicRv != null) {
            mMusicRv.scrollToPosition(0);
            // tracks is read only when playingIndex is nonzero, which only a tap after loading can
            // cause.
            if (playingIndex != 0) {
                tracks.get(0).selected = true;
                adapter.notifyItemChanged(0);
                tracks.get(playingIndex).selected = false;
                adapter.notifyItemChanged(playingIndex);
                playingIndex = 0;
            }
            selectedIndex = 0;
        }
    }

    public void setTracks(List<MusicTrack> tracks) {
        this.tracks = tracks;
        adapter.setTracks(this.tracks);
    }

    public void setVolumeCallback(MusicFragment.VolumeListener volumeCallback) {
        this.volumeCallback = volumeCallback;
    }

    public void setBottomListener(EditCallback bottomListener) {
        BottomPanelController bottomPanelController = ((EditActivity2) context).getOverlayController();
        if (bottomPanelController != null) {
            bottomPanelController.showPanel(mBottomLayout, bottomListener);
        }
    }

    @Override
    public void setSlideLocked(boolean locked) {
        // While locked, onSlide returns early and the layout's margin stays where it is.
        adjustEnabled = !locked;
    }

    @Override
    public void destroy() {
        // Unregisters the slide listener so it stops moving this layout. The cast needs context,
        // so this must run before context is nulled below.
        BottomPanelController bottomPanelController = ((EditActivity2) context).getOverlayController();
        if (bottomPanelController != null) {
            bottomPanelController.removeSlideListener(slideListener);
        }
        context = null;
        closeSubject = null;
        applySubject = null;
        slideListener = null;
        try {
            // Releases the player's resources; with player null, pause, resume and reset then skip
            // it.
            player.reset();
            player.release();
            player = null;
        } catch (Throwable e) {
            Logger.e("MusicScreen", Log.getStackTraceString(e));
        }
    }
}
