// Stand-in for ByteDance's Singleton holder (com.ss.android.common.util.Singleton), not served by any registry: lazily creates one instance with create() and hands it out with get().
package com.ss.android.common.util;

public abstract class Singleton<T> {
    private volatile T instance;

    protected abstract T create();

    /** The single instance, created on first use (thread-safe). */
    public final T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = create();
                    instance = result;
                }
            }
        }
        return result;
    }
}
