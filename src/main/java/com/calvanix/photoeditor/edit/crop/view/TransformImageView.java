package com.calvanix.photoeditor.edit.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a bitmap turned by an angle and scaled by a factor. The image lies in a frame: the bitmap
 * turned by the nearest quarter turn, fitted into the view with padding. For the remaining fine
 * angle the image is scaled up so that it still covers the whole frame.
 */
public class TransformImageView extends View {

    public interface TransformImageListener {
        void onScale(float currentScale);

        void onRotate(float currentAngle);
    }

    protected Bitmap bitmap;
    /** Total rotation in degrees. */
    protected float angle;
    /** The user's zoom on top of the cover scale, at least 1. */
    protected float userScale = 1f;
    /** The frame in view coordinates. */
    protected final RectF frameRect = new RectF();
    protected TransformImageListener transformListener;
    protected float framePadding;

    private final Matrix drawMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePadding = 16 * context.getResources().getDisplayMetrics().density;
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformListener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        angle = 0f;
        userScale = 1f;
        updateFrame();
        onFrameChanged();
        invalidate();
    }

    public float getCurrentAngle() {
        return angle;
    }

    /** Turns the image by delta degrees. */
    public void rotateBy(float delta) {
        if (delta == 0f) {
            return;
        }
        int quarter = quarterTurns();
        angle += delta;
        if (quarterTurns() != quarter) {
            updateFrame();
            onFrameChanged();
        }
        invalidate();
        if (transformListener != null) {
            transformListener.onRotate(angle);
        }
    }

    /** Sets the user's zoom, kept between 1 and 5. */
    protected void scaleTo(float scale) {
        float clamped = Math.max(1f, Math.min(5f, scale));
        if (clamped == userScale) {
            return;
        }
        userScale = clamped;
        invalidate();
        if (transformListener != null) {
            transformListener.onScale(userScale);
        }
    }

    /** Called when the frame has moved or changed size. */
    protected void onFrameChanged() {
    }

    /** The nearest quarter turn of the angle, 0..3. */
    protected int quarterTurns() {
        int q = Math.round(angle / 90f) % 4;
        return q < 0 ? q + 4 : q;
    }

    /** The angle left after the nearest quarter turn, -45..45. */
    protected float fineAngle() {
        return angle - Math.round(angle / 90f) * 90f;
    }

    /** The frame's width in bitmap pixels. */
    protected int frameBitmapWidth() {
        return quarterTurns() % 2 == 0 ? bitmap.getWidth() : bitmap.getHeight();
    }

    protected int frameBitmapHeight() {
        return quarterTurns() % 2 == 0 ? bitmap.getHeight() : bitmap.getWidth();
    }

    /** The scale at which the image, turned by the fine angle, covers its whole frame. */
    protected static float coverScale(float width, float height, float fineAngle) {
        double rad = Math.toRadians(Math.abs(fineAngle));
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        return Math.max((width * cos + height * sin) / width, (width * sin + height * cos) / height);
    }

    /** The image's total scale relative to its frame. */
    protected float contentScale() {
        return coverScale(frameBitmapWidth(), frameBitmapHeight(), fineAngle()) * userScale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFrame();
        onFrameChanged();
    }

    private void updateFrame() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            frameRect.setEmpty();
            return;
        }
        float availW = getWidth() - 2 * framePadding;
        float availH = getHeight() - 2 * framePadding;
        float bw = frameBitmapWidth();
        float bh = frameBitmapHeight();
        float fit = Math.min(availW / bw, availH / bh);
        float fw = bw * fit;
        float fh = bh * fit;
        float left = (getWidth() - fw) / 2f;
        float top = (getHeight() - fh) / 2f;
        frameRect.set(left, top, left + fw, top + fh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || frameRect.isEmpty()) {
            return;
        }
        float fit = frameRect.width() / frameBitmapWidth();
        float scale = fit * contentScale();
        drawMatrix.reset();
        drawMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        drawMatrix.postRotate(angle);
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(frameRect.centerX(), frameRect.centerY());
        canvas.save();
        canvas.clipRect(frameRect);
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
        canvas.restore();
    }
}
