/*
 * Routes events to listeners registered under an event name. Each name keeps its listeners in
 * insertion order and ignores a second registration of the same instance. publish calls them in
 * that order on the caller's thread until one returns true.
 */
package com.calvanix.photoeditor.crosspromotion;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

import junit.framework.Assert;

public class EventPool{
    static EventPool instance;

    final HashMap<String, LinkedList<EventListener> > listenersByType = new HashMap<String, LinkedList<EventListener>>();

    public static EventPool getInstance(){
        if(instance == null){
            instance = new EventPool();
        }
        return instance;
    }

    /**
     * Returns true when the listener was already present or was added; a null listener fails the
     * assertion with an AssertionFailedError.
     */
    public boolean addListener(String eventType, EventListener eventListener) {
        synchronized (this) {
            Assert.assertNotNull("EventPool addListener", eventListener);
            LinkedList<EventListener> listeners = listenersByType.get(eventType);

            if(listeners == null){
                listeners = new LinkedList<EventListener>();
                listenersByType.put(eventType, listeners);
            }

            for (EventListener listener : listeners) {
                if(listener == eventListener){
                    return true;
                }
            }

            return listeners.add(eventListener);
        }
    }

    public boolean removeListener(String eventType, EventListener eventListener) {
        synchronized (this) {
            // A null listener is only logged; removal still runs and returns false, since add
            // never stores null.
            if(eventListener == null){
                Log.e("EventPool", "EventPool removeListener listener is null");
            }
            LinkedList<EventListener> listeners = listenersByType.get(eventType);

            if(listeners == null){
                return false;
            }

            // Removes the first entry equal by equals, which for listeners without an override
            // means the same instance.
            return listeners.remove(eventListener);
        }
    }

    public boolean publish(BaseEvent event){
        Assert.assertNotNull("EventPool publish", event);
        String eventType = null;
        LinkedList<EventListener> listeners = null;
        synchronized (this) {
            eventType = event.getEventName();
            listeners = listenersByType.get(eventType);
            if(listeners == null){
                // False means nothing ever registered under this name; an emptied list still
                // returns true.
                return false;
            }

            //  拷贝一份到另外的链表，在锁外进行遍历
            listeners = new LinkedList<EventListener>(listeners);
        }

        //  某个listener返回true时停止分发
        for (EventListener listener : listeners) {
            boolean consumed = listener.onEvent(event);
            if(consumed){
                break;
            }
        }

        // True even when no listener consumed the event.
        return true;
    }
}
