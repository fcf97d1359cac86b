package com.calvanix.photoeditor.base.mvp;

/**
 * View half of an MvpActivity, told of the activity's lifecycle before the presenter. Subclasses
 * clean up in whichever of onDestroy, destroy or release they override: onDestroy calls destroy,
 * and destroy calls release.
 */
public class BaseScreen {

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
