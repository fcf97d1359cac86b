/*
 * Priority levels for NamedThreadFactory, where only LOW has an effect.
 */
package com.calvanix.photoeditor.social.thread;

public enum SSThreadPriority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
