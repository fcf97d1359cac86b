package com.calvanix.photoeditor.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal list that always comes to rest with one item centred on a vertical centre line.
 * When a scroll settles, the item nearest the line is moved onto it and reported through
 * {@link ScrollListener#onScrollToCenter(int)}; that item becomes the selected one.
 * The centre line is the x given to {@link #init}, in this view's coordinates (half the screen
 * width for a full-width list).
 */
public class AutoHorizontalCenterRecycleView extends RecyclerView {

    public interface ScrollListener {
        /**
         * The list has settled with the item at this adapter position on the centre line.
         */
        void onScrollToCenter(int position);

        /**
         * Forwarded from {@link RecyclerView.OnScrollListener#onScrolled}.
         */
        void onScrolled(int dx, int dy);
    }

    private int centerX;
    private ScrollListener scrollListener;
    private int selectedPosition = NO_POSITION;
    /**
     * Set while a correcting scroll issued by this view runs. The next idle state reports the
     * nearest item even if it is still off the line (the list may be unable to scroll further),
     * so the list never keeps correcting.
     */
    private boolean snapping = false;

    public AutoHorizontalCenterRecycleView(Context context) {
        this(context, null);
    }

    public AutoHorizontalCenterRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoHorizontalCenterRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    snapToCenter(true);
                } else if (newState == SCROLL_STATE_DRAGGING) {
                    snapping = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScrolled(dx, dy);
                }
            }
        });
    }

    /**
     * @param centerX    x of the centre line in this view
     * @param layoutManager the list's layout manager, set on this view
     * @param listener   receives the centred item and the scroll deltas
     */
    public void init(int centerX, LinearLayoutManager layoutManager, ScrollListener listener) {
        this.centerX = centerX;
        this.scrollListener = listener;
        setLayoutManager(layoutManager);
    }

    /**
     * Selects the item and scrolls smoothly until it sits on the centre line.
     */
    public void centerOnPosition(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        selectedPosition = position;
        View child = getLayoutManager().findViewByPosition(position);
        if (child == null) {
            // Off screen: the layout manager brings it near the middle; the snap on idle finishes.
            snapping = false;
            smoothScrollToPosition(position);
            return;
        }
        int dx = childCenter(child) - centerX;
        if (dx == 0) {
            notifyCenter(position);
        } else {
            snapping = true;
            smoothScrollBy(dx, 0);
        }
    }

    /**
     * Same as {@link #centerOnPosition(int)}.
     */
    public void smoothScrollToCenter(int position) {
        centerOnPosition(position);
    }

    /**
     * Scrolls smoothly back to the selected item; while no item is selected, moves the item nearest
     * the centre line onto it. Either way the item is reported once it is centred.
     */
    public void centerOnSelected() {
        if (selectedPosition != NO_POSITION) {
            centerOnPosition(selectedPosition);
        } else {
            snapToCenter(true);
        }
    }

    /**
     * Jumps, without animation, to the selected item. Does nothing while no item is selected.
     */
    public void scrollToSelected() {
        if (selectedPosition != NO_POSITION) {
            jumpToPosition(selectedPosition);
        }
    }

    /**
     * Moves, without animation, the item nearest the centre line onto it and reports it.
     */
    public void scrollToCenter() {
        stopScroll();
        snapToCenter(false);
    }

    /**
     * Stops any scroll and forgets the selected item.
     */
    public void reset() {
        stopScroll();
        snapping = false;
        selectedPosition = NO_POSITION;
    }

    private void jumpToPosition(final int position) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        stopScroll();
        snapping = false;
        View child = layoutManager.findViewByPosition(position);
        if (child != null) {
            scrollBy(childCenter(child) - centerX, 0);
            notifyCenter(position);
            return;
        }
        // The item's width is known only after it is laid out, so its left edge goes to the line
        // first and the half width is corrected on the next frame.
        layoutManager.scrollToPositionWithOffset(position, centerX);
        post(new Runnable() {
            @Override
            public void run() {
                View laidOut = layoutManager.findViewByPosition(position);
                if (laidOut != null) {
                    scrollBy(childCenter(laidOut) - centerX, 0);
                }
                notifyCenter(position);
            }
        });
    }

    private void snapToCenter(boolean smooth) {
        View child = findCenterChild();
        if (child == null) {
            snapping = false;
            return;
        }
        int position = getChildAdapterPosition(child);
        int dx = childCenter(child) - centerX;
        if (dx == 0 || snapping) {
            snapping = false;
            notifyCenter(position);
        } else if (smooth) {
            snapping = true;
            smoothScrollBy(dx, 0);
        } else {
            scrollBy(dx, 0);
            notifyCenter(position);
        }
    }

    private View findCenterChild() {
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(childCenter(child) - centerX);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    private static int childCenter(View child) {
        return (child.getLeft() + child.getRight()) / 2;
    }

    private void notifyCenter(int position) {
        if (position == NO_POSITION) {
            return;
        }
        selectedPosition = position;
        if (scrollListener != null) {
            scrollListener.onScrollToCenter(position);
        }
    }
}
