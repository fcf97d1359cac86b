package com.calvanix.photoeditor.camera;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.calvanix.photoeditor.camera.glutils.GlCoordinates;
import com.calvanix.photoeditor.camera.glutils.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The renderers' GL passes (GL thread only):
 * <ul>
 * <li>preProcess: the camera's OES texture, turned upright and mirrored as the camera needs, into
 * a portrait RGBA texture of the preview size, optionally read back into a buffer;</li>
 * <li>drawFrame: an RGBA texture onto the current viewport (the screen);</li>
 * <li>readPixels: the visible part of an RGBA texture into a buffer, top row first.</li>
 * </ul>
 */
public class FrameRenderer {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    private static final String FRAGMENT_OES =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES uTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";
    private static final String FRAGMENT_2D =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";
    private static final float[] IDENTITY = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f,
    };

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;
    /** The texture matrix of readPixels, rebuilt in place on each call. */
    private final float[] readMatrix = new float[16];
    private Program oesProgram;
    private Program program2d;
    private int[] frameBuffer;
    private int[] frameTexture;
    private int[] readFrameBuffer;
    private int[] readTexture;
    private int readWidth;
    private int readHeight;
    private int previewWidth;
    private int previewHeight;
    /** Turns the camera's texture upright, as setOrientation asks. */
    private float[] uprightMatrix = upright(0, false);

    /** The context is not needed; the renderers pass theirs. */
    public FrameRenderer(Context context) {
        vertexBuffer = floatBuffer(GlCoordinates.VERTICES);
        texCoordBuffer = floatBuffer(GlCoordinates.TEXTURE_COORDINATES);
    }

    /** The portrait size of the preview frames. */
    public void setPreviewSize(int width, int height) {
        if (width != previewWidth || height != previewHeight) {
            deleteFrameBuffer();
        }
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * The size the preview is drawn at on screen, and the size of the output surface. Nothing is
     * kept: the renderers set the viewport themselves before drawFrame, and the other passes set
     * their own.
     */
    public void setRenderSize(int width, int height, int surfaceWidth, int surfaceHeight) {
    }

    /**
     * The camera's orientation in degrees (as Camera.CameraInfo reports it) and whether it faces
     * the user, whose frames are mirrored.
     */
    public void setOrientation(int degrees, boolean front) {
        uprightMatrix = upright(degrees, front);
    }

    private static float[] upright(int degrees, boolean front) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0f);
        if (front) {
            Matrix.scaleM(matrix, 0, -1f, 1f, 1f);
        }
        Matrix.rotateM(matrix, 0, degrees, 0f, 0f, 1f);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0f);
        return matrix;
    }

    /**
     * Draws the OES camera texture upright into the preview-sized RGBA texture and returns that.
     * With a buffer, the frame is also read into it (previewWidth * previewHeight * 4 bytes).
     */
    public int preProcess(int oesTexture, ByteBuffer buffer) {
        if (previewWidth <= 0 || previewHeight <= 0) {
            return oesTexture;
        }
        ensurePrograms();
        if (frameBuffer == null) {
            frameBuffer = new int[1];
            frameTexture = new int[1];
            GlUtil.createTexture(previewWidth, previewHeight, frameTexture, GLES20.GL_TEXTURE_2D);
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTexture[0], 0);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        }
        GLES20.glViewport(0, 0, previewWidth, previewHeight);
        draw(oesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture, uprightMatrix);
        if (buffer != null) {
            buffer.position(0);
            GLES20.glReadPixels(0, 0, previewWidth, previewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            buffer.position(0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameTexture[0];
    }

    /** Draws an RGBA texture onto the current viewport. */
    public void drawFrame(int texture) {
        ensurePrograms();
        draw(program2d, GLES20.GL_TEXTURE_2D, texture, IDENTITY);
    }

    /**
     * Reads the centre width x height part of a preview-sized texture into buffer, top row first,
     * mirrored when asked. Only the top visibleRatio of the rows is read (1 reads them all); the
     * rows below keep what the buffer held.
     */
    public void readPixels(int width, int height, int texture, ByteBuffer buffer, float visibleRatio, boolean mirror) {
        if (width <= 0 || height <= 0 || previewWidth <= 0 || previewHeight <= 0) {
            return;
        }
        ensurePrograms();
        if (readFrameBuffer == null || readWidth != width || readHeight != height) {
            deleteReadFrameBuffer();
            readFrameBuffer = new int[1];
            readTexture = new int[1];
            GlUtil.createTexture(width, height, readTexture, GLES20.GL_TEXTURE_2D);
            GLES20.glGenFramebuffers(1, readFrameBuffer, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, readFrameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, readTexture[0], 0);
            readWidth = width;
            readHeight = height;
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, readFrameBuffer[0]);
        }
        GLES20.glViewport(0, 0, width, height);
        // The visible part is centred in the preview; GL rows run bottom-up, so the picture is
        // flipped to put the top row first in the buffer.
        Matrix.setIdentityM(readMatrix, 0);
        Matrix.translateM(readMatrix, 0, 0.5f, 0.5f, 0f);
        Matrix.scaleM(readMatrix, 0, (mirror ? -1f : 1f) * width / previewWidth, -1f * height / previewHeight, 1f);
        Matrix.translateM(readMatrix, 0, -0.5f, -0.5f, 0f);
        draw(program2d, GLES20.GL_TEXTURE_2D, texture, readMatrix);
        int rows = visibleRatio > 0f && visibleRatio < 1f ? Math.round(height * visibleRatio) : height;
        buffer.position(0);
        GLES20.glReadPixels(0, 0, width, rows, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.position(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Frees the GL objects; they are made again on the next use. */
    public void release() {
        deleteFrameBuffer();
        deleteReadFrameBuffer();
        if (oesProgram != null && oesProgram.id != 0) {
            GLES20.glDeleteProgram(oesProgram.id);
            oesProgram = null;
        }
        if (program2d != null && program2d.id != 0) {
            GLES20.glDeleteProgram(program2d.id);
            program2d = null;
        }
    }

    private void draw(Program program, int target, int texture, float[] texMatrix) {
        GLES20.glUseProgram(program.id);
        vertexBuffer.position(0);
        texCoordBuffer.position(0);
        GLES20.glEnableVertexAttribArray(program.position);
        GLES20.glVertexAttribPointer(program.position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(program.texCoord);
        GLES20.glVertexAttribPointer(program.texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glUniformMatrix4fv(program.texMatrix, 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(program.texture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(program.position);
        GLES20.glDisableVertexAttribArray(program.texCoord);
        GLES20.glBindTexture(target, 0);
        GlUtil.checkGlError("FrameRenderer.draw");
    }

    /** Builds the programs that are missing, or whose creation failed before. */
    private void ensurePrograms() {
        if (oesProgram == null || oesProgram.id == 0) {
            oesProgram = new Program(FRAGMENT_OES);
        }
        if (program2d == null || program2d.id == 0) {
            program2d = new Program(FRAGMENT_2D);
        }
    }

    /** A linked program with the locations draw uses, looked up once. */
    private static class Program {
        final int id;
        final int position;
        final int texCoord;
        final int texMatrix;
        final int texture;

        Program(String fragmentSource) {
            id = createProgram(VERTEX_SHADER, fragmentSource);
            position = GLES20.glGetAttribLocation(id, "aPosition");
            texCoord = GLES20.glGetAttribLocation(id, "aTexCoord");
            texMatrix = GLES20.glGetUniformLocation(id, "uTexMatrix");
            texture = GLES20.glGetUniformLocation(id, "uTexture");
        }
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        GlUtil.checkGlError("createProgram");
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void deleteFrameBuffer() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameTexture, 0);
            frameBuffer = null;
            frameTexture = null;
        }
    }

    private void deleteReadFrameBuffer() {
        if (readFrameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, readFrameBuffer, 0);
            GLES20.glDeleteTextures(1, readTexture, 0);
            readFrameBuffer = null;
            readTexture = null;
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
