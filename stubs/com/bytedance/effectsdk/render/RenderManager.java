// Stand-in for the effect SDK's RenderManager (com.bytedance.effectsdk.render.RenderManager), a native engine that no registry serves; only the members the app calls.
package com.bytedance.effectsdk.render;

/**
 * init is the SDK's licence check, and it stays in force: there is no licence here, so init
 * always refuses with LICENSE_REFUSED, as the SDK does without a valid licence. The callers then
 * never mark the engine ready and draw nothing. The other calls need a ready engine; here they do
 * nothing and report failure where they return a code.
 */
public class RenderManager implements IRenderInterface {
    /** Non-zero, as every failure code of the SDK is. */
    public static final int LICENSE_REFUSED = -1;
    private static final int NOT_READY = -2;

    public RenderManager() {
    }

    /**
     * The one face-data listener shared by every RenderManager; null removes it. Not kept here:
     * no engine is ready, so there is no face data to hand it.
     */
    public static void setOnRefreshFaceDataListener(OnRefreshFaceDataListener listener) {
    }

    @Override
    public int init(String licensePath, String deviceName, int flags) {
        return LICENSE_REFUSED;
    }

    @Override
    public int process(int srcTexture, int dstTexture, int width, int height, Rotation rotation) {
        return NOT_READY;
    }

    @Override
    public void release() {
    }

    @Override
    public void setDeviceRotation(float[] rotation) {
    }

    @Override
    public void setFaceBeauty(String beautyPath, float smoothIntensity, float whitenIntensity) {
    }

    @Override
    public void switchSticker(String stickerPath) {
    }

    @Override
    public void setFilter(String filterPath, float intensity) {
    }

    @Override
    public int setReshape(String reshapePath) {
        return NOT_READY;
    }

    @Override
    public void setReshapeParameter(float[] values) {
    }

    /** Called with the face count and 4 ints per face: left, top, right, bottom. */
    public interface OnRefreshFaceDataListener {
        void onRefreshFaceData(int faceCount, int[] faceInfo);
    }

    /** Told the result code of the licence authentication and the action code it returned. */
    public interface SensetimeCreateListener {
        void onCreate(int result, String actionCode);
    }

    public enum Rotation {
        CLOCKWISE_ROTATE_0,
        CLOCKWISE_ROTATE_90,
        CLOCKWISE_ROTATE_180,
        CLOCKWISE_ROTATE_270
    }
}
