package com.calvanix.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bytedance.article.common.utility.e;
import com.calvanix.photoeditor.R;

/**
 * One button of the camera's front-collage row. Its layout follows from its id
 * (collage_&lt;photo ratio&gt;_&lt;photo count&gt;[_1]): the ratio of each photo, the number of photos and,
 * for the "_1" layouts, two photos stacked in one column instead of side by side. The view draws
 * that grid of photo cells over its background.
 */
public class FrontCollageImageView extends AppCompatImageView {
    /**
     * Ids in collage-type order: 3_4_4, 3_4_2, 3_4_2_1, 1_1_4, 1_1_2, 1_1_2_1, 9_16_4, 9_16_2.
     */
    private static final int[] COLLAGE_IDS = {
            R.id.collage_3_4_4, R.id.collage_3_4_2, R.id.collage_3_4_2_1,
            R.id.collage_1_1_4, R.id.collage_1_1_2, R.id.collage_1_1_2_1,
            R.id.collage_9_16_4, R.id.collage_9_16_2};
    /**
     * Photo type per collage type: 0 = 9:16, 1 = 3:4, 2 = 1:1.
     */
    private static final int[] PHOTO_TYPES = {1, 1, 1, 2, 2, 2, 0, 0};
    private static final int[] PHOTO_COUNTS = {4, 2, 2, 4, 2, 2, 4, 2};
    /**
     * True for the two-photo layouts whose photos are stacked in one column.
     */
    private static final boolean[] STACKED = {false, false, true, false, false, true, false, false};

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FrontCollageImageView(Context context) {
        this(context, null);
    }

    public FrontCollageImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrontCollageImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(e.b(context, 1.5f));
    }

    /**
     * 0..7 in the order 3_4_4, 3_4_2, 3_4_2_1, 1_1_4, 1_1_2, 1_1_2_1, 9_16_4, 9_16_2; -1 for a
     * view with another id.
     */
    public int getCollageType() {
        for (int i = 0; i < COLLAGE_IDS.length; i++) {
            if (COLLAGE_IDS[i] == getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ratio of each photo: 0 for 9:16, 1 for 3:4, 2 for 1:1 (the camera's aspect modes).
     */
    public int getPhotoType() {
        int type = getCollageType();
        return type < 0 ? 0 : PHOTO_TYPES[type];
    }

    public int getPhotoCount() {
        int type = getCollageType();
        return type < 0 ? 1 : PHOTO_COUNTS[type];
    }

    /**
     * True when two photos are stacked in one column (the collage builder's horizontal layout).
     */
    public boolean hasBackground() {
        int type = getCollageType();
        return type >= 0 && STACKED[type];
    }

    /**
     * Same as {@link #hasBackground()}.
     */
    public boolean isLayoutMirrored() {
        return hasBackground();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPhotoCount();
        int columns = count > 2 ? 2 : (hasBackground() ? 1 : 2);
        int rows = count > 2 ? 2 : (hasBackground() ? 2 : 1);
        float half = linePaint.getStrokeWidth() / 2f;
        float left = getPaddingLeft() + half;
        float top = getPaddingTop() + half;
        float right = getWidth() - getPaddingRight() - half;
        float bottom = getHeight() - getPaddingBottom() - half;
        canvas.drawRect(left, top, right, bottom, linePaint);
        for (int i = 1; i < columns; i++) {
            float x = left + (right - left) * i / columns;
            canvas.drawLine(x, top, x, bottom, linePaint);
        }
        for (int i = 1; i < rows; i++) {
            float y = top + (bottom - top) * i / rows;
            canvas.drawLine(left, y, right, y, linePaint);
        }
    }
}
