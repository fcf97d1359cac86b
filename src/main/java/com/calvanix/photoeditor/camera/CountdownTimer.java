/*
 * Shows a per-second countdown in a TextView and notifies a listener when it runs out. start()
 * cancels any running Timer and task, resets remainingSeconds from totalSeconds and schedules a
 * task every 1000 ms, beginning at once. Each tick is posted to the view's UI thread, where it
 * shows, animates and decrements the number. When the count reaches zero, the tick calls stop(),
 * which clears and hides the view, and then calls onFinish().
 */
package com.calvanix.photoeditor.camera;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.calvanix.photoeditor.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    private static final String TAG = CountdownTimer.class.getSimpleName();

    private int totalSeconds;

    private TextView countdownView;

    private Timer timer = null;

    private TimerTask tickTask = null;

    private int remainingSeconds;

    private Animation scaleAnimation;

    public interface OnCountdownFinishListener {
        void onFinish();
    }

    private OnCountdownFinishListener listener;

    /**
     * True until start() runs and true again after stop(), so a timer that was never started also
     * reports finished.
     */
    private boolean finished = true;

    public CountdownTimer(int totalSeconds, TextView countdownView) {
        this.totalSeconds = totalSeconds;
        this.countdownView = countdownView;
        // One animation instance is loaded here and restarted on every tick, with an overshoot
        // curve lasting 300 ms.
        this.scaleAnimation = AnimationUtils.loadAnimation(countdownView.getContext(), R.anim.scale_in);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setDuration(300);
    }

    public void setListener(OnCountdownFinishListener listener) {
        this.listener = listener;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }

        timer = new Timer();
        if (tickTask == null) {
            // Reset on every start, so a restart counts from the full totalSeconds; for 3 the view
            // shows 3, 2 and 1 at 0, 1 and 2 seconds, and the task finishes at 3 seconds.
            remainingSeconds = totalSeconds;
            tickTask = new TimerTask() {

                @Override
                public void run() {
                    countdownView.post(() -> {
                        // A tick posted by a task that has since been cancelled or replaced is
                        // ignored.
                        if (tickTask != this) {
                            return;
                        }
                        if (remainingSeconds == 0) {
                            // stop() nulls tickTask, so any ticks from this task still queued on
                            // the view are dropped by the identity check above.
                            stop();
                            listener.onFinish();
                        } else {
                            com.bytedance.common.utility.g.b(TAG, "onTick --> " + remainingSeconds);
                            countdownView.setText(String.valueOf(remainingSeconds));
                            if (countdownView.getVisibility() != View.VISIBLE) {
                                countdownView.setVisibility(View.VISIBLE);
                            }
                            countdownView.startAnimation(scaleAnimation);
                            --remainingSeconds;
                        }
                    });
                }
            };
        }

        timer.schedule(tickTask, 0, 1000);
        finished = false;
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        // Restores the count from the current totalSeconds, so a value set through setTotalSeconds
        // is used from here on.
        remainingSeconds = totalSeconds;
        countdownView.setText("");
        countdownView.setVisibility(View.GONE);
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

}
