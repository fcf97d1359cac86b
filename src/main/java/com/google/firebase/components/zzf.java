/*
 * Delivers Firebase events by type to subscribed handlers, each on its own executor, and holds
 * back all events until zza() is first called. zza maps an event type to a concurrent
 * handler-to-executor map. Subscribe and unsubscribe change it under the object's lock, while
 * publish reads the matching entries under the lock and runs the handlers outside it. zza() takes
 * the zzb queue and sets the field to null under the lock, then replays the queue through publish.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzf implements Publisher, Subscriber {
    /**
     * Executor used by the two-argument subscribe.
     */
    private final Executor zzc;
    /**
     * A type with no handlers left is removed, so only types with live subscribers have entries.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza = new HashMap();
    // Events published before zza() runs are held here; null once they have been flushed.
    private Queue<Event<?>> zzb = new ArrayDeque();

    zzf(Executor executor) {
        this.zzc = executor;
    }

    @Override // com.google.firebase.events.Publisher
    public void publish(Event<?> event) {
        // The null check runs before queuing, so a null event never enters the buffer.
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Only the buffer check is locked; handlers are started after the lock is released.
            if (this.zzb != null) {
                this.zzb.add(event);
                return;
            }
        }
        for (Map.Entry<EventHandler<Object>, Executor> entry : zza(event)) {
            // Each handler runs on the executor it subscribed with, so handlers for one event may
            // run on different threads.
            entry.getValue().execute(() -> entry.getKey().handle((Event<Object>) event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
        ConcurrentHashMap<EventHandler<Object>, Executor> map;
        map = this.zza.get(event.getType());
        // The entry set is a live view of a ConcurrentHashMap; iterating it outside the lock
        // tolerates concurrent subscribe or unsubscribe.
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void subscribe(Class<T> eventType, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(eventType);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.zza.containsKey(eventType)) {
            this.zza.put(eventType, new ConcurrentHashMap<>());
        }
        // Subscribing the same handler again replaces its executor rather than adding a second
        // entry.
        this.zza.get(eventType).put((EventHandler<Object>) handler, executor);
    }

    @Override // com.google.firebase.events.Subscriber
    public <T> void subscribe(Class<T> eventType, EventHandler<? super T> handler) {
        subscribe(eventType, this.zzc, handler);
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void unsubscribe(Class<T> eventType, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(eventType);
        Preconditions.checkNotNull(handler);
        if (this.zza.containsKey(eventType)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> map = this.zza.get(eventType);
            map.remove(handler);
            // Dropping the empty map keeps a lookup for this type returning the empty set.
            if (map.isEmpty()) {
                this.zza.remove(eventType);
            }
        }
    }

    // Publishes the queued events once; later events are delivered directly.
    final void zza() {
        Queue<Event<?>> queueToFlush = null;
        synchronized (this) {
            if (this.zzb != null) {
                queueToFlush = this.zzb;
                // Setting the field to null before replay makes each publish in the loop dispatch
                // instead of queuing again; a second zza() call finds null and does nothing.
                this.zzb = null;
            }
        }
        if (queueToFlush != null) {
            // Replay happens outside the lock, so publishers on other threads are not blocked
            // while queued events are handed to executors.
            for (Event<?> event : queueToFlush) {
                publish(event);
            }
        }
    }
}
