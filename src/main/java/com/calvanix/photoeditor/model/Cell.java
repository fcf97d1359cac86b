/*
 * Rectangle cell with four edges and a type string; getRectF builds its RectF on first call.
 */
package com.calvanix.photoeditor.model;

import android.graphics.RectF;

public class Cell  {
    float left;
    float top;
    float right;
    float bottom;

    String type;
    private RectF mRectF;


    /**
     * After the first call the same cached RectF is returned, so later edge changes don't show in
     * it.
     */
    public RectF getRectF( ) {
        if (this.mRectF == null) {
            this.mRectF = new RectF(left, top, right, bottom);
        }
        return mRectF;
    }
}
