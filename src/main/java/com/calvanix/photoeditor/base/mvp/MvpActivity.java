/*
 * Base activity that drives a presenter and a screen through the activity lifecycle and owns the
 * Rx subscriptions made through subscribe. Subclasses assign both fields; a field left null is
 * skipped. On destroy, both are notified, all subscriptions are cancelled and every reference is
 * cleared.
 */
package com.calvanix.photoeditor.base.mvp;

import com.calvanix.photoeditor.reactive.SubscriptionManager;
import com.calvanix.photoeditor.ui.BaseUiActivity;

import rx.Observable;
import rx.functions.Action1;

public abstract class MvpActivity<PresenterType extends BasePresenter, ScreenType extends BaseScreen> extends BaseUiActivity {
    protected PresenterType presenter;
    protected ScreenType screen;

    /**
     * Set to null in onDestroy, so subscribe may only be called before the activity is destroyed.
     */
    private SubscriptionManager disposables = new SubscriptionManager();

    public final <T> void subscribe(Observable<T> observable, Action1<? super T> action) {
        disposables.subscribe(observable, action);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (screen != null) {
            screen.onPause();
        }

        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        if (screen != null) {
            screen.onStop();
        }

        if (presenter != null) {
            presenter.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Here and in onStop, onRestart and onDestroy, the screen and presenter run before the
        // superclass; in onPause they run after it. In every callback the screen is called before
        // the presenter.
        if (screen != null) {
            screen.onResume();
        }

        if (presenter != null) {
            presenter.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onRestart() {
        if (screen != null) {
            screen.onRestart();
        }

        if (presenter != null) {
            presenter.onRestart();
        }
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        if (screen != null) {
            screen.onDestroy();
        }

        if (presenter != null) {
            presenter.onDestroy();
        }

        disposables.unsubscribe();
        disposables = null;

        this.screen = null;
        this.presenter = null;
        super.onDestroy();
    }
}
