/*
 * Subscriber that discards each emitted item, logs completion, and prints and logs errors rather
 * than letting them propagate as unhandled errors.
 */
package com.calvanix.photoeditor.reactive;

import com.bytedance.article.common.utility.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import rx.Subscriber;

public class IgnoringSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
        Logger.v("Subscriber", "ignore completion");
    }

    @Override
    public void onError(Throwable throwable) {
        ThrowableExtension.printStackTrace(throwable);
        Logger.v("Subscriber", "ignore error: " + throwable.toString());
    }

    @Override
    public void onNext(T t) {
    }
}
