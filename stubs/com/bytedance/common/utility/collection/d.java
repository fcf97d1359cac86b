// Stand-in for ByteDance's WeakContainer (com.bytedance.common.utility.collection.d), not served by any registry: an insertion-ordered set of weak references, iterable.
package com.bytedance.common.utility.collection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * a(T) adds (once, by identity), b(T) removes, b() says whether no live element is left, a()
 * clears. Iteration walks a snapshot of the live elements, so the container may be changed while
 * it is iterated.
 */
public class d<T> implements Iterable<T> {
    private final List<WeakReference<T>> refs = new ArrayList<>();

    public synchronized void a(T item) {
        if (item == null) {
            return;
        }
        Iterator<WeakReference<T>> it = refs.iterator();
        while (it.hasNext()) {
            T cur = it.next().get();
            if (cur == null) {
                it.remove();
            } else if (cur == item) {
                return;
            }
        }
        refs.add(new WeakReference<>(item));
    }

    public synchronized void b(T item) {
        Iterator<WeakReference<T>> it = refs.iterator();
        while (it.hasNext()) {
            T cur = it.next().get();
            if (cur == null || cur == item) {
                it.remove();
            }
        }
    }

    public synchronized boolean b() {
        Iterator<WeakReference<T>> it = refs.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        return refs.isEmpty();
    }

    public synchronized void a() {
        refs.clear();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> live = new ArrayList<>(refs.size());
        Iterator<WeakReference<T>> it = refs.iterator();
        while (it.hasNext()) {
            T cur = it.next().get();
            if (cur == null) {
                it.remove();
            } else {
                live.add(cur);
            }
        }
        return live.iterator();
    }
}
