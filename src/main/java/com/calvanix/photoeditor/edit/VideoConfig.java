/*
 * Holds the frame rate, 6, that FFmpegHelper's base command string uses.
 */
package com.calvanix.photoeditor.edit;

public class VideoConfig {

    public static int frameRate = 6;
}
