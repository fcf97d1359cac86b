package com.calvanix.photoeditor.lifecycle;

/**
 * Receives the lifecycle events a LifecycleDispatcher forwards.
 */
public interface LifecycleListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
