/*
 * Shows how far a multi-shot collage has got, as a grid drawn inside a frame of the collage's
 * shape. setLayout sets the shape and grid and starts over through reset. Each show call counts
 * one more shot and starts a looping blink on the next empty cell. reset and stopAnimation cancel
 * that blink, and leaving the window does too. onDraw reads the shared counters and the blink
 * alpha, fits the frame into the padded area and draws the cells row by row.
 */
package com.calvanix.photoeditor.collage.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The collage progress tip: a small frame in the collage's shape (aspect mode 0 = 9:16,
 * 1 = 3:4, 2 = 1:1) split into span columns and space rows. Cells of the shots taken so far are
 * filled; the next one blinks.
 */
public class CollageTipView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    private int aspectMode = 1;
    private int columns = 2;
    private int rows = 2;
    private int taken;
    private float blinkAlpha = 1f;
    private ValueAnimator blinkAnimator;

    public CollageTipView(Context context) {
        this(context, null);
    }

    public CollageTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        linePaint.setColor(Color.WHITE);
        linePaint.setShadowLayer(2 * density, 0, 0, Color.parseColor("#4d000000"));
        fillPaint.setColor(Color.WHITE);
    }

    /** The collage's aspect mode and its grid: span columns by space rows. Starts over. */
    public void setLayout(int aspectMode, int span, int space) {
        this.aspectMode = aspectMode;
        // Span and space below 1 become 1, so onDraw never divides the frame by zero columns or
        // rows.
        this.columns = Math.max(1, span);
        this.rows = Math.max(1, space);
        reset();
    }

    /** Marks one more shot taken and blinks the next cell. */
    public void show() {
        // The count stops at the number of cells, so extra show calls leave it full and do nothing
        // more.
        if (taken < columns * rows) {
            taken++;
        }
        startBlinking();
        invalidate();
    }

    /** No shots taken. */
    public void reset() {
        taken = 0;
        stopAnimation();
        invalidate();
    }

    public void stopAnimation() {
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
        // The blink alpha goes back to full, so no value from an old blink is left over.
        blinkAlpha = 1f;
        invalidate();
    }

    private void startBlinking() {
        // Only one animator runs at a time, and none is started once every cell is taken, because
        // no cell is left to blink.
        if (blinkAnimator != null || taken >= columns * rows) {
            return;
        }
        // The alpha moves between 0.2 and 0.8 over 500 ms and then reverses, so one full blink
        // takes a second; that is alpha 51 to 204 out of 255.
        blinkAnimator = ValueAnimator.ofFloat(0.2f, 0.8f);
        blinkAnimator.setDuration(500);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.addUpdateListener(animation -> {
            blinkAlpha = (float) animation.getAnimatedValue();
            invalidate();
        });
        blinkAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it is cancelled here, or it would keep redrawing a view
        // that is no longer shown.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        // Any mode other than 0 or 1 counts as 1:1. For example, mode 1 in a 300 x 300 area gives
        // frameWidth = min(300, 225) = 225 and frameHeight 300, centred with 37.5 px on each side.
        float ratio = aspectMode == 0 ? 9f / 16f : (aspectMode == 1 ? 3f / 4f : 1f);
        float frameWidth = Math.min(availableWidth, availableHeight * ratio);
        float frameHeight = frameWidth / ratio;
        float left = getPaddingLeft() + (availableWidth - frameWidth) / 2f;
        float top = getPaddingTop() + (availableHeight - frameHeight) / 2f;
        float cellWidth = frameWidth / columns;
        float cellHeight = frameHeight / rows;
        for (int i = 0; i < columns * rows; i++) {
            // Cells are numbered left to right, then top to bottom; with 2 columns, i = 3 is
            // column 1, row 1.
            int column = i % columns;
            int row = i / columns;
            cell.set(left + column * cellWidth, top + row * cellHeight,
                    left + (column + 1) * cellWidth, top + (row + 1) * cellHeight);
            // Taken cells are filled at alpha 204 (80%). The cell right after them is filled only
            // while the blink runs. The outline is drawn last, so it stays visible over the fill.
            if (i < taken) {
                fillPaint.setAlpha(204);
                canvas.drawRect(cell, fillPaint);
            } else if (i == taken && blinkAnimator != null) {
                fillPaint.setAlpha((int) (255 * blinkAlpha));
                canvas.drawRect(cell, fillPaint);
            }
            canvas.drawRect(cell, linePaint);
        }
    }
}
