/*
 * Builds the whole banner view once in the constructor and keeps it, so show and hide only attach
 * and detach that same FrameLayout, and whether it has a parent is its only shown or hidden state.
 * The click handlers read the listener field at tap time, so setListener can be called before or
 * after show, and taps do nothing while no listener is set. Nothing here hides the banner on a
 * tap; that is left to the listener.
 */
package com.calvanix.photoeditor.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.utility.e;
import com.calvanix.photoeditor.R;

/**
 * A one-line banner at the top of the screen that points to face change. A tap on it tells the
 * listener's onClick, a tap on its close mark onClose; the listener hides it.
 */
public class FaceChangeBanner {
    private final FrameLayout bannerView;
    private BannerListener listener;

    public interface BannerListener {
        void onClick();

        void onClose();
    }

    public FaceChangeBanner(Context context) {
        // The same padding goes on all four sides, and the close mark's size below comes from the
        // same call with 24.
        int padding = (int) e.b(context, 12);
        bannerView = new FrameLayout(context);
        bannerView.setBackgroundColor(Color.parseColor("#e6000000"));
        bannerView.setPadding(padding, padding, padding, padding);

        TextView text = new TextView(context);
        text.setText(R.string.face_change);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        bannerView.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));

        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setContentDescription(context.getString(R.string.cancel));
        int closeSize = (int) e.b(context, 24);
        bannerView.addView(close, new FrameLayout.LayoutParams(closeSize, closeSize,
                Gravity.CENTER_VERTICAL | Gravity.END));

        // With no listener the tap is simply dropped, so a tap before setListener is lost rather
        // than queued.
        bannerView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
        // The close mark has its own click listener, so it takes its taps itself; a tap on it
        // reaches onClose only, never the banner's onClick.
        close.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /** Adds the banner on top of the activity's content; nothing if it is already shown. */
    public void show(Activity activity) {
        // addView throws IllegalStateException for a view that already has a parent, so this guard
        // is what makes a second show do nothing; a finishing activity gets no banner.
        if (activity == null || activity.isFinishing() || bannerView.getParent() != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // As the last child added, the banner draws over the existing content at its top, at full
        // width and its own height.
        content.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void hide() {
        // instanceof is false for a null parent, so hide before show, or twice in a row, does
        // nothing.
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }
}
