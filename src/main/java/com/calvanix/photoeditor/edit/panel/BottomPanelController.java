package com.calvanix.photoeditor.edit.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens and closes the editor's tool panels. Opening hides the top and bottom bars, shrinks the
 * edit area by the panel's height and slides the panel in; closing slides it out and puts the bars
 * and the edit area back. The panels follow the slide through their BottomSlideListener, and the
 * screen through the EditCallback steps. The views are given by a subclass (EditLayoutHelper);
 * without them only the callbacks and the slide run.
 */
public class BottomPanelController {
    private static final long OPEN_DURATION = 300;

    protected View topLayout;
    protected View backView;
    protected View bottomLayout;
    protected View editLayout;

    private final List<BottomSlideListener> slideListeners = new ArrayList<>();
    private ValueAnimator animator;
    private int panelHeight;
    private boolean barsHidden = false;
    private int topVisibility;
    private int backVisibility;
    private int bottomVisibility;

    public void addSlideListener(BottomSlideListener listener) {
        if (listener != null && !slideListeners.contains(listener)) {
            slideListeners.add(listener);
        }
    }

    public void removeSlideListener(BottomSlideListener listener) {
        slideListeners.remove(listener);
    }

    /**
     * Opens a panel of the given height in pixels: onOpenStart, the bars hide, onOpenShow, then
     * the slide from 0 to 1 and onOpenEnd. Ignored while another slide runs.
     */
    public void open(int height, final EditCallback callback) {
        if (isAnimating()) {
            return;
        }
        panelHeight = height;
        callback.onOpenStart();
        hideBars();
        callback.onOpenShow();
        slide(0f, 1f, OPEN_DURATION, callback::onOpenEnd);
    }

    /**
     * Opens a panel that covers the whole screen (crop): no slide, the edit area keeps its size.
     */
    public void open(EditCallback callback) {
        if (isAnimating()) {
            return;
        }
        panelHeight = 0;
        callback.onOpenStart();
        hideBars();
        callback.onOpenShow();
        callback.onOpenEnd();
    }

    /**
     * Closes the open panel at once, without a slide: the bars and the edit area come back.
     */
    public void hide() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setEditMargin(0);
        showBars();
    }

    /**
     * Closes the panel whose bottom layout is given, running the callback's close steps.
     */
    public void showPanel(View panel, EditCallback callback) {
        attachBottomPanel(panel, new BottomPanelAnimator(callback));
    }

    /**
     * Closes the panel whose bottom layout is given: onCloseStart, the slide from 1 to 0,
     * onCloseHide, the bars and the edit area come back, then onCloseEnd. The panel's own slide
     * listener moves its layout. Ignored while another slide runs.
     */
    public void attachBottomPanel(View panel, BottomPanelAnimator panelAnimator) {
        if (isAnimating()) {
            return;
        }
        final EditCallback callback = panelAnimator.getCallback();
        callback.onCloseStart();
        slide(1f, 0f, panelAnimator.getDuration(), () -> {
            callback.onCloseHide();
            hide();
            callback.onCloseEnd();
        });
    }

    /** Drops the listeners and views; the controller is not used afterwards. */
    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        slideListeners.clear();
        topLayout = null;
        backView = null;
        bottomLayout = null;
        editLayout = null;
    }

    private boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    private void slide(float from, float to, long duration, final Runnable end) {
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(va -> {
            float fraction = (float) va.getAnimatedValue();
            setEditMargin((int) (panelHeight * fraction));
            for (BottomSlideListener listener : new ArrayList<>(slideListeners)) {
                listener.onSlide(fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (cancelled) {
                    return;
                }
                for (BottomSlideListener listener : new ArrayList<>(slideListeners)) {
                    listener.onSlideEnd();
                }
                end.run();
            }
        });
        animator.start();
    }

    private void setEditMargin(int margin) {
        if (editLayout != null && editLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) editLayout.getLayoutParams();
            if (lp.bottomMargin != margin) {
                lp.bottomMargin = margin;
                editLayout.setLayoutParams(lp);
            }
        }
    }

    private void hideBars() {
        if (barsHidden) {
            return;
        }
        barsHidden = true;
        if (topLayout != null) {
            topVisibility = topLayout.getVisibility();
            topLayout.setVisibility(View.INVISIBLE);
        }
        if (backView != null) {
            backVisibility = backView.getVisibility();
            backView.setVisibility(View.INVISIBLE);
        }
        if (bottomLayout != null) {
            bottomVisibility = bottomLayout.getVisibility();
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void showBars() {
        if (!barsHidden) {
            return;
        }
        barsHidden = false;
        if (topLayout != null) {
            topLayout.setVisibility(topVisibility);
        }
        if (backView != null) {
            backView.setVisibility(backVisibility);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(bottomVisibility);
        }
    }
}
