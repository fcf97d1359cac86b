package com.calvanix.photoeditor.edit.medialib.illustrator.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An image sticker. With an expanded rect its touch area reaches half its size beyond each edge,
 * so that small stickers (such as pupils) can still be grabbed.
 */
public class ExpandableSticker extends AbsSticker {
    private final ImageStickerData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private boolean expandRect = false;

    public ExpandableSticker(Context context, ImageStickerData data) {
        super(context);
        this.data = data;
    }

    public void setExpandRect(boolean expand) {
        expandRect = expand;
    }

    @Override
    protected float getContentWidth() {
        return data.bitmap != null ? data.bitmap.getWidth() : 0;
    }

    @Override
    protected float getContentHeight() {
        return data.bitmap != null ? data.bitmap.getHeight() : 0;
    }

    @Override
    protected RectF getHitRect() {
        RectF rect = super.getHitRect();
        if (expandRect) {
            rect.inset(-rect.width() / 2f, -rect.height() / 2f);
        }
        return rect;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (data.bitmap != null && !data.bitmap.isRecycled()) {
            canvas.drawBitmap(data.bitmap, 0, 0, paint);
        }
    }
}
