package com.calvanix.photoeditor.edit.painter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
 * The graffiti panel: the finger draws on a layer of the edit area's size, in the colour picked
 * in the bottom bar. Apply sends the layer as a bitmap on the bitmap subject (nothing drawn sends
 * a close instead); close drops the strokes and sends on the done subject. configure must be
 * called before the view is created, and the host must be an EditActivity2.
 */
public class PainterFragment extends Fragment {
    private static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xFFFF3B30, 0xFFFF8A00, 0xFFFFCC00,
            0xFF4CD964, 0xFF007AFF, 0xFF5856D6, 0xFFFF2D55
    };

    private int canvasWidth;
    private int canvasHeight;
    private PublishSubject<Bitmap> bitmapSubject;
    private PublishSubject<Void> doneSubject;
    private boolean configured = false;

    private PaintView paintView;
    private View bottomLayout;
    private int panelHeight;
    private int currentColor = COLORS[2];
    /** Colours of the strokes applied so far, for the save and cancel events. */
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
        if (paintView != null) {
            paintView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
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
        paintView = new PaintView(context);
        editArea.addView(paintView, new FrameLayout.LayoutParams(canvasWidth, canvasHeight, Gravity.CENTER));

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
        int pad = DensityUtils.dp2px(context, 12f);
        int swatch = DensityUtils.dp2px(context, 28f);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(Color.rgb(28, 28, 28));
        bar.setPadding(pad, pad, pad, pad);
        // swallow touches so they do not reach the views below
        bar.setClickable(true);

        LinearLayout colors = new LinearLayout(context);
        colors.setOrientation(LinearLayout.HORIZONTAL);
        colors.setGravity(Gravity.CENTER);
        List<View> swatches = new ArrayList<>();
        for (int color : COLORS) {
            View v = new View(context);
            v.setBackgroundColor(color);
            v.setAlpha(color == currentColor ? 1f : 0.5f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(swatch, swatch);
            lp.leftMargin = lp.rightMargin = pad / 3;
            colors.addView(v, lp);
            swatches.add(v);
            v.setOnClickListener(view -> {
                currentColor = color;
                for (View s : swatches) {
                    s.setAlpha(s == view ? 1f : 0.5f);
                }
            });
        }
        bar.addView(colors, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        FrameLayout actions = new FrameLayout(context);
        ImageView close = new ImageView(context);
        close.setImageResource(R.mipmap.ic_close_black);
        close.setColorFilter(Color.WHITE);
        actions.addView(close, new FrameLayout.LayoutParams(swatch, swatch, Gravity.START | Gravity.CENTER_VERTICAL));
        ImageView undo = new ImageView(context);
        undo.setImageResource(R.mipmap.ic_back_black);
        undo.setColorFilter(Color.WHITE);
        actions.addView(undo, new FrameLayout.LayoutParams(swatch, swatch, Gravity.CENTER));
        View apply = new View(context);
        apply.setBackgroundColor(getResources().getColor(R.color.editor_orange));
        actions.addView(apply, new FrameLayout.LayoutParams(swatch, swatch, Gravity.END | Gravity.CENTER_VERTICAL));
        bar.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        close.setOnClickListener(v -> {
            paintView.clear();
            doneSubject.onNext(null);
        });
        undo.setOnClickListener(v -> paintView.undo());
        apply.setOnClickListener(v -> {
            if (paintView.isEmpty() || paintView.getWidth() == 0 || paintView.getHeight() == 0) {
                paintView.clear();
                doneSubject.onNext(null);
            } else {
                Bitmap bitmap = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(),
                        Bitmap.Config.ARGB_8888);
                paintView.draw(new Canvas(bitmap));
                usedColors.addAll(paintView.getStrokeColors());
                paintView.clear();
                bitmapSubject.onNext(bitmap);
            }
        });
        return bar;
    }

    /** Runs the close steps of the panel through the host's panel controller. */
    public void showEditorAction(EditCallback callback) {
        BottomPanelController controller = ((EditActivity2) getActivity()).getOverlayController();
        if (controller != null) {
            controller.showPanel(bottomLayout, callback);
        }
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
        if (slideListener != null && getActivity() instanceof EditActivity2) {
            BottomPanelController controller = ((EditActivity2) getActivity()).getOverlayController();
            if (controller != null) {
                controller.removeSlideListener(slideListener);
            }
        }
        slideListener = null;
        paintView = null;
        bottomLayout = null;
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
