package com.calvanix.photoeditor.base.mvp;

/**
 * Presenter half of an MvpActivity, told of the activity's lifecycle after the screen. Subclasses
 * clean up in whichever of onDestroy, destroy or release they override: onDestroy calls destroy,
 * and destroy calls release.
 */
public class BasePresenter {

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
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
