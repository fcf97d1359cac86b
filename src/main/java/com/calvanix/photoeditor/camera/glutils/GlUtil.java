/*
 * Small OpenGL ES 2.0 helpers that allocate an empty RGBA texture and check for GL errors, with
 * logging and event reporting.
 */
package com.calvanix.photoeditor.camera.glutils;

import android.opengl.GLES20;
import android.util.Log;

import com.calvanix.photoeditor.event.DefaultEventLogger;

public class GlUtil {
    /**
     * Needs a current GL context on the calling thread and a textureIds array of length at least
     * one, and leaves the new texture bound to textureTarget. A 1280x720 texture reserves
     * 1280*720*4 bytes, about 3.7 MB.
     */
    public static int createTexture(int width, int height, int[] textureIds, int textureTarget) {
        // create texture
        GLES20.glGenTextures(1, textureIds, 0);

        GLES20.glBindTexture(textureTarget, textureIds[0]);

        // null pixel pointer, glTexImage2D will reserve space only
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // setting texture data
        GLES20.glTexImage2D(textureTarget, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);

        return textureIds[0];
    }

    /**
     * Checks for GL errors and logs and reports one if found.
     */
    public static void checkGlError(String op) {
        // glGetError returns and clears one error flag, so one call reports at most one error;
        // GL_INVALID_ENUM prints as "0x500".
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e("GlUtil", msg);

            DefaultEventLogger.logStringEvent("error", "warn", "GLError " + msg);
        }
    }
}
