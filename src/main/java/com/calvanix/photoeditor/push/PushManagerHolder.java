package com.calvanix.photoeditor.push;

/**
 * The app's side of the push SDK, handed to it when the application object is built.
 */
public class PushManagerHolder {
    private static final PushManagerHolder INSTANCE = new PushManagerHolder();

    private PushManagerHolder() {
    }

    public static PushManagerHolder get() {
        return INSTANCE;
    }
}
