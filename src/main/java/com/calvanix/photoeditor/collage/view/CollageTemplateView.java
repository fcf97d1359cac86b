/*
 * Draws a collage template thumbnail whose shape follows a ratio setting, on top of what the
 * parent view draws. setRatioType changes the stored ratio, which onMeasure reads to narrow the
 * width for 3:4. Both a ratio change and a size change call clearRects from the parent class.
 * onDraw adds the selection frame after the parent's drawing, and setSelected redraws so the frame
 * shows or goes at once.
 */
package com.calvanix.photoeditor.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.collage.CollageConstant;

/**
 * A template thumbnail in the template list: the template's cells drawn at the list's ratio (1:1
 * or 3:4, width over height, within the view's size), framed in orange while selected.
 */
public class CollageTemplateView extends CollageTemplateView2 {
    private CollageConstant.RatioType ratioType = CollageConstant.RatioType.oneToOne;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CollageTemplateView(Context context) {
        this(context, null);
    }

    public CollageTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(getResources().getColor(R.color.editor_orange));
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setRatioType(CollageConstant.RatioType ratioType) {
        // Setting the same ratio again does nothing; a real change needs a new measure, because
        // onMeasure depends on the ratio, and a redraw.
        if (this.ratioType != ratioType) {
            this.ratioType = ratioType;
            clearRects();
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 3:4 keeps the height and narrows the width.
        if (ratioType == CollageConstant.RatioType.threeToFour) {
            // The width spec is ignored for 3:4, so a view measured 400 px tall becomes 300 x 400.
            setMeasuredDimension(getMeasuredHeight() * 3 / 4, getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clearRects();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // A stroke is centred on its path, so insetting by half its width keeps the whole line
            // inside the view; at density 2 the stroke is 4 px and the inset 2 px.
            float inset = selectedPaint.getStrokeWidth() / 2f;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, selectedPaint);
        }
    }
}
