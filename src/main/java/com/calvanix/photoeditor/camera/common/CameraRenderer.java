/*
 * Drives a live camera preview through an effect pipeline on a GLSurfaceView and saves still
 * photos. The constructor installs this object as the view's renderer in on-demand mode, so
 * drawing is requested when the camera's SurfaceTexture reports a new frame and after resume or a
 * camera switch. onDrawFrame latches the frame, runs it through the FrameRenderer pre-pass and the
 * RenderManager effect, and draws it into a viewport enlarged to cover the surface. onResume,
 * onPause and camera switching open and release the camera, effect engine and sensors, queuing GL
 * work onto the GL thread. The changingCamera and fxProcessorReady flags gate drawing.
 */
package com.calvanix.photoeditor.camera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.effectsdk.render.IRenderInterface;
import com.bytedance.effectsdk.render.RenderManager;
import com.calvanix.photoeditor.camera.CameraProxy;
import com.calvanix.photoeditor.camera.FrameRenderer;
import com.calvanix.photoeditor.camera.glutils.GlUtil;
import com.calvanix.photoeditor.camera.glutils.TextureUtils;
import com.calvanix.photoeditor.camera.utils.Accelerometer;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.event.DefaultEventLogger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class CameraRenderer implements GLSurfaceView.Renderer {

    private static String logTag = CameraRenderer.class.getSimpleName();

    private GLSurfaceView glSurfaceView;
    private Context context;
    private SurfaceTexture surfaceTexture;
    /**
     * OES texture that receives camera frames; -1 means none exists, which makes
     * setupTextureAndPreview create it together with a new SurfaceTexture.
     */
    protected int textureId = -1;
    private FrameRenderer frameRenderer;       // 绘制图像
    /**
     * One-element array holding the effect output texture; it is created lazily at preview size in
     * onDrawFrame and nulled by deleteProcessTexture, so it is rebuilt after a size change.
     */
    private int[] processTextures;  // Texture process后的纹理

    public CameraProxy cameraProxy;
    /**
     * Camera id to open; starts at the front camera and is toggled by isCanLightSwitch.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Volatile because the frame-available callback reads it while switchCamera and the GL thread
     * write it; while true no render is requested and onDrawFrame draws nothing.
     */
    private volatile boolean changingCamera = false;   //切换相机中

    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Set by onPause and cleared by onResume; the surface callbacks skip their setup while it is
     * true.
     */
    private boolean paused = false;          //onPause or onResume
    /**
     * True once onSurfaceCreated has done GL setup; the queued pause cleanup frees GL objects only
     * when it is set.
     */
    private boolean glInitialized = false;  //GL资源初始化



    /**
     * Stored swapped from the camera's size: width holds the camera preview height, so a 1280x720
     * camera preview is kept as 720 wide by 1280 high.
     */
    private int previewImageWidth;    //预览宽
    private int previewImageHeight;

    /**
     * Size of the viewport the frame is drawn into, scaled to cover the whole surface at the
     * preview's aspect ratio; it can be larger than the surface.
     */
    private int imageRenderWidth;     //比例压缩后的宽
    private int imageRenderHeight;

    /**
     * Offsets that center an oversized viewport; they are zero or negative, pushing the overflow
     * equally past both edges.
     */
    private int viewportX;      //视口设置时的起点
    private int viewportY;

    private IRenderInterface renderManager;
    /**
     * Set only when renderManager.init returns 0; onDrawFrame draws nothing and sensor updates are
     * dropped until it is true.
     */
    private boolean fxProcessorReady = false;



    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private CameraRenderer.SensorListener sensorListener;
    private Accelerometer accelerometer; //加速度

    /**
     * Because the view renders on demand, this request is what triggers onDrawFrame for each
     * preview frame.
     */
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (!changingCamera) {
                glSurfaceView.requestRender();
            }
        }
    };

    /**
     * Wires the view for OpenGL ES 2 and on-demand rendering; the camera itself is opened later,
     * in onResume.
     */
    public CameraRenderer(Context context, GLSurfaceView glSurfaceView) {
        cameraProxy = new CameraProxy(context);
        this.glSurfaceView = glSurfaceView;
        this.context = context;
        this.glSurfaceView.setEGLContextClientVersion(2);
        this.glSurfaceView.setRenderer(this);
        this.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        frameRenderer = new FrameRenderer(this.context);
        renderManager = new RenderManager();

        // The rotation-vector sensor feeds the effect engine's device rotation through
        // SensorListener, while Accelerometer supplies the direction read by getDeviceRotation;
        // both start in onResume and stop in onPause.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        sensorListener = new CameraRenderer.SensorListener();
        accelerometer = new Accelerometer(this.context.getApplicationContext());

        FileUtils.init(this.context);
    }


    /**
     * Runs on the GL thread when the surface's EGL context is made; sets clear color, dithering
     * and depth test, then builds the camera texture and starts preview if a camera is already
     * open. Skipped while paused.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.i(logTag, "onSurfaceCreated>>");
        synchronized (this) {
            if (paused) {
                return;
            }
            GLES20.glEnable(GL10.GL_DITHER);
            GLES20.glClearColor(0, 0, 0, 0); //背景色
            GLES20.glEnable(GLES20.GL_DEPTH_TEST); //打开OpenGL ES 的隐藏面消除
            synchronized (this) {
                if (cameraProxy.getCamera() != null) {
                    setupTextureAndPreview();
                } else {
                    Logger.e(logTag, "onSurfaceCreated getCamera is null !!!");
                }
            }
            // Marked even when no camera was open, so a later pause still frees whatever GL
            // objects exist.
            glInitialized = true;
        }
        Logger.d(logTag, "onSurfaceCreated<<");
    }

    /**
     * Records the new surface size and recomputes the viewport; the preview size must already be
     * known from setupTextureAndPreview, otherwise only an error is logged and the viewport is
     * left as it was.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.i(logTag, "onSurfaceChanged>>");
        Logger.i(logTag, "onSurfaceChanged " + width + "x" + height + " thread name = " + Thread.currentThread().getName());
        if (paused) {
            return;
        }
        surfaceHeight = height;
        surfaceWidth = width;

        synchronized (this) {
            if (cameraProxy.getCamera() != null && previewImageWidth != 0 && previewImageHeight != 0) {
                adjustViewPort();
                frameRenderer.setPreviewSize(previewImageWidth, previewImageHeight);
            } else {
                Logger.e(logTag, "onSurfaceChanged getCamera is null !!!");
            }
        }
        Logger.i(logTag, "onSurfaceChanged<<");
    }

    /**
     * Recomputes the covering viewport and passes the same size to frameRenderer as its render
     * size; only logs while any surface or preview dimension is zero, as after resetSizes.
     */
    private void adjustViewPort() {
        Logger.i(logTag, "adjustViewPort begin");
        if (surfaceWidth != 0 && surfaceHeight != 0 && previewImageWidth != 0 && previewImageHeight != 0) {
            calculateImageRenderSize();
            Logger.i(logTag, "adjustViewPort mViewportx * mViewporty = " + viewportX + "x" + viewportY);
            Logger.i(logTag, "adjustViewPort mImageRenderWidth * mImageRenderHeight = " + imageRenderWidth + "x" + imageRenderHeight);
            GLES20.glViewport(viewportX, viewportY, imageRenderWidth, imageRenderHeight);
            frameRenderer.setRenderSize(imageRenderWidth, imageRenderHeight, imageRenderWidth, imageRenderHeight);
            Logger.i(logTag, "adjustViewPort end");
        } else {
            Logger.i(logTag, "adjustViewPort data illegal! mSurfaceWidth * mSurfaceHeight = " + surfaceWidth + "X" + surfaceHeight + ", mPreviewImageWidth * mPreviewImageHeight = " + previewImageWidth + "X" + previewImageHeight);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Logger.i(logTag, "onDrawFrame begin");
        // Nothing is drawn during a camera switch, before the effect engine is initialised, or
        // without an open camera.
        if (changingCamera || !fxProcessorReady || cameraProxy.getCamera() == null) {
            return;
        }
        // The effect output texture takes the preview dimensions current at first draw, which is
        // why it is deleted and recreated whenever the preview is rebuilt.
        if (processTextures == null) {
            processTextures = new int[1];
            GlUtil.createTexture(previewImageWidth, previewImageHeight, processTextures, GLES20.GL_TEXTURE_2D);
        }

        if (surfaceTexture != null) {
            // Latches the newest camera frame into the OES texture; this needs the GL context, so
            // it runs here on the GL thread.
            surfaceTexture.updateTexImage();

            int oesTexId = textureId;

            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            GlUtil.checkGlError("mPreRGBABuffer before");
            // preProcess returns the texture id that the effect step reads in place of the raw OES
            // texture.
            oesTexId = frameRenderer.preProcess(oesTexId, null);
            GlUtil.checkGlError("mPreRGBABuffer end");

            GlUtil.checkGlError("process before");
            // The effect writes into processTextures[0] using the preview size and the rotation
            // from getDeviceRotation; a return value of 0 means success.
            int processCode = renderManager.process(oesTexId, processTextures[0], previewImageWidth, previewImageHeight, getDeviceRotation());
            GlUtil.checkGlError("process end");

            // On failure the pre-processed frame is drawn without the effect, so the preview keeps
            // running, and the error code is reported as an event.
            if (processCode == 0) {
                oesTexId = processTextures[0];
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("process_code", "" + processCode);
                    DefaultEventLogger.logEvent("effect_process_fail", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 绘制到屏幕
            GLES20.glViewport(viewportX, viewportY, imageRenderWidth, imageRenderHeight);
            // Draws into the viewport from calculateImageRenderSize, so any overflow beyond the
            // surface is cut evenly from both sides.
            frameRenderer.drawFrame(oesTexId);
            Logger.i(logTag, "onDrawFrame end");
        }
    }

    /**
     * Asks the camera for a still shot; the callback decodes the JPEG, orients it, saves it under
     * a generated name and passes the path to listener. If the camera is null, data is empty or
     * the format is not JPEG, nothing is saved and listener is not called.
     */
    public void takePicture(final PhotoSavedListener listener) {
        cameraProxy.takePicture((data, camera) -> {
            if (camera != null) {
                if (data != null && data.length != 0) {
                    Camera.Parameters parameters = camera.getParameters();
                    // 256 is the value of ImageFormat.JPEG, the only format decoded here.
                    if (parameters.getPictureFormat() == 256) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        bitmap = rotateAndMirror(bitmap);
                        String photoPath = FileUtils.createFileName(context, "calvanix_single_");
                        FileUtils.saveBitmap(bitmap, photoPath);
                        if (listener != null) {
                            listener.onPhotoSaved(photoPath);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rotates by the camera orientation and, for mirrored cameras, flips horizontally; the flip is
     * applied after the rotation, so it swaps left and right of the already rotated picture.
     */
    public Bitmap rotateAndMirror(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(cameraProxy.getOrientation());
        if (cameraProxy.isMirrored()) {
            matrix.postScale(-1.0F, 1.0F);
        }

        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap can hand back the source itself when the matrix changes nothing, so the
        // source is recycled only when a new bitmap was made.
        if (result != source && source != null && !source.isRecycled()) {
            source.recycle();
        }

        return result;
    }


    private void setupTextureAndPreview() {
        Logger.i(logTag, "setupTextureAndPreview begin");
        // Texture and SurfaceTexture are created once and reused until deleteTextures resets
        // textureId to -1.
        if (textureId == -1) {
            textureId = TextureUtils.createOesTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
            Logger.d(logTag, "setupTextureAndPreview mSurfaceTexture created, mTextureId = " + textureId);
        }

        if (cameraProxy.getCamera() != null) {
            // Requests a preview and picture size near 1280x720; the sizes actually chosen are
            // read back from cameraProxy.
            setUpCamera(1280, 720);

            if (cameraProxy.getPreviewSize() != null) {
                Camera.Size previewSize = cameraProxy.getPreviewSize();
                // Swapped as described for the fields; isCanLightSwitch must compare using the
                // same swap.
                previewImageHeight = previewSize.width;
                previewImageWidth = previewSize.height;

                Logger.d(logTag, "setupTextureAndPreview  mPreviewImageWidth: " + this.previewImageWidth + ", mPreviewImageHeight: " + this.previewImageHeight);
                boolean isFrontFacing = cameraProxy.isFrontCamera();
                frameRenderer.setOrientation(cameraProxy.getOrientation(), isFrontFacing);
                // Preview is started from the main thread's looper, not the GL thread; frames then
                // arrive through frameAvailableListener.
                new Handler(Looper.getMainLooper()).post(() ->
                        cameraProxy.startPreview(surfaceTexture, null)
                );
            } else {
                Logger.e(logTag, "setupTextureAndPreview choosePreviewSize fail !!!");
            }
        } else {
            DefaultEventLogger.logStringEvent("error", "crash", "getCamera is null");
        }
        Logger.i(logTag, "setupTextureAndPreview end");
    }

    /**
     * Chooses the preview size, then the picture size, each near width x height; if the preview
     * choice fails the picture size is not attempted, and failures are only logged.
     */
    private void setUpCamera(int width, int height) {
        if (cameraProxy.getCamera() != null) {
            if (cameraProxy.choosePreviewSize(width, height)) {
                Camera.Size size = cameraProxy.getPreviewSize();
                if (size != null) {
                    Logger.d(logTag, "setUpCamera choosePreviewSize success, size != null size.width = " + size.width + ", size.height = " + size.height);
                }

                if (cameraProxy.chooseShootPictureSize(width, height)) {
                    Camera.Parameters parameters = cameraProxy.getCameraParameters();
                    size = parameters.getPictureSize();
                    if (size != null) {
                        Logger.d(logTag, "setUpCamera chooseShootPictureSize success, size != null size.width = " + size.width + ", size.height = " + size.height);
                    }
                } else {
                    Logger.d(logTag, "setUpCamera chooseShootPictureSize fail will return");
                }
            } else {
                Logger.d(logTag, "setUpCamera choosePreviewSize fail will return");
            }
        } else {
            Logger.d(logTag, "setUpCamera mCameraProxy.getCamera is null will return");
        }
    }


    /**
     * Scales the preview's aspect ratio to cover the surface in both directions and centers it,
     * cropping the overflow; with any dimension zero it leaves the previous values untouched.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void calculateImageRenderSize() {
        Logger.i(logTag, "calculateImageRenderSize begin ");

        if (surfaceWidth == 0 || surfaceHeight == 0 || previewImageWidth == 0 || previewImageHeight == 0) {
            return;
        }
        float screenRatio = (float) surfaceWidth / (float) surfaceHeight;
        float imageRatio = (float) previewImageWidth / (float) previewImageHeight;

        // Surface relatively wider than the image: width matches and height overflows. Example:
        // surface 1200x1600, preview 720x1280, ratios 0.75 > 0.5625, height
        // round(1200/0.5625)=2133, viewportY = -((2133-1600)/2) = -266.
        if (screenRatio > imageRatio) { //纵向适合
            imageRenderWidth = surfaceWidth;
            imageRenderHeight = Math.round(surfaceWidth / imageRatio);
            viewportX = 0;
            viewportY = -1 * ((imageRenderHeight - surfaceHeight) / 2);
        } else if (screenRatio == imageRatio) {
            imageRenderWidth = surfaceWidth;
            imageRenderHeight = surfaceHeight;
            viewportX = viewportY = 0;
        } else {  // 横向适合
            imageRenderHeight = surfaceHeight;
            imageRenderWidth = Math.round(surfaceHeight * imageRatio);
            viewportX = -1 * ((imageRenderWidth - surfaceWidth) / 2);
            viewportY = 0;
        }

        Logger.i(logTag, "calculateImageRenderSize end ");


    }

    /**
     * Opens the camera if none is open, resumes the GL view and sensors, and queues effect engine
     * setup on the GL thread; if opening fails it returns before resuming the view or the sensors.
     */
    public void onResume() {
        Logger.i(logTag, "onResume>>");
        paused = false;

        synchronized (this) {
            if (cameraProxy.getCamera() == null) {
                // A proxy facing of 1 selects the back camera id; otherwise the stored cameraId is
                // used.
                if (cameraProxy.getCameraFacing() == 1) {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                if (!cameraProxy.openCamera(cameraId)) {
                    Logger.e(logTag, "onResume openCamera fail, will return.");
                    return;
                }
                Logger.e(logTag, "onResume openCamera success.");
            }
        }

        glSurfaceView.forceLayout();
        glSurfaceView.requestRender();
        glSurfaceView.onResume();
        // Queued so init runs on the GL thread, where every renderManager call in this class is
        // made.
        glSurfaceView.queueEvent(() -> initFxProcessor());

        //register Sensor
        sensorManager.registerListener(sensorListener, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        accelerometer.start();
        Logger.i(logTag, "onResume<<");
    }


    /**
     * Initialises the effect engine from the model folder and returns without touching
     * fxProcessorReady when no model path is available; the outcome and code are reported as an
     * event.
     */
    private void initFxProcessor() {
        if (renderManager == null || TextUtils.isEmpty(FileUtils.getModelDir("model", "model"))) {
            return;
        }

        Logger.i(logTag, "initFXProcessor FileUtils.ASSETS_MODEL = model, FileUtils.ASSETS_MODEL= model getModeDir = " + FileUtils.getModelDir("model", "model"));
        int initResult = renderManager.init(FileUtils.getModelDir("model", "model"), "nexus", 0);
        if (initResult == 0) {
            fxProcessorReady = true;
        } else {
            fxProcessorReady = false;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("init_result", "" + fxProcessorReady);
            jsonObject.put("init_code", "" + initResult);
            DefaultEventLogger.logEvent("face_detect_init_result", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(logTag, "initFXProcessor initResult --> " + fxProcessorReady);
    }


    /**
     * Releases the camera at once, then queues cleanup on the GL thread, since textures,
     * SurfaceTexture, effect engine and frameRenderer need the GL context; sensors are
     * unregistered last.
     */
    public void onPause() {
        Logger.i(logTag, "onPause");
        paused = true;

        synchronized (this) {
            cameraProxy.releaseCamera();
        }
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Logger.i(logTag, "GLThread cleanup>> mGLInited=" + glInitialized);
                if (glInitialized) {
                    if (fxProcessorReady) {
                        renderManager.release();
                        fxProcessorReady = false;
                    }
                    deleteTextures();
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                        surfaceTexture = null;
                    }
                    frameRenderer.release();
                    // Zeroed sizes make adjustViewPort and onSurfaceChanged skip until
                    // setupTextureAndPreview sets a new preview size.
                    resetSizes();
                    glInitialized = false;

                    Logger.i(logTag, "GLThread cleanup<<");
                }
            }
        });

        glSurfaceView.onPause();

        //unregister Sensor
        sensorManager.unregisterListener(sensorListener);
        accelerometer.stop();
    }


    public void release() {
        // 这里没有实现
    }

    /**
     * Deletes both the camera and the effect textures; these are GL calls, so callers run on the
     * GL thread.
     */
    protected void deleteTextures() {
        Logger.i(logTag, "delete textures");
        deletePreviewTexture();
        deleteProcessTexture();
    }

    private void deletePreviewTexture() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        // Reset even when nothing was deleted, so setupTextureAndPreview builds a fresh texture
        // next time.
        textureId = -1;
    }

    private void deleteProcessTexture() {
        if (processTextures != null) {
            GLES20.glDeleteTextures(1, processTextures, 0);
            processTextures = null;
        }
    }

    /**
     * Fast switch used when the new camera's preview size equals the old one: only the textures
     * and SurfaceTexture are rebuilt, keeping the effect engine, frameRenderer and viewport.
     */
    private void switchCameraLight() {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                CameraRenderer.this.deleteTextures();
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                if (cameraProxy.getCamera() != null) {
                    setupTextureAndPreview();
                }

                // Cleared last so the callback and onDrawFrame resume only after the new texture
                // and preview exist.
                changingCamera = false;
                glSurfaceView.requestRender();
            }
        });
    }

    /**
     * Full switch used when the preview size changed: releases the effect engine, textures and
     * frameRenderer, zeroes the sizes, then re-initialises the engine, GL state, texture, preview
     * and viewport for the new size.
     */
    private void switchCameraWeight() {
        long beginChangePreviewSize = System.currentTimeMillis();
        glSurfaceView.queueEvent(() -> {
            Logger.i(logTag, "changePreviewSize gl begin.");
            if (fxProcessorReady) {
                renderManager.release();
                fxProcessorReady = false;
            }
            deleteTextures();
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }

            frameRenderer.release();

            resetSizes();

            if (cameraProxy.getCamera() != null) {
                initFxProcessor();

                //初始化新的opengl
                GLES20.glEnable(GL10.GL_DITHER);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);


                //设置新的相机和新的纹理
                setupTextureAndPreview();
                // Uses the surface size kept from onSurfaceChanged, which resetSizes does not
                // clear.
                adjustViewPort();

                if (previewImageWidth != 0 && previewImageHeight != 0) {
                    frameRenderer.setPreviewSize(previewImageWidth, previewImageHeight);
                } else {
                    Logger.e(logTag, "switchCamera mPreviewImageWidth = " + previewImageWidth + ", mPreviewImageHeight = " + previewImageHeight);
                }

            } else {
                Logger.e(logTag, "switchCamera getCamera is null !!!");
            }
            changingCamera = false;
            glSurfaceView.requestRender();
            Logger.d(logTag, "changePreviewSize time consume: " + (System.currentTimeMillis() - beginChangePreviewSize));
        });
    }

    /**
     * Ignored on single-camera devices or while a switch is running; otherwise sets changingCamera
     * and picks the light or full switch from the new camera's preview size.
     */
    public void switchCamera() {
        boolean isLightSwitch;

        Logger.d(logTag, "switchCamera begin");
        if (Camera.getNumberOfCameras() == 1 || changingCamera) {
            if (changingCamera) {
                Logger.d(logTag, "switchCamera, is camera changing, will return");
                return;
            }

            Logger.d(logTag, "switchCamera, this device only exist one camera, cannot switch!");
            return;
        }

        changingCamera = true;
        isLightSwitch = isCanLightSwitch(); //验证快速切镜头的是否可行
        Logger.d(logTag, "switchCamera isLightSwitch: " + isLightSwitch);
        if (isLightSwitch) {   //预览尺寸不变，只重建纹理
            Logger.d(logTag, "switchCamera will enter light class switch.");
            switchCameraLight();
        } else {  //预览尺寸改变，重建 renderManager 和 frameRenderer
            Logger.d(logTag, "switchCamera will enter weight class switch.");
            switchCameraWeight();
        }
        Logger.d(logTag, "switchCamera end");


    }

    /**
     * Performs the camera change itself: under the lock it toggles cameraId, reopens the camera
     * and chooses its sizes on the calling thread, then returns true only if the new preview size
     * equals the stored one after the width/height swap.
     */
    private boolean isCanLightSwitch() {
        boolean isCan = true;
        Logger.d(logTag, "isCanLightSwitch begin ..........");
        synchronized (this) {  //并发锁
            // Back is 0 and front is 1, so the two swap; any other value falls back to front.
            if (cameraId == 0) {
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else if (cameraId == 1) {
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }

            cameraProxy.stopPreview();
            cameraProxy.releaseCamera();
            cameraProxy.openCamera(cameraId);
            setUpCamera(1280, 720);
            Camera.Size previewSize = cameraProxy.getPreviewSize();  //预览的尺寸
            int size_width = previewSize != null ? previewSize.width : 0;
            int size_height = previewSize != null ? previewSize.height : 0;

            int height = this.previewImageHeight;
            int width = this.previewImageWidth;

            Logger.d(logTag, "switchCamera size.width = " + size_width + ", size.height = " + size_height + ", mPreviewImageHeight = " + height + ", mPreviewImageWidth = " + width);
            // Example: stored 720x1280 against a new camera size of 1280x720 matches, so the light
            // switch is used; a null size forces the full switch.
            if (previewSize == null || this.previewImageHeight != previewSize.width || this.previewImageWidth != previewSize.height) {
                isCan = false;
            }
        }

        Logger.d(logTag, "isCanLightSwitch end ..........");
        return isCan;
    }

    private void resetSizes() {
        previewImageWidth = 0;
        previewImageHeight = 0;
        imageRenderWidth = 0;
        imageRenderHeight = 0;
        viewportX = 0;
        viewportY = 0;
    }


    // 照片保存完成后回调保存路径
    public interface PhotoSavedListener {
        void onPhotoSaved(String photoPath);
    }


    /**
     * Forwards rotation-vector readings to the effect engine on the GL thread.
     */
    private class SensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // The first four values are copied because the runnable runs later, after this
            // callback has returned and the event is no longer held.
            final float[] values = {sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2], sensorEvent.values[3]};
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Readings that arrive before init are dropped, not kept for later.
                    if (!fxProcessorReady) {
                        Logger.d(logTag, "onSensorChanged FXProcessor is not init, will return");
                    } else {
                        if (renderManager != null) {
                            renderManager.setDeviceRotation(values);
                        }
                    }
                }
            });
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }


    /**
     * Maps the Accelerometer direction to the effect rotation: 0 gives 270, 1 gives 0, 2 gives 90
     * and 3 gives 180 degrees clockwise; any other value gives 0.
     */
    private static RenderManager.Rotation getDeviceRotation() {
        int orientation = Accelerometer.getDirection();

        RenderManager.Rotation rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_0;
        switch (orientation) {
            case 0:
                rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_270;
                break;
            case 1:
                rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_0;
                break;
            case 2:
                rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_90;
                break;
            case 3:
                rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_180;
        }
        return rotation;
    }

}
