// Stand-in for the ffmpeg4android kit's CommandValidationException (com.netcompss.ffmpeg4android.CommandValidationException), not served by any registry.
package com.netcompss.ffmpeg4android;

/** Thrown by LoadJNI when a command is not an ffmpeg command line. */
public class CommandValidationException extends Exception {

    public CommandValidationException(String message) {
        super(message);
    }
}
