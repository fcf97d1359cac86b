// Stand-in for the scene classifier com.bytedance.cv.cvlibrary.SceneClassfication, a native library that no registry serves; only the members the app calls.
package com.bytedance.cv.cvlibrary;

/**
 * Without the native model nothing is recognised: every category stays 0 (absent) and the call
 * returns -1.
 */
public class SceneClassfication {
    private static SceneClassfication instance;

    private SceneClassfication() {
    }

    public static synchronized SceneClassfication instance() {
        if (instance == null) {
            instance = new SceneClassfication();
        }
        return instance;
    }

    public static synchronized void safeRelease() {
        instance = null;
    }

    /**
     * Classifies an image of the given height and width with channels bytes per pixel. Each entry
     * of categories is set to 1 when that category is present.
     */
    public int nativeSceneClassfication(byte[] image, int height, int width, int channels, int[] categories) {
        return -1;
    }
}
