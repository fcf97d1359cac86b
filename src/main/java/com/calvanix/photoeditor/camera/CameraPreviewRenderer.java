/*
 * Drives a camera preview through OpenGL ES 2. The camera streams into an external texture wrapped
 * by a SurfaceTexture, and each new frame requests a render. onDrawFrame then converts the frame,
 * runs it through the RenderManager effect engine and draws the result scaled to fill the surface,
 * with any overflow centred off-screen. It can also read pixels back for a pending shot or a
 * per-frame callback. The camera is opened and closed on the caller's thread, while texture,
 * engine and renderer setup and teardown are queued onto the GL thread, with the paused,
 * glInitialized, fxInitialized and cameraSwitching flags gating work across those threads. Roughly
 * once a second a frame is copied into previewBuffer for face-attribute and scene analysis on a
 * background handler thread, guarded by the class-level lock. Camera or resolution changes pick
 * either a light rebuild of the texture alone or a full teardown and re-init of the engine and
 * preview state.
 */
package com.calvanix.photoeditor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.cv.cvlibrary.SceneClassfication;
import com.bytedance.effectsdk.render.IRenderInterface;
import com.bytedance.effectsdk.render.RenderManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.calvanix.photoeditor.camera.effect.BeautyConfig;
import com.calvanix.photoeditor.camera.effect.ColorAdjust;
import com.calvanix.photoeditor.camera.effect.EffectInfo;
import com.calvanix.photoeditor.camera.effect.EffectSession;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.camera.glutils.GlCoordinates;
import com.calvanix.photoeditor.camera.glutils.GlUtil;
import com.calvanix.photoeditor.camera.glutils.TextureUtils;
import com.calvanix.photoeditor.camera.utils.Accelerometer;
import com.calvanix.photoeditor.camera.utils.CoordinateUtils;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.camera.utils.FrameSpeedCalculator;
import com.calvanix.photoeditor.camera.utils.RealTimeFrameSpeedCalculator;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.edit.medialib.illustrator.utils.DisplayUtils;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.event.EventLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.facealign.FaceSDK;
import org.json.JSONObject;

public class CameraPreviewRenderer implements GLSurfaceView.Renderer {
    private static String TAG = "CameraDisplay";
    private Context context;
    /**
     * Index order matters: the scene classifier fills an int array of the same length, where a 1
     * at index i selects the name at index i, and analyzeScene picks scenes by these fixed
     * indices.
     */
    public static final String[] SCENE_CATEGORIES = {"street", "food", "indoor", "nightscape", "flower", "building", "hill", "lake", "sky", "sunset", "tree", "beach"};
    public CameraProxy cameraManager;
    private GLSurfaceView glSurfaceView;
    private FrameRenderer imageRenderer;
    private ShootFrameCallback shootCallback;
    /**
     * Set by requestShootWithMirror and cleared by the first frame drawn afterwards, so each
     * request delivers exactly one frame to shootCallback.
     */
    private boolean shootPending;
    /**
     * When true, the read-back for shots and frame callbacks is not mirrored, whatever the mirror
     * field says.
     */
    private boolean shootMirror;
    private IRenderInterface renderManager;
    /**
     * Size of the pixels read back for shots and frame callbacks, derived in
     * calculateImageRenderSize from the preview size and the part of it visible on the surface.
     */
    private int shootVideoWidth;
    private int shootVideoHeight;
    /**
     * Portrait-oriented preview size: setupTextureAndPreview stores the camera's reported width as
     * the height and its height as the width.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * RGBA copy of a sampled frame (4 bytes per pixel), written on the GL thread and read by
     * RenderHandler under the CameraPreviewRenderer.class lock.
     */
    private ByteBuffer previewBuffer;
    private ByteBuffer shootBuffer;
    private FrameCallback frameCallback;
    /**
     * Single-element arrays holding GL texture names, created lazily in onDrawFrame at preview
     * size and deleted, then set to null, by deleteOutputTextures.
     */
    private int[] processTextures;
    private int[] cameraTextures;
    private int imageRenderWidth;
    private int imageRenderHeight;
    private int surfaceHeight;
    private int surfaceWidth;
    /**
     * External camera texture name. -1 means none exists, which makes setupTextureAndPreview
     * create a new texture and SurfaceTexture.
     */
    protected int textureId;
    private FloatBuffer vertexBuffer;
    private SurfaceTexture surfaceTexture;
    /**
     * 1 and 0 select the two cameras; reportResolution treats 1 as the front camera. Starts at 1.
     */
    private int cameraFacing;
    /**
     * Viewport origin, zero or negative, that centres an image larger than the surface so its
     * overflow falls outside the view.
     */
    private int viewportX;
    private int viewportY;
    /**
     * Volatile because it is set on the caller's thread and cleared on the GL thread, while the
     * frame-available callback and onDrawFrame read it to skip frames during a switch.
     */
    private volatile boolean cameraSwitching;
    private boolean mirror;
    private EffectSession effect;
    private boolean paused;
    /**
     * Set on the GL thread once onSurfaceCreated runs while not paused; the queued effect updates
     * and the pause cleanup run only when it is true.
     */
    private boolean glInitialized;
    /**
     * True only after RenderManager.init returned 0; every notify method and the rotation
     * forwarding return early until then.
     */
    private boolean fxInitialized;
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private SensorRotationListener rotationListener;
    private RendererListener listener;
    /**
     * Compared with SystemClock.elapsedRealtime in reportWarmStart, so callers must supply a value
     * from that same clock.
     */
    private long startTime;
    private FrameSpeedCalculator frameSpeedCalculator;
    private RealTimeFrameSpeedCalculator realTimeSpeedCalculator;
    private FaceAttributes faceAttributes;
    private RenderManager.OnRefreshFaceDataListener faceDataListener;
    /**
     * Face count from the previous face-data callback, used to send one final empty update when
     * faces disappear.
     */
    private int faceCount;
    /**
     * Scene from the previous analysis sample; a scene is reported only when two consecutive
     * samples agree.
     */
    private Scene currentScene;
    private FaceSDK faceSdk;
    private SceneClassfication sceneClassifier;
    /**
     * Wall-clock time of the last frame sampled for analysis. Starting at 0 makes the first drawn
     * frame a sample.
     */
    private long lastSampleTimeMs;
    private boolean warmStartReported;
    private boolean firstFrameNotified;
    /**
     * Shared by frame callbacks and shots, so whichever was configured last decides the intensity
     * passed to readPixels. Reset to 1.0 by clearFrameCallback.
     */
    private float effectIntensity;
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener;
    private RenderManager.SensetimeCreateListener authListener;
    private Handler mainHandler;
    private HandlerThread handlerThread;
    private RenderHandler renderHandler;
    /**
     * When true, the notify methods send empty or zero settings to the engine instead of the
     * effect's values, while the EffectSession itself is kept.
     */
    private boolean effectDisabled;
    boolean beautyEnabled;
    /**
     * Screen width of at least 1080 pixels enables the 1920x1080 preview request, and
     * setHighResolution refuses to change anything without it.
     */
    private boolean highResSupported;
    private boolean useHighRes;

    /**
     * Stores the flag and pushes beauty settings at once; notifyBeautyChange ignores the call
     * until the engine has initialized.
     */
    public void setBeautyEnabled(boolean enabled) {
        this.beautyEnabled = enabled;
        this.notifyBeautyChange();
    }

    /**
     * Wires this renderer into the given GLSurfaceView, creates the camera proxy, frame renderer,
     * effect engine, rotation sensor listener and the analysis handler thread. It opens no camera
     * and creates no GL resources; those wait for onResume and the GL callbacks.
     */
    public CameraPreviewRenderer(Context context, RendererListener listener, GLSurfaceView glSurfaceView) {
        this.textureId = -1;
        this.cameraFacing = 1;
        this.cameraSwitching = false;
        this.shootPending = false;
        this.paused = false;
        this.glInitialized = false;
        this.fxInitialized = false;
        this.faceAttributes = new FaceAttributes();
        this.currentScene = Scene.NONE;
        this.frameSpeedCalculator = new FrameSpeedCalculator();
        this.faceDataListener = new RenderManager.OnRefreshFaceDataListener() {
            @Override
            public void onRefreshFaceData(int faceCount, int[] faceInfo) {
                // Rebuilds the rectangle list when faces are present, or once more when the count
                // drops to zero so the listener can clear old boxes. Example: counts 2, 0, 0 give
                // arrays of length 2 and 0, then no further call.
                if ((faceCount > 0 || CameraPreviewRenderer.this.faceCount != 0) && CameraPreviewRenderer.this.listener != null) {
                    Rect[] rects = new Rect[faceCount];

                    for (int i = 0; i < faceCount; ++i) {
                        // faceInfo packs four ints per face in Rect constructor order: left, top,
                        // right, bottom. Face i therefore starts at index 4*i, e.g. face 1 uses
                        // indices 4 to 7.
                        rects[i] = new Rect(faceInfo[i * 4], faceInfo[i * 4 + 1], faceInfo[i * 4 + 2], faceInfo[i * 4 + 3]);
                    }

                    CameraPreviewRenderer.this.listener.onFaceRectsChanged(rects);
                }

                CameraPreviewRenderer.this.faceCount = faceCount;
            }
        };
        this.warmStartReported = false;
        this.effectIntensity = 1.0F;
        this.frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // Skips render requests while a switch rebuilds the texture; the switch runnables
                // request a render themselves when they finish.
                if (!CameraPreviewRenderer.this.cameraSwitching) {
                    CameraPreviewRenderer.this.glSurfaceView.requestRender();
                }
            }
        };

        this.authListener = (ret, authAction) -> {
            AppSettings appSettings = AppSettings.getInstance();
            String actionCode = appSettings.getSenseTimeActionCode();
            // A non-zero result or empty action code is only logged. On success the action code is
            // stored whenever no code was saved yet or it differs from the saved one.
            if (ret != 0 || TextUtils.isEmpty(authAction) || appSettings == null) {
                Logger.e(TAG, "initFxProcessor Authentication Failure ret = " + ret + ", actionCode = " + authAction);
            } else if (TextUtils.isEmpty(actionCode) || !authAction.equals(actionCode)) {
                appSettings.setSenseTimeActionCode(authAction);
            }
        };
        this.effectDisabled = false;
        this.beautyEnabled = true;
        // Compares the screen's x size in pixels with 1080 to decide whether the larger preview
        // size may be requested at all.
        this.highResSupported = DisplayUtils.getScreenSize(context).x >= 1080;
        this.useHighRes = this.highResSupported;
        this.cameraManager = new CameraProxy(context);
        this.glSurfaceView = glSurfaceView;
        this.listener = listener;
        this.context = context;
        // The client version must be set before setRenderer attaches this renderer, or
        // GLSurfaceView would not build an ES 2 context.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(0);
        // Direct buffer in native byte order holding the vertex floats at 4 bytes each, as GL
        // expects. Position is reset to 0 after filling so reads start at the first vertex.
        this.vertexBuffer = ByteBuffer.allocateDirect(GlCoordinates.VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.put(GlCoordinates.VERTICES).position(0);
        this.imageRenderer = new FrameRenderer(this.context);
        this.renderManager = new RenderManager();
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.rotationSensor = this.sensorManager.getDefaultSensor(11);
        this.rotationListener = new SensorRotationListener();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The analysis thread owns renderHandler's looper, so face and scene work runs off both
        // the GL and main threads until release quits it.
        this.handlerThread = new HandlerThread("FaceAttrThread");
        this.handlerThread.start();
        this.renderHandler = new RenderHandler(this.handlerThread.getLooper());
        this.faceSdk = FaceSDK.b();
        this.sceneClassifier = SceneClassfication.instance();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * Registers or clears the engine's static face-data listener; release also clears it.
     */
    public void setFaceDataListenerEnabled(boolean enabled) {
        if (enabled) {
            RenderManager.setOnRefreshFaceDataListener(this.faceDataListener);
        } else {
            RenderManager.setOnRefreshFaceDataListener(null);
        }
    }

    /**
     * The session is stored right away even when effects are disabled, so a later enableEffect
     * applies it. The push runs on the GL thread and invokes the callback only if GL is
     * initialized.
     */
    public void setCameraEffect(EffectSession effect, EffectAppliedCallback callback) {
        this.effect = effect;
        if (!this.effectDisabled) {
            this.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!CameraPreviewRenderer.this.glInitialized) {
                        Logger.w(CameraPreviewRenderer.TAG, "setCameraEffect ERROR! GLNative Not initialized!");
                    } else {
                        CameraPreviewRenderer.this.notifyEffectChange();
                        if (callback != null) {
                            callback.onEffectApplied();
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.i(TAG, "onSurfaceCreated>>");

        synchronized (this) {
            // Returning before glInitialized is set keeps the queued pause cleanup from releasing
            // resources that were never created.
            if (this.paused) {
                return;
            }

            GLES20.glEnable(3024);
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glEnable(2929);
            synchronized (this) {
                synchronized (this) {
                    // Texture and preview setup needs an open camera. Without one the surface
                    // stays blank until a switch runs setupTextureAndPreview.
                    if (this.cameraManager.getCamera() != null) {
                        this.setupTextureAndPreview();
                    } else {
                        Logger.e(TAG, "onSurfaceCreated getCamera is null !!!");
                    }
                }
            }

            // Marks GL as ready even when no camera was open, so effect changes queued later are
            // applied.
            this.glInitialized = true;
        }
        Logger.d(TAG, "onSurfaceCreated<<");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.i(TAG, "onSurfaceChanged>>");
        Logger.i(TAG, "onSurfaceChanged " + width + "x" + height + " thread name = " + Thread.currentThread().getName());
        // Surface size changes while paused are ignored entirely, including the sizes, so the
        // stored values stay from the last active surface.
        if (!this.paused) {
            this.surfaceHeight = height;
            this.surfaceWidth = width;
            synchronized (this) {
                // Viewport and renderer sizing need the preview size filled by
                // setupTextureAndPreview. Otherwise only an error is logged and the viewport waits
                // for the next switch.
                if (this.cameraManager.getCamera() != null && this.previewWidth != 0 && this.previewHeight != 0) {
                    this.adjustViewPort();
                    this.imageRenderer.setPreviewSize(this.previewWidth, this.previewHeight);
                } else {
                    Logger.e(TAG, "onSurfaceChanged getCamera is null !!!");
                }
            }

            this.reportResolution();
            Logger.i(TAG, "onSurfaceChanged<<");
        }

    }

    /**
     * Sets the GL viewport to the render size from calculateImageRenderSize, offset so the image
     * is centred, and gives the same size to imageRenderer as both render and output size. When
     * any of the four inputs is zero, as after resetPreviewState, it only logs.
     */
    private void adjustViewPort() {
        Logger.i(TAG, "adjustViewPort begin");
        if (this.surfaceWidth != 0 && this.surfaceHeight != 0 && this.previewWidth != 0 && this.previewHeight != 0) {
            this.calculateImageRenderSize();
            Logger.i(TAG, "adjustViewPort mViewportx * mViewporty = " + this.viewportX + "x" + this.viewportY);
            Logger.i(TAG, "adjustViewPort mImageRenderWidth * mImageRenderHeight = " + this.imageRenderWidth + "x" + this.imageRenderHeight);
            GLES20.glViewport(this.viewportX, this.viewportY, this.imageRenderWidth, this.imageRenderHeight);
            this.imageRenderer.setRenderSize(this.imageRenderWidth, this.imageRenderHeight, this.imageRenderWidth, this.imageRenderHeight);
            Logger.i(TAG, "adjustViewPort end");
        } else {
            Logger.i(TAG, "adjustViewPort data illegal! mSurfaceWidth * mSurfaceHeight = " + this.surfaceWidth + "X" + this.surfaceHeight + ", mPreviewImageWidth * mPreviewImageHeight = " + this.previewWidth + "X" + this.previewHeight);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Frames are drawn only with an open camera, an initialized engine and no switch in
        // progress; other frames leave the surface as it was.
        if (!this.cameraSwitching && this.fxInitialized && this.cameraManager.getCamera() != null) {
            if (this.previewBuffer == null) {
                // Buffers are allocated lazily at 4 bytes per pixel, e.g. 720x1280 gives 3,686,400
                // bytes. resetPreviewState nulls them so they are rebuilt at the new size after a
                // full switch.
                this.previewBuffer = ByteBuffer.allocate(this.previewWidth * this.previewHeight * 4);
            }

            if (this.shootBuffer == null) {
                // Sized from the shoot dimensions, which calculateImageRenderSize sets, so its
                // capacity follows the visible part of the preview.
                this.shootBuffer = ByteBuffer.allocate(this.shootVideoWidth * this.shootVideoHeight * 4);
            }

            if (this.processTextures == null) {
                // Output target for the effect engine, created once at preview size and recreated
                // after deleteOutputTextures.
                this.processTextures = new int[1];
                int width = previewWidth;
                int height = previewHeight;
                GlUtil.createTexture(width, height, this.processTextures, 3553);
            }

            if (this.cameraTextures == null) {
                this.cameraTextures = new int[1];
                int width = previewWidth;
                int height = previewHeight;
                GlUtil.createTexture(width, height, this.cameraTextures, 3553);
            }

            // The SurfaceTexture is null between a cleanup and the next setupTextureAndPreview, in
            // which case nothing is drawn.
            if (this.surfaceTexture != null) {
                // Latches the newest camera image into textureId; this must run on the GL thread
                // that owns the texture.
                this.surfaceTexture.updateTexImage();
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                GLES20.glClear(16640);
                int textureRgba;
                GlUtil.checkGlError("mPreRGBABuffer before");
                // On sampled frames the converted RGBA pixels are also copied into previewBuffer
                // under the class lock, the same lock RenderHandler and resetPreviewState take, so
                // the buffer is not read or nulled mid-copy.
                if (this.shouldSampleNow()) {
                    // Once a second the frame is also read back for face and scene analysis
                    synchronized (CameraPreviewRenderer.class) {
                        textureRgba = this.imageRenderer.preProcess(this.textureId, this.previewBuffer);
                    }

                    // Message 1 is the only one RenderHandler acts on; it triggers analyzeScene on
                    // the analysis thread.
                    this.renderHandler.sendEmptyMessage(1);
                } else {
                    textureRgba = this.imageRenderer.preProcess(this.textureId, null);
                }
                GlUtil.checkGlError("mPreRGBABuffer end");
                GlUtil.checkGlError("process before");

                // The engine renders from the converted texture into processTextures[0] using the
                // device orientation. A return of 0 means success.
                int processTextures = this.renderManager.process(textureRgba, this.processTextures[0], this.previewWidth, this.previewHeight, getDeviceRotation());
                GlUtil.checkGlError("process end");
                int texture = textureRgba;
                // On success the processed texture is drawn. On any other code the unprocessed
                // frame is shown and the code is logged as an event, so a failing engine still
                // leaves a live preview.
                if (processTextures == 0) {
                    texture = this.processTextures[0];
                } else {
                    try {
                        JSONObject exceptionMsg = new JSONObject();
                        exceptionMsg.put("process_code", "" + processTextures);
                        DefaultEventLogger.logEvent("effect_process_fail", exceptionMsg);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                GLES20.glViewport(this.viewportX, this.viewportY, this.imageRenderWidth, this.imageRenderHeight);
                this.imageRenderer.drawFrame(texture);
                if (this.shootPending || this.frameCallback != null) {
                    shootBuffer.rewind();
                    // A mirrored shot request switches mirroring off for the read-back. Otherwise
                    // the read-back follows the mirror field, e.g. shootMirror false and mirror
                    // true read back mirrored.
                    boolean shootVideoEffectMirror = shootMirror ? false : mirror;
                    // Read-back happens only when a shot is pending or a frame callback is set,
                    // reusing the same shootBuffer each time after rewinding it.
                    this.imageRenderer.readPixels(this.shootVideoWidth, this.shootVideoHeight, texture, this.shootBuffer, this.effectIntensity, shootVideoEffectMirror);
                }

                if (this.shootPending) {
                    this.shootPending = false;
                    if (this.shootCallback != null) {
                        // The duplicate shares contents with shootBuffer but has its own position,
                        // so the receiver can read it without moving the renderer's buffer
                        // position.
                        this.shootCallback.onShootFrame(this.shootBuffer.duplicate(), this.shootVideoWidth, this.shootVideoHeight);
                    }
                }

                if (this.frameCallback != null) {
                    // The frame callback receives shootBuffer itself, which the next frame
                    // overwrites.
                    this.frameCallback.onFrame(this.shootBuffer);
                }

                this.tickFrameSpeed();
                // Until the application's extra flag is set, each drawn frame signals cold-start
                // readiness and tries the one-time warm-start report.
                if (!EyeUApplication.getInstance().isExtraFlag()) {
                    EyeUApplication.getInstance().onColdStartFrameReady();
                    this.reportWarmStart();
                }

                if (!this.firstFrameNotified) {
                    this.firstFrameNotified = true;
                    // listener is called here without a null check, unlike the other listener
                    // calls, so a null listener must not reach the first drawn frame.
                    // switchCameraWeight clears the flag so a full switch notifies again.
                    this.listener.onFirstFrame();
                }
            }
        }
    }

    /**
     * Logs the time from startTime to the first frame once settings have loaded. Example:
     * startTime 1000 and now 3500 log 2500 ms. A duration of 0 or of 20000 ms or more is not
     * logged but still marks the report as done.
     */
    private void reportWarmStart() {
        if (!this.warmStartReported) {
            if (EyeUApplication.getInstance().isSettingsLoaded()) {
                long duration = SystemClock.elapsedRealtime() - this.startTime;
                if (duration > 0L && duration < 20000L) {
                    EventLogger.logIntEvent("warm_start_frame_ready", "duration", (int) duration);
                }

                this.warmStartReported = true;
            }

        }
    }

    private void tickFrameSpeed() {
        if (this.frameSpeedCalculator != null && this.frameSpeedCalculator.isEnabled()) {
            this.frameSpeedCalculator.tick();
        }
    }

    /**
     * Uses wall-clock time and requires strictly more than 1000 ms, so frames are sampled at most
     * about once a second, and the timestamp is taken from a second clock read.
     */
    private boolean shouldSampleNow() {
        if (System.currentTimeMillis() - this.lastSampleTimeMs > 1000L) {
            this.lastSampleTimeMs = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts continuous delivery of read-back frames with the given intensity, and clears any
     * mirror override left by a shot.
     */
    public void setFrameCallback(FrameCallback callback, float effectIntensity) {
        this.shootMirror = false;
        this.frameCallback = callback;
        this.effectIntensity = effectIntensity;
    }

    /**
     * Stops per-frame read-back unless a shot is pending, and restores full intensity.
     */
    public void clearFrameCallback() {
        this.frameCallback = null;
        this.effectIntensity = 1.0F;
    }

    public void requestShoot(ShootFrameCallback callback, float effectIntensity) {
        this.requestShootWithMirror(callback, effectIntensity, false);
    }

    /**
     * The shot is taken from the next frame drawn. Calling again before then replaces the
     * callback, intensity and mirror setting, so only one frame is delivered.
     */
    public void requestShootWithMirror(ShootFrameCallback callback, float effectIntensity, boolean reverse) {
        this.shootCallback = callback;
        this.shootPending = true;
        this.effectIntensity = effectIntensity;
        this.shootMirror = reverse;
    }

    /**
     * Creates the external texture and SurfaceTexture if none exists, reads the chosen preview
     * size into portrait-oriented fields and configures the renderer's orientation. Starting the
     * preview and reporting the size are posted to the main thread.
     */
    private void setupTextureAndPreview() {
        Logger.i(TAG, "setupTextureAndPreview begin");
        if (this.textureId == -1) {
            this.textureId = TextureUtils.createOesTexture();
            this.surfaceTexture = new SurfaceTexture(this.textureId);
            this.surfaceTexture.setOnFrameAvailableListener(this.frameAvailableListener);
            Logger.d(TAG, "setupTextureAndPreview mSurfaceTexture created, mTextureId = " + this.textureId);
        }

        if (this.cameraManager.getCamera() != null) {
            boolean choosePreviewSizeSuccess = this.choosePreviewSize();
            if (choosePreviewSizeSuccess) {
                Camera.Size previewSize = this.cameraManager.getPreviewSize();
                if (previewSize != null) {
                    Logger.d(TAG, "setupTextureAndPreview choosePreviewSize success, size != null size.width = " + previewSize.width + ", size.height = " + previewSize.height);
                    // The camera reports a landscape size, so the fields are swapped. Example:
                    // 1280x720 from the camera gives previewWidth 720 and previewHeight 1280.
                    this.previewHeight = previewSize.width;
                    this.previewWidth = previewSize.height;
                } else {
                    // Fallback portrait size, 720x1280, used when the chosen size is not available
                    // or the choice failed.
                    this.previewHeight = 1280;
                    this.previewWidth = 720;
                }

                Logger.d(TAG, "setupTextureAndPreview  mPreviewImageWidth: " + this.previewWidth + ", mPreviewImageHeight: " + this.previewHeight);
            } else {
                this.previewHeight = 1280;
                this.previewWidth = 720;
                Logger.e(TAG, "setupTextureAndPreview choosePreviewSize fail !!!");
            }

            boolean front;
            if (this.cameraManager.isFrontCamera()) {
                front = true;
            } else {
                front = false;
            }

            this.imageRenderer.setOrientation(this.cameraManager.getOrientation(), front);
            // The preview starts later on the main thread, so the size listener sees the values
            // stored just above.
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CameraPreviewRenderer.this.cameraManager.startPreview(CameraPreviewRenderer.this.surfaceTexture, null);
                    if (CameraPreviewRenderer.this.listener != null) {
                        CameraPreviewRenderer.this.listener.onPreviewSizeChanged(CameraPreviewRenderer.this.previewWidth, CameraPreviewRenderer.this.previewHeight);
                    }

                }
            });
        } else {
            Logger.e(TAG, "setupTextureAndPreview getCamera is null !!!");
            // Logs a missing camera as an error event; the texture may still have been created
            // above.
            DefaultEventLogger.logStringEvent("error", "crash", "getCamera is null");
        }

        Logger.i(TAG, "setupTextureAndPreview end");
    }

    /**
     * Requests 1920x1080 in high-resolution mode and 1280x720 otherwise; the camera proxy decides
     * which actual size results.
     */
    private boolean choosePreviewSize() {
        int previewWidth;
        int previewHeight;
        if (this.useHighRes) {
            previewWidth = 1920;
            previewHeight = 1080;
        } else {
            previewWidth = 1280;
            previewHeight = 720;
        }

        return this.cameraManager.choosePreviewSize(previewWidth, previewHeight);
    }

    /**
     * Fits the preview to fill the surface while keeping its aspect ratio. One dimension matches
     * the surface, the other overflows and is centred with a negative viewport offset, and the
     * shoot size is the part of the preview that stays visible.
     */
    private void calculateImageRenderSize() {
        Logger.i(TAG, "calculateImageRenderSize begin ");
        if (this.surfaceWidth != 0 && this.surfaceHeight != 0 && this.previewWidth != 0 && this.previewHeight != 0) {
            float screenRatio = (float) this.surfaceWidth / (float) this.surfaceHeight;
            float previewImageRatio = (float) this.previewWidth / (float) this.previewHeight;
            Logger.i(TAG, "calculateImageRenderSize screenRatio = " + screenRatio + ", previewImageRatio = " + previewImageRatio);
            if (screenRatio > previewImageRatio) {
                this.imageRenderWidth = this.surfaceWidth;
                // Surface wider than the preview: e.g. 1080x1800 with preview 720x1280 gives a
                // render size of 1080x1920 and viewportY -60.
                this.imageRenderHeight = Math.round((float) this.surfaceWidth / previewImageRatio);
                Logger.i(TAG, "calculateImageRenderSize1 mImageRenderWidth = " + this.imageRenderWidth + ", mImageRenderHeight = " + this.imageRenderHeight);
                this.viewportX = 0;
                this.viewportY = (this.imageRenderHeight - this.surfaceHeight) / 2 * -1;
                Logger.e(TAG, "calculateImageRenderSize1 mViewportx = " + this.viewportX + ", mViewporty = " + this.viewportY);
                // Integer division runs before Math.round, so any fraction is dropped. In the
                // example, 1280*1800/1920 gives a shoot height of 1200 at width 720.
                this.shootVideoHeight = Math.round(this.previewHeight * this.surfaceHeight / this.imageRenderHeight);
                this.shootVideoWidth = this.previewWidth;
                Logger.e(TAG, "calculateImageRenderSize1 mShootVideoHeight = " + this.shootVideoHeight + ", mShootVideoWidth = " + this.shootVideoWidth);
            } else if (screenRatio == previewImageRatio) {
                this.imageRenderWidth = this.surfaceWidth;
                this.imageRenderHeight = this.surfaceHeight;
                Logger.i(TAG, "calculateImageRenderSize2 mImageRenderWidth = " + this.imageRenderWidth + ", mImageRenderHeight = " + this.imageRenderHeight);
                this.viewportX = 0;
                this.viewportY = 0;
                Logger.d(TAG, "calculateImageRenderSize2 mViewportx = " + this.viewportX + ", mViewporty = " + this.viewportY);
                this.shootVideoHeight = this.previewHeight;
                this.shootVideoWidth = this.previewWidth;
                Logger.d(TAG, "calculateImageRenderSize2 mShootVideoHeight = " + this.shootVideoHeight + ", mShootVideoWidth = " + this.shootVideoWidth);
            } else {
                this.imageRenderHeight = this.surfaceHeight;
                // Surface taller than the preview: e.g. 1080x2160 with preview 720x1280 gives
                // width round(2160*0.5625) = 1215 and viewportX -(135/2) = -67.
                this.imageRenderWidth = Math.round((float) this.surfaceHeight * previewImageRatio);
                Logger.i(TAG, "calculateImageRenderSize3 mImageRenderWidth = " + this.imageRenderWidth + ", mImageRenderHeight = " + this.imageRenderHeight);
                this.viewportX = (this.imageRenderWidth - this.surfaceWidth) / 2 * -1;
                this.viewportY = 0;
                Logger.e(TAG, "calculateImageRenderSize3 mViewportx = " + this.viewportX + ", mViewporty = " + this.viewportY);
                this.shootVideoHeight = this.previewHeight;
                // In the same example, 720*1080/1215 = 640, so shots are 640x1280.
                this.shootVideoWidth = Math.round(this.previewWidth * this.surfaceWidth / this.imageRenderWidth);
                Logger.e(TAG, "calculateImageRenderSize3 mShootVideoHeight = " + this.shootVideoHeight + ", mShootVideoWidth = " + this.shootVideoWidth);
            }

            Logger.i(TAG, "calculateImageRenderSize end ");
        } else {
            Logger.i(TAG, "calculateImageRenderSize input data illegal! mSurfaceWidth * mSurfaceHeight = " + this.surfaceWidth + "X" + this.surfaceHeight + ", mPreviewImageWidth * mPreviewImageHeight = " + this.previewWidth + "X" + this.previewHeight);
        }
    }

    public int getShootVideoWidth() {
        return this.shootVideoWidth;
    }

    public int getShootVideoHeight() {
        return this.shootVideoHeight;
    }

    /**
     * Opens the camera if needed, then resumes the GL view, queues engine init on the GL thread
     * and registers the rotation sensor. A failed open returns before any of that.
     */
    public void onResume() {
        Logger.i(TAG, "onResume>>");
        this.paused = false;
        synchronized (this) {
            if (cameraManager.getCamera() == null) {
                // A device with a single camera is forced to facing 0 before opening.
                if (this.cameraManager.getCameraCount() == 1) {
                    this.cameraFacing = 0;
                }

                boolean success = cameraManager.openCamera(cameraFacing);
                if (!success) {
                    Logger.e(TAG, "onResume openCamera fail, will return.");
                    return;
                }
            }
        }

        this.glSurfaceView.forceLayout();
        this.glSurfaceView.requestRender();
        this.glSurfaceView.onResume();
        // Engine init is queued onto the GL thread; onDrawFrame stays idle until it sets
        // fxInitialized.
        this.glSurfaceView.queueEvent(() -> initFxProcessor());
        this.sensorManager.registerListener(this.rotationListener, this.rotationSensor, 3);
        Logger.i(TAG, "onResume<<");
    }

    /**
     * Initializes the engine with the model directory. fxInitialized is set from whether the
     * result is 0, and both the outcome and the code are logged as an event. Returns without doing
     * anything once release has cleared authListener.
     */
    private void initFxProcessor() {
        if (renderManager != null && this.authListener != null) {
            String licPath = FileUtils.getModelDir("model", "model");
            int initResult = this.renderManager.init(licPath, "nexus", 0);
            if (initResult == 0) {
                this.fxInitialized = true;
            } else {
                this.fxInitialized = false;
            }

            try {
                JSONObject exceptionMsg = new JSONObject();
                exceptionMsg.put("init_result", "" + this.fxInitialized);
                exceptionMsg.put("init_code", "" + initResult);
                DefaultEventLogger.logEvent("face_detect_init_result", exceptionMsg);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            Logger.d(TAG, "initFXProcessor initResult --> " + this.fxInitialized);
        }
    }

    /**
     * Releases the camera on the caller's thread, then queues GL-side cleanup of engine, textures,
     * SurfaceTexture and renderer before pausing the view and stopping the sensor.
     */
    public void onPause() {
        Logger.i(TAG, "onPause");
        this.paused = true;
        // Resets frame-speed counters so measurements after resuming start fresh.
        this.pauseFrameSpeed();
        synchronized (this) {
            this.cameraManager.releaseCamera();
        }

        Logger.d(TAG, "Release camera");
        this.glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Logger.i(CameraPreviewRenderer.TAG, "GLThread cleanup>> mGLInited=" + CameraPreviewRenderer.this.glInitialized);
                // Cleanup happens only if onSurfaceCreated completed, and it clears glInitialized
                // so it is not repeated.
                if (CameraPreviewRenderer.this.glInitialized) {
                    if (CameraPreviewRenderer.this.fxInitialized) {
                        CameraPreviewRenderer.this.renderManager.release();
                        CameraPreviewRenderer.this.fxInitialized = false;
                    }

                    CameraPreviewRenderer.this.deleteTextures();
                    if (CameraPreviewRenderer.this.surfaceTexture != null) {
                        CameraPreviewRenderer.this.surfaceTexture.release();
                        CameraPreviewRenderer.this.surfaceTexture = null;
                    }

                    CameraPreviewRenderer.this.imageRenderer.release();
                    CameraPreviewRenderer.this.resetPreviewState();
                    CameraPreviewRenderer.this.glInitialized = false;
                    Logger.i(CameraPreviewRenderer.TAG, "GLThread cleanup<<");
                }

            }
        });
        this.glSurfaceView.onPause();
        this.sensorManager.unregisterListener(this.rotationListener);
        if (this.realTimeSpeedCalculator != null) {
            this.realTimeSpeedCalculator.stop();
        }

    }

    private void pauseFrameSpeed() {
        if (this.frameSpeedCalculator != null) {
            this.frameSpeedCalculator.reset();
        }

        if (this.realTimeSpeedCalculator != null) {
            this.realTimeSpeedCalculator.reset();
        }

    }

    /**
     * Tears down the parts that outlive pause and resume: the auth listener, the face-data
     * listener and the analysis thread, which is joined so no analysis runs afterwards, then the
     * scene classifier.
     */
    public void release() {
        this.authListener = null;
        RenderManager.setOnRefreshFaceDataListener(null);
        this.handlerThread.quit();

        try {
            this.handlerThread.join();
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }

        SceneClassfication.safeRelease();
    }

    protected void deleteTextures() {
        Logger.i(TAG, "delete textures");
        this.deleteProcessTexture();
        this.deleteOutputTextures();
    }

    /**
     * Deletes the external camera texture and sets textureId to -1, which makes the next
     * setupTextureAndPreview create a new one.
     */
    private void deleteProcessTexture() {
        if (this.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
        }

        this.textureId = -1;
    }

    /**
     * Deletes both lazily created textures and nulls the arrays so onDrawFrame recreates them.
     */
    private void deleteOutputTextures() {
        if (this.processTextures != null) {
            GLES20.glDeleteTextures(1, this.processTextures, 0);
            this.processTextures = null;
        }

        if (this.cameraTextures != null) {
            GLES20.glDeleteTextures(1, this.cameraTextures, 0);
            this.cameraTextures = null;
        }

    }

    /**
     * The queued update reads effectDisabled when it runs on the GL thread and pushes empty
     * settings while the effect session stays stored. Repeated calls do nothing.
     */
    public void disableEffect() {
        if (!this.effectDisabled) {
            this.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!CameraPreviewRenderer.this.glInitialized) {
                        Logger.w(CameraPreviewRenderer.TAG, "disableEffect ERROR! GLNative Not initialized!");
                    } else {
                        CameraPreviewRenderer.this.notifyEffectChange();
                    }

                }
            });
            this.effectDisabled = true;
        }
    }

    /**
     * Mirror of disableEffect: queues a push of the stored session's real values and clears the
     * flag; repeated calls do nothing.
     */
    public void enableEffect() {
        if (this.effectDisabled) {
            this.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!CameraPreviewRenderer.this.glInitialized) {
                        Logger.w(CameraPreviewRenderer.TAG, "enableEffect ERROR! GLNative Not initialized!");
                    } else {
                        CameraPreviewRenderer.this.notifyEffectChange();
                    }

                }
            });
            this.effectDisabled = false;
        }
    }

    /**
     * Returns true only when the screen allows high resolution and the mode actually changes. It
     * marks a switch, reopens the same camera and runs the full rebuild so the new preview size
     * takes effect.
     */
    public boolean setHighResolution(boolean useHighResolution) {
        boolean result = false;
        if (this.highResSupported && this.useHighRes != useHighResolution) {
            this.cameraSwitching = true;
            this.useHighRes = useHighResolution;
            this.cameraManager.stopPreview();
            this.cameraManager.releaseCamera();
            this.cameraManager.openCamera(this.cameraFacing);
            this.switchCameraWeight();
            result = true;
        }

        return result;
    }

    /**
     * Used when the reopened camera gives the same preview size. Only the external texture,
     * SurfaceTexture and output textures are rebuilt, while the engine, buffers and viewport are
     * kept.
     */
    private void switchCameraLight() {
        this.glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                CameraPreviewRenderer.this.deleteTextures();
                if (CameraPreviewRenderer.this.surfaceTexture != null) {
                    CameraPreviewRenderer.this.surfaceTexture.release();
                    CameraPreviewRenderer.this.surfaceTexture = null;
                }

                if (CameraPreviewRenderer.this.cameraManager.getCamera() != null) {
                    CameraPreviewRenderer.this.setupTextureAndPreview();
                }

                CameraPreviewRenderer.this.cameraSwitching = false;
                CameraPreviewRenderer.this.glSurfaceView.requestRender();
                CameraPreviewRenderer.this.pauseFrameSpeed();
                CameraPreviewRenderer.this.reportResolution();
            }
        });
    }

    /**
     * Full rebuild: releases the engine, textures, SurfaceTexture and renderer, zeroes the preview
     * state, re-initializes the engine, reapplies the effect and sets up the preview and viewport
     * at the new size.
     */
    private void switchCameraWeight() {
        final long begin = System.currentTimeMillis();
        this.glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Logger.i(CameraPreviewRenderer.TAG, "changePreviewSize gl begin.");
                if (CameraPreviewRenderer.this.fxInitialized) {
                    CameraPreviewRenderer.this.renderManager.release();
                    CameraPreviewRenderer.this.fxInitialized = false;
                }

                CameraPreviewRenderer.this.deleteTextures();
                if (CameraPreviewRenderer.this.surfaceTexture != null) {
                    CameraPreviewRenderer.this.surfaceTexture.release();
                    CameraPreviewRenderer.this.surfaceTexture = null;
                }

                CameraPreviewRenderer.this.imageRenderer.release();
                CameraPreviewRenderer.this.resetPreviewState();
                // Engine init comes before notifyEffectChange because every notify method returns
                // early until fxInitialized is set. setupTextureAndPreview comes before
                // adjustViewPort because resetPreviewState just zeroed the sizes the viewport
                // needs.
                if (CameraPreviewRenderer.this.cameraManager.getCamera() != null) {
                    CameraPreviewRenderer.this.initFxProcessor();
                    CameraPreviewRenderer.this.notifyEffectChange();
                    GLES20.glEnable(3024);
                    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                    GLES20.glEnable(2929);
                    GLES20.glClear(16640);
                    CameraPreviewRenderer.this.setupTextureAndPreview();
                    CameraPreviewRenderer.this.adjustViewPort();
                    if (CameraPreviewRenderer.this.previewWidth != 0 && CameraPreviewRenderer.this.previewHeight != 0) {
                        CameraPreviewRenderer.this.imageRenderer.setPreviewSize(CameraPreviewRenderer.this.previewWidth, CameraPreviewRenderer.this.previewHeight);
                    } else {
                        Logger.e(CameraPreviewRenderer.TAG, "switchCamera mPreviewImageWidth = " + CameraPreviewRenderer.this.previewWidth + ", mPreviewImageHeight = " + CameraPreviewRenderer.this.previewHeight);
                    }
                } else {
                    Logger.e(CameraPreviewRenderer.TAG, "switchCamera getCamera is null !!!");
                }

                // Clearing the switch flag and the first-frame flag, then requesting a render,
                // resumes drawing and lets the listener see a new first frame.
                CameraPreviewRenderer.this.cameraSwitching = false;
                CameraPreviewRenderer.this.firstFrameNotified = false;
                CameraPreviewRenderer.this.glSurfaceView.requestRender();
                CameraPreviewRenderer.this.pauseFrameSpeed();
                CameraPreviewRenderer.this.reportResolution();
                Logger.d(CameraPreviewRenderer.TAG, "changePreviewSize time consume: " + (System.currentTimeMillis() - begin));
                Logger.i(CameraPreviewRenderer.TAG, "changePreviewSize gl end.");
            }
        });
    }

    /**
     * Flips the stored facing for the next open, but only while no camera is open; a single-camera
     * device is kept on facing 0.
     */
    public void prepareCameraFacing() {
        synchronized (this) {
            if (cameraManager.getCamera() == null) {
                if (1 == this.cameraFacing) {
                    this.cameraFacing = 0;
                } else {
                    this.cameraFacing = 1;
                }

                if (this.cameraManager.getCameraCount() == 1) {
                    this.cameraFacing = 0;
                }
            }

        }
    }

    /**
     * Does nothing on single-camera devices or while a switch is running. isLightSwitchPossible
     * has already reopened the other camera before the rebuild is queued.
     */
    public void switchCamera() {
        Logger.d(TAG, "switchCamera begin");
        if (Camera.getNumberOfCameras() != 1 && !this.cameraSwitching) {
            this.cameraSwitching = true;
            boolean isLightSwitch = this.isLightSwitchPossible();
            Logger.d(TAG, "switchCamera isLightSwitch: " + isLightSwitch);
            if (isLightSwitch) {
                Logger.d(TAG, "switchCamera will enter light class switch.");
                this.switchCameraLight();
            } else {
                Logger.d(TAG, "switchCamera will enter weight class switch.");
                this.switchCameraWeight();
            }

            Logger.d(TAG, "switchCamera end");
        } else if (this.cameraSwitching) {
            Logger.d(TAG, "switchCamera, is camera changing, will return");
        } else {
            Logger.d(TAG, "switchCamera, this device only exist one camera, cannot switch!");
        }

    }

    /**
     * Flips the facing (any value other than 0 or 1 becomes 1), reopens the camera and compares
     * its preview size, swapped to portrait, with the current one. Example: current 720x1280 and
     * new 1280x720 allow a light switch; a new 1920x1080 forces the full one.
     */
    private boolean isLightSwitchPossible() {
        boolean result = true;
        Logger.d(TAG, "isCanLightSwitch begin ..........");
        synchronized (this) {
            if (this.cameraFacing == 0) {
                this.cameraFacing = 1;
            } else if (this.cameraFacing == 1) {
                this.cameraFacing = 0;
            } else {
                this.cameraFacing = 1;
            }

            this.cameraManager.stopPreview();
            this.cameraManager.releaseCamera();
            this.cameraManager.openCamera(this.cameraFacing);
            boolean choosePreviewSizeSuccess = this.choosePreviewSize();
            if (choosePreviewSizeSuccess) {
                Camera.Size size = this.cameraManager.getPreviewSize();
                int width = size != null ? size.width : 0;
                int height = size != null ? size.height : 0;
                int oldHeight = this.previewHeight;
                int oldWidth = this.previewWidth;
                Logger.d(TAG, "switchCamera size.width = " + width + ", size.height = " + height + ", mPreviewImageHeight = " + oldHeight + ", mPreviewImageWidth = " + oldWidth);
                if (size == null || this.previewHeight != size.width || this.previewWidth != size.height) {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        Logger.d(TAG, "isCanLightSwitch end ..........");
        return result;
    }

    /**
     * Zeroes all sizes and drops both read-back buffers under the class lock, so the analysis
     * thread cannot read previewBuffer while it is being dropped.
     */
    private void resetPreviewState() {
        synchronized (CameraPreviewRenderer.class) {
            this.previewHeight = this.previewWidth = 0;
            this.imageRenderHeight = this.imageRenderWidth = 0;
            this.viewportY = this.viewportX = 0;
            this.shootVideoWidth = this.shootVideoHeight = 0;
            this.previewBuffer = null;
            this.shootBuffer = null;
        }

    }

    public void setCameraFlash(boolean flash) {
        Logger.d(TAG, "makeCameraFlash " + flash);
        // Flash changes are ignored while no camera is open.
        if (this.cameraManager.getCamera() != null) {
            this.cameraManager.setFlash(flash);
        }

    }

    public boolean isFlashSupported() {
        return this.cameraManager.isFlashSupported();
    }

    /**
     * x and y are touch coordinates in the view's pixels, which computeFocusRect scales by the
     * surface size into camera space.
     */
    public boolean setFocus(float x, float y) {
        Rect focusRect = computeFocusRect(this.context, this.glSurfaceView, x, y, 1.0F, this.cameraManager.getCameraId());
        Logger.i(TAG, "setFocus = " + focusRect.toString());
        return this.cameraManager.setFocusArea(focusRect);
    }

    // Maps a touch point to a focus area in the camera's -1000..1000 coordinate space
    private Rect computeFocusRect(Context context, SurfaceView surface, float xRatio, float yRatio, float coefficient, int cameraFacing) {
        int floatFocusSize = 60;
        // Starts from 60 and passes it through the helper e.b with the context, then scales by
        // coefficient; setFocus passes 1.0, which leaves that result unchanged.
        floatFocusSize = Float.valueOf(com.bytedance.article.common.utility.e.b(context, (float) floatFocusSize) * coefficient).intValue();
        // Maps the touch point linearly onto -1000..1000. Example: x 270 on a 1080-pixel-wide
        // surface gives 2000*270/1080 - 1000 = -500.
        int focusCenterX = (int) (2000.0F * xRatio / (float) surface.getWidth()) - 1000;
        int focusCenterY = (int) (2000.0F * yRatio / (float) surface.getHeight()) - 1000;
        // Left and top are clamped, and right and bottom are clamped again after adding the size.
        // A centre of 990 with size 60 therefore gives 960 to 1000, so areas near the edge shrink
        // instead of shifting.
        int left = clampValue(focusCenterX - floatFocusSize / 2, -1000, 1000);
        int top = clampValue(focusCenterY - floatFocusSize / 2, -1000, 1000);
        RectF rectF = new RectF((float) left, (float) top, (float) clampFocusCoord(left + floatFocusSize), (float) clampFocusCoord(floatFocusSize + top));
        Rect ret = new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
        // The rectangle is rotated for the given camera id within the -1000..1000 bounds, then
        // every edge is shifted by -1000 and clamped once more, so the result always lies within
        // -1000..1000.
        CoordinateUtils.rotateRect(cameraFacing, new Rect(-1000, -1000, 1000, 1000), ret);
        Rect result = new Rect(ret.left - 1000, ret.top - 1000, ret.right - 1000, ret.bottom - 1000);
        result.left = clampFocusCoord(result.left);
        result.right = clampFocusCoord(result.right);
        result.top = clampFocusCoord(result.top);
        result.bottom = clampFocusCoord(result.bottom);
        return result;
    }

    /**
     * Returns max above the range and min below it; callers here always pass min less than max.
     */
    private static int clampValue(int value, int min, int max) {
        return value > max ? max : (value < min ? min : value);
    }

    private static int clampFocusCoord(int coord) {
        return clampValue(coord, -1000, 1000);
    }

    /**
     * Maps the accelerometer direction to the engine's rotation: 0 to 270, 1 to 0, 2 to 90 and 3
     * to 180 degrees clockwise. Any other value keeps 0.
     */
    private static RenderManager.Rotation getDeviceRotation() {
        int cameraRotationMode = Accelerometer.getDirection();
        RenderManager.Rotation type = RenderManager.Rotation.CLOCKWISE_ROTATE_0;
        switch (cameraRotationMode) {
            case 0:
                type = RenderManager.Rotation.CLOCKWISE_ROTATE_270;
                break;
            case 1:
                type = RenderManager.Rotation.CLOCKWISE_ROTATE_0;
                break;
            case 2:
                type = RenderManager.Rotation.CLOCKWISE_ROTATE_90;
                break;
            case 3:
                type = RenderManager.Rotation.CLOCKWISE_ROTATE_180;
                break;
            default:
                break;
        }

        return type;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * With no session stored it only logs. Otherwise it pushes all four settings, beauty, sticker,
     * reshape and filter, each of which checks engine and GL readiness on its own.
     */
    public void notifyEffectChange() {
        if (this.effect == null) {
            Logger.d(TAG, "notifyEffectChange, mEffect is null will return");
        } else {
            this.notifyBeautyChange();
            this.notifyStickerChange();
            this.notifyReshapeChange();
            this.notifyFilterChange();
        }
    }

    public void notifyBeautyChange() {
        Logger.d(TAG, "notifyBeautyChange,being.....");
        if (!this.fxInitialized) {
            Logger.d(TAG, "notifyBeautyChange FXProcessor is not init, will return");
        } else {
            if (this.effect != null && this.effect.beauty != null && this.glInitialized && this.renderManager != null) {
                BeautyConfig beautyConfig = this.effect.beauty;
                String beautyType = beautyConfig.name;
                float smoothIntensity = beautyConfig.smoothLevel;
                float whiteIntensity = beautyConfig.whitenLevel;
                Logger.w(TAG, "notifyBeautyChange, beautyType  = " + beautyType + ", smoothIntensity = " + smoothIntensity + ", whiteIntensity = " + whiteIntensity);
                // Effects disabled or beauty switched off send an empty type with zero
                // intensities, so the engine applies no beauty.
                if (!this.effectDisabled && this.beautyEnabled) {
                    this.renderManager.setFaceBeauty(beautyType, smoothIntensity, whiteIntensity);
                    this.pauseFrameSpeed();
                } else {
                    this.renderManager.setFaceBeauty("", 0.0F, 0.0F);
                }
            } else {
                Logger.w(TAG, "notifyBeautyChange, mEffect or mEffect.beauty is null");
            }

            Logger.d(TAG, "notifyBeautyChange,end.....");
        }
    }

    public void notifyStickerChange() {
        Logger.d(TAG, "notifyStickerChange, being.....");
        if (!this.fxInitialized) {
            Logger.d(TAG, "notifyStickerChange FXProcessor is not init, will return");
        } else {
            // A null local directory becomes an empty string, and a disabled effect always sends
            // an empty sticker.
            if (this.effect != null && this.effect.sticker != null && this.glInitialized && this.renderManager != null) {
                Sticker sticker = this.effect.sticker;

                String localDir;
                if (sticker.getSuitableLocalDir() != null) {
                    localDir = sticker.getSuitableLocalDir();
                } else {
                    localDir = "";
                }

                if (this.effectDisabled) {
                    this.renderManager.switchSticker("");
                } else {
                    Logger.i(TAG, "notifyStickerChange sticker name = " + localDir);
                    this.renderManager.switchSticker(localDir);
                    this.pauseFrameSpeed();
                }
            } else {
                Logger.w(TAG, "notifyStickerChange, mEffect or mEffect.filter is null");
            }

            Logger.d(TAG, "notifyStickerChange, end.....");
        }
    }

    public void notifyFilterChange() {
        Logger.d(TAG, "notifyFilterChange, being.....");
        // When the sticker name contains LJ, the filter is left untouched, as the log message says
        // the sticker carries its own filter. A missing session, sticker or name lets the filter
        // update proceed.
        if (this.effect == null || this.effect.sticker == null || TextUtils.isEmpty(this.effect.sticker.name) || !this.effect.sticker.name.contains("LJ")) {
            if (!this.fxInitialized) {
                Logger.d(TAG, "notifyFilterChange FXProcessor is not init, will return");
            } else {
                if (this.effect != null && this.effect.effectInfo != null && this.glInitialized && this.renderManager != null) {
                    EffectInfo effectInfo = this.effect.effectInfo;
                    String effectPath;
                    if (effectInfo.path != null) {
                        effectPath = effectInfo.path;
                    } else {
                        effectPath = "";
                    }

                    float intensity = effectInfo.strength;
                    // Disabled effects clear the filter with an empty path and zero intensity;
                    // otherwise the effect's path, or an empty one if null, is sent with its
                    // strength.
                    if (this.effectDisabled) {
                        this.renderManager.setFilter("", 0.0F);
                    } else {
                        this.renderManager.setFilter(effectPath, intensity);
                        this.pauseFrameSpeed();
                        Logger.w(TAG, "notifyFilterChange, path: " + effectPath + " intensity: " + intensity);
                    }
                } else {
                    Logger.w(TAG, "notifyFilterChange, mEffect or mEffect.filter is null");
                }

                Logger.d(TAG, "notifyFilterChange, end.....");
            }
        } else {
            Logger.d(TAG, "notifyFilterChange, sticker contains filter, return");
        }
    }

    public void notifyReshapeChange() {
        Logger.d(TAG, "notifyReshapeChange, being.....");
        if (!this.fxInitialized) {
            Logger.d(TAG, "notifyReshapeChange FXProcessor is not init, will return");
        } else {
            if (this.effect != null && this.effect.colorAdjust != null && this.glInitialized && this.renderManager != null) {
                ColorAdjust colorAdjust = this.effect.colorAdjust;
                AppSettings appSettings = AppSettings.getInstance();
                boolean assetsReshapeCopyDone = appSettings.isAssetsReshapeCopyDone();
                // Reshape is skipped until the reshape assets have been copied, and this early
                // return also skips the end log.
                if (!assetsReshapeCopyDone) {
                    return;
                }

                float[] values;
                if (this.effectDisabled) {
                    // Disabled effects send the zero values from ColorAdjust instead of its
                    // current values.
                    values = colorAdjust.createZeroValues();
                } else {
                    values = colorAdjust.getValues();
                }

                int setReshapeRes;
                String mReshapeModel = "FaceReshape_V3";
                setReshapeRes = this.renderManager.setReshape(FileUtils.getResourceDir("reshape", mReshapeModel));
                // A failed model load is only logged; the parameters are still sent afterwards.
                if (setReshapeRes != 0) {
                    Logger.e(TAG, "notifyReshapeChange, setReshape fail.");
                }

                this.renderManager.setReshapeParameter(values);
                this.pauseFrameSpeed();
            }

            Logger.d(TAG, "notifyReshapeChange, end.....");
        }
    }

    /**
     * Logs the preview size once per camera and mode, labelled photo in high resolution and video
     * otherwise, and records in AppSettings that the report was sent.
     */
    public void reportResolution() {
        if (!this.shouldSkipResolutionReport()) {
            String eventName = this.cameraFacing == 1 ? "camera_front_resolution" : "camera_rear_resolution";
            EventLogger.logStringEvent(eventName, this.useHighRes ? "photo" : "video", this.previewWidth + "x" + this.previewHeight);
            if (this.cameraFacing == 1) {
                if (this.useHighRes) {
                    AppSettings.getInstance().markFrontCameraPhotoSizeUploaded();
                } else {
                    AppSettings.getInstance().markFrontCameraVideoSizeUploaded();
                }
            } else if (this.useHighRes) {
                AppSettings.getInstance().markBackCameraPhotoSizeUploaded();
            } else {
                AppSettings.getInstance().markBackCameraVideoSizeUploaded();
            }
        }

    }

    /**
     * Picks the matching sent flag. Example: facing 1 in high resolution checks the front-camera
     * photo flag.
     */
    private boolean shouldSkipResolutionReport() {
        return this.cameraFacing == 1 ? (this.useHighRes ? AppSettings.getInstance().isFrontCameraPhotoSizeUploaded() : AppSettings.getInstance().isFrontCameraVideoSizeUploaded()) : (this.useHighRes ? AppSettings.getInstance().isBackCameraPhotoSizeUploaded() : AppSettings.getInstance().isBackCameraVideoSizeUploaded());
    }

    /**
     * Runs face and scene analysis on the analysis thread. It keeps a reusable bitmap and rotated
     * buffer between samples, recreated only when the preview size or buffer capacity changes.
     */
    private class RenderHandler extends Handler {
        Bitmap bitmap;
        ByteBuffer rotatedBuffer;

        RenderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                synchronized (CameraPreviewRenderer.class) {
                    // previewBuffer is null after resetPreviewState, so a message arriving during
                    // a full switch is dropped.
                    if (CameraPreviewRenderer.this.previewBuffer != null) {
                        this.analyzeScene();
                    }
                }
            }

        }

        /**
         * Rotates the sampled RGBA frame to upright unless the direction is 1. It then asks the
         * face SDK for attributes and falls back to scene classification when no face with a
         * positive age results, and reports the scene once two consecutive samples agree.
         */
        private void analyzeScene() {
            float[] age = new float[1];
            float[] beautiful = new float[1];
            int[] gender = new int[1];
            int[] expression = new int[1];
            byte[] data;
            int height;
            int width;
            int deviceRotation = Accelerometer.getDirection();
            height = CameraPreviewRenderer.this.previewHeight;
            width = CameraPreviewRenderer.this.previewWidth;
            data = CameraPreviewRenderer.this.previewBuffer.array();
            if (deviceRotation != 1) {
                if (this.bitmap == null || this.bitmap.getWidth() != CameraPreviewRenderer.this.previewWidth || this.bitmap.getHeight() != CameraPreviewRenderer.this.previewHeight) {
                    this.bitmap = Bitmap.createBitmap(CameraPreviewRenderer.this.previewWidth, CameraPreviewRenderer.this.previewHeight, Bitmap.Config.ARGB_8888);
                }

                CameraPreviewRenderer.this.previewBuffer.position(0);
                this.bitmap.copyPixelsFromBuffer(CameraPreviewRenderer.this.previewBuffer);
                Matrix matrix = new Matrix();
                int degree;
                if (deviceRotation == 0) {
                    degree = 270;
                } else if (deviceRotation == 2) {
                    degree = 90;
                } else if (deviceRotation == 3) {
                    degree = 180;
                } else {
                    degree = 0;
                }

                matrix.postRotate((float) degree);
                // A 90 or 270 degree turn swaps width and height, which is why the dimensions are
                // read back from rotateBmp. The pixel count stays the same, so rotatedBuffer can
                // keep previewBuffer's capacity.
                Bitmap rotateBmp = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
                if (this.rotatedBuffer == null || this.rotatedBuffer.capacity() != CameraPreviewRenderer.this.previewBuffer.capacity()) {
                    this.rotatedBuffer = ByteBuffer.allocate(CameraPreviewRenderer.this.previewBuffer.capacity());
                }

                this.rotatedBuffer.position(0);
                rotateBmp.copyPixelsToBuffer(this.rotatedBuffer);
                height = rotateBmp.getHeight();
                width = rotateBmp.getWidth();
                data = this.rotatedBuffer.array();
            }

            // A true result with a positive age fills faceAttributes and picks WOMAN for gender 0
            // and MAN for any other value.
            boolean hasFace = CameraPreviewRenderer.this.faceSdk.a(data, width, height, age, beautiful, gender, expression);
            Scene scene = Scene.NONE;
            if (hasFace && age[0] > 0.0F) {
                CameraPreviewRenderer.this.faceAttributes.age = age[0];
                CameraPreviewRenderer.this.faceAttributes.beautiful = beautiful[0];
                CameraPreviewRenderer.this.faceAttributes.gender = gender[0];
                CameraPreviewRenderer.this.faceAttributes.expression = expression[0];
                Logger.d(CameraPreviewRenderer.TAG, "gender=" + CameraPreviewRenderer.this.faceAttributes.gender + ", age=" + CameraPreviewRenderer.this.faceAttributes.age + ", beautiful=" + CameraPreviewRenderer.this.faceAttributes.beautiful + ", expression=" + CameraPreviewRenderer.this.faceAttributes.expression);
                if (CameraPreviewRenderer.this.faceAttributes.gender == 0) {
                    scene = Scene.WOMAN;
                } else {
                    scene = Scene.MAN;
                }
            } else if (!CameraPreviewRenderer.this.isFlashSupported()) {
                StringBuilder scenes = new StringBuilder();
                int[] categories = new int[CameraPreviewRenderer.SCENE_CATEGORIES.length];
                // The classifier receives height before width, and marks each detected category
                // with a 1 in the array that parallels SCENE_CATEGORIES.
                int res = CameraPreviewRenderer.this.sceneClassifier.nativeSceneClassfication(data, height, width, 4, categories);
                Logger.d(CameraPreviewRenderer.TAG, "nativeSceneClassfication = " + res);
                Set<String> sceneSet = new HashSet<>();

                for (int i = 0; i < categories.length; ++i) {
                    if (categories[i] == 1) {
                        sceneSet.add(CameraPreviewRenderer.SCENE_CATEGORIES[i]);
                        scenes.append(CameraPreviewRenderer.SCENE_CATEGORIES[i]).append(",");
                    }
                }

                if (scenes.length() > 0) {
                    scenes.deleteCharAt(scenes.length() - 1);
                }

                scenes.append("] ");
                // Priority order when several categories match: food, flower, tree, indoor,
                // nightscape, building, then any of hill, sky, lake or sunset as scenery. Street
                // or beach alone leaves NONE.
                if (sceneSet.contains(CameraPreviewRenderer.SCENE_CATEGORIES[1])) { //food
                    scene = Scene.FOOD;
                } else if (sceneSet.contains(CameraPreviewRenderer.SCENE_CATEGORIES[4])) { //flower
                    scene = Scene.FLOWER;
                } else if (sceneSet.contains(CameraPreviewRenderer.SCENE_CATEGORIES[10])) { //tree
                    scene = Scene.TREE;
                } else if (sceneSet.contains(CameraPreviewRenderer.SCENE_CATEGORIES[2])) { //indoor
                    scene = Scene.INDOOR;
                } else if (sceneSet.contains(CameraPreviewRenderer.SCENE_CATEGORIES[3])) { //nightscape
                    scene = Scene.NIGHT_SCAPE;
                } else if (sceneSet.contains(CameraPreviewRenderer.SCENE_CATEGORIES[5])) { //building
                    scene = Scene.ARCHITECTURE;
                } else if (sceneSet.contains(CameraPreviewRenderer.SCENE_CATEGORIES[6]) || sceneSet.contains(CameraPreviewRenderer.SCENE_CATEGORIES[8]) || sceneSet.contains(CameraPreviewRenderer.SCENE_CATEGORIES[7]) || sceneSet.contains(CameraPreviewRenderer.SCENE_CATEGORIES[9])) { //hill, sky, lake, sunset
                    scene = Scene.SCENERY;
                }

                Logger.d(CameraPreviewRenderer.TAG, "processing " + scenes.toString() + ", scene=" + scene);
            }

            // The scene is reported only when it matches the previous sample
            if (CameraPreviewRenderer.this.currentScene.equals(scene) && CameraPreviewRenderer.this.listener != null) {
                // Example: samples FOOD, FOOD, TREE report FOOD once, at the second sample, and
                // nothing for TREE until it repeats. NONE twice in a row is reported too.
                CameraPreviewRenderer.this.listener.onSceneChanged(scene, CameraPreviewRenderer.this.faceAttributes);
            }

            // Stored after the comparison, so the next sample is compared with this one.
            CameraPreviewRenderer.this.currentScene = scene;
        }
    }

    /**
     * Forwards rotation sensor readings to the effect engine on the GL thread.
     */
    private class SensorRotationListener implements SensorEventListener {
        @Override
        public void onSensorChanged(final SensorEvent event) {
            // The first four values are copied on the sensor thread because the runnable reads
            // them later on the GL thread.
            final float[] rotationMatrix = new float[]{event.values[0], event.values[1], event.values[2], event.values[3]};
            CameraPreviewRenderer.this.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Readings that arrive before the engine initializes, or after it is released,
                    // are dropped.
                    if (!CameraPreviewRenderer.this.fxInitialized) {
                        Logger.d(CameraPreviewRenderer.TAG, "onSensorChanged FXProcessor is not init, will return");
                    } else {
                        if (CameraPreviewRenderer.this.renderManager != null) {
                            CameraPreviewRenderer.this.renderManager.setDeviceRotation(rotationMatrix);
                        }

                    }
                }
            });
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Callbacks to the owner: onFirstFrame and onSceneChanged come from the GL and analysis
     * threads, onPreviewSizeChanged from the main thread, and onFaceRectsChanged from the engine's
     * face-data callback.
     */
    public interface RendererListener {
        void onFirstFrame();

        void onPreviewSizeChanged(int width, int height);

        void onSceneChanged(Scene scene, FaceAttributes attributes);

        void onFaceRectsChanged(Rect[] rects);
    }

    /**
     * Written by the analysis thread and passed to onSceneChanged as this same instance each time,
     * so values change between reports.
     */
    public class FaceAttributes {
        public float age;
        public float beautiful;
        public int gender;
        public int expression;
    }

    public interface EffectAppliedCallback {
        void onEffectApplied();
    }

    /**
     * Receives a duplicate of the shared read-back buffer with the shoot width and height.
     */
    public interface ShootFrameCallback {
        void onShootFrame(ByteBuffer byteBuffer, int width, int height);
    }

    /**
     * Receives the shared read-back buffer itself on the GL thread after each drawn frame.
     */
    public interface FrameCallback {
        void onFrame(ByteBuffer byteBuffer);
    }
}
