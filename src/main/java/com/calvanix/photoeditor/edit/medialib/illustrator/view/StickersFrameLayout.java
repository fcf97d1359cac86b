package com.calvanix.photoeditor.edit.medialib.illustrator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calvanix.photoeditor.edit.medialib.illustrator.stickers.AbsSticker;
import com.calvanix.photoeditor.edit.medialib.illustrator.stickers.ExpandableSticker;
import com.calvanix.photoeditor.edit.medialib.illustrator.stickers.ImageStickerData;

/**
 * The sticker layer: each sticker is a child view. At most one sticker is selected; a touch on
 * no sticker clears the selection.
 */
public class StickersFrameLayout extends FrameLayout {

    public StickersFrameLayout(Context context) {
        super(context);
    }

    public StickersFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickersFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a sticker of the given type in the middle of the layer, selected and on top. */
    public AbsSticker addSticker(AbsSticker.StickersType type, ImageStickerData data) {
        AbsSticker sticker;
        switch (type) {
            case IMAGE:
            default:
                sticker = new ExpandableSticker(getContext(), data);
                break;
        }
        addView(sticker);
        select(sticker);
        return sticker;
    }

    /** Selects the sticker, brings it to the top and deselects the others. */
    public void select(AbsSticker sticker) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsSticker && child != sticker) {
                ((AbsSticker) child).setStickerSelected(false);
            }
        }
        sticker.setStickerSelected(true);
        if (indexOfChild(sticker) != getChildCount() - 1) {
            sticker.bringToFront();
        }
    }

    public void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsSticker) {
                ((AbsSticker) child).setStickerSelected(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only when no sticker took the touch.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            clearSelection();
        }
        return false;
    }
}
