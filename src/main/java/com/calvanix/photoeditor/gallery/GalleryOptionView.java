/*
 * An overlay that offers two choices, art effect and collage, over a dimmed background, and
 * reports the choice to one OptionClickListener. show and hide each have an instant path and an
 * animated path. The animated show slides the panel up and then pops the buttons in. The animated
 * hide fades the background and slides the panel down before going GONE. Tapping the background
 * runs the animated hide.
 */
package com.calvanix.photoeditor.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvanix.photoeditor.R;

public class GalleryOptionView extends RelativeLayout {
    public GalleryOptionView(Context context) {
        super(context);
    }

    public GalleryOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Callbacks for the two buttons; the view does not hide itself when a choice is made, so the
     * listener decides that.
     */
    public interface OptionClickListener {
        void onArtEffectSelected();
        void onCollageSelected();
    }

    private OptionClickListener clickListener;

    @BindView(R.id.bg) View mBg;
    @BindView(R.id.panel) View mPanel;
    @BindView(R.id.collage_btn) View mCollageBtn;
    @BindView(R.id.art_effect_btn) View mArtEffectBtn;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bound in onFinishInflate because the child views exist only after the layout has been
        // inflated.
        ButterKnife.bind(this);
    }

    public void show(boolean withAnimate) {
        setVisibility(VISIBLE);
        mPanel.setVisibility(VISIBLE);
        // Re-enabling undoes the disabling done by an animated hide.
        mArtEffectBtn.setEnabled(true);
        mCollageBtn.setEnabled(true);
        if (withAnimate) {
            mBg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            // Buttons start invisible.
            mArtEffectBtn.setVisibility(INVISIBLE);
            mCollageBtn.setVisibility(INVISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_quick);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    {
                        // Once the panel arrives, each button grows from 10% to full size with an
                        // overshoot over 300 ms; the visibility is set in withStartAction, so the
                        // button appears only when its scaling begins.
                        mArtEffectBtn.setScaleX(0.1f);
                        mArtEffectBtn.setScaleY(0.1f);
                        mArtEffectBtn.animate().scaleX(1).scaleY(1).setDuration(300).setInterpolator(new OvershootInterpolator()).withStartAction(() -> mArtEffectBtn.setVisibility(VISIBLE)).start();
                    }
                    {
                        mCollageBtn.setScaleX(0.1f);
                        mCollageBtn.setScaleY(0.1f);
                        // The 100 ms start delay makes the collage button pop after the art-effect
                        // button and keeps it invisible until then.
                        mCollageBtn.animate().scaleX(1).scaleY(1).setStartDelay(100).setDuration(300).setInterpolator(new OvershootInterpolator()).withStartAction(() -> mCollageBtn.setVisibility(VISIBLE)).start();
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mPanel.startAnimation(animation);
        }
    }

    public void hide(boolean animated) {
        if (!animated) {
            setVisibility(GONE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            // fillAfter keeps the background at its faded end state until clearAnimation runs in
            // onAnimationEnd.
            animation.setFillAfter(true);
            mBg.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down_quick);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Going GONE before clearing the background animation keeps the background
                    // from snapping back to full opacity while it is still visible.
                    setVisibility(GONE);
                    mBg.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // A 400 ms duration is set here, replacing whatever duration the resource gives.
            animation.setDuration(400);
            mPanel.startAnimation(animation);
            // Disabled so that a tap during the slide-out cannot fire a choice.
            mArtEffectBtn.setEnabled(false);
            mCollageBtn.setEnabled(false);
        }
    }

    public void setOnOptionClickListener(OptionClickListener listener) {
        clickListener = listener;
    }

    @OnClick(R.id.art_effect_btn)
    void onArtEffectClick() {
        // With no listener set, a tap does nothing.
        if (clickListener != null) {
            clickListener.onArtEffectSelected();
        }
    }

    @OnClick(R.id.collage_btn)
    void onCollageClick() {
        if (clickListener != null) {
            clickListener.onCollageSelected();
        }
    }

    @OnClick(R.id.bg)
    void onBgClick() {
        hide(true);
    }
}
