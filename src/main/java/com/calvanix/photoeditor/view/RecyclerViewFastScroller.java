/*
 * Draws a rounded handle at a vertical position held in fraction and keeps fraction in step with a
 * RecyclerView both ways. setRecyclerView registers a scroll listener that recomputes fraction
 * from the list's scroll offset; touches on the bar set fraction from the finger and scroll the
 * list to the item at that fraction. While the bar is pressed, list scroll callbacks are ignored,
 * so the handle stays under the finger instead of jumping to the list's own position.
 */
package com.calvanix.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.article.common.utility.e;

/**
 * A vertical fast-scroll bar placed beside a RecyclerView: its handle follows the list's scroll
 * position, and dragging or tapping the bar jumps the list to the matching item.
 */
public class RecyclerViewFastScroller extends View {
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handleRect = new RectF();
    private final float handleHeight;
    private final float handleWidth;
    private RecyclerView recyclerView;
    /**
     * Handle position, 0 (top) to 1 (bottom).
     */
    private float fraction = 0f;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // isPressed is set by onTouchEvent for the length of a touch; the list's scroll is
            // item-based and would otherwise pull the handle away from the finger.
            if (!isPressed()) {
                updateFromList();
            }
        }
    };

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewFastScroller(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleHeight = e.b(context, 48);
        handleWidth = e.b(context, 6);
        handlePaint.setColor(0x99888888);
    }

    /**
     * Attaches the bar to the list (replacing any list attached before).
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        // The handle is placed at once instead of waiting for the first scroll.
        recyclerView.addOnScrollListener(scrollListener);
        updateFromList();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN falls through to the move case, so a single tap also jumps the list.
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // track is how far the handle's top can travel, and the finger is kept at the
                // handle's centre; e.g. height 600 and handle 48 give track 552, and y 300 gives
                // (300 - 24) / 552 = 0.5.
                float track = getHeight() - handleHeight;
                fraction = track <= 0 ? 0f : Math.max(0f, Math.min(1f, (event.getY() - handleHeight / 2f) / track));
                scrollListTo(fraction);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = (getHeight() - handleHeight) * fraction;
        float left = (getWidth() - handleWidth) / 2f;
        handleRect.set(left, top, left + handleWidth, top + handleHeight);
        canvas.drawRoundRect(handleRect, handleWidth / 2f, handleWidth / 2f, handlePaint);
    }

    private void updateFromList() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        // Fraction is offset over scrollable distance; e.g. range 2000 minus extent 500 gives
        // 1500, and offset 750 gives 0.5; when everything fits, range is 0 or less and the handle
        // stays at the top.
        fraction = range <= 0 ? 0f : Math.max(0f, Math.min(1f, recyclerView.computeVerticalScrollOffset() / (float) range));
        invalidate();
    }

    private void scrollListTo(float fraction) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Maps the fraction to an item index; e.g. 101 items at 0.5 gives item 50, and 1 gives the
        // last item.
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // LinearLayoutManager can put the item at the very top; other layout managers only scroll
        // it into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}
