/*
 * Keeps a sticker's placement as a centre, scale and rotation, and rebuilds one matrix from them
 * before each draw or hit test, so the content, the frame corners and touch mapping all agree.
 * Touch handling is a small state machine held in mode: a press on the content starts DRAG, a
 * second finger switches to PINCH, a press on the bottom-right handle starts HANDLE, and lifting
 * ends it. PINCH and HANDLE both record a starting span and angle, and transformTo sets scale and
 * rotation relative to them. Subclasses supply only the content's size and drawing.
 */
package com.calvanix.photoeditor.edit.medialib.illustrator.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvanix.photoeditor.edit.medialib.illustrator.view.StickersFrameLayout;

/**
 * A sticker on a StickersFrameLayout. It covers the whole layer and draws its content moved,
 * scaled and turned by its own transform. Only touches on the content reach it: one finger moves
 * it, two fingers scale and turn it. While selected it shows a frame with a delete handle at the
 * top left and a scale-and-turn handle at the bottom right.
 */
public abstract class AbsSticker extends View {

    public enum StickersType {
        IMAGE
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 8f;

    /**
     * NaN until the first matrix build, which then puts the sticker in the middle of the view,
     * since the view has no size yet when it is built.
     */
    protected float centerX = Float.NaN;
    protected float centerY = Float.NaN;
    /**
     * In this class scale and rotation change only through transformTo: scale stays within
     * MIN_SCALE..MAX_SCALE, while rotation is in degrees and unbounded.
     */
    protected float scale = 1f;
    protected float rotation = 0f;

    private boolean stickerSelected = false;
    private OnDeleteListener deleteListener;

    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    /**
     * Gesture states. mode keeps the one in progress from one touch event to the next.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int PINCH = 2;
    private static final int HANDLE = 3;
    private int mode = NONE;
    private float lastX;
    private float lastY;
    /**
     * Values captured when a pinch or handle gesture begins. Later moves are measured against them
     * rather than against the previous event, so rounding does not build up.
     */
    private float startSpan;
    private float startAngle;
    private float startScale;
    private float startRotation;

    public AbsSticker(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 11 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
        handleMarkPaint.setColor(Color.BLACK);
        handleMarkPaint.setStyle(Paint.Style.STROKE);
        handleMarkPaint.setStrokeWidth(1.5f * density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The content's untransformed width in pixels. */
    protected abstract float getContentWidth();

    protected abstract float getContentHeight();

    /** Draws the content with its top left at 0,0 and its untransformed size. */
    protected abstract void drawContent(Canvas canvas);

    /** The content rectangle, before the transform, that counts as a hit. */
    protected RectF getHitRect() {
        // By default only the untransformed content rectangle counts; subclasses may enlarge it.
        return new RectF(0, 0, getContentWidth(), getContentHeight());
    }

    public void setDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setStickerSelected(boolean selected) {
        if (stickerSelected != selected) {
            stickerSelected = selected;
            invalidate();
        }
    }

    /** Removes the sticker from its layer and tells the delete listener. */
    public void delete() {
        // The sticker leaves the layer before the listener is told, so the listener already sees
        // the layer without it.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (deleteListener != null) {
            deleteListener.onDelete();
        }
    }

    /**
     * Centres the content on the origin first so that scaling and turning happen about its middle,
     * then moves it to centerX, centerY. For 100x50 content at scale 2 and 90°, corner 0,0 goes to
     * -50,-25, then to -100,-50, then turns to 50,-100 from the centre.
     */
    private void updateMatrix() {
        if (Float.isNaN(centerX)) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
        }
        matrix.reset();
        matrix.postTranslate(-getContentWidth() / 2f, -getContentHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * Maps a view point back into untransformed content coordinates, where the hit rect is
     * defined. The matrix is rebuilt first so the test uses the current placement.
     */
    private float[] mapToContent(float x, float y) {
        updateMatrix();
        matrix.invert(inverse);
        float[] pts = {x, y};
        inverse.mapPoints(pts);
        return pts;
    }

    /**
     * Uses the matrix as last built, so callers run updateMatrix first.
     */
    private float[] contentCorner(float cx, float cy) {
        float[] pts = {cx, cy};
        matrix.mapPoints(pts);
        return pts;
    }

    private boolean nearHandle(float x, float y, float[] handle) {
        float dx = x - handle[0];
        float dy = y - handle[1];
        // Accepts a touch within 1.5 handle radii (2.25 is 1.5 squared), so the grab area is
        // larger than the drawn circle: with 11 dp at density 2 that is 33 px.
        return dx * dx + dy * dy <= handleRadius * handleRadius * 2.25f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns before layout because updateMatrix would otherwise fix the centre at 0,0 and
        // keep it there.
        if (getWidth() == 0) {
            return;
        }
        updateMatrix();
        canvas.save();
        // The content is drawn through the matrix, while the frame and handles below use mapped
        // corners in view coordinates, so their line widths and handle size do not grow with the
        // sticker.
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
        if (stickerSelected) {
            float[] lt = contentCorner(0, 0);
            float[] rt = contentCorner(getContentWidth(), 0);
            float[] rb = contentCorner(getContentWidth(), getContentHeight());
            float[] lb = contentCorner(0, getContentHeight());
            canvas.drawLine(lt[0], lt[1], rt[0], rt[1], framePaint);
            canvas.drawLine(rt[0], rt[1], rb[0], rb[1], framePaint);
            canvas.drawLine(rb[0], rb[1], lb[0], lb[1], framePaint);
            canvas.drawLine(lb[0], lb[1], lt[0], lt[1], framePaint);
            // delete handle: a cross
            float r = handleRadius;
            canvas.drawCircle(lt[0], lt[1], r, handlePaint);
            float m = r * 0.45f;
            canvas.drawLine(lt[0] - m, lt[1] - m, lt[0] + m, lt[1] + m, handleMarkPaint);
            canvas.drawLine(lt[0] - m, lt[1] + m, lt[0] + m, lt[1] - m, handleMarkPaint);
            // scale-and-turn handle: a ring
            canvas.drawCircle(rb[0], rb[1], r, handlePaint);
            canvas.drawCircle(rb[0], rb[1], r * 0.5f, handleMarkPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                updateMatrix();
                // Handles are tested before the content so that they still work where they stick
                // out past it; only a selected sticker has them.
                if (stickerSelected) {
                    if (nearHandle(x, y, contentCorner(0, 0))) {
                        delete();
                        return true;
                    }
                    if (nearHandle(x, y, contentCorner(getContentWidth(), getContentHeight()))) {
                        mode = HANDLE;
                        // The handle gesture measures from the sticker's centre to the finger, so
                        // dragging outward scales it up and circling the centre turns it.
                        startSpan = distance(x, y, centerX, centerY);
                        startAngle = angle(centerX, centerY, x, y);
                        startScale = scale;
                        startRotation = rotation;
                        return true;
                    }
                }
                float[] p = mapToContent(x, y);
                // Returning false on a miss lets the press fall to the stickers below and then to
                // the layer, which clears the selection.
                if (!getHitRect().contains(p[0], p[1])) {
                    return false;
                }
                // Inside the layer, selecting goes through the layer so the others are deselected
                // and this sticker comes to the top.
                if (getParent() instanceof StickersFrameLayout) {
                    ((StickersFrameLayout) getParent()).select(this);
                } else {
                    setStickerSelected(true);
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger leaves the current gesture
                // as it is.
                if (event.getPointerCount() == 2) {
                    mode = PINCH;
                    startSpan = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startScale = scale;
                    startRotation = rotation;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    centerX += event.getX() - lastX;
                    centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    // The pinch always uses the pointers at indices 0 and 1.
                    float span = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    transformTo(span, angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                } else if (mode == HANDLE) {
                    float span = distance(event.getX(), event.getY(), centerX, centerY);
                    transformTo(span, angle(centerX, centerY, event.getX(), event.getY()));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) {
                    // The finger left on the screen goes on moving the sticker.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    // Taking lastX, lastY from the remaining finger prevents a jump on the next
                    // move, which would otherwise be measured from an old position.
                    mode = DRAG;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void transformTo(float span, float angle) {
        // A zero starting span (both points on one spot) skips the scale step, so there is no
        // division by zero, but rotation still follows. For example, at start scale 1, a span
        // going from 100 to 250 gives 2.5, and from 100 to 5 gives 0.05, which is clamped to 0.2.
        if (startSpan > 0f) {
            scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * span / startSpan));
        }
        // When atan2 crosses ±180 the rotation jumps by 360, which leaves the drawing unchanged.
        rotation = startRotation + angle - startAngle;
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // The direction from the first point to the second in -180..180 degrees, growing clockwise
        // on screen because y points down.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
