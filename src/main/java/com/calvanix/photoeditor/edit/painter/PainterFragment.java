package com.calvanix.photoeditor.edit.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.DensityUtils;
import com.calvanix.photoeditor.edit.panel.LayerPanelFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The graffiti panel: the finger draws on a layer of the edit area's size, in the colour picked
 * in the bottom bar. Apply sends the layer as a bitmap on the bitmap subject (nothing drawn sends
 * a close instead); close drops the strokes and sends on the done subject. configure must be
 * called before the view is created, and the host must be an EditActivity2.
 */
public class PainterFragment extends LayerPanelFragment {
    private PaintView paintView;
    /** Colours of the strokes applied so far, for the save and cancel events. */
    private final Set<Integer> usedColors = new HashSet<>();

    public PainterFragment() {
        currentColor = COLORS[2];
    }

    @Override
    protected View createLayer(Context context) {
        paintView = new PaintView(context);
        return paintView;
    }

    @Override
    protected View buildBottomBar(Context context) {
        int pad = DensityUtils.dp2px(context, 12f);
        int swatch = DensityUtils.dp2px(context, 28f);
        LinearLayout bar = barColumn(context, pad);

        bar.addView(colorRow(context, swatch, pad / 3),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        FrameLayout actions = new FrameLayout(context);
        actions.addView(closeButton(context), new FrameLayout.LayoutParams(swatch, swatch, Gravity.START | Gravity.CENTER_VERTICAL));
        ImageView undo = iconButton(context, R.mipmap.ic_back_black, R.string.undo);
        undo.setOnClickListener(v -> paintView.undo());
        actions.addView(undo, new FrameLayout.LayoutParams(swatch, swatch, Gravity.CENTER));
        actions.addView(applyButton(context, v -> apply(paintView.isEmpty())),
                new FrameLayout.LayoutParams(swatch, swatch, Gravity.END | Gravity.CENTER_VERTICAL));
        bar.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return bar;
    }

    @Override
    protected void clearLayer() {
        paintView.clear();
    }

    @Override
    protected void onApplied() {
        usedColors.addAll(paintView.getStrokeColors());
    }

    /** Drops the strokes on the layer and the colours recorded so far. */
    public void reset() {
        usedColors.clear();
        if (paintView != null) {
            paintView.clear();
        }
    }

    /** The colours of the applied strokes. */
    public Set<Integer> getColors() {
        return usedColors;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        paintView = null;
    }

    /** The drawing layer: one path per stroke, each with its colour. */
    private class PaintView extends View {
        private final List<Path> paths = new ArrayList<>();
        private final List<Integer> colors = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path current;

        PaintView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(DensityUtils.dp2px(context, 4f));
        }

        boolean isEmpty() {
            return paths.isEmpty();
        }

        Set<Integer> getStrokeColors() {
            return new HashSet<>(colors);
        }

        void clear() {
            paths.clear();
            colors.clear();
            current = null;
            invalidate();
        }

        void undo() {
            if (!paths.isEmpty()) {
                paths.remove(paths.size() - 1);
                colors.remove(colors.size() - 1);
                invalidate();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    current = new Path();
                    current.moveTo(x, y);
                    paths.add(current);
                    colors.add(currentColor);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (current != null) {
                        current.lineTo(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    current = null;
                    break;
                default:
                    break;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (int i = 0; i < paths.size(); i++) {
                paint.setColor(colors.get(i));
                canvas.drawPath(paths.get(i), paint);
            }
        }
    }
}
