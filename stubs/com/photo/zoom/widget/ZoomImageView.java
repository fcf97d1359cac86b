// Stand-in for the zoomable image view (com.photo.zoom.widget.ZoomImageView): no registry serves it.
package com.photo.zoom.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An image view with pinch zoom (1x to 4x) and drag while zoomed, a zoom on/off switch and a
 * single-tap callback. The view always draws with a matrix: the requested scale type (default
 * FIT_CENTER) gives the base placement, the user's zoom/pan is applied on top of it.
 */
public class ZoomImageView extends ImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];

    private ScaleType fitType = ScaleType.FIT_CENTER;
    private boolean zoomable = true;
    private PhotoTapListener tapListener;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomable || getDrawable() == null) {
                    return false;
                }
                float current = currentScale();
                float target = clamp(current * detector.getScaleFactor(), MIN_SCALE, MAX_SCALE);
                float factor = target / current;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapListener != null) {
                    RectF shown = displayRect();
                    float x = 0f;
                    float y = 0f;
                    if (shown != null && shown.width() > 0 && shown.height() > 0) {
                        x = (e.getX() - shown.left) / shown.width();
                        y = (e.getY() - shown.top) / shown.height();
                    }
                    tapListener.onPhotoTap(ZoomImageView.this, x, y);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!zoomable || scaleDetector.isInProgress() || currentScale() <= MIN_SCALE) {
                    return false;
                }
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                RectF shown = displayRect();
                // Dragging sideways against an edge of the image: let a parent pager take over.
                if (shown != null && Math.abs(dx) > Math.abs(dy)) {
                    boolean atRight = shown.right <= getWidth() - getPaddingRight() + 0.5f;
                    boolean atLeft = shown.left >= getPaddingLeft() - 0.5f;
                    if ((dx > 0 && atRight) || (dx < 0 && atLeft)) {
                        disallowParentIntercept(false);
                    }
                }
                return true;
            }
        });
    }

    /** Sets the zoom factor (1 = the base fit), centred on the view; 1 also drops any pan. */
    public void setScale(float scale) {
        float target = clamp(scale, MIN_SCALE, MAX_SCALE);
        zoomMatrix.reset();
        if (target != MIN_SCALE) {
            zoomMatrix.postScale(target, target, getWidth() / 2f, getHeight() / 2f);
        }
        applyMatrix();
    }

    /** Turns pinch zoom and drag on or off; turning it off returns to scale 1. */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            setScale(MIN_SCALE);
        }
    }

    public void setOnPhotoTapListener(PhotoTapListener listener) {
        this.tapListener = listener;
    }

    /** The scale type sets the base placement of the image; the view itself draws by matrix. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            return;
        }
        if (baseMatrix == null) {
            // Called from the super constructor, before the fields exist.
            return;
        }
        fitType = scaleType;
        updateBaseMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return fitType != null ? fitType : ScaleType.FIT_CENTER;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetForNewImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetForNewImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetForNewImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            disallowParentIntercept(zoomable && currentScale() > MIN_SCALE);
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && zoomable) {
            disallowParentIntercept(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void resetForNewImage() {
        if (baseMatrix == null) {
            // Called from the super constructor, before the fields exist.
            return;
        }
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /** Places the drawable in the padded view area by the scale type. */
    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && viewW > 0 && viewH > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            if (dw > 0 && dh > 0) {
                RectF src = new RectF(0, 0, dw, dh);
                RectF dst = new RectF(0, 0, viewW, viewH);
                switch (fitType) {
                    case CENTER:
                        baseMatrix.postTranslate((viewW - dw) / 2f, (viewH - dh) / 2f);
                        break;
                    case CENTER_CROP: {
                        float s = Math.max(viewW / dw, viewH / dh);
                        baseMatrix.postScale(s, s);
                        baseMatrix.postTranslate((viewW - dw * s) / 2f, (viewH - dh * s) / 2f);
                        break;
                    }
                    case CENTER_INSIDE: {
                        float s = Math.min(1f, Math.min(viewW / dw, viewH / dh));
                        baseMatrix.postScale(s, s);
                        baseMatrix.postTranslate((viewW - dw * s) / 2f, (viewH - dh * s) / 2f);
                        break;
                    }
                    case FIT_START:
                        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                        break;
                    case FIT_END:
                        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                        break;
                    case FIT_XY:
                        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                        break;
                    default:
                        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                        break;
                }
            }
            baseMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
        }
        applyMatrix();
    }

    /** Keeps the zoomed image covering the view (or aligned as the scale type says) and draws it. */
    private void applyMatrix() {
        RectF shown = displayRect();
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (shown != null && viewW > 0 && viewH > 0) {
            float dx = offset(shown.left, shown.right, getPaddingLeft(), viewW);
            float dy = offset(shown.top, shown.bottom, getPaddingTop(), viewH);
            if (dx != 0 || dy != 0) {
                zoomMatrix.postTranslate(dx, dy);
            }
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    /** The shift that removes gaps along one axis: align when smaller than the view, else fill. */
    private float offset(float start, float end, float viewStart, float viewSize) {
        float size = end - start;
        float viewEnd = viewStart + viewSize;
        if (size <= viewSize) {
            switch (fitType) {
                case FIT_START:
                    return viewStart - start;
                case FIT_END:
                    return viewEnd - end;
                default:
                    return viewStart + (viewSize - size) / 2f - start;
            }
        }
        if (start > viewStart) {
            return viewStart - start;
        }
        if (end < viewEnd) {
            return viewEnd - end;
        }
        return 0f;
    }

    /** The drawable's bounds as currently drawn, or null without a sized drawable. */
    private RectF displayRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        return new RectF(rect);
    }

    private float currentScale() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
