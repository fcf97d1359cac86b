/*
 * Adds nothing to EventLogger, so its calls reach EventLogger's static methods.
 */
package com.calvanix.photoeditor.event;

public class DefaultEventLogger extends EventLogger {
}
