/*
 * Wraps one scrollable view and answers two things for it: whether its content is at the top, and
 * how to fling it. The view is either set directly or supplied on demand by a provider. Each
 * operation checks the view's concrete type (AdapterView or AbsListView, ScrollView, RecyclerView,
 * WebView) and uses the matching helper or platform call.
 */
package com.calvanix.photoeditor.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollableViewHelper {

    public View getScrollableView() {
        // Once a provider is set, it always wins, even when it returns null. A view set through
        // setScrollableView is then ignored.
        return provider == null ? scrollableView : provider.getView();
    }

    private ScrollableViewProvider provider;

    private View scrollableView;

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    public void setScrollableViewProvider(ScrollableViewProvider provider) {
        this.provider = provider;
    }

    /**
     * The platform version is read once, when the helper is created. It decides which fling call a
     * list view gets.
     */
    private int apiLevel = Build.VERSION.SDK_INT;

    /**
     * Whether the list is at the top of it scrollable view.
     *
     * @return true whether the list is at the top, otherwise false.
     */
    public boolean isAtTop() {
        final View scrollableView = getScrollableView();
        // No view means the check answers "not at top".
        if (scrollableView == null) {
            return false;
        } else if (scrollableView instanceof AdapterView<?>) {
            return isAdapterViewAtTop((AdapterView<?>) scrollableView);
        } else if (scrollableView instanceof ScrollView) {
            return isScrollViewAtTop((ScrollView) scrollableView);
        } else if (scrollableView instanceof RecyclerView) {
            return isRecyclerViewAtTop((RecyclerView) scrollableView);
        } else if (scrollableView instanceof WebView) {
            return isWebViewAtTop((WebView) scrollableView);
        } else {
            // isAtTop throws for any other view type, while fling2 simply does nothing for one.
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
    }

    private static boolean isRecyclerViewAtTop(final RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, are handled.
            // Any other layout manager reports "not at top".
            if (layoutManager instanceof LinearLayoutManager) {
                int childAdapterPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                final View childAt = recyclerView.getChildAt(0);
                // An empty RecyclerView has no first child and always counts as at the top.
                if (childAt == null) {
                    return true;
                } else if (childAdapterPosition == 0) {
                    // The cast works because RecyclerView's child layout params extend
                    // MarginLayoutParams. The first item counts as at the top while its top edge
                    // is not above its top margin. If item 0 is not the first visible item, the
                    // method falls through to false.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) childAt.getLayoutParams();
                    return childAt.getTop() >= params.topMargin;
                }
            }
        }
        return false;
    }

    private static boolean isAdapterViewAtTop(final AdapterView<?> adapterView) {
        boolean isAtTop = false;

        if (adapterView != null) {
            int firstPos = adapterView.getFirstVisiblePosition();
            final View childAt = adapterView.getChildAt(0);
            // An empty adapter view is at the top. Otherwise item 0 must be the first visible item
            // and its top must be exactly 0, so list padding or a child shifted by even one pixel
            // gives false.
            isAtTop = childAt == null || (firstPos == 0 && childAt != null && childAt.getTop() == 0);
        }

        return isAtTop;
    }

    private static boolean isScrollViewAtTop(final ScrollView scrollView) {
        // The check uses scrollY <= 0 rather than == 0, so negative scroll values, such as during
        // overscroll, also count as at the top.
        return scrollView != null && scrollView.getScrollY() <= 0;
    }

    private static boolean isWebViewAtTop(final WebView webView) {
        return webView != null && webView.getScrollY() <= 0;
    }

    /**
     * Run a fling gesture.
     *
     * @param desiredVelocity The desired velocity, in pixels/sec
     * @param desiredDy       The desired dy, in pixels, used for lists below API 21
     * @param durationMillis  The desired duration, in millis, used for lists below API 21
     */
    @SuppressLint("NewApi")
    public void fling2(final int desiredVelocity, final int desiredDy, final int durationMillis) {
        final View scrollableView = getScrollableView();
        // On API 21 and higher, a list view is flung by velocity. Below that, it is scrolled by
        // desiredDy over durationMillis instead.
        if (scrollableView instanceof AbsListView) {
            AbsListView listView = (AbsListView) scrollableView;
            if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
                listView.fling(desiredVelocity);
            } else {
                listView.smoothScrollBy(desiredDy, durationMillis);
            }
        } else if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            scrollView.fling(desiredVelocity);
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            // A RecyclerView and a WebView get a horizontal velocity of 0, so the fling is
            // vertical only. Other view types are not flung at all.
            recyclerView.fling(0, desiredVelocity);
        } else if (scrollableView instanceof WebView) {
            WebView webView = (WebView) scrollableView;
            webView.flingScroll(0, desiredVelocity);
        }
    }

    /**
     * Lets the caller supply the scrollable view each time it is needed, instead of fixing one
     * view in advance.
     */
    public interface ScrollableViewProvider {
        View getView();
    }

}
