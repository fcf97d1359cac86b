package com.calvanix.photoeditor.reactive;

import rx.Subscription;
import rx.c_2;
import rx.functions.Action1;
import rx.subscriptions.b;

public class SubscriptionManager {
    private b subscriptions = new b();

    public <T> Subscription subscribe(c_2<T> observable2, Action1<? super T> onNext) {
        Subscription subscription = observable2.a(onNext);
        subscriptions.a(subscription);
        return subscription;
    }

    public void unsubscribe() {
        subscriptions.a();
    }
}
