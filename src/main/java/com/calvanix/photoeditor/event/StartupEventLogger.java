package com.calvanix.photoeditor.event;

/**
 * Logs the start-up timing events.
 */
public class StartupEventLogger extends EventLogger {
}
