// Stand-in for ByteDance's WeakHandler (com.bytedance.common.utility.collection.e), not served by any registry: an android.os.Handler that holds its callback weakly.
package com.bytedance.common.utility.collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** Messages go to the callback's handleMsg while the callback is still reachable; later ones are dropped. */
public class e extends Handler {
    /** Receiver of the handler's messages. */
    public interface a_2 {
        void handleMsg(Message msg);
    }

    private final WeakReference<a_2> callback;

    public e(Looper looper, a_2 cb) {
        super(looper);
        callback = new WeakReference<>(cb);
    }

    @Override
    public void handleMessage(Message msg) {
        a_2 cb = callback.get();
        if (cb != null && msg != null) {
            cb.handleMsg(msg);
        }
    }
}
