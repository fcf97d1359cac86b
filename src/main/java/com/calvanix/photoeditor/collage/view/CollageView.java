/*
 * Draws a collage from a template, up to three image paths' worth of photos per cell and a ratio,
 * which together make up the view's state. bindData stores all three and starts decoding the
 * photos on an IO thread; the result replaces the bitmaps on the main thread and triggers a
 * redraw. onDraw fits a rectangle of the ratio into the view and hands it to drawCollage.
 * createBitmap passes drawCollage a whole offscreen bitmap instead. changeTemplate and withRatio
 * only store their value, so a redraw needs refresh.
 */
package com.calvanix.photoeditor.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.collage.CollageConstant;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.BitmapSaver;
import com.calvanix.photoeditor.model.Cell;
import com.calvanix.photoeditor.model.CollageTemplate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * The collage preview: the template's background colour, and photo i drawn centre-cropped into
 * cell i. The collage keeps its ratio (1:1 or 3:4, width over height) and is fitted and centred
 * in the view. createBitmap draws the same collage at any size.
 */
public class CollageView extends View {
    private static final String TAG = "CollageView";

    private CollageTemplate template;
    private String[] paths;
    private CollageConstant.RatioType ratioType = CollageConstant.RatioType.oneToOne;
    private Bitmap[] bitmaps;
    private Subscription loadSubscription;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint cellPaint = new Paint();

    public CollageView(Context context) {
        super(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the photos in the template at the ratio; the photos are decoded in the background. */
    public void bindData(CollageTemplate template, String[] paths, CollageConstant.RatioType ratioType) {
        this.template = template;
        this.paths = paths;
        this.ratioType = ratioType;
        loadBitmaps();
        invalidate();
    }

    /**
     * Only the template changes here; the photos are not reloaded and nothing is redrawn until
     * refresh or some other redraw.
     */
    public CollageView changeTemplate(CollageTemplate template) {
        this.template = template;
        return this;
    }

    public CollageView withRatio(CollageConstant.RatioType ratioType) {
        this.ratioType = ratioType;
        return this;
    }

    public void refresh() {
        invalidate();
    }

    /** The collage drawn at width x height, or null when there is nothing to draw. */
    public Bitmap createBitmap(int width, int height) {
        // A failure while creating or drawing, such as running out of memory for a large bitmap,
        // is logged and also gives null.
        if (template == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The bitmap's whole area is used, so the caller's size decides the shape. Photos
            // appear only if decoding has finished; before that, only the background is drawn.
            drawCollage(new Canvas(bitmap), new RectF(0, 0, width, height));
            return bitmap;
        } catch (Throwable t) {
            g.e(TAG, Log.getStackTraceString(t));
            return null;
        }
    }

    /** The collage's fields for the leave event: the number of photos. */
    public JSONObject getTrackEventJson() {
        JSONObject params = new JSONObject();
        try {
            // The count is the number of paths given, whether or not each photo decoded.
            params.put("photo_number", paths != null ? paths.length : 0);
        } catch (JSONException e) {
            g.e(TAG, Log.getStackTraceString(e));
        }
        return params;
    }

    private void loadBitmaps() {
        // A load still running is cancelled, so its result cannot overwrite the bitmaps of the
        // newer paths.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        final String[] sources = paths;
        // Old photos are dropped at once, so until the new ones arrive each cell shows only the
        // background.
        bitmaps = null;
        if (sources == null) {
            return;
        }
        // Fewer photos get larger cells, so they are decoded larger.
        final int maxSide = sources.length <= 1 ? 1440 : sources.length <= 4 ? 1080 : 720;
        // Every photo is decoded in one task, so they appear together. If any decode throws, the
        // error is logged and bitmaps stays null.
        loadSubscription = Observable.fromCallable(() -> {
            Bitmap[] result = new Bitmap[sources.length];
            for (int i = 0; i < sources.length; i++) {
                result[i] = BitmapSaver.decode(sources[i], maxSide);
            }
            return result;
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    bitmaps = result;
                    invalidate();
                }, throwable -> g.e(TAG, Log.getStackTraceString(throwable)));
    }

    private float ratio() {
        // 3:4 gives 0.75; any other type gives 1.
        return ratioType == CollageConstant.RatioType.threeToFour ? 3f / 4f : 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (template == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float ratio = ratio();
        float width = getWidth();
        // The collage is tried at full width first and reduced to full height if it is too tall.
        // In a 600 x 600 view at 3:4, 800 exceeds 600, so the collage is 450 x 600 with left 75.
        float height = width / ratio;
        if (height > getHeight()) {
            height = getHeight();
            width = height * ratio;
        }
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        drawCollage(canvas, new RectF(left, top, left + width, top + height));
    }

    private void drawCollage(Canvas canvas, RectF bounds) {
        int background;
        try {
            // A RuntimeException while reading the colour falls back to white.
            background = template.getBackgroundColor();
        } catch (RuntimeException e) {
            background = Color.WHITE;
        }
        cellPaint.setColor(background);
        canvas.drawRect(bounds, cellPaint);
        List<Cell> cells = template.geTemplateData();
        if (cells == null) {
            return;
        }
        for (int i = 0; i < cells.size(); i++) {
            RectF unit = cells.get(i).getRectF();
            // Cell rects are fractions of the bounds; with bounds 0,0,600,800, the unit rect (0.5,
            // 0, 1, 0.5) becomes (300, 0, 600, 400).
            RectF cell = new RectF(bounds.left + unit.left * bounds.width(),
                    bounds.top + unit.top * bounds.height(),
                    bounds.left + unit.right * bounds.width(),
                    bounds.top + unit.bottom * bounds.height());
            // Photo i goes in cell i; a cell without a photo keeps the background, photos beyond
            // the last cell are not drawn, and recycled bitmaps are skipped.
            Bitmap bitmap = bitmaps != null && i < bitmaps.length ? bitmaps[i] : null;
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, centerCrop(bitmap, cell), cell, bitmapPaint);
            }
        }
    }

    /** The part of the bitmap with the cell's aspect ratio, centred. */
    private static Rect centerCrop(Bitmap bitmap, RectF cell) {
        // A bitmap 1000 x 500 in a 300 x 400 cell (ratio 0.75) is wider, so w = 375, x = 312,
        // giving (312, 0, 687, 500). A 500 x 1000 bitmap in a square cell gives h = 500, y = 250,
        // giving (0, 250, 500, 750).
        float cellRatio = cell.width() / cell.height();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if ((float) bw / bh > cellRatio) {
            int w = Math.round(bh * cellRatio);
            int x = (bw - w) / 2;
            return new Rect(x, 0, x + w, bh);
        } else {
            int h = Math.round(bw / cellRatio);
            int y = (bh - h) / 2;
            return new Rect(0, y, bw, y + h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending decode is stopped, so its result no longer reaches a view that has left the
        // window.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }
}
