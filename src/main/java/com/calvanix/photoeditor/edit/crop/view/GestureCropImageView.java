/*
 * Keeps a crop rectangle in view coordinates over the image frame that TransformImageView provides
 * (frameRect, angle, userScale, bitmap). Touches either reshape that rectangle or change the
 * image's scale and rotation. ACTION_DOWN picks a mode from where the finger lands, a second
 * finger switches to a pinch, and each later move acts according to that mode. A wheel rotation
 * goes prepareRotate, then setIsRotateMode(true) while turning, then finishRotate, which compares
 * the angle with the one prepareRotate saved. fillCropParams turns the rectangle into fractions of
 * frameRect for CropBitmapHelper.
 */
package com.calvanix.photoeditor.edit.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * TransformImageView with a crop frame on top. One finger drags a corner of the crop frame (kept
 * at the fixed aspect ratio when one is set) or moves the whole frame; two fingers zoom the image,
 * and turn it too when rotation is enabled. The crop frame always stays inside the image's frame.
 */
public class GestureCropImageView extends TransformImageView {
    /**
     * Gesture modes held in mode. ACTION_DOWN chooses one through hitTest, a second finger sets
     * PINCH, and lifting the fingers sets NONE again.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int CORNER_LT = 2;
    private static final int CORNER_RT = 3;
    private static final int CORNER_LB = 4;
    private static final int CORNER_RB = 5;
    private static final int PINCH = 6;

    /**
     * The crop frame in view coordinates. It is empty while frameRect is empty.
     */
    private final RectF cropRect = new RectF();
    /**
     * A snapshot taken only in onFrameChanged and resetImage. tryRotate, setFixedAspsectRatio and
     * drags leave it unchanged.
     */
    private final RectF cacheCropRect = new RectF();
    /**
     * Gates the turning part of a two-finger pinch. Zooming works either way.
     */
    private boolean rotateEnabled = true;
    /**
     * Set apart from fixedAspectRatio. A corner drag keeps the ratio only when this flag is true
     * and the ratio is also above 0.
     */
    private boolean fixedRatio = false;
    private float fixedAspectRatio = 0f;
    private boolean rotateMode = false;
    private boolean showCropBorder = true;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    /**
     * How close, in pixels, a touch must be to a corner on both axes to grab it.
     */
    private final float touchSlop;
    /**
     * The smallest width or height a corner drag can leave.
     */
    private final float minCropSize;
    private final float cornerLength;

    /**
     * lastX and lastY hold the previous touch position for one-finger drags. startSpan and
     * startScale anchor the pinch zoom, and startPointerAngle is the finger-line angle at the last
     * move.
     */
    private int mode = NONE;
    private float lastX;
    private float lastY;
    private float startSpan;
    private float startScale;
    private float startPointerAngle;
    private float rotateAngleBefore;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 the slop is 48 px, the minimum crop is 96 px and each corner mark is 32 px.
        touchSlop = 24 * density;
        minCropSize = 48 * density;
        cornerLength = 16 * density;
        dimPaint.setColor(Color.argb(140, 0, 0, 0));
        dimPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1 * density);
        gridPaint.setColor(Color.argb(160, 255, 255, 255));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(0.5f * density);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(3 * density);
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    /** The crop frame in view coordinates. */
    public RectF getRelativeCropRect() {
        // Returns a copy, so a caller cannot change the live crop frame through it.
        return new RectF(cropRect);
    }

    /** The crop frame as it was after the image was laid out or last reset. */
    public RectF getCahceCropRect() {
        return new RectF(cacheCropRect);
    }

    /**
     * Turns the image by the given degrees unless a wheel rotation is running. Returns whether it
     * turned. The crop frame is reset to the new image frame.
     */
    public boolean tryRotate(float degrees) {
        // Returns false when no turn happened, either because a wheel rotation is running or
        // because there is no bitmap yet.
        if (rotateMode || bitmap == null) {
            return false;
        }
        rotateBy(degrees);
        resetCropRect();
        invalidate();
        return true;
    }

    public void setFixedRatio(boolean fixed) {
        fixedRatio = fixed;
    }

    /** Width over height; 0 frees the ratio. The crop frame becomes the largest such rectangle. */
    public void setFixedAspsectRatio(float ratio) {
        // This does not set fixedRatio. A ratio set here shapes only the reset frame unless
        // setFixedRatio(true) is also called.
        fixedAspectRatio = ratio;
        resetCropRect();
        invalidate();
    }

    /** Called before a wheel rotation starts. */
    public void prepareRotate() {
        // angle is the image's current rotation, held by TransformImageView.
        rotateAngleBefore = angle;
    }

    /** Shows the grid while the wheel turns the image. */
    public void setIsRotateMode(boolean rotateMode) {
        this.rotateMode = rotateMode;
        invalidate();
    }

    /** Called after a wheel rotation: the crop frame is put back inside the image frame. */
    public void finishRotate() {
        // When the angle has not changed, as when the wheel is touched without being turned, the
        // crop frame stays where it is.
        if (angle != rotateAngleBefore) {
            keepCropInFrame();
            invalidate();
        }
    }

    /** Back to no zoom and a crop frame over the whole image (at the fixed ratio when one is set). */
    public void resetImage() {
        userScale = 1f;
        // A free ratio is dropped so the reset frame covers the whole image. With fixedRatio set,
        // the chosen ratio survives the reset.
        if (!fixedRatio) {
            fixedAspectRatio = 0f;
        }
        resetCropRect();
        // The reset frame becomes the new snapshot that getCahceCropRect returns.
        cacheCropRect.set(cropRect);
        invalidate();
    }

    public void setShowCropBorder(boolean show) {
        showCropBorder = show;
        invalidate();
    }

    public void fillCropParams(CropParams params) {
        params.angle = angle;
        // Without a bitmap the scale is 1.
        params.scale = bitmap != null ? contentScale() : 1f;
        // Example: frameRect (100,200)-(500,500) and cropRect (200,250)-(400,450) give fractions
        // (0.25, 0.1667, 0.75, 0.8333). An empty frame yields the whole picture.
        if (frameRect.isEmpty()) {
            params.cropRect.set(0f, 0f, 1f, 1f);
        } else {
            params.cropRect.set(
                    (cropRect.left - frameRect.left) / frameRect.width(),
                    (cropRect.top - frameRect.top) / frameRect.height(),
                    (cropRect.right - frameRect.left) / frameRect.width(),
                    (cropRect.bottom - frameRect.top) / frameRect.height());
        }
    }

    @Override
    protected void onFrameChanged() {
        // Whenever the image frame changes, the crop is rebuilt for the new frame and also stored
        // as the snapshot.
        resetCropRect();
        cacheCropRect.set(cropRect);
    }

    private void resetCropRect() {
        if (frameRect.isEmpty()) {
            cropRect.setEmpty();
            return;
        }
        // The largest rectangle of the ratio is centred in the frame. For a 400×300 frame at 16/9,
        // h = 225 fits, giving 400×225. At 9/16, h would be 711, so h becomes 300 and w becomes
        // 168.75.
        if (fixedAspectRatio > 0f) {
            float w = frameRect.width();
            float h = w / fixedAspectRatio;
            if (h > frameRect.height()) {
                h = frameRect.height();
                w = h * fixedAspectRatio;
            }
            float left = frameRect.centerX() - w / 2f;
            float top = frameRect.centerY() - h / 2f;
            cropRect.set(left, top, left + w, top + h);
        } else {
            cropRect.set(frameRect);
        }
    }

    private void keepCropInFrame() {
        if (frameRect.isEmpty()) {
            return;
        }
        // A crop that no longer fits the frame, or that is empty, cannot be fixed by shifting it,
        // so it is rebuilt.
        if (cropRect.width() > frameRect.width() || cropRect.height() > frameRect.height()
                || cropRect.isEmpty()) {
            resetCropRect();
            return;
        }
        // Since the crop fits here, at most one side per axis can stick out. The crop moves by
        // exactly that overshoot, keeping its size.
        float dx = 0f;
        float dy = 0f;
        if (cropRect.left < frameRect.left) {
            dx = frameRect.left - cropRect.left;
        } else if (cropRect.right > frameRect.right) {
            dx = frameRect.right - cropRect.right;
        }
        if (cropRect.top < frameRect.top) {
            dy = frameRect.top - cropRect.top;
        } else if (cropRect.bottom > frameRect.bottom) {
            dy = frameRect.bottom - cropRect.bottom;
        }
        cropRect.offset(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so the event is not consumed while there is nothing to crop or the wheel
        // is turning the image.
        if (bitmap == null || frameRect.isEmpty() || rotateMode) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // The mode stays fixed for the whole gesture. A touch outside the crop and its
                // corners gives NONE, and its moves change nothing.
                mode = hitTest(lastX, lastY);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch. A third finger does not reset its
                // baselines.
                if (event.getPointerCount() == 2) {
                    mode = PINCH;
                    startSpan = span(event);
                    startScale = userScale;
                    startPointerAngle = pointerAngle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == PINCH && event.getPointerCount() >= 2) {
                    // The zoom is startScale × current span / startSpan, so zooming does not build
                    // up error over moves. The guard skips it when both fingers began on one spot.
                    if (startSpan > 0f) {
                        scaleTo(startScale * span(event) / startSpan);
                    }
                    if (rotateEnabled) {
                        float a = pointerAngle(event);
                        // startPointerAngle is updated after each move, so rotateBy receives only
                        // the turn since the previous move.
                        rotateBy(a - startPointerAngle);
                        startPointerAngle = a;
                    }
                } else if (mode != NONE && mode != PINCH) {
                    float x = event.getX();
                    float y = event.getY();
                    dragBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the pinch, and the remaining finger moves nothing
                // until a new ACTION_DOWN. The crop is put back inside the frame after the zoom or
                // turn.
                if (mode == PINCH) {
                    mode = NONE;
                    keepCropInFrame();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Corners are tested before the interior, top-left first. When the crop is smaller than twice
     * the slop the corner zones overlap and the earlier one wins. A touch up to the slop outside
     * the crop still grabs a corner.
     */
    private int hitTest(float x, float y) {
        if (near(x, cropRect.left) && near(y, cropRect.top)) {
            return CORNER_LT;
        } else if (near(x, cropRect.right) && near(y, cropRect.top)) {
            return CORNER_RT;
        } else if (near(x, cropRect.left) && near(y, cropRect.bottom)) {
            return CORNER_LB;
        } else if (near(x, cropRect.right) && near(y, cropRect.bottom)) {
            return CORNER_RB;
        } else if (cropRect.contains(x, y)) {
            return MOVE;
        }
        return NONE;
    }

    private boolean near(float a, float b) {
        return Math.abs(a - b) <= touchSlop;
    }

    /**
     * A move shifts the whole frame and then pushes it back inside frameRect without resizing it.
     */
    private void dragBy(float dx, float dy) {
        if (mode == MOVE) {
            cropRect.offset(dx, dy);
            keepCropInFrame();
            return;
        }
        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;
        switch (mode) {
            case CORNER_LT:
                // Each dragged edge stays within frameRect and at least minCropSize from the
                // opposite edge.
                left = clamp(left + dx, frameRect.left, right - minCropSize);
                top = clamp(top + dy, frameRect.top, bottom - minCropSize);
                break;
            case CORNER_RT:
                right = clamp(right + dx, left + minCropSize, frameRect.right);
                top = clamp(top + dy, frameRect.top, bottom - minCropSize);
                break;
            case CORNER_LB:
                left = clamp(left + dx, frameRect.left, right - minCropSize);
                bottom = clamp(bottom + dy, top + minCropSize, frameRect.bottom);
                break;
            case CORNER_RB:
                right = clamp(right + dx, left + minCropSize, frameRect.right);
                bottom = clamp(bottom + dy, top + minCropSize, frameRect.bottom);
                break;
            default:
                return;
        }
        if (fixedRatio && fixedAspectRatio > 0f) {
            // The dragged corner sets the width; the height follows the ratio from the opposite
            // corner, and the width shrinks if the height would leave the frame.
            float w = right - left;
            float h = w / fixedAspectRatio;
            // A top corner keeps the bottom edge where it is, and a bottom corner keeps the top
            // edge.
            boolean anchorBottom = mode == CORNER_LT || mode == CORNER_RT;
            float room = anchorBottom ? bottom - frameRect.top : frameRect.bottom - top;
            // Example at ratio 4/3: a drag to w = 300 wants h = 225. With only 180 px of room, h
            // becomes 180 and w becomes 240, and the dragged side is pulled back to fit.
            if (h > room) {
                h = room;
                w = h * fixedAspectRatio;
                if (mode == CORNER_LT || mode == CORNER_LB) {
                    left = right - w;
                } else {
                    right = left + w;
                }
            }
            if (anchorBottom) {
                top = bottom - h;
            } else {
                bottom = top + h;
            }
        }
        cropRect.set(left, top, right, bottom);
    }

    /**
     * If min is greater than max, min wins.
     */
    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * The distance between the first two pointers, in pixels.
     */
    private static float span(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The angle in degrees, from -180 to 180, of the line from pointer 0 to pointer 1.
     */
    private static float pointerAngle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        // Even-odd filling of the frame together with the crop dims only the part of the image
        // outside the crop.
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(frameRect, Path.Direction.CW);
        dimPath.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        if (!showCropBorder) {
            return;
        }
        // The rule-of-thirds grid shows only while the wheel turns the image or a gesture is under
        // way.
        if (rotateMode || mode != NONE) {
            float w = cropRect.width() / 3f;
            float h = cropRect.height() / 3f;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(cropRect.left + w * i, cropRect.top, cropRect.left + w * i, cropRect.bottom, gridPaint);
                canvas.drawLine(cropRect.left, cropRect.top + h * i, cropRect.right, cropRect.top + h * i, gridPaint);
            }
        }
        canvas.drawRect(cropRect, borderPaint);
        // Each corner gets two marks, cornerLength long, running inward along its two edges.
        float l = cornerLength;
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.left + l, cropRect.top, cornerPaint);
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.left, cropRect.top + l, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.top, cropRect.right - l, cropRect.top, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.top, cropRect.right, cropRect.top + l, cornerPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.left + l, cropRect.bottom, cornerPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.left, cropRect.bottom - l, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.bottom, cropRect.right - l, cropRect.bottom, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.bottom, cropRect.right, cropRect.bottom - l, cornerPaint);
    }
}
