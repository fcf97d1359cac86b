package com.calvanix.photoeditor.edit.text;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.DensityUtils;
import com.calvanix.photoeditor.edit.panel.LayerPanelFragment;

import java.util.HashSet;
import java.util.Set;

/**
 * The text panel: the text typed in the bottom bar appears on a layer of the edit area's size, in
 * the colour picked, and the finger drags it. Apply sends the layer as a bitmap on the bitmap
 * subject (no text sends a close instead); close drops the text and sends on the done subject.
 * configure must be called before the view is created, and the host must be an EditActivity2.
 */
public class TextFragment extends LayerPanelFragment {
    private TextView textView;
    private EditText input;
    /** The number of texts applied and their colours, for the save and cancel events. */
    private int textCount = 0;
    private final Set<Integer> usedColors = new HashSet<>();

    @Override
    protected View createLayer(Context context) {
        FrameLayout textLayer = new FrameLayout(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        textView.setTextColor(currentColor);
        textView.setShadowLayer(4, 0, 0, Color.argb(100, 0, 0, 0));
        textView.setGravity(Gravity.CENTER);
        textView.setOnTouchListener(new DragListener());
        textLayer.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return textLayer;
    }

    @Override
    protected View buildBottomBar(Context context) {
        int pad = DensityUtils.dp2px(context, 8f);
        int swatch = DensityUtils.dp2px(context, 24f);
        LinearLayout bar = barColumn(context, pad);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.addView(closeButton(context), new LinearLayout.LayoutParams(swatch, swatch));
        input = new EditText(context);
        input.setSingleLine(true);
        input.setTextColor(Color.WHITE);
        input.setContentDescription(context.getString(R.string.text));
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        inputParams.leftMargin = inputParams.rightMargin = pad;
        inputRow.addView(input, inputParams);
        inputRow.addView(applyButton(context, v -> apply(TextUtils.isEmpty(input.getText()))),
                new LinearLayout.LayoutParams(swatch, swatch));
        bar.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        bar.addView(colorRow(context, swatch, pad / 2),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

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
        return bar;
    }

    @Override
    protected void onColorPicked(int color) {
        textView.setTextColor(color);
    }

    @Override
    protected void onApplied() {
        textCount++;
        usedColors.add(currentColor);
    }

    @Override
    protected void clearLayer() {
        if (input != null) {
            input.setText("");
        }
        if (textView != null) {
            textView.setText("");
            textView.setTranslationX(0);
            textView.setTranslationY(0);
        }
    }

    /** Drops the text on the layer and the counts recorded so far. */
    public void reset() {
        textCount = 0;
        usedColors.clear();
        clearLayer();
    }

    /** The number of texts applied, and their colours. */
    public Pair<Integer, Set<Integer>> getTextStats() {
        return new Pair<>(textCount, usedColors);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textView = null;
        input = null;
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
