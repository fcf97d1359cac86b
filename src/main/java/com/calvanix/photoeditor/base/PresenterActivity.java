/*
 * Owns a LifecycleDispatcher and forwards each activity lifecycle step to it after the framework's
 * own handling. This lets registered listeners follow the activity from create to destroy.
 * Subclasses can supply a different dispatcher through createPresenter.
 */
package com.calvanix.photoeditor.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.calvanix.photoeditor.lifecycle.LifecycleDispatcher;
import com.calvanix.photoeditor.lifecycle.LifecycleListener;
import com.calvanix.photoeditor.lifecycle.ListenerRegistry;

public class PresenterActivity extends AppCompatActivity implements ListenerRegistry {
    protected LifecycleDispatcher presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dispatcher exists only from this point on, so listeners passed to addListener before
        // onCreate are ignored.
        presenter = createPresenter();
        presenter.dispatchCreate();
    }

    @NonNull
    protected LifecycleDispatcher createPresenter() {
        return new LifecycleDispatcher();
    }

    @Override
    public void addListener(LifecycleListener listener) {
        if (presenter != null) {
            presenter.addListener(listener);
        }
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        if (presenter != null) {
            presenter.removeListener(listener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.dispatchStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.dispatchStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroy is dispatched after the framework's onDestroy, in the same after-super order as
        // the other forwarded steps.
        super.onDestroy();
        if (presenter != null) {
            presenter.dispatchDestroy();
        }
    }
}
