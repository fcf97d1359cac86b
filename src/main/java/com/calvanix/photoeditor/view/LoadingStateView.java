package com.calvanix.photoeditor.view;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.utility.e;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Covers a list while it has nothing to show: a spinning image while loading, an image and text
 * when the list is empty, or an image and text after a network error. In the error state a tap
 * anywhere on the view is emitted on {@link #retryClicks}.
 */
public class LoadingStateView extends FrameLayout {

    private final PublishSubject<Void> retrySubject = PublishSubject.create();
    /**
     * Emits (on the main thread) each tap on the view while it shows the network error.
     */
    public final Observable<Void> retryClicks = retrySubject.asObservable();

    private final ImageView imageView;
    private final TextView textView;

    @StringRes private int emptyText;
    @DrawableRes private int emptyImage;
    @StringRes private int errorText;
    @DrawableRes private int errorImage;
    @DrawableRes private int loadingImage;

    public LoadingStateView(Context context) {
        this(context, null);
    }

    public LoadingStateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) e.b(context, 12);
        content.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(textView, textParams);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * @param textColor    colour resource of the texts
     * @param emptyText    text of the empty state
     * @param emptyImage   image of the empty state
     * @param errorText    text of the network-error state
     * @param errorImage   image of the network-error state
     * @param loadingImage image spun while loading
     */
    public void setup(Context context, @ColorRes int textColor, @StringRes int emptyText, @DrawableRes int emptyImage,
                      @StringRes int errorText, @DrawableRes int errorImage, @DrawableRes int loadingImage) {
        textView.setTextColor(ContextCompat.getColor(context, textColor));
        this.emptyText = emptyText;
        this.emptyImage = emptyImage;
        this.errorText = errorText;
        this.errorImage = errorImage;
        this.loadingImage = loadingImage;
    }

    public void showLoading() {
        show(loadingImage, 0, false);
        RotateAnimation spin = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(spin);
    }

    public void showEmpty() {
        show(emptyImage, emptyText, false);
    }

    public void showNetworkError() {
        show(errorImage, errorText, true);
    }

    public void hide() {
        imageView.clearAnimation();
        setOnClickListener(null);
        setClickable(false);
        setVisibility(View.GONE);
    }

    private void show(@DrawableRes int image, @StringRes int text, boolean retryOnClick) {
        imageView.clearAnimation();
        if (image != 0) {
            imageView.setImageResource(image);
        } else {
            imageView.setImageDrawable(null);
        }
        if (text != 0) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        if (retryOnClick) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    retrySubject.onNext(null);
                }
            });
        } else {
            setOnClickListener(null);
            // Still clickable, so taps do not reach the list below.
            setClickable(true);
        }
        setVisibility(View.VISIBLE);
    }
}
