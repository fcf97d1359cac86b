package com.calvanix.photoeditor.base.mvp;

import android.os.Bundle;
import android.view.View;

/**
 * View half of an MvpFragment, told of the fragment's lifecycle after the presenter. Subclasses
 * clean up in whichever of onDestroy, destroy or release they override: onDestroy calls destroy,
 * and destroy calls release.
 */
public class FragmentScreen {

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onDestroyView() {
    }

    public void onDetach() {
    }

    public void onDestroy() {
        destroy();
    }

    public void destroy() {
        release();
    }

    public void release() {
    }

    /** A tool panel's screen: while locked, the panel's slide leaves its bottom layout in place. */
    public void setSlideLocked(boolean locked) {
    }
}
