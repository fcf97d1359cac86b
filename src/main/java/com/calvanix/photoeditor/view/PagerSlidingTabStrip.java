/*
 * Shows one text tab per pager page in a horizontally scrolling row and draws an indicator bar
 * under the current tab. setViewPager registers the inner page listener and calls
 * notifyDataSetChanged, which rebuilds the tabs from the adapter's titles. While the pager moves,
 * that listener updates currentPosition and currentPositionOffset, which onDraw uses to slide the
 * bar between tabs, and on selection updates selectedPosition, which updateTabStyles uses to
 * colour the chosen tab. Each pager callback reaches the delegate listener after the strip has
 * handled it.
 */
package com.calvanix.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.utility.e;

/**
 * A row of text tabs, one per page of a ViewPager (titles from the adapter's getPageTitle), with
 * an indicator line under the current tab that follows the pager while it scrolls. Tapping a tab
 * reports it to the {@link OnTabClickListener} and then shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabClickListener tabClickListener;

    /**
     * currentPosition and currentPositionOffset follow the scroll (the page at the left edge and
     * how far, 0 to 1, the pager has moved toward the next) and place the indicator;
     * selectedPosition is the selected page and only sets text colours, so the two can differ
     * during a swipe.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int selectedPosition = 0;

    private int textColor = 0xFF666666;
    private int textSelectedColor = Color.BLACK;
    private int indicatorColor = Color.BLACK;
    /**
     * textSize, indicatorHeight and tabPadding are all in pixels.
     */
    private int textSize;
    private int indicatorHeight;
    private int tabPadding;
    /**
     * When true and the tabs are narrower than this view, they share its width equally.
     */
    private boolean autoExpand = true;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill-viewport lets tabsContainer stretch to the strip's width so weighted tabs can fill
        // it; setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and the
        // indicator is drawn there.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        indicatorHeight = (int) e.b(context, 2);
        tabPadding = (int) e.b(context, 16);
        indicatorPaint.setColor(indicatorColor);
    }

    /**
     * Builds the tabs from the pager's adapter and follows its page changes. Set the adapter first
     * (or call {@link #notifyDataSetChanged()} after setting it).
     */
    public void setViewPager(ViewPager pager) {
        // Unregisters from the previous pager so its page changes no longer move this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page changes after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Rebuilds the tabs after the pager's adapter changed.
     */
    public void notifyDataSetChanged() {
        // Views are removed before the null check, so with no pager the strip is left empty.
        tabsContainer.removeAllViews();
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        // The indicator and the selected colour both restart on the pager's current page with no
        // offset.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
        // Posted because the new tabs are not laid out yet; scrollToChild reads the tab's left and
        // width, which are only valid after the next layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    public void setTextSelectedColor(int color) {
        this.textSelectedColor = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        indicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * @param textSizePx tab text size in pixels
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
        requestLayout();
    }

    /**
     * position is captured by the click listener; the tab-click listener is told before
     * setCurrentItem, so during its call the old page is still current.
     */
    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only TextView children are styled; the size is applied in pixel units to match
     * setTextSize(int), and invalidate redraws the indicator.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTextColor(i == selectedPosition ? textSelectedColor : textColor);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the tabs at their own width first; expand them only if they all fit.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Weights are reset on every pass because an earlier pass may have left them set, and
            // the fit check below must see the tabs' natural widths, not the expanded ones.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabsContainer.getChildAt(i).getLayoutParams();
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.weight = 0f;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding is subtracted because tabsContainer lies inside it; e.g. a 360px strip with
        // three tabs measuring 80, 100 and 90 (270 in all) gets weight 1 each, so 120px per tab,
        // while tabs totalling 400 keep their own widths and the strip scrolls.
        int available = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (autoExpand && tabsContainer.getChildCount() > 0 && tabsContainer.getMeasuredWidth() <= available) {
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabsContainer.getChildAt(i).getLayoutParams();
                lp.width = 0;
                lp.weight = 1f;
            }
            // The second measure is what applies the equal weights.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when no tab exists at currentPosition, for example before any tabs are
        // built.
        if (isInEditMode() || tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View currentTab = tabsContainer.getChildAt(currentPosition);
        // Tab bounds are relative to tabsContainer, so the container's left is added to place the
        // bar in the strip's own content coordinates.
        float left = tabsContainer.getLeft() + currentTab.getLeft();
        float right = tabsContainer.getLeft() + currentTab.getRight();
        // Between two pages the line moves and resizes towards the next tab.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend by the page offset; e.g. offset 0.25 with the current tab's left at 0
            // and the next tab's left at 100 gives a left edge of 25.
            left = currentPositionOffset * (tabsContainer.getLeft() + nextTab.getLeft()) + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * (tabsContainer.getLeft() + nextTab.getRight()) + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // Inset by tabPadding so the bar spans the tab's text area, and drawn along the bottom
        // indicatorHeight pixels.
        canvas.drawRect(left + tabPadding, height - indicatorHeight, right - tabPadding, height, indicatorPaint);
    }

    /**
     * Scrolls the strip so the tab (moved by offset pixels) stays in view, centred where
     * possible.
     */
    private void scrollToChild(int position, int offset) {
        // Positions without a tab are ignored.
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // Target centres the tab; e.g. a 360px strip and a 100px tab at left 500 with offset 0
        // gives 500 - 130 = 370, and a negative result near the start is raised to 0.
        int target = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, target), 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager reports the page at the left edge plus a 0 to 1 offset toward the next
            // page.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                // The offset in pixels is scaled by the current tab's width, so the strip scrolls
                // smoothly toward the next tab as the page moves.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection changes only the text colours; the indicator follows onPageScrolled.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // On idle the bar snaps to the pager's current page with zero offset, so it rests
            // under a whole tab whatever the last scroll callback left behind.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
