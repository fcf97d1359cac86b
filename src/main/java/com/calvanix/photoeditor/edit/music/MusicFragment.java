/*
 * Hosts the music picker panel. It builds a MusicScreen over the inflated view plus a
 * MusicPresenter, then feeds the loaded track list into the screen. setSubjects and
 * setVolumeListener must both be called before the view is created, since their values reach the
 * screen only in onCreateView. Without the subjects the fragment removes itself. Afterwards the
 * fragment drops its own references to them, and resume, pause, reset and setBottomListener pass
 * straight through to the screen.
 */
package com.calvanix.photoeditor.edit.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.Logger2;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.MvpFragment;
import com.calvanix.photoeditor.edit.panel.EditCallback;

import rx.Subscription;
import rx.subjects.PublishSubject;

public class MusicFragment extends MvpFragment<MusicPresenter, MusicScreen> {

    private PublishSubject<Void> closeSubject;
    private PublishSubject<Pair<MusicTrack, Integer>> applySubject;
    private VolumeListener volumeListener;
    private boolean subjectsSet = false;
    private Subscription loadSubscription;

    public interface VolumeListener {
        public void onVolumeChanged(float volume);
    }

    public void setSubjects(PublishSubject<Void> closeSubject,
            PublishSubject<Pair<MusicTrack, Integer>> applySubject) {
        this.closeSubject = closeSubject;
        this.applySubject = applySubject;
        subjectsSet = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without subjects the screen could not report close or apply, so the fragment removes
        // itself and returns no view.
        if (!subjectsSet) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_music_new, container, false);
        screen = new MusicScreen(view, closeSubject, applySubject);
        screen.setVolumeCallback(volumeListener);
        presenter = new MusicPresenter(getActivity());
        closeSubject = null;
        applySubject = null;
        volumeListener = null;
        return view;
    }

    /**
     * screen is assigned only in onCreateView, so this and the forwarding methods below need the
     * view to exist first.
     */
    public void setBottomListener(EditCallback bottomListener) {
        screen.setBottomListener(bottomListener);
    }

    public void resume() {
        screen.resume();
    }

    public void pause() {
        screen.pause();
    }

    public void reset() {
        screen.reset();
    }

    public void setVolumeListener(VolumeListener callback) {
        this.volumeListener = callback;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            // The presenter delivers on the main thread, so setTracks can touch the adapter
            // directly. A failed load is only logged and leaves the list empty.
            loadSubscription = presenter.loadMusic()
                .subscribe(tracks -> screen.setTracks(tracks),
                        e -> Logger2.e("NewMusicFragment", Log.getStackTraceString(e)));
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing keeps a load still in flight from calling setTracks after the screen's
        // views are gone.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        super.onDestroyView();
    }
}
