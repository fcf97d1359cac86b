/*
 * Fragment counterpart of MvpActivity for a fragment presenter and screen. It forwards view
 * creation, pause, resume, hide changes, view destruction, detach and destroy to each of them when
 * set, and in every callback the presenter goes before the screen. Subscriptions made through
 * subscribe last until onDestroy, which cancels them and clears both references.
 */
package com.calvanix.photoeditor.base.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calvanix.photoeditor.reactive.SubscriptionManager;

import rx.Observable;
import rx.functions.Action1;

public class MvpFragment<PresenterType extends FragmentPresenter, ScreenType extends FragmentScreen> extends Fragment {
    protected PresenterType presenter;
    protected ScreenType screen;

    /**
     * Unlike the activity version, this field is not nulled in onDestroy; it is only unsubscribed.
     */
    private SubscriptionManager disposables = new SubscriptionManager();

    public final <T> void subscribe(Observable<T> observable, Action1<? super T> action) {
        disposables.subscribe(observable, action);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (presenter != null) {
            presenter.onViewCreated(view, savedInstanceState);
        }

        if (screen != null) {
            screen.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }

        if (screen != null) {
            screen.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }

        if (screen != null) {
            screen.onResume();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.onDetach();
        }

        if (screen != null) {
            screen.onDetach();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (presenter != null) {
            presenter.onHiddenChanged(hidden);
        }

        if (screen != null) {
            screen.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroyView();
        }

        if (screen != null) {
            screen.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter and screen are told first and the subscriptions are cancelled next, so the
        // references are cleared only after both have handled destroy.
        if (presenter != null) {
            presenter.onDestroy();
        }

        if (screen != null) {
            screen.onDestroy();
        }

        disposables.unsubscribe();

        this.screen = null;
        this.presenter = null;

        super.onDestroy();
    }
}
