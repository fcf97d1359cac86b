package com.calvanix.photoeditor.camera.utils;

/**
 * The app's file helpers.
 */
public class FileUtils {

    /** The text after the last '.' of a file name ("jpg" for "a.b.jpg"); "" when there is none. */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
