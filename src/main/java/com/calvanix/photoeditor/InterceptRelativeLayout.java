/*
 * A RelativeLayout that can take all touch input away from its children. While setIntercept(true)
 * is in effect it intercepts every event; otherwise the normal RelativeLayout rule applies.
 */
package com.calvanix.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {
    private boolean intercepting;

    public InterceptRelativeLayout(Context context) {
        super(context);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override // android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the rest of the gesture to this layout's onTouchEvent and cancels
        // the touch in the child.
        return this.intercepting ? true : super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean interce) {
        this.intercepting = interce;
    }
}
