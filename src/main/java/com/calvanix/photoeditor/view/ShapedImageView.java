/*
 * Clips whatever the ImageView draws to a circle. onSizeChanged rebuilds one shared Path for each
 * new size. onDraw clips the canvas to that path around the normal ImageView drawing.
 */
package com.calvanix.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that shows its content cut to a circle (the largest one that fits inside the
 * padding, centred), e.g. for user avatars.
 */
public class ShapedImageView extends AppCompatImageView {
    /**
     * Kept as a field and rebuilt only on size changes, so onDraw allocates no path per frame.
     */
    private final Path clipPath = new Path();

    public ShapedImageView(Context context) {
        this(context, null);
    }

    public ShapedImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: w=200, h=120 with padding 10 on every side gives a 180x100 content box, so the
        // circle sits at (100, 60) with radius 50.
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        // Without the reset, each size change would add another circle to the same path.
        clipPath.reset();
        clipPath.addCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f,
                Math.min(contentWidth, contentHeight) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving first and restoring after keeps the circular clip from reaching anything the view
        // draws after onDraw.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
