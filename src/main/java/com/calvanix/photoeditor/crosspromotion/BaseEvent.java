/*
 * Base for events published through EventPool; subclasses set eventName, which the pool uses as
 * the key for finding listeners.
 */
package com.calvanix.photoeditor.crosspromotion;

public abstract class BaseEvent {

    protected String eventName;

    public String getEventName() {
        return eventName;
    }
}
