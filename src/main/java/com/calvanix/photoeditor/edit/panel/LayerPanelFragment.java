package com.calvanix.photoeditor.edit.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.activity.EditActivity2;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

/**
 * A tool panel that works on a layer of the edit area's size (the text and graffiti panels): the
 * layer above, a bottom bar that slides with the host's panel controller, a row of colours. Apply
 * sends the layer as a bitmap on the bitmap subject (an empty layer sends a close instead); close
 * drops the layer's content and sends on the done subject. configure must be called before the
 * view is created, and the host must be an EditActivity2.
 */
public abstract class LayerPanelFragment extends Fragment {
    protected static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xFFFF3B30, 0xFFFF8A00, 0xFFFFCC00,
            0xFF4CD964, 0xFF007AFF, 0xFF5856D6, 0xFFFF2D55
    };

    private int canvasWidth;
    private int canvasHeight;
    private PublishSubject<Bitmap> bitmapSubject;
    private PublishSubject<Void> doneSubject;
    private boolean configured = false;

    private View layer;
    private View bottomLayout;
    private int panelHeight;
    protected int currentColor = COLORS[0];
    private BottomSlideListener slideListener;

    /** The layer the tool draws on; it is sized to the edit area. */
    protected abstract View createLayer(Context context);

    /**
     * The bottom bar of the tool's controls; barColumn, colorRow, iconButton, closeButton and
     * applyButton give its parts.
     */
    protected abstract View buildBottomBar(Context context);

    /** Drops what the layer shows. */
    protected abstract void clearLayer();

    /** Called with the picked colour, after currentColor is set. */
    protected void onColorPicked(int color) {
    }

    /** Called when the layer has been drawn into the bitmap that apply sends, before it is cleared. */
    protected void onApplied() {
    }

    public void configure(int width, int height, PublishSubject<Bitmap> bitmaps, PublishSubject<Void> done) {
        canvasWidth = width;
        canvasHeight = height;
        bitmapSubject = bitmaps;
        doneSubject = done;
        configured = true;
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        if (layer != null) {
            layer.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without configure there is no canvas size and there are no subjects, so the fragment
        // removes itself and shows no view.
        if (!configured) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return null;
        }
        Context context = inflater.getContext();
        panelHeight = DensityUtils.dp2px(context, 120f);
        FrameLayout root = new FrameLayout(context);

        FrameLayout editArea = new FrameLayout(context);
        FrameLayout.LayoutParams areaParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        areaParams.bottomMargin = panelHeight;
        root.addView(editArea, areaParams);
        layer = createLayer(context);
        editArea.addView(layer, new FrameLayout.LayoutParams(canvasWidth, canvasHeight, Gravity.CENTER));

        bottomLayout = buildBottomBar(context);
        root.addView(bottomLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                panelHeight, Gravity.BOTTOM));
        bottomLayout.setTranslationY(panelHeight);

        slideListener = new BottomSlideListener() {
            @Override
            public void onSlide(float offset) {
                bottomLayout.setTranslationY(panelHeight * (1 - offset));
            }

            @Override
            public void onSlideEnd() {
            }
        };
        BottomPanelController controller = ((EditActivity2) getActivity()).getOverlayController();
        if (controller != null) {
            controller.addSlideListener(slideListener);
        }
        return root;
    }

    /** The bar's dark, padded column. */
    protected LinearLayout barColumn(Context context, int pad) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(Color.rgb(28, 28, 28));
        bar.setPadding(pad, pad, pad, pad);
        // swallow touches so they do not reach the views below
        bar.setClickable(true);
        return bar;
    }

    /** A white icon with the description (of a string resource) it is found and tapped by. */
    protected ImageView iconButton(Context context, int image, int description) {
        ImageView button = new ImageView(context);
        button.setImageResource(image);
        button.setColorFilter(Color.WHITE);
        button.setContentDescription(context.getString(description));
        return button;
    }

    /** The close icon; a click closes. */
    protected ImageView closeButton(Context context) {
        ImageView close = iconButton(context, R.mipmap.ic_close_black, R.string.close);
        close.setOnClickListener(v -> close());
        return close;
    }

    /** The orange apply square; a click runs the listener, which calls apply. */
    protected View applyButton(Context context, View.OnClickListener listener) {
        View apply = new View(context);
        apply.setBackgroundColor(getResources().getColor(R.color.editor_orange));
        apply.setContentDescription(context.getString(R.string.apply));
        apply.setOnClickListener(listener);
        return apply;
    }

    /** A row of colour swatches, the picked one opaque. */
    protected LinearLayout colorRow(Context context, int swatch, int margin) {
        LinearLayout colors = new LinearLayout(context);
        colors.setOrientation(LinearLayout.HORIZONTAL);
        colors.setGravity(Gravity.CENTER);
        List<View> swatches = new ArrayList<>();
        for (int color : COLORS) {
            View v = new View(context);
            v.setBackgroundColor(color);
            v.setAlpha(color == currentColor ? 1f : 0.5f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(swatch, swatch);
            lp.leftMargin = lp.rightMargin = margin;
            colors.addView(v, lp);
            swatches.add(v);
            v.setOnClickListener(view -> {
                currentColor = color;
                onColorPicked(color);
                for (View s : swatches) {
                    s.setAlpha(s == view ? 1f : 0.5f);
                }
            });
        }
        return colors;
    }

    /** Close: the layer's content is dropped and the done subject told. */
    protected void close() {
        clearLayer();
        doneSubject.onNext(null);
    }

    /** Apply: the layer as a bitmap on the bitmap subject, or a close when it is empty or unsized. */
    protected void apply(boolean empty) {
        if (empty || layer.getWidth() == 0 || layer.getHeight() == 0) {
            close();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
            layer.draw(new Canvas(bitmap));
            onApplied();
            clearLayer();
            bitmapSubject.onNext(bitmap);
        }
    }

    /** Runs the close steps of the panel through the host's panel controller. */
    public void showEditorAction(EditCallback callback) {
        BottomPanelController controller = ((EditActivity2) getActivity()).getOverlayController();
        if (controller != null) {
            controller.showPanel(bottomLayout, callback);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (slideListener != null && getActivity() instanceof EditActivity2) {
            BottomPanelController controller = ((EditActivity2) getActivity()).getOverlayController();
            if (controller != null) {
                controller.removeSlideListener(slideListener);
            }
        }
        slideListener = null;
        layer = null;
        bottomLayout = null;
    }
}
