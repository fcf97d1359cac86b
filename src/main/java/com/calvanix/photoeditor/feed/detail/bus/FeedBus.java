package com.calvanix.photoeditor.feed.detail.bus;

import android.content.Context;

import com.calvanix.photoeditor.model.ugc.User;

import java.util.Map;
import java.util.WeakHashMap;

import rx.subjects.PublishSubject;

/**
 * Event streams shared by the feed pages of one activity: the user whose profile is shown, and
 * page events (5 = follow tab shown, 7 = page resumed, 11 = page paused, 2 = refresh own profile).
 * Pages of the same activity (the context they are given) share one bus.
 */
public class FeedBus {

    private static final Map<Context, FeedBus> BUSES = new WeakHashMap<>();

    private final PublishSubject<User> userChanges = PublishSubject.create();
    private final PublishSubject<Integer> pageEvents = PublishSubject.create();

    private FeedBus() {
    }

    private static synchronized FeedBus of(Context context) {
        FeedBus bus = BUSES.get(context);
        if (bus == null) {
            bus = new FeedBus();
            BUSES.put(context, bus);
        }
        return bus;
    }

    public static PublishSubject<User> userChanges(Context context) {
        return of(context).userChanges;
    }

    public static PublishSubject<Integer> pageEvents(Context context) {
        return of(context).pageEvents;
    }
}
