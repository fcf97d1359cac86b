package com.calvanix.photoeditor.common.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Short fades for showing and hiding the camera's controls. */
public final class ViewAnimations {

    public static final long FADE_DURATION_MS = 200;

    private ViewAnimations() {
    }

    /** Fades the view in; it takes touches again. */
    public static void fadeIn(View view) {
        fadeIn(view, false);
    }

    /**
     * panelOver: a panel opens over the view, which gives way to it: it fades out, keeping its
     * place (INVISIBLE), and takes no touches until fadeOut(view) shows it again. Otherwise the
     * view fades in and takes touches again.
     */
    public static void fadeIn(final View view, boolean panelOver) {
        if (panelOver) {
            hide(view, View.INVISIBLE);
            return;
        }
        view.animate().cancel();
        view.setEnabled(true);
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(FADE_DURATION_MS).setListener(null).start();
    }

    /** The panel over the view closes: the view fades back in and takes touches again. */
    public static void fadeOut(View view) {
        fadeIn(view, false);
    }

    /** Fades the view out and then hides it (visibility); it takes no touches meanwhile. */
    private static void hide(final View view, final int visibility) {
        view.animate().cancel();
        view.setEnabled(false);
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().alpha(0f).setDuration(FADE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                view.setVisibility(visibility);
                view.setAlpha(1f);
            }
        }).start();
    }

    public static void animateVisibility(View view, boolean visible) {
        if (visible) {
            fadeIn(view);
        } else {
            hide(view, View.GONE);
        }
    }

    /** busy: the view ignores touches while an animation of its own runs. */
    public static void setBusy(View view, boolean busy) {
        view.setEnabled(!busy);
        view.setClickable(!busy);
    }
}
