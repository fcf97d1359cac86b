/*
 * Draws a rounded outline that fills the view's bounds and takes its colour from the view's
 * selected state. Overriding setSelected makes a change of selection redraw at once.
 */
package com.calvanix.photoeditor.edit.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calvanix.photoeditor.R;

/**
 * The outline of one crop ratio in the ratio list, drawn at the view's own size: orange when
 * selected, grey otherwise.
 */
public class CropSizeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int selectedColor;
    private final int unselectedColor;
    private final float radius;

    public CropSizeView(Context context) {
        this(context, null);
    }

    public CropSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are in dp and turned into pixels. At density 3 the stroke is 4.5 px wide and the
        // corner radius is 6 px.
        float density = context.getResources().getDisplayMetrics().density;
        selectedColor = context.getResources().getColor(R.color.editor_orange);
        unselectedColor = context.getResources().getColor(R.color.editor_crop_size_unselected);
        radius = 2 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * density);
    }

    /**
     * Without invalidate the new colour would show only on the next redraw that something else
     * triggers.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the rectangle is inset by half the stroke width.
        // With a 4.5 px stroke in a 60 px view the rectangle runs from 2.25 to 57.75, which keeps
        // the whole line inside the view.
        float inset = paint.getStrokeWidth() / 2f;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(isSelected() ? selectedColor : unselectedColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
