package com.calvanix.photoeditor.edit.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.activity.EditActivity2;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.DensityUtils;
import com.calvanix.photoeditor.edit.panel.BottomPanelController;
import com.calvanix.photoeditor.edit.panel.BottomSlideListener;
import com.calvanix.photoeditor.edit.panel.EditCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.subjects.PublishSubject;

/**
 * The text panel: the text typed in the bottom bar appears on a layer of the edit area's size, in
 * the colour picked, and the finger drags it. Apply sends the layer as a bitmap on the bitmap
 * subject (no text sends a close instead); close drops the text and sends on the done subject.
 * configure must be called before the view is created, and the host must be an EditActivity2.
 */
public class TextFragment extends Fragment {
    private static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xFFFF3B30, 0xFFFF8A00, 0xFFFFCC00,
            0xFF4CD964, 0xFF007AFF, 0xFF5856D6, 0xFFFF2D55
    };

    private int canvasWidth;
    private int canvasHeight;
    private PublishSubject<Bitmap> bitmapSubject;
    private PublishSubject<Void> doneSubject;
    private boolean configured = false;

    private FrameLayout textLayer;
    private TextView textView;
    private EditText input;
    private View bottomLayout;
    private int panelHeight;
    private int currentColor = COLORS[0];
    /** The number of texts applied and their colours, for the save and cancel events. */
    private int textCount = 0;
    private final Set<Integer> usedColors = new HashSet<>();
    private BottomSlideListener slideListener;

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
        if (textLayer != null) {
            textLayer.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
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
        textLayer = new FrameLayout(context);
        editArea.addView(textLayer, new FrameLayout.LayoutParams(canvasWidth, canvasHeight, Gravity.CENTER));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        textView.setTextColor(currentColor);
        textView.setShadowLayer(4, 0, 0, Color.argb(100, 0, 0, 0));
        textView.setGravity(Gravity.CENTER);
        textView.setOnTouchListener(new DragListener());
        textLayer.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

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

    private View buildBottomBar(Context context) {
        int pad = DensityUtils.dp2px(context, 8f);
        int swatch = DensityUtils.dp2px(context, 24f);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(Color.rgb(28, 28, 28));
        bar.setPadding(pad, pad, pad, pad);
        bar.setClickable(true);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        ImageView close = new ImageView(context);
        close.setImageResource(R.mipmap.ic_close_black);
        close.setColorFilter(Color.WHITE);
        inputRow.addView(close, new LinearLayout.LayoutParams(swatch, swatch));
        input = new EditText(context);
        input.setSingleLine(true);
        input.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        inputParams.leftMargin = inputParams.rightMargin = pad;
        inputRow.addView(input, inputParams);
        View apply = new View(context);
        apply.setBackgroundColor(getResources().getColor(R.color.editor_orange));
        inputRow.addView(apply, new LinearLayout.LayoutParams(swatch, swatch));
        bar.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout colors = new LinearLayout(context);
        colors.setOrientation(LinearLayout.HORIZONTAL);
        colors.setGravity(Gravity.CENTER);
        List<View> swatches = new ArrayList<>();
        for (int color : COLORS) {
            View v = new View(context);
            v.setBackgroundColor(color);
            v.setAlpha(color == currentColor ? 1f : 0.5f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(swatch, swatch);
            lp.leftMargin = lp.rightMargin = pad / 2;
            colors.addView(v, lp);
            swatches.add(v);
            v.setOnClickListener(view -> {
                currentColor = color;
                textView.setTextColor(color);
                for (View s : swatches) {
                    s.setAlpha(s == view ? 1f : 0.5f);
                }
            });
        }
        bar.addView(colors, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textView.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        close.setOnClickListener(v -> {
            clearText();
            doneSubject.onNext(null);
        });
        apply.setOnClickListener(v -> {
            if (TextUtils.isEmpty(input.getText()) || textLayer.getWidth() == 0 || textLayer.getHeight() == 0) {
                clearText();
                doneSubject.onNext(null);
            } else {
                Bitmap bitmap = Bitmap.createBitmap(textLayer.getWidth(), textLayer.getHeight(),
                        Bitmap.Config.ARGB_8888);
                textLayer.draw(new Canvas(bitmap));
                textCount++;
                usedColors.add(currentColor);
                clearText();
                bitmapSubject.onNext(bitmap);
            }
        });
        return bar;
    }

    private void clearText() {
        if (input != null) {
            input.setText("");
        }
        if (textView != null) {
            textView.setText("");
            textView.setTranslationX(0);
            textView.setTranslationY(0);
        }
    }

    /** Runs the close steps of the panel through the host's panel controller. */
    public void showEditorAction(EditCallback callback) {
        BottomPanelController controller = ((EditActivity2) getActivity()).getOverlayController();
        if (controller != null) {
            controller.showPanel(bottomLayout, callback);
        }
    }

    /** Drops the text on the layer and the counts recorded so far. */
    public void reset() {
        textCount = 0;
        usedColors.clear();
        clearText();
    }

    /** The number of texts applied, and their colours. */
    public Pair<Integer, Set<Integer>> getTextStats() {
        return new Pair<>(textCount, usedColors);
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
        textLayer = null;
        textView = null;
        input = null;
        bottomLayout = null;
    }

    /** Moves the text with the finger. */
    private static class DragListener implements View.OnTouchListener {
        private float lastX;
        private float lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                default:
                    return true;
            }
        }
    }
}
