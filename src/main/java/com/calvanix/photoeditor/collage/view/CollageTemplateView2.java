/*
 * Draws a collage template as filled rectangles, one per cell, in a single color taken from
 * resources. setTemplate binds the template's cell list. On the first onDraw, each cell's
 * fractional rect is scaled by the view's current width and height and cached in cellRects, and
 * later draws reuse that cache until clearRects drops it.
 */
package com.calvanix.photoeditor.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.model.Cell;
import com.calvanix.photoeditor.model.CollageTemplate;

import java.util.ArrayList;
import java.util.List;

public class CollageTemplateView2 extends View {

    private static final String TAG = CollageTemplateView2.class.getSimpleName();

    private CollageTemplate template;
    private List<Cell> cells;
    // 用于存储Cell的坐标RectF
    private List<RectF> cellRects;

    private Paint paint;

    public CollageTemplateView2(Context context) {
        super(context);

        initPaint();
    }

    public CollageTemplateView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.collage_template_color));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * A null template is rejected, and the previously bound template and cells stay in place. The
     * cached cellRects are not touched here, so draws keep showing the old rects until clearRects
     * is called.
     */
    public void setTemplate(CollageTemplate template) {
        if (template == null) {
            g.e(TAG, "setTemplate, input data Illegal, will return ");
        } else {
            this.template = template;
            this.cells = template.geTemplateData();
        }
    }

    /**
     * Dropping the cache makes the next onDraw rescale every cell from the view's size at that
     * time.
     */
    public void clearRects() {
        cellRects = null;
    }

    /**
     * 计算每个cell的rectF数据（这里计算成实际数据）
     */
    private void computeRects() {
        int width = getWidth();
        int height = getHeight();
        if (cells != null && cells.size() > 0) {
            cellRects = new ArrayList<>(cells.size());
            for (Cell cell : cells) {
                // The copy keeps the cell's own fractional rect unchanged. For example, a cell
                // rect of (0.5, 0, 1, 0.5) in a 400 x 300 view becomes (200, 0, 400, 150).
                RectF rect = new RectF(cell.getRectF());
                rect.left *= width;
                rect.top *= height;
                rect.right *= width;
                rect.bottom *= height;
                cellRects.add(rect);
            }
        }
    }

    public CollageTemplate getBindTemplate() {
        return this.template;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cells != null) {

            if (cellRects == null) {
                computeRects();
            }

            // an empty cell list leaves no rects to draw
            if (cellRects != null) {
                for (RectF rect : cellRects) {
                    canvas.drawRect(rect, paint);
                }
            }
        }
    }
}
