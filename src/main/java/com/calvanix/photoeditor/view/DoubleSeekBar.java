package com.calvanix.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.article.common.utility.e;

/**
 * A seek bar for a range that may span both sides of zero, e.g. -100..100. The filled part runs
 * from zero (or from the end of the range nearest zero) to the thumb, and the current value is
 * drawn above the thumb.
 */
public class DoubleSeekBar extends View {

    public interface SeekProgressListener {
        /**
         * @param progress the new value, within the range
         * @param byUser   true for a drag on the bar, false for {@link #setProgress(int)}
         */
        void onSeekProgress(int progress, boolean byUser);
    }

    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private int textColor = Color.WHITE;
    private SeekProgressListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;

    public DoubleSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = e.b(context, 8);
        trackHeight = e.b(context, 2);
        trackPaint.setStrokeWidth(trackHeight);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(trackHeight);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        applyColors();
    }

    /**
     * Sets the range; the current value is moved into it if needed.
     */
    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        progress = clamp(progress);
        invalidate();
    }

    /**
     * Sets the value (clamped to the range) and reports a change with byUser false. Returns this
     * view so the caller can chain invalidate().
     */
    public DoubleSeekBar setProgress(int progress) {
        updateProgress(progress, false);
        return this;
    }

    /**
     * Colour of the value text, the thumb and the filled part; the rest of the track uses it at
     * 30% opacity.
     */
    public void setTextColor(int color) {
        textColor = color;
        applyColors();
        invalidate();
    }

    public void setOnSeekProgressListener(SeekProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                updateProgress(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float right = trackRight();
        float trackY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * 2f / 3f;
        canvas.drawLine(left, trackY, right, trackY, trackPaint);

        float originX = xOf(clamp(0));
        float thumbX = xOf(progress);
        canvas.drawLine(Math.min(originX, thumbX), trackY, Math.max(originX, thumbX), trackY, fillPaint);
        canvas.drawCircle(thumbX, trackY, thumbRadius, fillPaint);

        float textY = trackY - thumbRadius - e.b(getContext(), 6);
        canvas.drawText(String.valueOf(progress), thumbX, textY, textPaint);
    }

    private void updateProgress(int value, boolean byUser) {
        int clamped = clamp(value);
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onSeekProgress(progress, byUser);
        }
    }

    private int valueAt(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0 || max <= min) {
            return min;
        }
        float fraction = (x - trackLeft()) / width;
        return Math.round(min + fraction * (max - min));
    }

    private float xOf(int value) {
        if (max <= min) {
            return trackLeft();
        }
        return trackLeft() + (trackRight() - trackLeft()) * (value - min) / (float) (max - min);
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private int clamp(int value) {
        return Math.max(min, Math.min(max, value));
    }

    private void applyColors() {
        textPaint.setColor(textColor);
        fillPaint.setColor(textColor);
        trackPaint.setColor((textColor & 0x00FFFFFF) | 0x4D000000);
    }
}
