package com.calvanix.photoeditor.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The shutter. Its type follows the capture mode: 1 takes a photo on a tap; 0 (video) and 2 (GIF)
 * start recording on a tap and stop on the next tap or when the maximum time is reached, with a
 * progress ring. With a countdown set, a tap first runs the countdown.
 */
public class RecordButton extends View {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_GIF = 2;

    private static final int PROGRESS_COLOR = Color.parseColor("#ff3d6a");
    private static final int SHADOW_COLOR = Color.parseColor("#4d000000");

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF progressRect = new RectF();

    private RecordCallback callback;
    private CountdownTimer countDownTimer;
    private int buttonType = TYPE_PHOTO;
    private int buttonColor = Color.WHITE;
    private boolean shadow = true;
    private boolean defaultStyle = true;
    private boolean recordEnabled = true;
    private boolean recording;
    private long recordStartTime;
    private int maxRecordMilliSecond = 10000;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            if (getRecordedMilliSeconds() >= maxRecordMilliSecond) {
                endRecording();
            } else {
                invalidate();
                postOnAnimation(this);
            }
        }
    };

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);
        setClickable(true);
    }

    public interface RecordCallback {
        /** The button was pressed while idle. */
        void onPressReset();

        /** A photo is to be taken. */
        void onShutter();

        void onRecordStart();

        void onRecordEnd();
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void setMaxRecordMilliSecond(int maxRecordMilliSecond) {
        this.maxRecordMilliSecond = maxRecordMilliSecond;
    }

    public int getMaxRecordMilliSecond() {
        return maxRecordMilliSecond;
    }

    /** Time since recording started, at most the maximum; 0 when not recording. */
    public int getRecordedMilliSeconds() {
        if (!recording) {
            return 0;
        }
        return (int) Math.min(SystemClock.elapsedRealtime() - recordStartTime, maxRecordMilliSecond);
    }

    /** The countdown run before each shot; null shoots at once. */
    public void setCountDownTimer(CountdownTimer countDownTimer) {
        cancelCountDown();
        this.countDownTimer = countDownTimer;
    }

    public CountdownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void cancelCountDown() {
        if (countDownTimer != null && !countDownTimer.isFinished()) {
            countDownTimer.stop();
        }
    }

    /**
     * A tap on the sticker centred over the button while the sticker panel covers it (and the
     * button's own taps are disabled): taken as a tap on the button.
     */
    public void resetState() {
        press();
    }

    /** True draws the full-size button; false the smaller one used while a panel is open. */
    public void setDefaultStyle(boolean defaultStyle) {
        this.defaultStyle = defaultStyle;
        invalidate();
    }

    /** The button's colour, and whether it gets a shadow to stand out over the preview. */
    public void setButtonColor(int color, boolean shadow) {
        this.buttonColor = color;
        this.shadow = shadow;
        invalidate();
    }

    /** TYPE_VIDEO, TYPE_PHOTO or TYPE_GIF. A running recording is ended first. */
    public void setButtonType(int buttonType) {
        if (this.buttonType != buttonType && recording) {
            endRecording();
        }
        this.buttonType = buttonType;
        invalidate();
    }

    /** A disabled button ignores taps. */
    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && recordEnabled && !recording
                && (countDownTimer == null || countDownTimer.isFinished()) && callback != null) {
            callback.onPressReset();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!recordEnabled) {
            return handled;
        }
        press();
        return true;
    }

    private void press() {
        if (recording) {
            endRecording();
        } else if (countDownTimer != null) {
            if (countDownTimer.isFinished()) {
                countDownTimer.setListener(this::shoot);
                countDownTimer.start();
            }
        } else {
            shoot();
        }
    }

    private void shoot() {
        if (buttonType == TYPE_PHOTO) {
            if (callback != null) {
                callback.onShutter();
            }
        } else {
            recording = true;
            recordStartTime = SystemClock.elapsedRealtime();
            if (callback != null) {
                callback.onRecordStart();
            }
            postOnAnimation(progressTick);
        }
    }

    private void endRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        removeCallbacks(progressTick);
        invalidate();
        if (callback != null) {
            callback.onRecordEnd();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (recording) {
            removeCallbacks(progressTick);
            postOnAnimation(progressTick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progressTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float outer = size / 2f * (defaultStyle ? 1f : 0.8f);
        float stroke = outer * 0.1f;
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(buttonColor);
        if (shadow) {
            ringPaint.setShadowLayer(stroke, 0, 0, SHADOW_COLOR);
        } else {
            ringPaint.clearShadowLayer();
        }
        canvas.drawCircle(cx, cy, outer - stroke, ringPaint);

        float inner = outer - stroke * 2.5f;
        if (recording) {
            inner *= 0.6f;
        }
        fillPaint.setColor(buttonType == TYPE_PHOTO ? buttonColor : PROGRESS_COLOR);
        canvas.drawCircle(cx, cy, inner, fillPaint);

        if (recording && maxRecordMilliSecond > 0) {
            progressPaint.setStrokeWidth(stroke);
            float r = outer - stroke;
            progressRect.set(cx - r, cy - r, cx + r, cy + r);
            float sweep = 360f * getRecordedMilliSeconds() / maxRecordMilliSecond;
            canvas.drawArc(progressRect, -90f, sweep, false, progressPaint);
        }
    }
}
