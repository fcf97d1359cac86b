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
        fadeIn(view, true);
    }

    /** Fades the view in; enabled: whether it takes touches once shown. */
    public static void fadeIn(final View view, boolean enabled) {
        view.animate().cancel();
        view.setEnabled(enabled);
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(FADE_DURATION_MS).setListener(null).start();
    }

    /** Fades the view out and then hides it (GONE); it takes no touches meanwhile. */
    public static void fadeOut(View view) {
        fadeOut(view, false);
    }

    /** Fades the view out and then hides it (GONE); enabled: whether it keeps taking touches. */
    public static void fadeOut(final View view, boolean enabled) {
        view.animate().cancel();
        view.setEnabled(enabled);
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().alpha(0f).setDuration(FADE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        }).start();
    }

    public static void animateVisibility(View view, boolean visible) {
        if (visible) {
            fadeIn(view);
        } else {
            fadeOut(view);
        }
    }

    /** busy: the view ignores touches while an animation of its own runs. */
    public static void setBusy(View view, boolean busy) {
        view.setEnabled(!busy);
        view.setClickable(!busy);
    }
}
