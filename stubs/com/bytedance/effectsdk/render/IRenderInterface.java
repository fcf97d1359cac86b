// Stand-in for the effect SDK's render interface (com.bytedance.effectsdk.render.IRenderInterface), a native engine that no registry serves; only the members the app calls.
package com.bytedance.effectsdk.render;

public interface IRenderInterface {
    /** Checks the licence under licensePath and loads the models; 0 means ready. */
    int init(String licensePath, String deviceName, int flags);

    /** Draws srcTexture with the current effects into dstTexture; 0 means dstTexture is valid. */
    int process(int srcTexture, int dstTexture, int width, int height, RenderManager.Rotation rotation);

    void release();

    void setDeviceRotation(float[] rotation);

    void setFaceBeauty(String beautyPath, float smoothIntensity, float whitenIntensity);

    void switchSticker(String stickerPath);

    void setFilter(String filterPath, float intensity);

    int setReshape(String reshapePath);

    void setReshapeParameter(float[] values);
}
