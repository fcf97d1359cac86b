/*
 * Listener for EventPool events; returning true from onEvent consumes the event and stops delivery
 * to later listeners.
 */
package com.calvanix.photoeditor.crosspromotion;

public abstract class EventListener {

    public abstract boolean onEvent(BaseEvent event);

}
