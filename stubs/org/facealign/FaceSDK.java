// Stand-in for the face-attribute library org.facealign.FaceSDK, a native library that no registry serves; only the members the app calls.
package org.facealign;

/**
 * Without the native library no face is ever found: a() reports false and leaves the output
 * arrays as they are.
 */
public class FaceSDK {
    private static final FaceSDK INSTANCE = new FaceSDK();

    private FaceSDK() {
    }

    /** The shared instance. */
    public static FaceSDK b() {
        return INSTANCE;
    }

    /**
     * Looks for a face in an RGBA frame (4 bytes per pixel) and fills age, beauty, gender (0 =
     * female) and expression of the first face. True when a face was found.
     */
    public boolean a(byte[] rgba, int width, int height, float[] age, float[] beauty, int[] gender, int[] expression) {
        return false;
    }
}
