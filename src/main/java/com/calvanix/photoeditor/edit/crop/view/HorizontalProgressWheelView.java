package com.calvanix.photoeditor.edit.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal wheel of tick marks turned by dragging. The listener gets each drag step in
 * degrees (one tick per degree) and the total turned so far.
 */
public class HorizontalProgressWheelView extends View {

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(float delta, float totalDistance);

        void onScrollEnd();
    }

    /** Short of 45, so that a fine turn never tips the image over to the next quarter turn. */
    private static final float MAX_DEGREES = 44f;

    private ScrollingListener scrollingListener;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickSpacing;
    private final float tickWidth;
    private float lastX;
    private float totalDistance;
    private boolean scrolling;

    public HorizontalProgressWheelView(Context context) {
        this(context, null);
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        tickWidth = 1.5f * density;
        tickPaint.setColor(Color.argb(160, 255, 255, 255));
        tickPaint.setStrokeWidth(tickWidth);
        middlePaint.setColor(Color.WHITE);
        middlePaint.setStrokeWidth(2 * tickWidth);
    }

    public void setScrollingListener(ScrollingListener listener) {
        scrollingListener = listener;
    }

    /** Redraws the wheel, as after the image was turned by other means. */
    public void refresh() {
        invalidate();
    }

    /** Turns the wheel back to 0. */
    public void reset() {
        totalDistance = 0f;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                scrolling = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (scrollingListener != null) {
                    scrollingListener.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Dragging right turns the image anticlockwise, as a wheel under the finger does.
                float delta = -(x - lastX) / tickSpacing;
                float total = Math.max(-MAX_DEGREES, Math.min(MAX_DEGREES, totalDistance + delta));
                delta = total - totalDistance;
                lastX = x;
                if (delta != 0f) {
                    totalDistance = total;
                    if (scrollingListener != null) {
                        scrollingListener.onScroll(delta, totalDistance);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    if (scrollingListener != null) {
                        scrollingListener.onScrollEnd();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float top = getHeight() / 4f;
        float bottom = getHeight() * 3f / 4f;
        // The ticks move with the wheel; each tick is one degree.
        float offset = (-totalDistance * tickSpacing) % tickSpacing;
        int count = (int) (getWidth() / tickSpacing) + 2;
        for (int i = -count / 2; i <= count / 2; i++) {
            float x = centerX + i * tickSpacing + offset;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            tickPaint.setAlpha(Math.max(40, 255 - (int) (Math.abs(x - centerX) / centerX * 215)));
            canvas.drawLine(x, top, x, bottom, tickPaint);
        }
        canvas.drawLine(centerX, top - tickWidth * 2, centerX, bottom + tickWidth * 2, middlePaint);
    }
}
