package com.calvanix.photoeditor.base.mvp;

import android.os.Bundle;
import android.view.View;

/**
 * Presenter half of an MvpFragment, told of the fragment's lifecycle before the screen. Subclasses
 * clean up in whichever of onDestroy, destroy or release they override: onDestroy calls destroy,
 * and destroy calls release.
 */
public class FragmentPresenter {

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
}
