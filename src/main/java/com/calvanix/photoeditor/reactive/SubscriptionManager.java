/*
 * Gathers each subscription made through subscribe into one CompositeSubscription so unsubscribe
 * cancels them together; once it has run, subscriptions added later are cancelled straight away.
 */
package com.calvanix.photoeditor.reactive;

import rx.Subscription;
import rx.Observable;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SubscriptionManager {
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public <T> Subscription subscribe(Observable<T> observable2, Action1<? super T> onNext) {
        Subscription subscription = observable2.subscribe(onNext);
        subscriptions.add(subscription);
        return subscription;
    }

    public void unsubscribe() {
        subscriptions.unsubscribe();
    }
}
